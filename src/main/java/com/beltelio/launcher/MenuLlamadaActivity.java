/*
 * Shows a three-option call menu whose tiles open the contacts screen, the call log or the dialer
 * within this app. The contacts and dialer options replace the menu by finishing it before
 * starting their target. The call log is opened on top of the menu, so it is the only option from
 * which back leads to the menu.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * <h1>Menú de llamadas</h1>
 * Interfaz del menú para un acceso directo a la actividad de llamadas.
 */
public class MenuLlamadaActivity extends Activity {
	
	RelativeLayout callsLayout;
	RelativeLayout contactsLayout;
	RelativeLayout dialerLayout;
	
	TextView callsLabel;
	TextView contactsLabel;
	TextView dialerLabel;

    /**
     * <h1>On Create</h1>
     * Método que maneja los eventos provocados por esta actividad
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu_llamada);
        
        callsLayout = (RelativeLayout) findViewById(R.id.llamadas);
        callsLabel = (TextView) findViewById(R.id.txtUltllamadas);
        
        contactsLayout = (RelativeLayout) findViewById(R.id.contactos);
        contactsLabel = (TextView) findViewById(R.id.txtContactos);
        
        dialerLayout = (RelativeLayout) findViewById(R.id.marcador);
        dialerLabel = (TextView) findViewById(R.id.txtMarcador);
        
        // One bold Typeface loaded from the assets folder is shared by the three labels.
        Typeface myTypeface =  Typeface.createFromAsset(getAssets(),"fonts/FuturaStd-Bold.ttf");
        
        contactsLabel.setTypeface(myTypeface);
        callsLabel.setTypeface(myTypeface);
        dialerLabel.setTypeface(myTypeface);
        
        contactsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish only marks this activity to close, so the startActivity call after it
				// still runs and the menu is not kept behind the contacts screen.
				Intent myIntent = new Intent(MenuLlamadaActivity.this, ContactosActivity.class);
		        MenuLlamadaActivity.this.finish();
		        MenuLlamadaActivity.this.startActivity(myIntent);
			}
		});

        callsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's own call log. Same LITE/PRO selection as MainActivity.openMessages:
                // a missing value opens the LITE screen.
                String versionLauncher = getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("versionLauncher","LITE");
                Intent intent;
                if (versionLauncher.equalsIgnoreCase("LITE")) {
                    // LITE
                    intent = new Intent(MenuLlamadaActivity.this, RegistroLlamadas2Activity.class);
                } else {
                    // PRO
                    intent = new Intent(MenuLlamadaActivity.this, RegistroLlamadasActivity.class);
                }
                // This activity is not finished here, unlike in the other two options.
                startActivity(intent);
            }
        });

        dialerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same finish-then-start order as the contacts option, so the menu is not kept
				// behind the dialer.
				Intent myIntent = new Intent(MenuLlamadaActivity.this, DialerActivity.class);
		        MenuLlamadaActivity.this.finish();
		        MenuLlamadaActivity.this.startActivity(myIntent);
			}
		});
    }

    
}
