/*
 * Shows up to four favorite-app tiles plus an "other apps" entry, filled from package names stored
 * under keys favapp0 to favapp3 in the LauncherPrefs preferences. loadFavoriteApps turns those
 * names into AppEntry objects through the PackageManager. When none of them resolve, it falls back
 * to filterPreferredApps and writes that result back to the same keys. onCreate binds the views,
 * sets the font, reads the installed apps once and lays out the tiles; onResume reloads the
 * favorites against that same installed list and lays them out again. The favPackage fields carry
 * each visible tile's package name to the click listeners and are null for hidden tiles.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * <h1>Menu de apps favoritas</h1>
 * Clase que maneja una vista de apps favoritas y aplicaciones del sistema.
 */
public class MenuFavAppsActivity extends Activity {

    /**
     * Tapping this layout opens AppsActivity; its label only receives the custom font.
     */
    RelativeLayout otherAppsLayout;
    TextView otherAppsLabel;

    /**
     * Tile containers: tile N is shown only when at least N favorites resolved, and is set to GONE
     * otherwise.
     */
    RelativeLayout fav1Layout;
    RelativeLayout fav2Layout;
    RelativeLayout fav3Layout;
    RelativeLayout fav4Layout;

    ImageView fav1Icon;
    ImageView fav2Icon;
    ImageView fav3Icon;
    ImageView fav4Icon;

    TextView fav1Label;
    TextView fav2Label;
    TextView fav3Label;
    TextView fav4Label;
    /**
     * Spacers around the tiles: space0 shows with tile 1 and spaceK shows with tile K+1, so no gap
     * is left after the last visible tile.
     */
    View space1;
    View space2;
    View space3;
    View space0;

    /**
     * Set to this activity in onCreate before loadFavoriteApps runs; the fallback write in
     * loadFavoriteApps and every click listener go through it.
     */
    Context context;

    /**
     * favApps is rebuilt on each onCreate and onResume, while allApps is filled once in onCreate
     * and reused by onResume as the list the fallback filter sees.
     */
    ArrayList<AppEntry> favApps;
    ArrayList<AppEntry> allApps;

    int counter = 0;

    /**
     * Package names behind tiles 1 to 4. The label listeners read them at click time rather than
     * capturing them, so they follow the latest reload; null means the tile is hidden.
     */
    String favPackage1 = null;
    String favPackage2 = null;
    String favPackage3 = null;
    String favPackage4 = null;

    //Metodo para filtrar las aplicaciones preferidas

    /**
     *<h1>Aplicaciones preferidas</h1>
     * Método que filtra aplicaciones preferidas del sistema
     * dada un arreglo de aplicaciones.
     * @param apps
     * @return Arreglo de apps favoritas del sistema.
     */
    public ArrayList<AppEntry> filterPreferredApps(ArrayList<AppEntry> apps){
        // Matches are collected in a new list, and the apps argument is not changed.
        ArrayList<AppEntry> appList = new ArrayList<>();

        //obtengo el nombre del paquete del navegador predeterminado

        String defaultApp = "";
        // Resolving a bare https view intent asks the PackageManager which activity would open a
        // web link, and that activity's package is taken as the default browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // When nothing resolves, defaultApp stays empty, so only the settings and store packages
        // can match a non-empty package name.
        if(resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            defaultApp = activityInfo.packageName;
        }

        // Example: apps holding a launcher, the settings package and the store package, in that
        // order, yields a two-entry list with settings first.
        for(int i=0; i<apps.size(); i++) {

          // Each package name is compared, ignoring case, with the
          // settings package, the default browser and the store package. The result keeps the
          // order of apps and may be empty.
          if(apps.get(i).getPackageName().equalsIgnoreCase("com.android.settings") ||
                  apps.get(i).getPackageName().equalsIgnoreCase(defaultApp) ||
                    apps.get(i).getPackageName().equalsIgnoreCase("com.android.vending")) {
                    appList.add(apps.get(i));
          }
        }
    // Returns an empty list, never null, when nothing matches.
    return appList;
   }

