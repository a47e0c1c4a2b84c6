/*
 * Lists the installed apps in AppEntry's natural order and launches the one the user taps. apps is
 * filled once in onCreate and shared by the adapter and the click handler, which looks entries up
 * by list position. The two stay aligned only while the list is not sorted again or changed after
 * the adapter is set.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Se muestra una lista ordenada con las aplicaciones instaladas.
 *
 */
public class AppsActivity extends Activity 
	{
		ListView appList;
		ArrayList<AppEntry> apps;
		Context context;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitamos el titulo
		setContentView(R.layout.activity_apps);
		Typeface font =Typeface.createFromAsset(getAssets(),"fonts/FuturaStd-Bold.ttf");
		appList = (ListView)findViewById(R.id.listaapps);
		// The empty view is shown in place of the list when the adapter has no items.
		appList.setEmptyView(findViewById(R.id.empty_list_item));
		// Obtenemos las aplicaciones instaladas.
		apps = LauncherUtils.getInstalledApps(true, AppsActivity.this);
		// Sorting before the adapter is built keeps list positions equal to indices in apps, which
		// the click handler relies on.
		Collections.sort(apps);
		context = this;
		AppAdapter appAdapter = new AppAdapter(this, apps);
		appList.setAdapter(appAdapter);
		appList.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemview, int position,
					long id) 
			{
				PackageManager pkmanager = getPackageManager(); 
				// A null intent means no launchable activity was found, and a toast is shown instead.
				Intent intent = pkmanager.getLaunchIntentForPackage(apps.get(position).getPackageName());
				if(intent == null)
				{
					Toast toast =  Toast.makeText(getApplicationContext()
							  , getApplicationContext().getResources().getText(R.string.paquetenoejecutado)
							  , Toast.LENGTH_LONG);
					
					toast.show();
				}
				else
				{
					// The app is saved as a favorite only after a launch intent was found and
					// started, never for a package that cannot be opened.
					startActivity(intent);
					//Guardamos la aplicación seleccionada como favorita
				    LauncherUtils.saveFavoriteApp(itemview.getContext(), apps.get(position).getPackageName());
				}
			}
		});
	}
}
