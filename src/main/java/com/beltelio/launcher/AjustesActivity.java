/*
 * Shows a three-row settings menu and opens the matching screen when a row is tapped. onCreate
 * builds three parallel arrays of labels, icons and alternate icons and hands them to
 * StringResourceAdapter. It then registers a click listener whose switch maps row positions 0, 1
 * and 2 to the screen-and-audio, SOS-number and launcher screens. A failed start is caught and
 * reported in a short toast that carries the exception message, so the menu stays open instead of
 * crashing.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

/**
 * <h1>Ajustes</h1>
 * Menú de ajustes abierto desde SettingsActivity: pantalla y audio, números SOS y HelpLauncher.
 */
public class AjustesActivity extends Activity
{
	/**
	 * Package-visible so the tests can reach the list and click its rows directly.
	 */
	ListView menuList;
	String[] menuLabels;
	Integer[] menuIcons;
	Integer[] menuIconsAlt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajustes);
		menuList = (ListView)findViewById(R.id.listaajustes);
		// Las tres listas van por índice y siguen el orden de los casos del listener.
		menuLabels = new String[]{"R.string.ajustespantallaaudio","R.string.ajustessos","R.string.ajusteshl"};
		menuIcons = new Integer[]{R.drawable.ajustepantaudiobtn,R.drawable.ajustesbtn,R.drawable.ajustelauncherbtn};
		menuIconsAlt = new Integer[]{R.drawable.ajpantalla3,R.drawable.addsos,R.drawable.escritorio};
		menuList.setAdapter(new StringResourceAdapter(this,menuLabels,menuIcons,menuIconsAlt));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stays null when the start succeeds, so the check after the switch shows a
				// message only for a failure or an unexpected position.
				Toast toast = null;
				switch(position)
				{
				case 0:
					// Any exception from startActivity, such as a missing activity, is caught and
					// turned into a toast. The text is the resource string followed directly by
					// e.getMessage(), which reads "null" when the exception carries no message.
					try
					{
						startActivity(new Intent(AjustesActivity.this, AjustesPantallaAudioActivity.class));
					}
					catch(Exception e)
					{
						toast = Toast.makeText(getApplicationContext()
								, getResources().getText(R.string.errorentrarajustespantallaaudio) + e.getMessage()
								, Toast.LENGTH_SHORT);
					}
					break;
				case 1:
					try
					{
						startActivity(new Intent(AjustesActivity.this, ModificarSOSActivity.class));
					}
					catch(Exception e)
					{
						toast = Toast.makeText(getApplicationContext()
								, getResources().getText(R.string.errorentrarajustessos) + e.getMessage()
								, Toast.LENGTH_SHORT);
					}
					break;
				case 2:
					try
					{
						startActivity(new Intent(AjustesActivity.this, AjustesHLActivity.class));
					}
					catch(Exception e)
					{
						toast = Toast.makeText(getApplicationContext()
								, getResources().getText(R.string.errorentrarajusteshl) + e.getMessage()
								, Toast.LENGTH_SHORT);
					}
					break;
				// A three-row adapter cannot produce a position past 2, but such a position gets a
				// long toast rather than being silently ignored.
				default:
					toast = Toast.makeText(getApplicationContext()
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
