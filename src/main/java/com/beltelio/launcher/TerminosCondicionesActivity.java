/*
 * Shows a scrollable text screen without a title bar, with a single button in a font loaded from
 * assets that closes the screen.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TerminosCondicionesActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terminos_condiciones);
		
		Button volver = (Button)findViewById(R.id.volver);
		TextView txtCondiciones = (TextView)findViewById(R.id.txtCondiciones);
		// The movement method lets the TextView scroll its own text without being wrapped in a
		// ScrollView.
		txtCondiciones.setMovementMethod(new ScrollingMovementMethod());
		
		// Se le pone al botón la fuente escogida
		Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/FuturaStd-Bold.ttf");

		volver.setTypeface(myTypeface);
		
		// Si se pulsa el botón volver cierra la pantalla
		volver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
