/*
 * Settings menu for the launcher: a list whose rows open the account screen, let the user choose
 * the home app, and, from API 18, open notification listener access. Labels and both icon arrays
 * are built per API level and must keep the order the click switch expects. On KitKat and later,
 * choosing the home app collects every package with a home activity and shows them in a dialog
 * grid. Tapping one starts that package's home activity. Older versions briefly enable
 * MaquetaActivity and fire a home intent so the system chooser appears.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AjustesHLActivity extends Activity {


    ListView menuList;
    Integer[] menuIcons;
    Integer[] menuIconsAlt;
    String[] menuLabels;
    ScrollView backgroundScroll;
    /**
     * Set to this activity in onCreate; showLauncherChooser uses it for the dialog and package
     * lookups, so it must be assigned before any row is clicked.
     */
    Context context;

    /**
     * Builds label and icon arrays indexed like packages, so a grid position maps straight back to
     * a package name. A package that cannot be found keeps a null icon and the label "???" instead
     * of failing.
     */
    protected void showLauncherChooser(final ArrayList<String> packages)
    {
        String[] appLabels = new String[packages.size()];
        Drawable[] icons = new Drawable[packages.size()];
        Drawable d;
        for(int i=0;i<packages.size();i++) {
            try {
                d = getPackageManager().getApplicationIcon(packages.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                d=null;
            }

            icons[i] = d;

            final PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(packages.get(i), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "???");
            appLabels[i] = applicationName;

        }



        final Dialog dialog = new Dialog(context, R.style.DialogTheme2);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_launcherchooser);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.8f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        final GridView gridviewlaunchers = (GridView)dialog.findViewById(R.id.gridviewchooser);
        gridviewlaunchers.setAdapter(new LauncherChooserAdapter(context,appLabels,icons));

        gridviewlaunchers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                // Asks the package manager for the home activity inside the tapped package only;
                // if none resolves, the tap does nothing. A match is launched by explicit class
                // name with CLEAR_TOP.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setPackage(packages.get(position).trim());
                final PackageManager pm = getPackageManager();
                final ResolveInfo declaredHandler = pm.resolveActivity(i, 0);
                if(declaredHandler!=null) {
                    final Intent launch = new Intent(i);
                    ActivityInfo ai = declaredHandler.activityInfo;
                    launch.setClassName(ai.applicationInfo.packageName, ai.name);
                    launch.setAction(Intent.ACTION_MAIN);
                    launch.addCategory(Intent.CATEGORY_HOME);
                    launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(launch);

                }

            }
        });

        // The settings button opens the main system settings screen; the chooser dialog is not
        // dismissed by it.
        final Button startSettings = (Button)dialog.findViewById(R.id.botonsettings);
        startSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(in, 0);


            }
        });

        dialog.show();



    }
    /**
     * Collects the package of every activity answering ACTION_MAIN with CATEGORY_HOME, including
     * this app if it declares one. A package appears once per matching activity, so names can
     * repeat. The result is an empty list when nothing matches.
     */
    public ArrayList<String> getHomeLauncherPackages(Context context)
    {
        ArrayList<String> packages = new ArrayList<String>();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> homeIntents = context.getPackageManager().queryIntentActivities(intent, 0);
        if(!homeIntents.isEmpty())
        {
            for(ResolveInfo resolveInfo : homeIntents )
            {
                packages.add(resolveInfo.activityInfo.packageName);
            }
        }

        return packages;

    }

    /**
     * Shows the chooser only when at least one home package exists; otherwise the click has no
     * visible effect.
     */
    public void openLauncherChooser(Context context)
    {
        ArrayList<String> packages = getHomeLauncherPackages(context);
        if(packages.size()>0)
            showLauncherChooser(packages);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ajustes_hl);
        menuList = (ListView)findViewById(R.id.listaajusteshl);

        // API 18 and later get a third row for notification listener access. Rows 0 and 1 are
        // identical on both branches, so the switch positions hold either way.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            menuLabels = new String[]{"R.string.ajscuenta","R.string.ajusteslauncher", "R.string.notificaciones"};


            menuIcons = new Integer[]{R.drawable.appsbtn,R.drawable.ajustelauncherbtn,R.drawable.alarmabtn};
            menuIconsAlt = new Integer[]{R.drawable.cuenta3,R.drawable.escritorio,R.drawable.notificaciones};

        }
        else
        {
            menuLabels = new String[]{"R.string.ajscuenta", "R.string.ajusteslauncher"};

            menuIcons = new Integer[]{R.drawable.appsbtn,R.drawable.ajustelauncherbtn};
            menuIconsAlt = new Integer[]{R.drawable.cuenta3,R.drawable.escritorio};

        }

        // The adapter receives labels, normal icons and alternate icons as parallel arrays of
        // equal length.
        StringResourceAdapter resourceadapter = new StringResourceAdapter(AjustesHLActivity.this,menuLabels,menuIcons,menuIconsAlt);
        menuList.setAdapter(resourceadapter);

        context = this;
        backgroundScroll = (ScrollView) this.findViewById(R.id.layoutfondo);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                Toast toast;

                // Paths that finish their work return early. Only a failure in case 0 and the
                // default case fall through to show the toast built for them.
                switch(i)
                {
                    case 0:

                        // Any exception from starting the account screen is caught, and its
                        // message is appended to an error toast.
                        try {

                            final Intent intent = new Intent(AjustesHLActivity.this,CuentaActivity.class);
                            startActivity(intent);
                            return;

                        } catch (Exception e) {

                            toast = Toast.makeText(getApplicationContext(), getResources().getText(
                                    R.string.errorentrarajusteslicencia)+e.getMessage(),Toast.LENGTH_SHORT);
                            break;
                        }


                    case 1:

                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT)
                        {
                            openLauncherChooser(view.getContext());
                            return;
                        }
                        else {
                            // Briefly enable the component so the system shows the home chooser
                            PackageManager packageManager = getApplicationContext().getPackageManager();
                            // The component is named from MaquetaActivity's Java package, which
                            // has to equal the application package for the enabled-state change to
                            // reach it.
                            ComponentName componentName = new ComponentName(MaquetaActivity.class.getPackage().getName(), MaquetaActivity.class.getName());
                            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(homeIntent);
                            // The component is restored to its manifest default right after
                            // startActivity returns.
                            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                            return;
                        }


                    case 2:
                        // Opens the system screen where notification listener access is granted,
                        // which the audio settings' silent option checks for.
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        AjustesHLActivity.this.startActivity(intent);
                        return;

                    default:
                        toast = Toast.makeText(getApplicationContext(), getResources().getText(
                                R.string.opcionnovalida), Toast.LENGTH_LONG);
                        break;
                }

                toast.show();

            }
        });

    }



}
