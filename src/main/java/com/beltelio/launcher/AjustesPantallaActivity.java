/*
 * Lets the user pick one of four screen brightness presets from an icon grid and step the
 * screen-off timeout through eight fixed durations, writing both into the system settings.
 * onCreate reads the current timeout and brightness, shows the matching label and marks the
 * matching icon, then sets up two click handlers. Grid taps go through applyBrightnessPreset,
 * which writes the mode and level, refreshes the icon through updateBrightnessIcon and flashes a
 * half-second overlay. Taps on the timeout row re-read the stored timeout, map it to an index with
 * timeoutToIndex and store the next duration with setScreenTimeout, wrapping from one hour back to
 * fifteen seconds.
 */
package com.beltelio.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Pantalla de ajustes de brillo y tiempo de suspensión.
 */
public class AjustesPantallaActivity extends Activity 
{
	TextView primaryHeader;
	TextView  subHeader;
	TextView  secondHeader;
	RelativeLayout suspendTimeLayout;
	GridView optionsGrid;
	TextView suspendText;
	ImageGridAdapter brightnessAdapter;
	/**
	 * Labels are indexed 0 to 7, and timeoutToIndex and setScreenTimeout use the same indices, so
	 * all three must keep the same order.
	 */
	String[] timeoutLabels;
	/**
	 * Icons are in grid order: positions 0 to 2 are high, medium and low brightness and 3 is
	 * automatic, matching the preset numbers in applyBrightnessPreset.
	 */
	int[] brightnessIcons;
	/**
	 * Stays -1 when the setting is not found, and timeoutToIndex then maps it to index 7.
	 */
	int timeoutValue = -1;
	/**
	 * Stays -1 when the setting is missing, and updateBrightnessIcon treats -1 as the automatic
	 * icon.
	 */
	int brightnessValue = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajustes_pantalla);
		primaryHeader = (TextView)findViewById(R.id.primeracabecera);
		subHeader = (TextView)findViewById(R.id.subcabecera);
		secondHeader = (TextView)findViewById(R.id.segundacabecera);
		suspendTimeLayout = (RelativeLayout)findViewById(R.id.suspendertiempo);
		suspendText = (TextView)findViewById(R.id.txtsuspender);
		optionsGrid = (GridView)findViewById(R.id.gridopcionespantalla);
		Typeface font =Typeface.createFromAsset(getAssets(),"fonts/FuturaStd-Bold.ttf");
		primaryHeader.setTypeface(font);
		subHeader.setTypeface(font);
		secondHeader.setTypeface(font);
		suspendText.setTypeface(font);
		timeoutLabels = new String[8];
		timeoutLabels[0] = getResources().getText(R.string.s15).toString();
		timeoutLabels[1] = getResources().getText(R.string.s30).toString();
		timeoutLabels[2] = getResources().getText(R.string.m1).toString();
		timeoutLabels[3] = getResources().getText(R.string.m2).toString();
		timeoutLabels[4] = getResources().getText(R.string.m5).toString();
		timeoutLabels[5] = getResources().getText(R.string.m10).toString();
		timeoutLabels[6] = getResources().getText(R.string.m30).toString();
		timeoutLabels[7] = getResources().getText(R.string.h1).toString();
		
		brightnessIcons = new int[4];
		brightnessIcons[0] = R.drawable.bri3btn;
		brightnessIcons[1] = R.drawable.bri2btn;
		brightnessIcons[2] = R.drawable.bri1btn;
		brightnessIcons[3] = R.drawable.briautobtn;

		brightnessAdapter = new ImageGridAdapter(this,brightnessIcons);
		optionsGrid.setAdapter(brightnessAdapter);
		
		try 
		{
			timeoutValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} 
		catch (SettingNotFoundException e1) 
		{
			e1.printStackTrace();
		}
		
		// Any stored timeout outside the eight known values, including -1, shows the one-hour
		// label.
		suspendText.setText(timeoutLabels[timeoutToIndex(timeoutValue)]);
		
		try {
			brightnessValue = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
			
		// In automatic mode the stored level is ignored and the auto icon is marked; otherwise the
		// level picks the icon, so 130 gives medium.
		if(isAutoBrightness())
		{
			updateBrightnessIcon(-1);
		}
		else
			updateBrightnessIcon(brightnessValue);


		// The grid position is passed straight through as the preset number, and the tapped view's
		// context is used to build the overlay dialog.
		optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				switch(position)
				{
				case 0:
					//Aplicamos el brillo mayor (250)
					applyBrightnessPreset(0,view.getContext());
					break;
				case 1:
					//Aplicamos el brillo medio (120)
					applyBrightnessPreset(1,view.getContext());
					break;
				case 2:
					//Aplicamos el brillo bajo (60)
					applyBrightnessPreset(2,view.getContext());
					break;
				case 3:
					//Aplicamos el brillo automático
					applyBrightnessPreset(3,view.getContext());
					break;
				// Positions past the four presets only show a toast and change nothing.
				default:
					Toast.makeText(AjustesPantallaActivity.this, view.getContext().getResources().getString(R.string.pulsaropcionvalida), Toast.LENGTH_SHORT).show();
				}

			}
			
		});
		
		suspendTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				try 
				{
					// The timeout is re-read instead of using timeoutValue, so a change made
					// elsewhere since onCreate is picked up.
					timeoutValue = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
				} 
				catch (SettingNotFoundException e1) 
				{
					e1.printStackTrace();
				}
				// For example, 60000 ms gives index 2, so this tap stores index 3 (two minutes)
				// and shows its label; a value outside the table counts as index 7.
				int currentTime = timeoutToIndex(timeoutValue);
				
				if(currentTime < timeoutLabels.length)
				{
					// Index 7 is the last entry, so the cycle wraps to fifteen seconds instead of
					// reading past the end of the array.
					if(currentTime == 7)
					{
						suspendText.setText(timeoutLabels[0]);
						setScreenTimeout(0);
					}
					else
					{
						suspendText.setText(timeoutLabels[currentTime+1]);
						setScreenTimeout(currentTime+1);
					}
				}

			}
			
		});
	}
	
	// pasando 0 para high, 1 para medium, 2 para low brightness y 3 para automático
	private void applyBrightnessPreset(int type, Context context) 
	{
		int brightness = 0;
		switch(type)
		{
		// Cases 0 to 2 switch to manual mode first because in automatic mode the system keeps
		// adjusting brightness itself, so a level written on its own would not hold.
		case 0:
			if(isAutoBrightness())
			{
				Settings.System.putInt(getContentResolver(), 
						Settings.System.SCREEN_BRIGHTNESS_MODE, 
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);// Modo brillo manual
			}
			// 250 falls in updateBrightnessIcon's high band (240 and up), so the high icon is
			// marked; 120 and 60 land in the medium and low bands in the same way.
			brightness = 250;
			Settings.System.putInt(getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS, brightness);
			updateBrightnessIcon(brightness);
			break;
		case 1:
			if(isAutoBrightness())
			{
				Settings.System.putInt(getContentResolver(), 
						Settings.System.SCREEN_BRIGHTNESS_MODE, 
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);// Modo brillo manual
			}
			brightness = 120;
			Settings.System.putInt(getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS, brightness);
			updateBrightnessIcon(brightness);
			break;
		case 2:
			if(isAutoBrightness())
			{
				Settings.System.putInt(getContentResolver(), 
						Settings.System.SCREEN_BRIGHTNESS_MODE, 
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);// Modo brillo manual
			}
			brightness = 60;

			Settings.System.putInt(getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS, brightness);
			updateBrightnessIcon(brightness);
			break;
		case 3:
			// Only the mode is written, so the stored level stays as it is, and -1 selects the
			// automatic icon.
			Settings.System.putInt(getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS_MODE, 
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);// Modo brillo automático
			updateBrightnessIcon(-1);
			break;
		default:
			// Opción desconocida: brillo fijo sin mostrar el diálogo
			brightness = 80;
			Settings.System.putInt(getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS, brightness);
			updateBrightnessIcon(brightness);
			return;
		}
		// The preset number also serves as the overlay position, so each preset shows its own
		// image.
		showBrightnessOverlay(context,type);
	}
	
	/**
	 * Any mode other than manual counts as automatic; if the mode cannot be read the result is
	 * false, and callers then treat brightness as manual.
	 */
	private boolean isAutoBrightness() {
		boolean automatic = false;
		try {
			automatic = Settings.System.getInt(getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS_MODE) != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automatic;
	}
	
	/**
	 * Turns a label index from 0 to 7 into milliseconds and writes it as the screen-off timeout;
	 * it is the inverse of timeoutToIndex, so index 4 gives 300000 ms, which timeoutToIndex turns
	 * back into 4.
	 */
	private void setScreenTimeout(int index)
	{
		int millis = -1;
		switch(index)
		{
		case 0:
			millis = 15000;
		break;
		case 1:
			millis = 30000;
		break;
		case 2:
			millis = 60000;
		break;
		case 3:
			// Every product fits in an int, the largest being 3600000 for 1 hour.
			millis = 60000*2;
		break;
		case 4:
			millis = 60000*5;
		break;
		case 5:
			millis = 60000*10;
		break;
		case 6:
			millis = 60000*30;
		break;
		case 7:
			millis = 60000*60;
		break;	
		default:
		break;
		}
		Settings.System.putInt(getContentResolver(), 
	            Settings.System.SCREEN_OFF_TIMEOUT, 
	            millis);
	}

	/**
	 * Picks the icon band from a level: -1 means automatic, 240 and up is high, 111 to 239 is
	 * medium, and every other value is low, so 80 and 0 both give low.
	 */
	private void updateBrightnessIcon(int level)
	{
		if (level >= 240)
		{// Nivel alto de Brillo
			brightnessAdapter.setBrightnessLevel(R.drawable.bri3_3, 0);
		}
		else
		if (level > 110) 
		{//Nivel medio de Brillo
			brightnessAdapter.setBrightnessLevel(R.drawable.bri2_3, 1);
		} 
		else
			if (level > 50 || level != -1) 
			{//Nivel bajo de Brillo
				brightnessAdapter.setBrightnessLevel(R.drawable.bri1_3, 2);
			}
			else
			{//Brillo automático
				brightnessAdapter.setBrightnessLevel(R.drawable.briauto3, 3);
				
			}
	}
	
	/**
	 * Only the seven exact durations below one hour get their own index; every other value,
	 * including one hour itself, -1 and any custom timeout, falls to 7.
	 */
	private int timeoutToIndex(int timeoutValue)
	{
		int index = 7;
		switch(timeoutValue)
		{
		case 15000:
			index = 0;
			break;
		case 30000:
			index = 1;
			break;
		case 60000:
			index = 2;
			break;
		case 120000:
			index = 3;
			break;
		case 300000:
			index = 4;
			break;
		case 600000:
			index = 5;
			break;
		case 1800000:
			index = 6;
			break;
		default:
			index = 7;
			break;
		}
		return index;
	}
	
	
	//Mostrar el dialog cuando pulsamos en los botones de pantalla
	
	public void showBrightnessOverlay(Context context, int position)
	{
		// A new dialog is built on every tap and shown for half a second as visual feedback of the
		// chosen level.
		final Dialog dialog = new Dialog(context, R.style.DialogTheme2); //Creamos el diálogo
		// On the dialog window, requestFeature has to come before setContentView, just as on the
		// activity.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_volumen);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));// Fondo transparente
		// dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added on the next
		// line.
		dialog.getWindow().getAttributes().dimAmount=0.8f;//Control de oscuridad del fondo
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //DIM Screen Background

		// The image is looked up after setContentView, because before that the dialog has no
		// views.
		ImageView imgvw_vol = (ImageView)dialog.findViewById(R.id.imagenvol);
		switch(position)
		{
		case 0:
			imgvw_vol.setImageResource(R.drawable.brillo3);
			break;
		case 1:
			imgvw_vol.setImageResource(R.drawable.brillo2);
			break;
		case 2:
			imgvw_vol.setImageResource(R.drawable.brillo1);
			break;
		case 3:
			imgvw_vol.setImageResource(R.drawable.brilloauto);
			break;
		default:
			imgvw_vol.setImageDrawable(null);
		}
		dialog.show(); //Mostramos el diálogo
		// A one-shot Timer closes the dialog after 500 ms and then cancels itself, so its
		// background thread ends.
		final Timer timer = new Timer(); //Timer para ocultar el diálogo
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				dialog.dismiss();
				timer.cancel(); //Terminamos el timer
			}
		}, 500);
		
	}
	
}
