/*
 * Hosts the settings menu: a five-row list whose row position picks the next screen, plus a rating
 * prompt scheduled from stored counters. Rows 0, 2 and 3 open in-app activities. Row 1 searches a
 * fixed table of clock packages for an installed alarm app. Row 4 opens the in-app settings screen
 * or, on API 23 and later without write-settings permission, the system permission screen. After
 * wiring the list, onCreate reads the last prompt time and count from LauncherPrefs, then advances
 * the count at most once per 24 hours, showing the rating dialog for counts 1 to 4.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class SettingsActivity extends Activity
{
    ListView listView;
    String[] menuLabels;
    Integer[] menuIcons;
    Integer[] menuIconsAlt;
    int voteCount;
    Long lastVoteCheck;
    Long lastCheckWait;
    Context context;

    /**
     * Returns true at the first entry whose package name equals app exactly, case-sensitive.
     * Returns false for an empty list.
     */
    public boolean isAppInList(String app, ArrayList<AppEntry> installed) //comprueba si la app con el package name 'app' está entre las apps del listado 'installed'
    {
        boolean encontrado = false;
        int n=installed.size();

        if(n > 0)
        {
            for (int i =0; i <n; i++) {
                if (installed.get(i).getPackageName().equals(app)) {
                    encontrado = true;
                    break;
                }
            }
        }

        return encontrado;
    }

    /**
     * A package counts as installed only when the package manager returns a launch intent for it,
     * so an installed package with no launchable activity gives false.
     */
    public boolean isPackageInstalled(String packagename) //comprueba si está instalado el programa con el package name packagename
    {
        return getPackageManager().getLaunchIntentForPackage(packagename) != null;
    }

    /**
     * Walks the table in index order and launches the first package that passes both checks, so
     * row order decides which clock app opens when several are installed. With no match it shows
     * the noalarmaapp toast instead.
     */
    public void openAlarmApp() //abre la aplicación de alarma del móvil si se encuentra o un error sino se ha encontrado, entre el catálogo conocido
    {
        // Each row pairs a label in column 0 with a package name in column 1, and only column 1 is
        // used in the search. The array size must equal the number of rows filled below, or the
        // unfilled rows would hold null.
        String[][] packageName = new String[14][2];
        String out = "";
        boolean ok = false;
        packageName[0][0] = "Standard Alarm";
        packageName[0][1] = "com.android.alarmclock";
        packageName[1][0] = "HTC";
        packageName[1][1] = "com.htc.android.worldclock";
        packageName[2][0] = "ZTE";
        packageName[2][1] = "zte.com.cn.alarmclock";
        packageName[3][0] = "Standard";
        packageName[3][1] = "com.android.deskclock";
        packageName[4][0] = "Froyo";
        packageName[4][1] = "com.google.android.deskclock";
        packageName[5][0] = "Motorola";
        packageName[5][1] = "com.motorola.blur.alarmclock";
        packageName[6][0] = "Sony Ericsson";
        packageName[6][1] = "com.sonyericsson.alarm";
        packageName[7][0] = "Sony Ericsson Xperia Z";
        packageName[7][1] = "com.sonyericsson.organizer";
        packageName[8][0] = "ASUS Alarm Clock";
        packageName[8][1] = "com.asus.alarmclock";
        packageName[9][0] = "ASUS Desk Clock";
        packageName[9][1] = "com.asus.deskclock";
        packageName[10][0] = "Alarm Klock";
        packageName[10][1] = "com.angrydoughnuts.android.alarmclock";
        packageName[11][0] = "Samsung";
        packageName[11][1] = "com.sec.android.app.clockpackage";
        packageName[12][0] = "Samsung2";
        packageName[12][1] = "com.samsung.sec.android.clockpackage";
        packageName[13][0] = "Acme2";
        packageName[13][1] = "com.android.deskclock";

        // Fetched once before the loop, so every candidate is checked against the same list.
        ArrayList<AppEntry> installed = LauncherUtils.getInstalledApps(true, getApplicationContext());

        for(int i=0;i<packageName.length;i++)
        {
            String name = packageName[i][1];
            try
            {
                // Both checks must pass: membership in the LauncherUtils list and a non-null
                // launch intent. An exception from either check is swallowed, which skips that row
                // and moves on to the next one.
                if(isAppInList(name, installed) && isPackageInstalled(name)) { out = packageName[i][1]; ok = true; break; }
            }
            catch (Exception ex) {}
        }


        if(ok)
        {
            startActivity(getPackageManager().getLaunchIntentForPackage(out));
        }
        else
        {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.noalarmaapp), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);

        this.context = this;

        SharedPreferences prefs = getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);

        lastCheckWait = prefs.getLong("ultimoCheckEspera", 0);

        listView = (ListView) findViewById(R.id.listasettings);

        // The three arrays are parallel: index i gives the label, icon and alternate icon of row
        // i, and the same index is the position handled by the switch below. Adding a row means
        // extending all three arrays and adding a case.
        menuLabels = new String[]{"R.string.settingswifi", "R.string.settingsalarmas", "R.string.settingsaplicaciones", "R.string.settingscontactos",  "R.string.settingsajustes"};
        menuIcons = new Integer[]{R.drawable.wifibtn, R.drawable.alarmabtn,
                R.drawable.appsbtn, R.drawable.contactosbtn,
                R.drawable.ajustesbtn};
        menuIconsAlt = new Integer[]{R.drawable.wifi3, R.drawable.alarma3,
                R.drawable.apps3, R.drawable.contactos3,
                R.drawable.ajustes3};

        StringResourceAdapter adapter = new StringResourceAdapter(this, menuLabels, menuIcons, menuIconsAlt);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //depende de la posición en la lista se abrirá una nueva activity diferente
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch(position)
                {
                    case 0: //wifi: pantalla propia de Wi-Fi
                        startActivity(new Intent(SettingsActivity.this, WifiActivity.class));
                        break;
                    case 1: //alarmas
                        openAlarmApp();
                        break;
                    case 2: //aplicaciones
                        Intent intent = new Intent(SettingsActivity.this, MenuFavAppsActivity.class);
                        startActivity(intent);
                        break;
                    case 3: //contactos
                        Intent intent2 = new Intent(SettingsActivity.this, ListaContactosActivity.class);
                        startActivity(intent2);
                        break;
                    case 4: //ajustes
                        Intent intent3;
                        // From API 23 on, writing system settings needs a permission the user
                        // grants on a system screen. Without it the user is sent there instead,
                        // and must tap this row again after granting it to reach AjustesActivity.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) //marshmallow
                        {
                            if (Settings.System.canWrite(getApplicationContext()) ) intent3 = new Intent(SettingsActivity.this, AjustesActivity.class);
                            else
                            {
                                intent3 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            }
                        }
                        else
                        {
                            intent3 = new Intent(SettingsActivity.this, AjustesActivity.class);
                        }

                        startActivity(intent3);
                        break;
                    // Positions 0 to 4 are all handled above, so this runs only if the list shows
                    // more rows than the five cases.
                    default:
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.opcionnovalida), Toast.LENGTH_LONG).show();
                        break;

                }

            }
        });

            // Both values default to 0 on first run, so a timestamp of 0 makes the 24-hour test
            // below pass at once.
            lastVoteCheck = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getLong("ultimoCheckVoto", 0);
            voteCount = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getInt("vecesvotar", 0);

        // 1000*60*60*24 is 86,400,000 ms, which fits in an int, and adding it to the Long uses
        // long arithmetic. Trace: with a count of 0, the first pass stores 1 and shows no dialog.
        // On later passes at least a day apart, counts 1, 2, 3 and 4 each show the dialog and
        // store 2, 3, 4 and 5. From 5 on neither branch matches, so the prompt stops after four
        // showings.
        if( (lastVoteCheck+(1000*60*60*24) < System.currentTimeMillis()) ) //(1000*60*60*24) = 24 horas
        {
            //se mostrarán los diferentes mensajes de solicitud de valoración según el número de veces en el que se han mostrado
            if ((voteCount != 0 && voteCount <= 4)) {
                lastVoteCheck = System.currentTimeMillis();
                int newVoteCount = voteCount + 1;

                SharedPreferences.Editor edit = getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();
                edit.putLong("ultimoCheckVoto", lastVoteCheck);
                edit.putInt("vecesvotar", newVoteCount);
                // commit writes synchronously, so the new count and timestamp are saved before the
                // dialog appears. An onCreate repeated within 24 hours therefore does not show the
                // dialog again.
                edit.commit();

                String voteToShow = context.getResources().getString(R.string.votaapp);
                String stringToTweak = context.getResources().getString(R.string.puntuaapp);

                LauncherUtils.showVoteDialog(context, voteToShow, R.drawable.vota, stringToTweak);
            } else if (voteCount < 4) { //primera vez: se registra sin mostrar el mensaje de votar
                lastVoteCheck = System.currentTimeMillis();
                int newVoteCount = voteCount + 1;

                SharedPreferences.Editor edit = getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();
                edit.putLong("ultimoCheckVoto", lastVoteCheck);
                edit.putInt("vecesvotar", newVoteCount);
                edit.commit();
            }
        }
    }



    @Override
    protected void onStart()
    {
        // Only forwards to the superclass. The list and the rating prompt are set up once in
        // onCreate, not on each return to this activity.
        super.onStart();
    }
}
