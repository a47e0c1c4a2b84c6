/*
 * Lets the user edit four SOS slots, each a label and a phone number kept in the private
 * "LauncherPrefs" preferences under the keys "sos<slot>txt" and "sos<slot>tlf". onCreate reads all
 * eight values, shows each label and picks a pencil or plus icon depending on whether a number is
 * stored. Tapping a slot re-reads that slot's values and opens showSosDialog. The dialog's accept
 * button writes both keys and its delete button removes them. Any dismissal of that dialog
 * finishes and restarts this activity with its own intent, so onCreate runs again and the slots
 * show the saved state.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ModificarSOSActivity extends Activity{
	
    ImageView sos1Icon;
    ImageView sos2Icon;
    ImageView sos3Icon;
    ImageView sos4Icon;
    TextView sos1Label;
    TextView sos2Label;
    TextView sos3Label;
    TextView sos4Label;
    RelativeLayout sos1Layout;
    RelativeLayout sos2Layout;
    RelativeLayout sos3Layout;
    RelativeLayout sos4Layout;
    /**
     * Set in onCreate and used by the dialog's accept and delete buttons, so showSosDialog must
     * not run before onCreate has assigned it.
     */
    SharedPreferences prefs;
    
    //Vincular listener de salida del dialogo sos
  	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener(){
  		// Runs on every dismissal, whether from accept, delete or a Back press. Restarting through
  		// getIntent() is how the slot views get refreshed after a change, since nothing else
  		// updates them.
  		public void onDismiss(DialogInterface dialog){
  			finish();
  			startActivity(getIntent());
  		}
  	};
    
    //Método para mostrar diálogo de sos
  	public void showSosDialog(Context c, String label, String number, final int slot){
  		// slot is 1 to 4 and is only used to build the preference keys, e.g. slot 2 writes
  		// "sos2txt" and "sos2tlf". label and number prefill the two fields.
  		final Dialog dialog = new Dialog(c, R.style.DialogTheme);
  		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
  		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  		dialog.setContentView(R.layout.dialog_sos);
  		// Dims the activity behind the dialog by 80%. The value only takes effect together with
  		// FLAG_DIM_BEHIND, added on the next line.
  		dialog.getWindow().getAttributes().dimAmount = 0.8f;
  		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  		
  		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/FuturaStd-Bold.ttf");
  		
  		TextView txtEtiqueta = (TextView) dialog.findViewById(R.id.txtetiqueta);
  		TextView txtTelf = (TextView) dialog.findViewById(R.id.txttelf);
  		txtEtiqueta.setTypeface(tf);
  		txtTelf.setTypeface(tf);
  		
  		final EditText edittxt = (EditText) dialog.findViewById(R.id.edittxt);
  		final EditText edittlf = (EditText) dialog.findViewById(R.id.edittlf);
  		edittxt.setTypeface(tf);
  		edittlf.setTypeface(tf);
  		
  		Button accept = (Button) dialog.findViewById(R.id.aceptar);
  		Button delete = (Button) dialog.findViewById(R.id.borrar);
  		accept.setTypeface(tf);
  		delete.setTypeface(tf);
  		
  		// A null number would throw here; callers always pass a preferences value with a "none"
  		// default.
  		if (!number.equalsIgnoreCase("") && !number.equalsIgnoreCase("none")){
  			edittxt.setText(label);
  			// Puts the cursor after the prefilled text so that further typing appends to it.
  			edittxt.setSelection(label.length());
  			edittlf.setText(number);
  			edittlf.setSelection(number.length());
  		}else{
  			edittxt.setText("");
  			edittlf.setText("");
  		}
  		
  		edittxt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears the red error border that the accept button may have set. Each tap also
				// deletes the last character, so tapping the field works as a backspace; on an
				// empty field only the border changes.
				edittxt.setBackgroundResource(R.drawable.bordebtn);
				Editable e = edittxt.getText();
				int len = e.length();
				if (len > 0){
					e.delete(len-1, len);
				}
			}
  			
  		});
  		
  		edittlf.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same backspace behaviour as the label field, applied to the phone field.
				edittlf.setBackgroundResource(R.drawable.bordebtn);
				Editable e = edittlf.getText();
				int len = e.length();
				if (len > 0){
					e.delete(len-1, len);
				}
			}
  			
  		});
  		
  		edittxt.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				// A long press clears the whole field. Returning false leaves the long press
				// unconsumed, so the widget's default long-press handling still runs.
				edittxt.setText("");
				return false;
			}
  			
  		});
  		
  		edittlf.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				edittlf.setText("");
				return false;
			}
  			
  		});
  		
  		//Boton de añadir sos
  		accept.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both values are trimmed, so input made only of spaces counts as empty.
				String t = edittxt.getText().toString().trim();
				String tlf = edittlf.getText().toString().trim();
				// Example: label "Casa" with phone "  " trims to an empty phone. Only the phone
				// field turns red, one toast appears and the dialog stays open. With both fields
				// empty, both turn red and two toasts show.
				if (t.equalsIgnoreCase("") || tlf.equalsIgnoreCase("")){
					if (t.equalsIgnoreCase(""))
					{
						edittxt.setBackgroundResource(R.drawable.borde2);
						Toast errortxt = Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.faltaetiqueta), Toast.LENGTH_LONG );
						errortxt.show();
					}
					if (tlf.equalsIgnoreCase(""))
					{
						edittlf.setBackgroundResource(R.drawable.borde2);
						Toast errortxt = Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.faltanumero), Toast.LENGTH_LONG );
						errortxt.show();
					}
				}else{
			        SharedPreferences.Editor ed = prefs.edit();
			        ed.putString("sos" + slot + "txt", t);
			        ed.putString("sos" + slot + "tlf", tlf);
			        // commit writes synchronously before dismiss triggers the restart, so the new
			        // onCreate reads the updated values.
			        ed.commit();
			        dialog.dismiss();
				}
			}
  			
  		});
  		
  		//Boton de borrado de sos
  		delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        // Removing the keys makes later reads fall back to the defaults "SOS <slot>" and
		        // "none", so the slot shows as empty again.
		        SharedPreferences.Editor ed = prefs.edit();
		        ed.remove("sos" + slot + "txt");
		        ed.remove("sos" + slot + "tlf");
		        ed.commit();
		        dialog.dismiss();
			}
  			
  		});
  		
  		// Set just before showing, so every way of closing this dialog restarts the activity.
  		dialog.setOnDismissListener(dismissListener);
  		dialog.show();
  	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modificar_sos);
		
        sos1Layout = (RelativeLayout) findViewById(R.id.sos1);
        sos2Layout = (RelativeLayout) findViewById(R.id.sos2);
        sos3Layout = (RelativeLayout) findViewById(R.id.sos3);
        sos4Layout = (RelativeLayout) findViewById(R.id.sos4);
        sos1Label = (TextView) findViewById(R.id.txtsos1);
        sos2Label = (TextView) findViewById(R.id.txtsos2);
        sos3Label = (TextView) findViewById(R.id.txtsos3);
        sos4Label = (TextView) findViewById(R.id.txtsos4);

        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/FuturaStd-Bold.ttf");
        sos1Label.setTypeface(tf);
        sos2Label.setTypeface(tf);
        sos3Label.setTypeface(tf);
        sos4Label.setTypeface(tf);
        
        sos1Layout.setEnabled(true);
        sos2Layout.setEnabled(true);
        sos3Layout.setEnabled(true);
        sos4Layout.setEnabled(true);
        sos1Icon = (ImageView) findViewById(R.id.imagesos1);
        sos2Icon = (ImageView) findViewById(R.id.imagesos2);
        sos3Icon = (ImageView) findViewById(R.id.imagesos3);
        sos4Icon = (ImageView) findViewById(R.id.imagesos4);

        // Kept as a field for the dialog. The click listeners below fetch the same preferences
        // again instead of using it.
        prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
        // Unset labels fall back to "SOS 1" to "SOS 4" and unset numbers to "none", the marker
        // that the icon choice and showSosDialog test for.
        String sos1txt = prefs.getString("sos1txt", "SOS 1");
        String sos2txt = prefs.getString("sos2txt", "SOS 2");
        String sos3txt = prefs.getString("sos3txt", "SOS 3");
        String sos4txt = prefs.getString("sos4txt", "SOS 4");
        String sos1tlf = prefs.getString("sos1tlf", "none");
        String sos2tlf = prefs.getString("sos2tlf", "none");
        String sos3tlf = prefs.getString("sos3tlf", "none");
        String sos4tlf = prefs.getString("sos4tlf", "none");
        sos1Label.setText(sos1txt);
        // Only the icon depends on the stored number: lapiz3 when a number exists, mas3 when it is
        // "none". Both branches set the same background.
        if (!sos1tlf.equalsIgnoreCase("none")) {
        	sos1Layout.setBackgroundResource(R.drawable.addsos);
        	sos1Icon.setImageResource(R.drawable.lapiz3);
        } else {
        	sos1Layout.setBackgroundResource(R.drawable.addsos);
        	sos1Icon.setImageResource(R.drawable.mas3);
        }
        sos2Label.setText(sos2txt);
        if (!sos2tlf.equalsIgnoreCase("none")) {
        	sos2Layout.setBackgroundResource(R.drawable.addsos);
        	sos2Icon.setImageResource(R.drawable.lapiz3);
        } else {
        	sos2Layout.setBackgroundResource(R.drawable.addsos);
        	sos2Icon.setImageResource(R.drawable.mas3);
        }
        sos3Label.setText(sos3txt);
        if (!sos3tlf.equalsIgnoreCase("none")) {
        	sos3Layout.setBackgroundResource(R.drawable.addsos);
        	sos3Icon.setImageResource(R.drawable.lapiz3);
        } else {
        	sos3Layout.setBackgroundResource(R.drawable.addsos);
        	sos3Icon.setImageResource(R.drawable.mas3);
        }
        sos4Label.setText(sos4txt);
        if (!sos4tlf.equalsIgnoreCase("none")) {
        	sos4Layout.setBackgroundResource(R.drawable.addsos);
        	sos4Icon.setImageResource(R.drawable.lapiz3);
        } else {
        	sos4Layout.setBackgroundResource(R.drawable.addsos);
        	sos4Icon.setImageResource(R.drawable.mas3);
        }
        
        sos1Layout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
                // Values are re-read at tap time. Because every dialog dismissal restarts the
                // activity, they match what onCreate loaded.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		        String t = prefs.getString("sos1txt", "SOS 1");
		        String tlf = prefs.getString("sos1tlf", "none");
		        showSosDialog(v.getContext(), t, tlf, 1);
			}
        });
        
        sos4Layout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		        String t = prefs.getString("sos4txt", "SOS 4");
		        String tlf = prefs.getString("sos4tlf", "none");
		        showSosDialog(v.getContext(), t, tlf, 4);
			}
        });
        
        sos2Layout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		        String t = prefs.getString("sos2txt", "SOS 2");
		        String tlf = prefs.getString("sos2tlf", "none");
		        showSosDialog(v.getContext(), t, tlf, 2);
			}
        });
        
        sos3Layout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		        String t = prefs.getString("sos3txt", "SOS 3");
		        String tlf = prefs.getString("sos3tlf", "none");
		        showSosDialog(v.getContext(), t, tlf, 3);
			}
        });
	}
}
