/*
 * Shows four emergency buttons, each bound to a label and a phone number stored in the
 * LauncherPrefs preferences under sosNtxt and sosNtlf, for N from 1 to 4. onCreate reads all eight
 * values once. For each slot it then either enables the button with its stored label and emergency
 * background, or disables it when the number is the "none" default. A tap on an enabled button
 * places a direct call to that slot's number. The four slots are handled by identical, independent
 * blocks, so a change to one slot has to be repeated in the other three.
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

public class SOSActivity extends Activity {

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
        setContentView(R.layout.activity_sos);

        this.context = this;

        sos1 = (Button) findViewById(R.id.sos1);
        sos2 = (Button) findViewById(R.id.sos2);
        sos3 = (Button) findViewById(R.id.sos3);
        sos4 = (Button) findViewById(R.id.sos4);

        String sos1txt;
        String sos2txt;
        String sos3txt;
        String sos4txt;
        final String sos1Phone;
        final String sos2Phone;
        final String sos3Phone;
        final String sos4Phone;

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);

        // A label falls back to the sos1 to sos4 string resource when nothing is stored, and it is
        // shown only when the slot also has a number.
        sos1txt = prefs.getString("sos1txt", getApplicationContext().getResources().getString(R.string.sos1));
        sos2txt = prefs.getString("sos2txt", getApplicationContext().getResources().getString(R.string.sos2));
        sos3txt = prefs.getString("sos3txt", getApplicationContext().getResources().getString(R.string.sos3));
        sos4txt = prefs.getString("sos4txt", getApplicationContext().getResources().getString(R.string.sos4));
        // "none" marks an unassigned slot. The comparison below ignores case, so any casing of
        // "none" disables the button.
        sos1Phone = prefs.getString("sos1tlf", "none");
        sos2Phone = prefs.getString("sos2tlf", "none");
        sos3Phone = prefs.getString("sos3tlf", "none");
        sos4Phone = prefs.getString("sos4tlf", "none");


        // A disabled slot keeps the text and background from the layout, since only the enabled
        // branch changes them.
        if(!sos1Phone.equalsIgnoreCase("none")) //la phone ha sido asignada
        {
            sos1.setEnabled(true);
            sos1.setText(sos1txt);
            sos1.setBackgroundResource(R.drawable.solosos);
        }
        else sos1.setEnabled(false);

        if(!sos2Phone.equalsIgnoreCase("none")) //la phone ha sido asignada
        {
            sos2.setEnabled(true);
            sos2.setText(sos2txt);
            sos2.setBackgroundResource(R.drawable.solosos);
        }
        else sos2.setEnabled(false);

        if(!sos3Phone.equalsIgnoreCase("none")) //la phone ha sido asignada
        {
            sos3.setEnabled(true);
            sos3.setText(sos3txt);
            sos3.setBackgroundResource(R.drawable.solosos);
        }
        else sos3.setEnabled(false);

        if(!sos4Phone.equalsIgnoreCase("none")) //la phone ha sido asignada
        {
            sos4.setEnabled(true);
            sos4.setText(sos4txt);
            sos4.setBackgroundResource(R.drawable.solosos);
        }
        else sos4.setEnabled(false);


        // The numbers are captured as final locals, so each listener dials the value read in
        // onCreate. A disabled button delivers no clicks, and ACTION_CALL needs the CALL_PHONE
        // permission to dial directly.
        sos1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sos1Phone));
                startActivity(phoneIntent);
            }
        });

        sos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sos2Phone));
                startActivity(phoneIntent);
            }
        });

        sos3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sos3Phone));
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


    }



}