    /**
     * <h1>Cargar favoritos</h1>
     * Método que carga las aplicaciones guardadas en las preferencias del usuario
     * @param apps
     * @return Arreglo de aplicaciones guardadas en las preferencias del usuario
     */
    //Metodo para cargar las aplicaciones guardadas en las preferencias del usuario
    public ArrayList<AppEntry> loadFavoriteApps(ArrayList<AppEntry> apps){
        // Slots are read in order from favapp0 to favapp3, and each one that resolves is appended,
        // so the stored path yields at most four entries.
        ArrayList<AppEntry> favAppsList = new ArrayList<>();
        String favapp0;
        String favapp1;
        String favapp2;
        String favapp3;

        PackageInfo packageInf;
        AppEntry app;

        // Every read and write of favorites goes through the same file name, LauncherPrefs.
        favapp0 = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("favapp0", "");
        favapp1 = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("favapp1", "");
        favapp2 = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("favapp2", "");
        favapp3 = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("favapp3", "");

        // A missing key reads as the empty default, which the checks below treat as an unused
        // slot.
        PackageManager packageManager = getPackageManager();
        // Each slot is looked up separately. An uninstalled package throws NameNotFoundException
        // and is skipped, with its key left as it was, so later favorites move up a place.
        // Example: favapp0 set, favapp1 empty, favapp2 uninstalled and favapp3 set gives a
        // two-entry list of favapp0 then favapp3.
        if(!favapp0.equalsIgnoreCase("")){
            try {
                packageInf = packageManager.getPackageInfo(favapp0, 0);
                app = new AppEntry();
                // Icon and label come from the package's ApplicationInfo, so the tile shows the
                // installed app name rather than the stored package string.
                Drawable appIcon = packageInf.applicationInfo.loadIcon(packageManager);
                String appName = packageInf.applicationInfo.loadLabel(packageManager).toString();
                int versionCode = packageInf.versionCode;
                String version = packageInf.versionName;
                // The tiles show the label as text, and the listeners launch the package name.
                app.setLabel(appName);
                app.setIcon(appIcon);
                app.setPackageName(packageInf.packageName);
                app.setVersion(version);
                app.setVersionCode(versionCode);
                favAppsList.add(app);
            }catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Same lookup as slot 0, for favapp1; its entry lands at index 1 only if slot 0 resolved.
        if(!favapp1.equalsIgnoreCase("")){
            try {
                packageInf = packageManager.getPackageInfo(favapp1, 0);
                app = new AppEntry();
                Drawable appIcon = packageInf.applicationInfo.loadIcon(packageManager);
                String appName = packageInf.applicationInfo.loadLabel(packageManager).toString();
                int versionCode = packageInf.versionCode;
                String version = packageInf.versionName;
                app.setLabel(appName);
                app.setIcon(appIcon);
                app.setPackageName(packageInf.packageName);
                app.setVersion(version);
                app.setVersionCode(versionCode);
                favAppsList.add(app);
            }catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Same lookup for favapp2; its index depends on how many earlier slots resolved.
        if(!favapp2.equalsIgnoreCase("")){
            try {
                packageInf = packageManager.getPackageInfo(favapp2, 0);
                app = new AppEntry();
                Drawable appIcon = packageInf.applicationInfo.loadIcon(packageManager);
                String appName = packageInf.applicationInfo.loadLabel(packageManager).toString();
                int versionCode = packageInf.versionCode;
                String version = packageInf.versionName;
                app.setLabel(appName);
                app.setIcon(appIcon);
                app.setPackageName(packageInf.packageName);
                app.setVersion(version);
                app.setVersionCode(versionCode);
                favAppsList.add(app);
            }catch (PackageManager.NameNotFoundException e) {
            }
        }

        // Same lookup for favapp3, the last stored slot; no further keys are read.
        if(!favapp3.equalsIgnoreCase("")){
            try {
                packageInf = packageManager.getPackageInfo(favapp3, 0);
                app = new AppEntry();
                Drawable appIcon = packageInf.applicationInfo.loadIcon(packageManager);
                String appName = packageInf.applicationInfo.loadLabel(packageManager).toString();
                int versionCode = packageInf.versionCode;
                String version = packageInf.versionName;
                app.setLabel(appName);
                app.setIcon(appIcon);
                app.setPackageName(packageInf.packageName);
                app.setVersion(version);
                app.setVersionCode(versionCode);
                favAppsList.add(app);
            }catch (PackageManager.NameNotFoundException e) {
            }
        }
        // The fallback runs only when no stored slot resolved, which includes the first run when
        // no keys exist yet; a single valid favorite is enough to skip it.
        if(favAppsList.size() == 0){
            // The input is allApps from onCreate, so the fallback picks only among the settings
            // app, the default browser and the store as found in that list.
            favAppsList = filterPreferredApps(apps);
            if(favAppsList != null && favAppsList.size()>0){
                SharedPreferences.Editor prefs;
                // The chosen apps are written so that later loads take the stored path. For a list
                // of 1, 2 or 3 entries, that many keys are written starting at favapp0, and the
                // remaining keys are left untouched. Example: finding settings and the store
                // writes favapp0 and favapp1.
                if(favAppsList.size() == 1){
                    // This uses the context field, so the field must be assigned before the call,
                    // which onCreate does.
                    prefs = context.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();
                    prefs.putString("favapp0",favAppsList.get(0).getPackageName());
                    // commit writes synchronously before returning, so the keys are stored before
                    // the tiles are laid out.
                    prefs.commit();
                }else
                if(favAppsList.size() == 2){
                    prefs = context.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();
                    prefs.putString("favapp0",favAppsList.get(0).getPackageName());
                    prefs.putString("favapp1",favAppsList.get(1).getPackageName());
                    prefs.commit();
                }
                else
                if(favAppsList.size() == 3){
                    prefs = context.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();
                    prefs.putString("favapp0",favAppsList.get(0).getPackageName());
                    prefs.putString("favapp1",favAppsList.get(1).getPackageName());
                    prefs.putString("favapp2",favAppsList.get(2).getPackageName());
                    prefs.commit();
                }

            }
        }
        // The returned list may be empty, in which case both lifecycle methods hide every tile.
        return favAppsList;
    }

    /**
     * <h1>On Create.</h1>
     * Método que maneja los eventos generados por la actividad en curso
     * @param savedInstanceState 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view lookups below depend on this layout being set first.
        setContentView(R.layout.activity_menu_fav_apps);
        //Carga de labels y layouts

        otherAppsLayout = (RelativeLayout) findViewById(R.id.otrasapps);
        otherAppsLabel = (TextView) findViewById(R.id.txtotrasapps);

        fav1Layout = (RelativeLayout) findViewById(R.id.favorito1);
        fav2Layout = (RelativeLayout) findViewById(R.id.favorito2);
        fav3Layout = (RelativeLayout) findViewById(R.id.favorito3);
        fav4Layout = (RelativeLayout) findViewById(R.id.favorito4);

        fav1Icon = (ImageView) findViewById(R.id.imagefavorito1);
        fav2Icon = (ImageView) findViewById(R.id.imagefavorito2);
        fav3Icon = (ImageView) findViewById(R.id.imagefavorito3);
        fav4Icon = (ImageView) findViewById(R.id.imagefavorito4);

        fav1Label = (TextView) findViewById(R.id.txtfavorito1);
        fav2Label = (TextView) findViewById(R.id.txtfavorito2);
        fav3Label = (TextView) findViewById(R.id.txtfavorito3);
        fav4Label = (TextView) findViewById(R.id.txtfavorito4);

        space1 = findViewById(R.id.espacio1);
        space2 = findViewById(R.id.espacio2);
        space3 = findViewById(R.id.espacio3);
        space0 = findViewById(R.id.espacio0);

        //Implementación de una fuente customizada
        Typeface myTypeface =  Typeface.createFromAsset(getAssets(),"fonts/FuturaStd-Bold.ttf");

        // One Typeface loaded from the assets folder is shared by all five labels.
        otherAppsLabel.setTypeface(myTypeface);
        fav1Label.setTypeface(myTypeface);
        fav2Label.setTypeface(myTypeface);
        fav3Label.setTypeface(myTypeface);
        fav4Label.setTypeface(myTypeface);

        // Assigned before loadFavoriteApps, whose fallback write reads this field.
        context = this;

        // Installed apps are read once here, and onResume reuses this list.
        allApps = LauncherUtils.getInstalledApps(true, context);

        favApps = loadFavoriteApps(allApps);

        //compara si existen 4 apps.
        if (favApps.size() >= 4) {
            // Four or more favorites: every tile and spacer is shown, and only the first four
            // entries are used.
            space0.setVisibility(View.VISIBLE);
            fav1Layout.setVisibility(View.VISIBLE);
            space1.setVisibility(View.VISIBLE);
            fav2Layout.setVisibility(View.VISIBLE);
            space2.setVisibility(View.VISIBLE);
            fav3Layout.setVisibility(View.VISIBLE);
            space3.setVisibility(View.VISIBLE);
            fav4Layout.setVisibility(View.VISIBLE);

            // These fields decide what the label listeners below launch.
            favPackage1 = favApps.get(0).getPackageName();
            favPackage2 = favApps.get(1).getPackageName();
            favPackage3 = favApps.get(2).getPackageName();
            favPackage4 = favApps.get(3).getPackageName();

            fav1Label.setText(favApps.get(0).getLabel());
            fav2Label.setText(favApps.get(1).getLabel());
            fav3Label.setText(favApps.get(2).getLabel());
            fav4Label.setText(favApps.get(3).getLabel());

            // An entry with no icon falls back to the bundled icono_app drawable.
            if (favApps.get(0).getIcon() == null) {
                fav1Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav1Icon.setImageDrawable(favApps.get(0).getIcon());
            }
            if (favApps.get(1).getIcon() == null) {
                fav2Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav2Icon.setImageDrawable(favApps.get(1).getIcon());
            }
            if (favApps.get(2).getIcon() == null) {
                fav3Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav3Icon.setImageDrawable(favApps.get(2).getIcon());
            }
            if (favApps.get(3).getIcon() == null) {
                fav4Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav4Icon.setImageDrawable(favApps.get(3).getIcon());
            }
        }
        //compara si existen 3 apps
        else if (favApps.size() == 3) {
            // Three favorites: tile 4 and space3 are hidden, and favPackage4 is null.
            space0.setVisibility(View.VISIBLE);
            fav1Layout.setVisibility(View.VISIBLE);
            space1.setVisibility(View.VISIBLE);
            fav2Layout.setVisibility(View.VISIBLE);
            space2.setVisibility(View.VISIBLE);
            fav3Layout.setVisibility(View.VISIBLE);
            space3.setVisibility(View.GONE);
            fav4Layout.setVisibility(View.GONE);

            favPackage1 = favApps.get(0).getPackageName();
            favPackage2 = favApps.get(1).getPackageName();
            favPackage3 = favApps.get(2).getPackageName();
            favPackage4 = null;

            fav1Label.setText(favApps.get(0).getLabel());
            fav2Label.setText(favApps.get(1).getLabel());
            fav3Label.setText(favApps.get(2).getLabel());

            if (favApps.get(0).getIcon()==null) {
                fav1Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav1Icon.setImageDrawable(favApps.get(0).getIcon());
            }
            if (favApps.get(1).getIcon()==null) {
                fav2Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav2Icon.setImageDrawable(favApps.get(1).getIcon());
            }
            if (favApps.get(2).getIcon()==null) {
                fav3Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav3Icon.setImageDrawable(favApps.get(2).getIcon());
            }

        }

        else if (favApps.size() == 2) {
            // Two favorites: tiles 3 and 4 are hidden along with space2 and space3.
            space0.setVisibility(View.VISIBLE);
            fav1Layout.setVisibility(View.VISIBLE);
            space1.setVisibility(View.VISIBLE);
            fav2Layout.setVisibility(View.VISIBLE);
            space2.setVisibility(View.GONE);
            fav3Layout.setVisibility(View.GONE);
            space3.setVisibility(View.GONE);
            fav4Layout.setVisibility(View.GONE);

            favPackage1 = favApps.get(0).getPackageName();
            favPackage2 = favApps.get(1).getPackageName();
            favPackage3 = null;
            favPackage4 = null;

            fav1Label.setText(favApps.get(0).getLabel());
            fav2Label.setText(favApps.get(1).getLabel());

            if (favApps.get(0).getIcon()==null) {
                fav1Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav1Icon.setImageDrawable(favApps.get(0).getIcon());
            }
            if (favApps.get(1).getIcon()==null) {
                fav2Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav2Icon.setImageDrawable(favApps.get(1).getIcon());
            }

        }

        else if(favApps.size() == 1) {
            // One favorite: only space0 and tile 1 remain visible.
            space0.setVisibility(View.VISIBLE);
            fav1Layout.setVisibility(View.VISIBLE);
            space1.setVisibility(View.GONE);
            fav2Layout.setVisibility(View.GONE);
            space2.setVisibility(View.GONE);
            fav3Layout.setVisibility(View.GONE);
            space3.setVisibility(View.GONE);
            fav4Layout.setVisibility(View.GONE);

            favPackage1 = favApps.get(0).getPackageName();
            favPackage2 = null;
            favPackage3 = null;
            favPackage4 = null;

            fav1Label.setText(favApps.get(0).getLabel());

            if (favApps.get(0).getIcon() == null) {
                fav1Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav1Icon.setImageDrawable(favApps.get(0).getIcon());
            }

        }else{
            // No favorites, even after the fallback: every tile and spacer is hidden and all four
            // package fields are null, leaving only the other-apps entry usable.
            space0.setVisibility(View.GONE);
            fav1Layout.setVisibility(View.GONE);
            space1.setVisibility(View.GONE);
            fav2Layout.setVisibility(View.GONE);
            space2.setVisibility(View.GONE);
            fav3Layout.setVisibility(View.GONE);
            space3.setVisibility(View.GONE);
            fav4Layout.setVisibility(View.GONE);
            favPackage1 = null;
            favPackage2 = null;
            favPackage3 = null;
            favPackage4 = null;
        }



        // Listeners sit on the labels rather than the tile layouts, so a tap on the icon does
        // nothing. Each listener launches the tile's package and then passes the same name to
        // LauncherUtils.saveFavoriteApp. Hidden tiles hold null, but a view set to GONE receives
        // no taps.
        fav1Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherUtils.launchApp(favPackage1,context);
                LauncherUtils.saveFavoriteApp(context,favPackage1);
            }
        });
        fav2Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherUtils.launchApp(favPackage2,context);
                LauncherUtils.saveFavoriteApp(context,favPackage2);
            }
        });
        fav3Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherUtils.launchApp(favPackage3,context);
                LauncherUtils.saveFavoriteApp(context,favPackage3);
            }
        });
        fav4Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherUtils.launchApp(favPackage4,context);
                LauncherUtils.saveFavoriteApp(context,favPackage4);
            }
        });
        // AppsActivity is started without finishing this activity, so returning from it passes
        // through onResume, which reloads the favorites.
        otherAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MenuFavAppsActivity.this, AppsActivity.class);
                MenuFavAppsActivity.this.startActivity(myIntent);
            }
        });
    }

    /**
     * Runs after onCreate on the first start and again each time the activity returns to the
     * foreground. It rebuilds the tiles from the current LauncherPrefs so that changes made
     * elsewhere show up, following the same layout rules as onCreate case for case.
     */
    @Override
    public void onResume(){
    	super.onResume();
        // allApps from onCreate is reused, so an app installed while this activity stayed alive is
        // not seen by the fallback filter; stored favorites are still looked up directly.
        favApps = loadFavoriteApps(allApps);
        //verificacion de existencia de 4 aplicaciones
        if (favApps.size() >= 4) {

            // Four or more: every tile and spacer is shown, and entries beyond the fourth are
            // ignored.
            space0.setVisibility(View.VISIBLE);
            fav1Layout.setVisibility(View.VISIBLE);
            space1.setVisibility(View.VISIBLE);
            fav2Layout.setVisibility(View.VISIBLE);
            space2.setVisibility(View.VISIBLE);
            fav3Layout.setVisibility(View.VISIBLE);
            space3.setVisibility(View.VISIBLE);
            fav4Layout.setVisibility(View.VISIBLE);

            favPackage1 = favApps.get(0).getPackageName();
            favPackage2 = favApps.get(1).getPackageName();
            favPackage3 = favApps.get(2).getPackageName();
            favPackage4 = favApps.get(3).getPackageName();

            fav1Label.setText(favApps.get(0).getLabel());
            fav2Label.setText(favApps.get(1).getLabel());
            fav3Label.setText(favApps.get(2).getLabel());
            fav4Label.setText(favApps.get(3).getLabel());


            if(favApps.get(0).getIcon() == null) {
                fav1Icon.setImageResource(R.drawable.icono_app);
            }else{
                fav1Icon.setImageDrawable(favApps.get(0).getIcon());
            }
            if(favApps.get(1).getIcon() == null) {
                fav2Icon.setImageResource(R.drawable.icono_app);
            }else{
                fav2Icon.setImageDrawable(favApps.get(1).getIcon());
            }
            if(favApps.get(2).getIcon() == null) {
                fav3Icon.setImageResource(R.drawable.icono_app);
            }else{
                fav3Icon.setImageDrawable(favApps.get(2).getIcon());
            }
            if(favApps.get(3).getIcon() == null) {
                fav4Icon.setImageResource(R.drawable.icono_app);
            }else{
                fav4Icon.setImageDrawable(favApps.get(3).getIcon());
            }


        } else if (favApps.size() == 3) {
            // Three: tile 4 and space3 are hidden and favPackage4 is cleared, so a name left from
            // an earlier four-tile layout is not kept.
            space0.setVisibility(View.VISIBLE);
            fav1Layout.setVisibility(View.VISIBLE);
            space1.setVisibility(View.VISIBLE);
            fav2Layout.setVisibility(View.VISIBLE);
            space2.setVisibility(View.VISIBLE);
            fav3Layout.setVisibility(View.VISIBLE);
            space3.setVisibility(View.GONE);
            fav4Layout.setVisibility(View.GONE);

            favPackage1 = favApps.get(0).getPackageName();
            favPackage2 = favApps.get(1).getPackageName();
            favPackage3 = favApps.get(2).getPackageName();
            favPackage4 = null;

            fav1Label.setText(favApps.get(0).getLabel());
            fav2Label.setText(favApps.get(1).getLabel());
            fav3Label.setText(favApps.get(2).getLabel());

            if (favApps.get(0).getIcon() == null) {
                fav1Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav1Icon.setImageDrawable(favApps.get(0).getIcon());
            }

            if (favApps.get(1).getIcon()==null) {
                fav2Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav2Icon.setImageDrawable(favApps.get(1).getIcon());
            }

            if (favApps.get(2).getIcon()==null) {
                fav3Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav3Icon.setImageDrawable(favApps.get(2).getIcon());
            }

        } else if (favApps.size() == 2) {
            // Two: tiles 3 and 4 and their spacers are hidden, and their package names are
            // cleared.
            space0.setVisibility(View.VISIBLE);
            fav1Layout.setVisibility(View.VISIBLE);
            space1.setVisibility(View.VISIBLE);
            fav2Layout.setVisibility(View.VISIBLE);
            space2.setVisibility(View.GONE);
            fav3Layout.setVisibility(View.GONE);
            space3.setVisibility(View.GONE);
            fav4Layout.setVisibility(View.GONE);

            favPackage1 = favApps.get(0).getPackageName();
            favPackage2 = favApps.get(1).getPackageName();
            favPackage3 = null;
            favPackage4 = null;

            fav1Label.setText(favApps.get(0).getLabel());
            fav2Label.setText(favApps.get(1).getLabel());

            if (favApps.get(0).getIcon() == null) {
                fav1Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav1Icon.setImageDrawable(favApps.get(0).getIcon());
            }

            if (favApps.get(1).getIcon()==null) {
                fav2Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav2Icon.setImageDrawable(favApps.get(1).getIcon());
            }

        } else if(favApps.size() == 1) {
            // One: only tile 1 stays visible, and the other three package fields are cleared.
            space0.setVisibility(View.VISIBLE);
            fav1Layout.setVisibility(View.VISIBLE);
            space1.setVisibility(View.GONE);
            fav2Layout.setVisibility(View.GONE);
            space2.setVisibility(View.GONE);
            fav3Layout.setVisibility(View.GONE);
            space3.setVisibility(View.GONE);
            fav4Layout.setVisibility(View.GONE);

            favPackage1 = favApps.get(0).getPackageName();
            favPackage2 = null;
            favPackage3 = null;
            favPackage4 = null;

            fav1Label.setText(favApps.get(0).getLabel());

            if (favApps.get(0).getIcon()==null) {
                fav1Icon.setImageResource(R.drawable.icono_app);
            } else {
                fav1Icon.setImageDrawable(favApps.get(0).getIcon());
            }

        }else{
            // None: every tile is hidden and every package field is cleared, while the listeners
            // set in onCreate stay attached.
            space0.setVisibility(View.GONE);
            fav1Layout.setVisibility(View.GONE);
            space1.setVisibility(View.GONE);
            fav2Layout.setVisibility(View.GONE);
            space2.setVisibility(View.GONE);
            fav3Layout.setVisibility(View.GONE);
            space3.setVisibility(View.GONE);
            fav4Layout.setVisibility(View.GONE);
            favPackage1 = null;
            favPackage2 = null;
            favPackage3 = null;
            favPackage4 = null;

        }

    }


}
