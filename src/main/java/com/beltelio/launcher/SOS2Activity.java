/*
 * Shows four emergency call buttons, of which only the first and fourth can dial. In onCreate the
 * two outer buttons read a label and a phone number from the LauncherPrefs preferences. A button
 * whose number is still the "none" default is disabled; otherwise it shows the stored label and
 * places a direct call when tapped. The two middle buttons always stay enabled, show the
 * pro-version text and do nothing when tapped.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SOS2Activity extends Activity {

    Button sos1;
    Button sos2;
    Button sos3;
    Button sos4;
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sos2);

        this.context = this;

        sos1 = (Button) findViewById(R.id.sos1);
        sos2 = (Button) findViewById(R.id.sos2);
        sos3 = (Button) findViewById(R.id.sos3);
        sos4 = (Button) findViewById(R.id.sos4);

        // Slots 2 and 3 never consult the preferences: they are enabled here, but their listeners
        // below have empty bodies, so a tap has no effect.
        sos2.setEnabled(true);
        sos3.setEnabled(true);

        sos2.setText(getResources().getText(R.string.disponibleversionpro));
        sos3.setText(getResources().getText(R.string.disponibleversionpro));

        sos2.setBackgroundResource(R.drawable.blancotrans);
        sos3.setBackgroundResource(R.drawable.blancotrans);

        String sos1txt;
        String sos4txt;
        final String sos1Phone;
        final String sos4Phone;

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);

        sos1txt = prefs.getString("sos1txt", getApplicationContext().getResources().getString(R.string.sos1));
        sos4txt = prefs.getString("sos4txt", getApplicationContext().getResources().getString(R.string.sos4));
        // "none" marks an unassigned slot, and the checks below use equalsIgnoreCase, so "NONE"
        // counts as unassigned too. The values are read once here, so edited preferences show only
        // when the activity is created again.
        sos1Phone = prefs.getString("sos1tlf", "none");
        sos4Phone = prefs.getString("sos4tlf", "none");


        if(!sos1Phone.equalsIgnoreCase("none")) //la phone ha sido asignada
        {
            sos1.setEnabled(true);
            sos1.setText(sos1txt);
            sos1.setBackgroundResource(R.drawable.solosos);
        }
        else sos1.setEnabled(false);

        if(!sos4Phone.equalsIgnoreCase("none")) //la phone ha sido asignada
        {
            sos4.setEnabled(true);
            sos4.setText(sos4txt);
            sos4.setBackgroundResource(R.drawable.solosos);
        }
        else sos4.setEnabled(false);


        // The listener is attached even when the button was disabled above, but a disabled button
        // does not deliver clicks, so "tel:none" is not dialed from here. ACTION_CALL dials with
        // no confirmation screen and needs the CALL_PHONE permission.
        sos1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sos1Phone));
                startActivity(phoneIntent);
            }
        });

        sos4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sos4Phone));
                startActivity(phoneIntent);
            }
        });

        sos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //exclusiva versión PRO
            }
        });

        sos3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //exclusiva versión PRO
            }
        });


    }



}
