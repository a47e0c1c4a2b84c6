/*
 * Shows a three-entry settings menu that opens the screen settings, the audio settings or the
 * language dialog. The labels and both icon arrays go to StringResourceAdapter by position, so
 * they must keep the same length and order. The click handler uses the same positions, collects
 * any error message into a single toast and shows it at the end.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;


public class AjustesPantallaAudioActivity extends Activity 
{
	ListView menuList;
	Context activityContext;
	/**
	 * The entries are plain strings, not resource ids, so the text shown depends on how
	 * StringResourceAdapter handles them.
	 */
	String[] menuLabels; 
	Integer[] menuIcons;
	/**
	 * Second icon for each row, in the same order as menuIcons.
	 */
	Integer[] menuIconsAlt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajustes_pantalla_audio);
		menuList = (ListView)findViewById(R.id.listaajustespantallaaudio);
		menuLabels = new String[]{"R.string.ajustespantalla","R.string.ajustesaudio","R.string.idiomas"}; 
		menuIcons = new Integer[]{R.drawable.ajustepantbtn,R.drawable.ajusteaudiobtn, R.drawable.appsbtn};
		menuIconsAlt = new Integer[]{R.drawable.ajpantalla3,R.drawable.ajaudio3,R.drawable.idioma};
		// Nombres de los recursos de texto, con sus iconos, para el StringResourceAdapter
		StringResourceAdapter customizedAdapter = new StringResourceAdapter(this,menuLabels,menuIcons,menuIconsAlt);
		menuList.setAdapter(customizedAdapter);
		activityContext = this;
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// Stays null when navigation succeeds, so only failures and unknown positions
				// produce a toast.
				Toast  toast = null;
				switch(position)
				{
				case 0:
						// If the activity fails to start, the exception message is appended to the
						// localized error text.
						try
						{
							Intent i = new Intent(AjustesPantallaAudioActivity.this, AjustesPantallaActivity.class);
							startActivity(i);
						}
						catch(Exception e)
						{
							 toast =  Toast.makeText(getApplicationContext()
									   , getResources().getText(R.string.errorentrarajustespantalla) + e.getMessage()
									  , Toast.LENGTH_SHORT);
						}	
						break;
				case 1:
						try
						{
							Intent i = new Intent(AjustesPantallaAudioActivity.this, AjustesAudioActivity.class);
							startActivity(i);
						}
						catch(Exception e)
						{
							 toast =  Toast.makeText(getApplicationContext()
									   , getResources().getText(R.string.errorentrarajustesaudio) + e.getMessage()
									  , Toast.LENGTH_SHORT);
						}	
						break;
				case 2://Abrimos el Alertdialog de selección de idioma.
					 // Gets both the tapped view's context and this activity, and LauncherUtils
					 // builds the dialog itself.
					 LauncherUtils.showLanguageDialog(view.getContext(), AjustesPantallaAudioActivity.this);
						break;
				// Positions outside 0 to 2 show a long toast.
				default:
				       toast =  Toast.makeText(getApplicationContext()
				    		   , getResources().getText(R.string.opcionnovalida)
				    		  , Toast.LENGTH_LONG);
				}
				   
				if(toast != null)
				{
					toast.show();
				}

			}
		});
	}

}
