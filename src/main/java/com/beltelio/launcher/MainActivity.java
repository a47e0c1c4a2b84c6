/*
 * Runs the launcher's home screen: a status strip (battery, mobile coverage, Wi-Fi, a ringer icon
 * or network-type label, and a clock with the date) over a grid of six tiles that open other
 * screens. Broadcast receivers and a PhoneStateListener share the status view fields and the
 * TelephonyManager, and each one redraws its part of the strip when the system reports a change.
 * The "LauncherPrefs" SharedPreferences file carries state between runs, including first-run,
 * trial, SOS, contact-count and SMS-count values. onCreate finds the views, sets up the receivers
 * and the grid, and decides whether to reapply a saved language. onStart repeats the first-run and
 * licence checks and the SMS check on every start, onResume and onPause pair the signal listener
 * with the Wi-Fi receiver, and onDestroy unregisters the receivers that onCreate registered.
 */
package com.beltelio.launcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * Status-strip views, looked up in onCreate after setContentView; every receiver and the
	 * signal listener write to them, so none of those callbacks may run before onCreate has
	 * assigned them.
	 */
	ImageView batteryIcon, coverageIcon, wifiIcon, statusIcon;
	TelephonyManager telephonyManager;
	SignalStrengthListener signalListener;
	LinearLayout topLayout;
	/**
	 * Copied from each battery broadcast only when a battery is present; batteryLevel is then
	 * treated as a percentage in the range 0 to 100.
	 */
	int batteryLevel, batteryStatus;
	TextView networkTypeText,hora,dia,mes_ano;
	/**
	 * Date of this onCreate in yyyy-MM-dd form; the language dialog stores it as fechalauncher, so
	 * that key holds the creation date rather than the date of the tap.
	 */
	String launchDate;
	/**
	 * Milliseconds from ultimoCheckData, or 0 if it was never stored; onStart reloads it and moves
	 * it forward once more than a day has passed.
	 */
	Long lastCheck;
	private NotificationReceiver notificationReceiver;
	/**
	 * Package names reported by NotificationReceiver, each held at most once; openMessages passes
	 * the list to the message menu when it isn't empty.
	 */
	ArrayList<String> notifiedApps=new ArrayList<String>();
	/**
	 * Set to this activity in onCreate; onStart uses it as the dialog context, which needs an
	 * activity and not the application context.
	 */
	Context appContext;
	Boolean active = true;
	/**
	 * Grid tiles 1 to 6; gridIcon2 also blinks to signal new messages, and its animation is
	 * cleared when it is tapped.
	 */
	ImageView gridIcon1, gridIcon2, gridIcon3, gridIcon4, gridIcon5, gridIcon6;

	// region Airplane Mode
	private BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Registered only for the airplane-mode action, so the equals check always passes
			// here; a null action would throw.
			String action = intent.getAction();
			// region AIRPLANE_MODE -------------------------------------------------------------------------------------
			if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				// A missing "state" extra defaults to false, so a broadcast without it is handled
				// as airplane mode being switched off.
				boolean isEnabled = intent.getBooleanExtra("state", false);
				// Airplane mode on: the status icon replaces the network-type label, coverage and
				// Wi-Fi both drop to their off icons, and a brief airplane overlay is shown.
				if (isEnabled) {
					statusIcon.setVisibility(View.VISIBLE);
					networkTypeText.setVisibility(View.GONE);
					coverageIcon.setImageResource(R.drawable.coberoff);
					statusIcon.setImageResource(R.drawable.modoavion);
					wifiIcon.setBackgroundResource(R.drawable.wifi_0);
					showVolumeDialog(context, true);
				} else {
					// Airplane mode off: the overlay shows the off image at once, but the icons
					// are only rebuilt after 10000 ms (10 s), giving the radios time to report a
					// SIM and a network.
					showVolumeDialog(context, false);
					// Wait for the radio to come back before refreshing the icons
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							// region Set Network Icon & Text -----------------------------------------------------------------
							int simState = telephonyManager.getSimState();
							// The five states that leave no usable SIM (absent, unknown,
							// network-locked, PIN or PUK needed) show coverage off and the
							// no-coverage icon; any other state shows coverage on and lets the
							// ringer mode pick the status area.
							switch (simState) {
								case (TelephonyManager.SIM_STATE_ABSENT):
								case (TelephonyManager.SIM_STATE_UNKNOWN):
								case (TelephonyManager.SIM_STATE_NETWORK_LOCKED):
								case (TelephonyManager.SIM_STATE_PIN_REQUIRED):
								case (TelephonyManager.SIM_STATE_PUK_REQUIRED):
									statusIcon.setVisibility(View.VISIBLE);
									networkTypeText.setVisibility(View.GONE);
									coverageIcon.setImageResource(R.drawable.coberoff);
									statusIcon.setImageResource(R.drawable.sincobertura);
									break;
								default:
									statusIcon.setVisibility(View.VISIBLE);
									networkTypeText.setVisibility(View.GONE);
									coverageIcon.setImageResource(R.drawable.coberon);
									AudioManager aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
									int estado = aManager.getRingerMode();
									// The same ringer mapping as ringerReceiver and the signal
									// listener: silent and vibrate show their icon in place of the
									// label, while normal hides the icon and fills the label
									// through updateNetworkType.
									switch (estado) {
										case AudioManager.RINGER_MODE_SILENT:
											statusIcon.setVisibility(View.VISIBLE);
											networkTypeText.setVisibility(View.GONE);
											statusIcon.setImageResource(R.drawable.ico_nosound);
											break;
										case AudioManager.RINGER_MODE_NORMAL:
											statusIcon.setVisibility(View.GONE);
											networkTypeText.setVisibility(View.VISIBLE);
											updateNetworkType();
											break;
										case AudioManager.RINGER_MODE_VIBRATE:
											statusIcon.setVisibility(View.VISIBLE);
											networkTypeText.setVisibility(View.GONE);
											statusIcon.setImageResource(R.drawable.ico_vibration);
											break;

									}
									break;
							}
							// endregion

							// region Wi-Fi ---------------------------------------------------------------------------------------
							updateWifiIcon();
							// endregion
						}

					}, 10000);


				}
			}
			// endregion
		}
	};
	// endregion

	// region WIFI configuration ------------------------------------------------------------------
	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Runs for scan results and connectivity changes (and for ringer changes, because of
			// the filter added in onResume). A connected or connecting Wi-Fi network defers to
			// updateWifiIcon, which checks isConnected itself, so a network that is still
			// connecting also ends on wifi_0.
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnectedOrConnecting()) {
				updateWifiIcon();
			} else {
				wifiIcon.setBackgroundResource(R.drawable.wifi_0);
			}
		}
	};

	/**
	 * Shifts the 0-based signal bucket up by one icon, so even the weakest connected signal shows
	 * a bar and wifi_0 stays reserved for "not connected"; for example, level 2 picks wifi_3.
	 */
	private void updateWifiIcon() {
		// region Update WiFi Icon -----------------------------------------------------------------------------------

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Are we connected to wifi ?
		if (mWifi.isConnected()) {
			// calculateSignalLevel with 4 levels maps the RSSI to a bucket from 0 to 3, and that
			// bucket picks one of the four connected icons.
			int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
			if (level == 0) wifiIcon.setBackgroundResource(R.drawable.wifi_1);
			else if (level == 1) wifiIcon.setBackgroundResource(R.drawable.wifi_2);
			else if (level == 2) wifiIcon.setBackgroundResource(R.drawable.wifi_3);
			else if (level == 3) wifiIcon.setBackgroundResource(R.drawable.wifi_4);
			else wifiIcon.setBackgroundResource(R.drawable.wifi_0);
		} else
			wifiIcon.setBackgroundResource(R.drawable.wifi_0);
		// endregion
	}

	/**
	 * Counts every row in the SMS inbox content provider; a null cursor gives 0, and the finally
	 * block closes the cursor even if getCount throws.
	 */
	private int getInboxCount() {
		Uri inboxUri = Uri.parse("content://sms/inbox/");
		int count = 0;
		// Get Content Resolver object, which will deal with Content Provider
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(inboxUri, null, null, null, null);
		try {
			if(cursor != null){ count = cursor.getCount();}
		} finally {
			if (cursor != null) cursor.close();
		}
		return count;
	}

	/**
	 * Stops the blinking on gridIcon2 that addNotifiedApp or the SMS check in onStart started,
	 * then opens one of two message menus chosen by versionLauncher (LITE when unset).
	 */
	private void openMessages(View v){
		// Close Animation
		gridIcon2.clearAnimation();
		// Start Activity
		Context ctx = this.getApplicationContext();
		SharedPreferences launcherPrefs = ctx.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		String versionLauncher = launcherPrefs.getString("versionLauncher","LITE");
		Intent intent;
		// The match ignores case, so "lite" also selects the LITE menu. onStart stores PRO on
		// every run, so once it has run the PRO branch is the one taken.
		if (versionLauncher.equalsIgnoreCase("LITE")) {
			// LITE
			intent = new Intent(MainActivity.this, MenuMensajes2Activity.class);
			// The extra is only attached when at least one package was reported, so the menu
			// receives no extra at all, not an empty list, when nothing is pending.
			if(notifiedApps!=null&&notifiedApps.size()>0){
				intent.putStringArrayListExtra("notificacionesmensajes", notifiedApps);
			}
		} else {
			// PRO
			intent = new Intent(MainActivity.this, MenuMensajesActivity.class);
			if(notifiedApps!=null&&notifiedApps.size()>0){
				intent.putStringArrayListExtra("notificacionesmensajes", notifiedApps);
			}
		}
		startActivity(intent);
	}

	/**
	 * Below API 23 permisos stays true and the gallery opens at once. From API 23, if either
	 * storage permission is missing, a request with code 2 is made; requestPermissions doesn't
	 * wait for the user, so the check right after it still sees the old state, and in that case
	 * onRequestPermissionsResult opens the gallery once access is granted.
	 */
	private void openGallery(View v){
		// region CHECK PERMISSIONS --------------------------------------------------------------------------------
		// this code won't execute IF permissions are all granted
		boolean permisos = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED ) {
				ActivityCompat.requestPermissions(MainActivity.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
				// Now! re-check them
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED ) {
					permisos=true;
				} else permisos = false;
			}else permisos = true; // Permission was already granted just continue
		}
		if (permisos){
			// A generic view intent on the internal images media URI; whatever app handles that
			// URI is the one shown.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
			startActivity(intent);
		}
	}

	/**
	 * Same flow as openGallery for the camera permission, with request code 3; on a later grant,
	 * onRequestPermissionsResult launches the camera.
	 */
	private void openCamera(View v){
		// region CHECK PERMISSIONS --------------------------------------------------------------------------------
		// this code won't execute IF permissions are all granted
		boolean permisos = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 3);
				// Now! re-check them
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED ) {
					permisos=true;
				} else permisos = false;
			}else permisos = true; // Permission was already granted just continue
		}
		if (permisos){
			// Opens the camera in still-image mode as a separate activity; no result is expected
			// or read back.
			Intent intent = new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			startActivity(intent);
		}
	}

	private void openSettings(View v){
		Intent intent = new Intent(MainActivity.this,SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Picks between two SOS screens by the same versionLauncher rule as openMessages, with LITE
	 * when the value is unset.
	 */
	private void openSos(View v){
		Context ctx = this.getApplicationContext();
		SharedPreferences launcherPrefs = ctx.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		String versionLauncher = launcherPrefs.getString("versionLauncher","LITE");
		if (versionLauncher.equalsIgnoreCase("LITE")) {
			// LITE
			Intent intent = new Intent(MainActivity.this, SOS2Activity.class);
			startActivity(intent);
		} else {
			// PRO
			Intent intent = new Intent(MainActivity.this, SOSActivity.class);
			startActivity(intent);
		}
	}

	// region Private Receiver  ---------------------------------------------------------------------------------
	private final BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Para solo mostrar cuando haya tarjeta SIM
			int simState = telephonyManager.getSimState();
			// Only a ready SIM lets a ringer change redraw the status area; in any other SIM state
			// the strip stays as the signal listener or the airplane receiver last left it.
			switch (simState) {
				case (TelephonyManager.SIM_STATE_READY):
					AudioManager aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					int estado = aManager.getRingerMode();
					switch (estado) {
						case AudioManager.RINGER_MODE_SILENT:
							statusIcon.setVisibility(View.VISIBLE);
							networkTypeText.setVisibility(View.GONE);
							statusIcon.setImageResource(R.drawable.ico_nosound);
							break;
						case AudioManager.RINGER_MODE_NORMAL:
							statusIcon.setVisibility(View.GONE);
							networkTypeText.setVisibility(View.VISIBLE);
							updateNetworkType();
							break;
						case AudioManager.RINGER_MODE_VIBRATE:
							statusIcon.setVisibility(View.VISIBLE);
							networkTypeText.setVisibility(View.GONE);
							statusIcon.setImageResource(R.drawable.ico_vibration);
							break;
					}
					break;
				default:
					// Nada ...
					break;
			}
		}
	};

	/**
	 * Handles time ticks as well as clock and time-zone changes. ACTION_TIME_TICK is delivered
	 * about once a minute and only to receivers registered at runtime, which is how onCreate
	 * registers this one.
	 */
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_CHANGED) ||
					action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
					action.equals(Intent.ACTION_TIME_TICK)) {
				Calendar time = Calendar.getInstance();
				// Hora
				int hour = time.get(Calendar.HOUR_OF_DAY);
				int minutes = time.get(Calendar.MINUTE);
				// Zero-padded 24-hour time; for example 9:05 in the morning gives "09:05".
				String formattedTime = String.format("%02d:%02d", hour, minutes);
				hora.setText(formattedTime);
				// Día
				int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);
				String dayName;
				dayName = getDayName(dayOfWeek);
				int day = time.get(Calendar.DAY_OF_MONTH);
				dia.setText(dayName+" "+day);
				// Mes y año
				int month = time.get(Calendar.MONTH);
				int year  = time.get(Calendar.YEAR);
				String monthName;
				monthName = getMonthName(month);
				mes_ano.setText(monthName + " " + year);
			}
		}
	};

	// region DAYS AND MONTHS ----------------------------------------------------------------------------------------
	public String getDayName(int day) {
		// Maps a Calendar.DAY_OF_WEEK value (SUNDAY is 1 up to SATURDAY at 7) to a string
		// resource; any other value returns the errordiasmeses string rather than throwing.
		String dayName;
		switch (day) {
			case Calendar.SUNDAY:
				dayName = getResources().getString(R.string.domingo);
				break;
			case Calendar.MONDAY:
				dayName = getResources().getString(R.string.lunes);
				break;
			case Calendar.TUESDAY:
				dayName = getResources().getString(R.string.martes);
				break;
			case Calendar.WEDNESDAY:
				dayName = getResources().getString(R.string.miercoles);
				break;
			case Calendar.THURSDAY:
				dayName = getResources().getString(R.string.jueves);
				break;
			case Calendar.FRIDAY:
				dayName = getResources().getString(R.string.viernes);
				break;
			case Calendar.SATURDAY:
				dayName = getResources().getString(R.string.sabado);
				break;
			default:
				dayName = getResources().getString(R.string.errordiasmeses);
				break;
		}
		return dayName;
	}

	/**
	 * Maps a 0-based Calendar.MONTH value to a string resource; a value outside 0 to 11 returns
	 * the shared errordiasmeses string.
	 */
	public String getMonthName(int month) {
		String monthName;
		switch (month) {
			case Calendar.JANUARY:
				monthName = getResources().getString(R.string.enero);
				break;
			case Calendar.FEBRUARY:
				monthName = getResources().getString(R.string.febrero);
				break;
			case Calendar.MARCH:
				monthName = getResources().getString(R.string.marzo);
				break;
			case Calendar.APRIL:
				monthName = getResources().getString(R.string.abril);
				break;
			case Calendar.MAY:
				monthName = getResources().getString(R.string.mayo);
				break;
			case Calendar.JUNE:
				monthName = getResources().getString(R.string.junio);
				break;
			case Calendar.JULY:
				monthName = getResources().getString(R.string.julio);
				break;
			case Calendar.AUGUST:
				monthName = getResources().getString(R.string.agosto);
				break;
			case Calendar.SEPTEMBER:
				monthName = getResources().getString(R.string.septiembre);
				break;
			case Calendar.OCTOBER:
				monthName = getResources().getString(R.string.octubre);
				break;
			case Calendar.NOVEMBER:
				monthName = getResources().getString(R.string.noviembre);
				break;
			case Calendar.DECEMBER:
				monthName = getResources().getString(R.string.diciembre);
				break;
			default:
				monthName = getResources().getString(R.string.errordiasmeses);
				break;
		}
		return monthName;
	}
	// endregion

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing level defaults to 0, which would fall in the low bucket. The level is
			// compared as a percentage, so values outside 0 to 100 leave the icon unchanged.
			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// getBoolean returns false when EXTRA_PRESENT is absent, and with no battery present
			// nothing is stored or redrawn.
			Boolean present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			// ACTION_BATTERY_CHANGED is sticky, so registering in onCreate delivers the current
			// state at once and the icon is set without waiting for a change. For example,
			// discharging at 49 gives bat_yellow, at 50 gives bat_mid, and at 25 gives bat_yellow
			// since each range is closed at its lower end.
			if (present) {
				batteryLevel=rawlevel;
				batteryStatus=status;
				// Charging and full status take precedence over the level.
				if (status == BatteryManager.BATTERY_STATUS_CHARGING)
					batteryIcon.setImageResource(R.drawable.bat_charge);
				else if (status == BatteryManager.BATTERY_STATUS_FULL)
					batteryIcon.setImageResource(R.drawable.bat_full);
				else if (batteryLevel >= 0 && batteryLevel < 25)
					batteryIcon.setImageResource(R.drawable.bat_low);
				else if (batteryLevel >= 25 && batteryLevel < 50)
					batteryIcon.setImageResource(R.drawable.bat_yellow);
				else if (batteryLevel >= 50 && batteryLevel < 75)
					batteryIcon.setImageResource(R.drawable.bat_mid);
				else if (batteryLevel >=75 && batteryLevel <= 100)
					batteryIcon.setImageResource(R.drawable.bat_all);

			}
		}
	};
	// endregion

	// region Notificaciones ---------------------------------------------------------------------------
	class NotificationReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "notification_event" extra is handed on as the package name; addNotifiedApp
			// calls equalsIgnoreCase on it, so a broadcast without this extra would throw there.
			String notificationEvent = intent.getStringExtra("notification_event");
			addNotifiedApp(context,notificationEvent);
		}
	}

	/**
	 * Builds a 500 ms fade from opaque to transparent that reverses and repeats without end, so
	 * gridIcon2 keeps blinking until openMessages clears it. Only a fixed list of messaging
	 * package names is acted on, and each of them only if LauncherUtils reports it as installed;
	 * any other name does nothing.
	 */
	public void addNotifiedApp(Context context,String packageName){
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		if (notifiedApps==null&&notifiedApps.size()<1) notifiedApps = new ArrayList<>();
		// Matching ignores case, but the list always stores the fixed lowercase-as-written
		// literal, so names that differ only in case share one entry.
		if(packageName.equalsIgnoreCase("com.whatsapp")&&(LauncherUtils.isPackageInstalled("com.whatsapp",context))){
			gridIcon2.startAnimation(anim);
			// The blink restarts even for a package already listed, and the early return only
			// keeps the list free of duplicates.
			if (notifiedApps.contains("com.whatsapp")){
				return;
			}
			notifiedApps.add("com.whatsapp");

		}else if (packageName.equalsIgnoreCase("com.skype.raider")&&(LauncherUtils.isPackageInstalled("com.skype.raider",context))){
			gridIcon2.startAnimation(anim);
			if (notifiedApps.contains("com.skype.raider")){
				return;
			}
			notifiedApps.add("com.skype.raider");

		}else if (packageName.equalsIgnoreCase("com.facebook.orca")&&(LauncherUtils.isPackageInstalled("com.facebook.orca",context))){
			gridIcon2.startAnimation(anim);
			if(notifiedApps.contains("com.facebook.orca")){
				return;
			}
			notifiedApps.add("com.facebook.orca");

		}else if (packageName.equalsIgnoreCase("jp.naver.line.android")&&(LauncherUtils.isPackageInstalled("jp.naver.line.android",context))){
			gridIcon2.startAnimation(anim);
			if(notifiedApps.contains("jp.naver.line.android")){
				return;
			}
			notifiedApps.add("jp.naver.line.android");

		}else if (packageName.equalsIgnoreCase("org.telegram.galegram.release")&&(LauncherUtils.isPackageInstalled("org.telegram.galegram.release",context))){
			// telegram GALEGRAM
			gridIcon2.startAnimation(anim);
			if (notifiedApps.contains("org.telegram.galegram.release")){
				return;
			}
			notifiedApps.add("org.telegram.galegram.release");

		}else if (packageName.equalsIgnoreCase("org.telegram.messenger")&&(LauncherUtils.isPackageInstalled("org.telegram.messenger",context))){
			// telegram
			gridIcon2.startAnimation(anim);
			if(notifiedApps.contains("org.telegram.messenger")){
				return;
			}
			notifiedApps.add("org.telegram.messenger");

		}else if (packageName.equalsIgnoreCase("com.snapchat.android")&&(LauncherUtils.isPackageInstalled("com.snapchat.android",context))){
			// snapchat
			gridIcon2.startAnimation(anim);
			if(notifiedApps.contains("com.snapchat.android")){
				return;
			}
			notifiedApps.add("com.snapchat.android");

		}else if (packageName.equalsIgnoreCase("com.viber.voip")&&(LauncherUtils.isPackageInstalled("com.viber.voip",context))){
			// viber
			gridIcon2.startAnimation(anim);
			if(notifiedApps.contains("com.viber.voip")){
				return;
			}
			notifiedApps.add("com.viber.voip");

		}else if (packageName.equalsIgnoreCase("com.outlook.Z7")&&(LauncherUtils.isPackageInstalled("com.outlook.Z7",context))){
			// mail
			gridIcon2.startAnimation(anim);
			if(notifiedApps.contains("com.outlook.Z7")){
				return;
			}
			notifiedApps.add("com.outlook.Z7");

		}else if (packageName.equalsIgnoreCase("com.microsoft.office.outlook")&&(LauncherUtils.isPackageInstalled("com.microsoft.office.outlook",context))){
			// mail
			gridIcon2.startAnimation(anim);
			if(notifiedApps.contains("com.microsoft.office.outlook")){
				return;
			}
			notifiedApps.add("com.microsoft.office.outlook");

		}else if (packageName.equalsIgnoreCase("com.google.android.talk")&&(LauncherUtils.isPackageInstalled("com.google.android.talk",context))){
			// talk
			gridIcon2.startAnimation(anim);
			if(notifiedApps.contains("com.google.android.talk")){
				return;
			}
			notifiedApps.add("com.google.android.talk");

		}else if (packageName.equalsIgnoreCase("com.tencent.mm")&&(LauncherUtils.isPackageInstalled("com.tencent.mm",context))){
			// wechat
			gridIcon2.startAnimation(anim);
			if(notifiedApps.contains("com.tencent.mm")){
				return;
			}
			notifiedApps.add("com.tencent.mm");

		}else if (packageName.equalsIgnoreCase("com.bbm")&&(LauncherUtils.isPackageInstalled("com.bbm",context))) {
			// BBM
			gridIcon2.startAnimation(anim);
			if (notifiedApps.contains("com.bbm")) {
				return;
			}
			notifiedApps.add("com.bbm");
		}
	}
	// endregion

	// region Boton Atras ------------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Back is ignored on the home screen
	}
	// endregion

	// region onCreate ---------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		appContext = this;

		SharedPreferences launcherPrefs = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();
		// The tap string is written again on every create, so it follows the current resource
		// language.
		editor.putString("tap", this.getString(R.string.tap));
		editor.apply();

		// A stored language is only reapplied when one exists. Codes outside the seven-entry list
		// fall back to "es"; for example, a stored "ru" applies "es".
		String actByDefault = launcherPrefs.getString("lenguaje","none");
		if (!actByDefault.equalsIgnoreCase("none")){
			ArrayList<String> array = new ArrayList<>(Arrays.asList("gl","es","en","fr","de","it","pt"));
			if (array.contains(actByDefault)){
				LauncherUtils.setLanguage(actByDefault,this);
			} else {
				LauncherUtils.setLanguage("es",this);
			}
		}


		// Launch Date
		Date d = Calendar.getInstance().getTime();
		SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd");
		launchDate = dt1.format(d);
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		// A never-stored check time reads as 0, and onStart then treats the daily check as
		// overdue.
		lastCheck = preferences.getLong("ultimoCheckData", 0);

		// These lookups have to follow setContentView, because findViewById returns null before
		// the layout is inflated.
		batteryIcon = findViewById(R.id.nivelbateria);
		coverageIcon = findViewById(R.id.nivelcobertura);
		wifiIcon = findViewById(R.id.nivelwifi);
		statusIcon = findViewById(R.id.estado);
		networkTypeText = findViewById(R.id.tipocobert);
		hora = findViewById(R.id.hora);
		dia = findViewById(R.id.dia);
		mes_ano = findViewById(R.id.mes_anho);

		// region Typeface used to apply custom font and styles
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Bold.ttf");
		Typeface typeface2 = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-Condensed.ttf");
		hora.setTypeface(typeface2);
		dia.setTypeface(typeface2);
		mes_ano.setTypeface(typeface2);
		networkTypeText.setTypeface(typeface);
		// endregion

		// Set Time
		// region SET TIME
		Calendar time = Calendar.getInstance();
		// Hora
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minutes = time.get(Calendar.MINUTE);
		String formattedTime = String.format("%02d:%02d", hour, minutes);
		// The clock is drawn here because the first time tick only arrives at the next minute
		// boundary, up to a minute later.
		hora.setText(formattedTime);
		// Día
		int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);
		String dayName;
		dayName = getDayName(dayOfWeek);
		int day = time.get(Calendar.DAY_OF_MONTH);
		dia.setText(dayName+" "+day);
		// Mes y año
		int month = time.get(Calendar.MONTH);
		int year  = time.get(Calendar.YEAR);
		String monthName;
		monthName = getMonthName(month);
		mes_ano.setText(monthName + " " + year);
		// endregion

		SharedPreferences settings = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		// The two SOS keys are seeded with the same literal only while sos4tlf is unset, so values
		// saved later are never overwritten here.
		String tel = settings.getString("sos4tlf","none");
		if (tel.equalsIgnoreCase("none")){
			SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).edit();
			editor2.putString("sos4txt","112");
			editor2.putString("sos4tlf","112");
			editor2.apply();
		}

		// NOTIFICATIONS --------------------------------------------------------------------------------
		int currentapiVersion = Build.VERSION.SDK_INT;
		// The custom notification action is only listened for from API 18 (JELLY_BEAN_MR2); below
		// that notificationReceiver stays null.
		if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			notificationReceiver = new NotificationReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.beltelio.helplauncher.NOTIFICATION_LISTENER_EJ");
			registerReceiver(notificationReceiver, intentFilter);
		}
		// endregion

		// region CHECK PERMISSIONS --------------------------------------------------------------------------------
		// Versions >= MARSHMALLOW need runtime permissions
		// this code won't execute IF permissions are all granted
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Asks for the contacts and phone permissions together with request code 1 when any of
			// them is missing; if the answer includes a denial, onRequestPermissionsResult calls
			// LauncherUtils.goToHome.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)!= PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED ) {
				ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE}, 1);
			}
		}
		// endregion

		// region Register Receivers
		updateWifiIcon();
		// wifiReceiver, connectivity changes included, is registered in onResume and removed in
		// onPause.

		// Ringer monitor
		registerReceiver(ringerReceiver,new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

		// Battery monitor
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// Airplane mode monitor
		registerReceiver(airplaneReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

		// Register Time Receivers
		IntentFilter filter = new IntentFilter();
		// All three time actions share timeReceiver, which redraws the clock and date the same way
		// for each.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		registerReceiver(timeReceiver, filter);
		// endregion

		// region Obtain the Telephony Manager ---------------------------------------------------------------------
		// get the object of TelemphonyManager
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// create instance of PhoneStateListener
		signalListener = new SignalStrengthListener(this);
		// listen to signalListener.LISTEN_SIGNAL_STRENGTH
		telephonyManager.listen(signalListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// get the linear layout
		topLayout=findViewById(R.id.partealta);
		// endregion

		// region FAVOURITES --------------------------------------------------------------------
		// Obtain SharedPreferences object
		int savedCount = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getInt("numcontactos",0);
		// When the number of contacts with a phone differs from the saved one, the new count is
		// stored and cargarXMLcontactos is set to false; when they match, it is set to true. On a
		// first run the saved default of 0 differs from any non-zero count.
		int actualCount = LauncherUtils.countContactsWithPhone(getApplicationContext());
		if (savedCount!=actualCount){
			SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).edit();
			editor2.putBoolean("cargarXMLcontactos",false);
			editor2.putInt("numcontactos",actualCount);
			editor2.apply();
		} else {
			SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).edit();
			editor2.putBoolean("cargarXMLcontactos",true);
			editor2.apply();
		}
		// endregion

		// region HOME SCREEN with GRID --------------------------------------------------------------------------------
		// get the icons
		gridIcon1 = findViewById(R.id.imagengrid1);
		// Besides opening the messages menu, gridIcon2 is the tile that the notification and SMS
		// checks make blink.
		gridIcon2 = findViewById(R.id.imagengrid2);
		gridIcon3 = findViewById(R.id.imagengrid3);
		gridIcon4 = findViewById(R.id.imagengrid4);
		gridIcon5 = findViewById(R.id.imagengrid5);
		gridIcon6 = findViewById(R.id.imagengrid6);
		// set listeners
			// GRID1 -> Phone Menu
		gridIcon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(MainActivity.this, MenuLlamadaActivity.class);
				startActivity(intent);
			}
		});
			// GRID2
		gridIcon2.setOnClickListener((View v) -> {
			openMessages(v);
		});
			// GRID3
		gridIcon3.setOnClickListener((View v) -> {
			openGallery(v);
		});
			// GRID4
		gridIcon4.setOnClickListener((View v) -> {
			openCamera(v);
		});
			// GRID5
		gridIcon5.setOnClickListener((View v) -> {
			openSettings(v);
		});
			// GRID6
		gridIcon6.setOnClickListener((View v) -> {
			openSos(v);
		});
		// endregion
	}
	// endregion

	@Override
	protected void onStart() {
		// Runs each time the activity becomes visible, so the licence branch, the day-change
		// check, the daily timestamp and the SMS comparison all repeat on every return to the home
		// screen.
		super.onStart();

		// Device Licensed ---------------------------------------------------------
			String tl = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("tl","");
			String name = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("accountlicencia","");
			// primeravez defaults to true, so the first start shows the language dialog and skips
			// the licence checks; tapping the language image in that dialog sets it to false.
			boolean pri = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getBoolean("primeravez", true);
			// The branches are checked in order: first run, then one specific stored
			// tl/accountlicencia pair, then a licensed account; only when all of them fail does
			// the trial branch store PRO, the SOS values from telefonosos4, today as fechalauncher
			// and the tap string, and redraw the clock.
			if(pri){
			showLanguageDialog(appContext, this);
			} else if (tl.equals("+99999999999")&&(name.equals("tester@license.example"))) {
			// Developer testing
		} else if (LauncherUtils.isAccountLicensed(getApplicationContext(),LauncherUtils.getGoogleAccountNames(this.getApplicationContext()))) {
			// Account licensed
		} else {
			// LICENSE TRIAL
			// Set the date to today
			Date d = Calendar.getInstance().getTime();
			SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd");
			String date = dt1.format(d);
			String test = getResources().getString(R.string.telefonosos4);
			getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit()
					.putString("versionLauncher","PRO").putString("sos4txt",test).putString("sos4tlf",test).putString("fechalauncher",date)
					.putString("tap", this.getString(R.string.tap)).apply();
			// update the clock
			// region SET TIME
			Calendar time = Calendar.getInstance();
			// Hora
			int hour = time.get(Calendar.HOUR_OF_DAY);
			int minutes = time.get(Calendar.MINUTE);
			String formattedTime = String.format("%02d:%02d", hour, minutes);
			hora.setText(formattedTime);
			// Día
			int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);
			String dayName;
			dayName = getDayName(dayOfWeek);
			int day = time.get(Calendar.DAY_OF_MONTH);
			dia.setText(dayName+" "+day);
			// Mes y año
			int month = time.get(Calendar.MONTH);
			int year  = time.get(Calendar.YEAR);
			String monthName;
			monthName = getMonthName(month);
			mes_ano.setText(monthName + " " + year);
			// endregion
		}
		// END: LICENSE TRIAL

		// region KILL by CHANGE DATE
		Date d = Calendar.getInstance().getTime();
		SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd");
		String actualDate = dt1.format(d);
		SharedPreferences pr = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		// If fechalauncher is unset, today's date is used as the default, so a missing key counts
		// as the same day and nothing below runs.
		String oldDate = pr.getString("fechalauncher",actualDate);

		// On a new day, and only when this app isn't the default launcher, today is stored and
		// MaquetaActivity is enabled just long enough to fire a HOME intent, then reset to its
		// default state. NEW_TASK is required because the intent is started from the application
		// context, and DONT_KILL_APP keeps the process running across both changes. When this app
		// is the default launcher, fechalauncher isn't updated, so the comparison repeats on each
		// start.
		if (!LauncherUtils.isSameDay(actualDate,oldDate)){
			if (!LauncherUtils.isDefaultLauncher(getApplicationContext())){
				getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).edit().putString("fechalauncher",actualDate).apply();
				PackageManager p = getApplicationContext().getPackageManager();
				ComponentName componentName = new ComponentName(MaquetaActivity.class.getPackage().getName(), MaquetaActivity.class.getName());
				p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				Intent intent2 = new Intent(Intent.ACTION_MAIN);
				intent2.addCategory(Intent.CATEGORY_HOME);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent2);
				p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,PackageManager.DONT_KILL_APP);
			}
		}

		// Refresh DateTime info to update Properly
		Calendar time = Calendar.getInstance();
		// Hora
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minutes = time.get(Calendar.MINUTE);
		String formattedTime = String.format("%02d:%02d", hour, minutes);
		// Redraws the clock at once, since the app may have been in the background and the next
		// time tick could be up to a minute away.
		hora.setText(formattedTime);
		// Día
		int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);
		String dayName;
		dayName = getDayName(dayOfWeek);
		int day = time.get(Calendar.DAY_OF_MONTH);
		dia.setText(dayName+" "+day);
		// Mes y año
		int month = time.get(Calendar.MONTH);
		int year  = time.get(Calendar.YEAR);
		String monthName;
		monthName = getMonthName(month);
		mes_ano.setText(monthName + " " + year);
		// end region KILL by CHANGE DATE

		// region LAUNCH DAY and CHECK DATE plus 24h
		// Harcoded to PRO version
		getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).edit().putString("versionLauncher","PRO").apply();
		// 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
		Long oneDay = 86400000L; // 1 DAY in MILI SECONDS
		SharedPreferences preferences2 = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		lastCheck = preferences2.getLong("ultimoCheckData", 0);
		// With no stored value the sum is just 86,400,000, which is always less than the current
		// time, so the first start records now. After that the stamp only moves forward once more
		// than a day has passed.
		if ((lastCheck+oneDay)<System.currentTimeMillis()){
			lastCheck=System.currentTimeMillis();
			getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).edit().putLong("ultimoCheckData",lastCheck).apply();
		}
		// end region

		// sms first boolean
		Context ctx = this.getApplicationContext();
		SharedPreferences launcherPrefs = ctx.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		// smsprimero defaults to true, so the inbox comparison only runs once that flag has been
		// stored as false.
		Boolean sms = launcherPrefs.getBoolean("smsprimero",true);
		if (!sms){
			// region SMS implementation ---------------------------------------------------------------------------------
				long smsCount = getInboxCount();
				// get the last saved sms registered
				SharedPreferences launcherPrefs2 = ctx.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
				long smsNum = launcherPrefs2.getLong("smss",0);
				// With 6 more messages than smss, the tile blinks. A repeat count of 5 in REVERSE
				// mode plays the 500 ms fade 6 times, about 3 s in all. smss isn't raised in this
				// branch, so a higher count blinks again on every start; a lower count is stored.
				// For example, saved 10 and inbox 12 blinks and keeps 10, while inbox 8 stores 8.
				if (smsCount>smsNum){
					Animation anim = new AlphaAnimation(1.0f, 0.0f);
					anim.setDuration(500);
					anim.setInterpolator(new LinearInterpolator());
					anim.setRepeatCount(5);
					anim.setRepeatMode(Animation.REVERSE);
					gridIcon2.startAnimation(anim);
				} else if (smsCount<smsNum){
					// update sms in shared prefs
					SharedPreferences launcherPrefs3 = ctx.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
					launcherPrefs3.edit().putLong("smss", smsCount).apply();
			}
			// endregion
		}
	}

	/**
	 * Shows a full-screen dialog that can't be cancelled, where arrows step through seven
	 * languages, each one applied at once, and tapping the flag image accepts the current language
	 * and finishes the first-run setup.
	 */
	public void showLanguageDialog(final Context context, Activity activity){
		// region ShowLanguageDialog
		final Dialog d = new Dialog(context, R.style.DialogTheme2);
		// The no-title feature has to be requested before setContentView, as in onCreate.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		d.setContentView(R.layout.dialog_idiomas);
		d.setCancelable(false);
		// A transparent background, so only the 0.8 dim shows behind the layout.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.getWindow().getAttributes().dimAmount=0.8f;
		d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");
		final TextView title = d.findViewById(R.id.textoarriba);
		title.setTypeface(typeface);
		title.setText(context.getResources().getString(R.string.idioma));

		ImageView previous = d.findViewById(R.id.anterior);
		ImageView next = d.findViewById(R.id.siguiente);
		final ImageView current = d.findViewById(R.id.imagenidioma);

		// Parallel arrays: the same index gives the flag and the language code, in the same order
		// as the list in onCreate. Reordering one without the other would show one language's flag
		// while applying another.
		final  int[] imgs = {R.drawable.gal,R.drawable.esp, R.drawable.eng,R.drawable.fra,R.drawable.ger,R.drawable.ita,R.drawable.ptg};
		final String[] lenguajes = {"gl","es","en","fr","de","it","pt"};

		// region INIT
		String init = Locale.getDefault().getLanguage();
		if (init.equalsIgnoreCase("en")){
			current.setBackgroundResource(imgs[2]);
		} else if (init.equalsIgnoreCase("gl")){
			current.setBackgroundResource(imgs[0]);
		} else if (init.equalsIgnoreCase("pt")){
			current.setBackgroundResource(imgs[6]);
		} else if (init.equalsIgnoreCase("es")){
			current.setBackgroundResource(imgs[1]);
		} else if (init.equalsIgnoreCase("fr")){
			current.setBackgroundResource(imgs[3]);
		} else if (init.equalsIgnoreCase("it")){
			current.setBackgroundResource(imgs[5]);
		} else if (init.equalsIgnoreCase("de")){
			current.setBackgroundResource(imgs[4]);
		} else {
			current.setBackgroundResource(imgs[1]);
		}
		// endregion

		// region ON CLICK Imagen Idioma > Do Default Launcher set up and close ------------------------
		current.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog and stores the same PRO and SOS defaults as the trial
				// branch, but with launchDate from onCreate as fechalauncher. primeravez is set to
				// false last, together with a default desbloqueo value, so the next onStart skips
				// this dialog.
				d.dismiss();
				String test = getResources().getString(R.string.telefonosos4);
				getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit()
						.putString("versionLauncher","PRO").putString("sos4txt",test).putString("sos4tlf",test).putString("fechalauncher",launchDate)
						.putString("tap", getString(R.string.tap)).apply();

				// update the clock
				// region SET TIME
				Calendar time = Calendar.getInstance();
				// Hora
				int hour = time.get(Calendar.HOUR_OF_DAY);
				int minutes = time.get(Calendar.MINUTE);
				String formattedTime = String.format("%02d:%02d", hour, minutes);
				hora.setText(formattedTime);
				// Día
				int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);
				String dayName;
				dayName = getDayName(dayOfWeek);
				int day = time.get(Calendar.DAY_OF_MONTH);
				dia.setText(dayName+" "+day);
				// Mes y año
				int month = time.get(Calendar.MONTH);
				int year  = time.get(Calendar.YEAR);
				String monthName;
				monthName = getMonthName(month);
				mes_ano.setText(monthName + " " + year);
				// endregion

				getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit().putBoolean("primeravez",false).putString("desbloqueo","1234").apply();
			}
		});
		// endregion

		// region ON CLICK next > Setup language ------------------------------------------
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Aqui hago change language
				Locale locale = Locale.getDefault();
				String language = locale.getLanguage();
				// Steps forward from the index LauncherUtils reports for the current locale and
				// wraps at the end; for example, index 2 (en) moves to 3 (fr), and index 6 (pt)
				// wraps to 0 (gl). The title is then read again from resources.
				int  i = LauncherUtils.getLanguageIndex(language);
				if (i<imgs.length){
					if (i==imgs.length-1){
						// Es el último
						current.setBackgroundResource(imgs[0]);
						LauncherUtils.setLanguage(lenguajes[0],v.getContext());
						title.setText(context.getResources().getString(R.string.idioma));
					} else {
						current.setBackgroundResource(imgs[i+1]);
						LauncherUtils.setLanguage(lenguajes[i+1],v.getContext());
						title.setText(context.getResources().getString(R.string.idioma));
					}
				}
			}
		});
		// endregion

		// region ON CLICK previous > Setup language -----------------------------------------------------
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Aqui hago change language
				Locale locale = Locale.getDefault();
				String language = locale.getLanguage();
				// Steps backward with wrap-around; for example, index 1 (es) moves to 0 (gl), and
				// index 0 wraps to 6 (pt).
				int  i = LauncherUtils.getLanguageIndex(language);
				if (i<imgs.length){
					if (i==0){
						// Es el primero
						current.setBackgroundResource(imgs[imgs.length-1]);
						LauncherUtils.setLanguage(lenguajes[imgs.length-1],v.getContext());
						title.setText(context.getResources().getString(R.string.idioma));
					} else {
						current.setBackgroundResource(imgs[i-1]);
						LauncherUtils.setLanguage(lenguajes[i-1],v.getContext());
						title.setText(context.getResources().getString(R.string.idioma));
					}
				}
			}
		});
		// endregion

		d.show();
		// endregion
	}

	// region Dialog to check Airplane mode
	public void showVolumeDialog(final Context context, boolean airplaneMode){
		// Shows a cancellable dimmed overlay with the airplane on or off image; a Timer dismisses
		// it after 1000 ms and then cancels itself, which ends the timer's background thread.
		final Dialog d = new Dialog(context, R.style.DialogTheme2);
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		d.setContentView(R.layout.dialog_volumen);
		d.setCancelable(true);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.getWindow().getAttributes().dimAmount=0.8f;
		d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		ImageView image = d.findViewById(R.id.imagenvol);
		if (airplaneMode) image.setImageResource(R.drawable.volumenavion);
		else image.setImageResource(R.drawable.volumenavionoff);
		d.show();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run()  {
				d.dismiss();
				timer.cancel();
			}
		},1000);
	}
	// endregion

	// region Subclass Listen for phone needing READ_PHONE_STATE
	 class SignalStrengthListener extends PhoneStateListener {
		 /**
		  * The context is only used to ask LauncherUtils whether airplane mode is on.
		  */
		 Context context;
		SignalStrengthListener(Context context){
			 this.context = context;
		 }
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) { // Esto se ejecuta al modificarse la señal --------------
			// The reported strength value itself is never read; each change only triggers a fresh
			// check of the SIM state and the ringer mode.
			super.onSignalStrengthsChanged(signalStrength);
				// Para dar la información de cobertura si hay un SIM puesta
				int simState = telephonyManager.getSimState();
				switch(simState){ // Si hay o no hay SIM ---------------------------------
					case (TelephonyManager.SIM_STATE_ABSENT):
					case (TelephonyManager.SIM_STATE_UNKNOWN):
					case (TelephonyManager.SIM_STATE_NETWORK_LOCKED):
					case (TelephonyManager.SIM_STATE_PIN_REQUIRED):
					case (TelephonyManager.SIM_STATE_PUK_REQUIRED):
						statusIcon.setVisibility(View.VISIBLE);
						networkTypeText.setVisibility(View.GONE);
						coverageIcon.setImageResource(R.drawable.coberoff);
						// With no usable SIM, the status icon tells airplane mode apart from a
						// plain lack of coverage.
						if (LauncherUtils.isAirplaneModeOn(context)) statusIcon.setImageResource(R.drawable.modoavion);
						else statusIcon.setImageResource(R.drawable.sincobertura); // icono sin recepcion cobertura...
						break;
					default:
						// Unlike the no-SIM branch, this branch leaves the visibility of the icon
						// and the label to the ringer mapping below it.
						coverageIcon.setImageResource(R.drawable.coberon);

						// Comprobar si está en modo silencio o vibración
						AudioManager aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
						int estado = aManager.getRingerMode();
						switch (estado) {
							case AudioManager.RINGER_MODE_SILENT:
								statusIcon.setVisibility(View.VISIBLE);
								networkTypeText.setVisibility(View.GONE);
								statusIcon.setImageResource(R.drawable.ico_nosound);
								break;
							case AudioManager.RINGER_MODE_NORMAL:
								statusIcon.setVisibility(View.GONE);
								networkTypeText.setVisibility(View.VISIBLE);
								updateNetworkType();
								break;
							case AudioManager.RINGER_MODE_VIBRATE:
								statusIcon.setVisibility(View.VISIBLE);
								networkTypeText.setVisibility(View.GONE);
								statusIcon.setImageResource(R.drawable.ico_vibration);
								break;
						}
						break;
				}
			}
		}
	// endregion

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receivers registered in onCreate; wifiReceiver is not among them because
		// onPause already removed it.
		unregisterReceiver(timeReceiver);
		unregisterReceiver(airplaneReceiver);
		unregisterReceiver(ringerReceiver);
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(notificationReceiver);
	}

	@Override
	protected void onPause() { // When Activity MainActivity is invisible ---------------------------------------------
		super.onPause();
		// stop listening the signalListener
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		// Balances the registration in onResume, so Wi-Fi broadcasts are only handled while the
		// activity is in the foreground.
		unregisterReceiver(wifiReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is interrupted, changes nothing. Access
		// counts as granted only if every entry is granted; for example, granted plus denied gives
		// false.
		if (grantResults.length > 0) {
			boolean permission = true;
			for (int result : grantResults) {
				permission = permission && (result == PackageManager.PERMISSION_GRANTED);
			}
			if (permission) {
				Intent intent;
				switch (requestCode) {
					// A granted code 1 needs no follow-up. Codes 2 and 3 finish the gallery or
					// camera tap that started the request.
					case 1:
						break;
					case 2:
						// read or write external storage
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
						startActivity(intent);
						break;
					case 3:
						// camera
						intent = new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
						startActivity(intent);
						break;
				}
			} else {
				// A denial of the startup permissions (code 1) calls LauncherUtils.goToHome, while
				// a denial for the gallery or camera only shows a fixed message.
				if (requestCode == 1){
					LauncherUtils.goToHome(this);
				} else {
					Toast.makeText(getApplicationContext(), "Debe aceptar los permisos requeridos para acceder a las funciones del programa", Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Subscribes to signal-strength changes again, pairing with the LISTEN_NONE that onPause
		// set.
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// WIFI Filter av scan, and the connectivity changes that onPause also stopped
		IntentFilter scans = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		scans.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Scan results and connectivity changes both go to wifiReceiver, so joining or leaving a
		// network updates the Wi-Fi icon.
		registerReceiver(wifiReceiver,scans);

		// Ringer
		IntentFilter rings = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// Registers the same wifiReceiver for ringer changes as well, so a ringer change also
		// refreshes the Wi-Fi icon.
		registerReceiver(wifiReceiver,rings);

		WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Requesting a scan leads to a scan-results broadcast, which wifiReceiver turns into a
		// fresh Wi-Fi icon soon after the activity resumes.
		wifi.startScan();
	}

	// region UpdateNetTypeIcons ----------------------------------------------------------------------------------------
	public void updateNetworkType(){
		// Check Permissions:
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
				// Only runs with READ_PHONE_STATE granted; without it the label keeps its previous
				// text. The three EVDO variants share one label, and any type not listed, such as
				// an unknown one, shows "---". For example, NETWORK_TYPE_LTE shows "LTE".
				int networkType = telephonyManager.getNetworkType();
				String networkTypeString = "---";
				switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						networkTypeString = "RTT";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						networkTypeString = "CDMA";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						networkTypeString = "EDGE";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						networkTypeString = "EHRPD";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						networkTypeText.setText("EVDO");
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						networkTypeString = "GPRS";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						networkTypeString = "HSDPA";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						networkTypeString = "HSPA";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						networkTypeString = "HSPAP";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						networkTypeString = "HSUPA";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						networkTypeString = "IDEN";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						networkTypeString = "LTE";
						networkTypeText.setText(networkTypeString);
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						networkTypeString = "UMTS";
						networkTypeText.setText(networkTypeString);
						break;
					default:
						networkTypeText.setText(networkTypeString);
						break;
				}
			}
		}
		// endregion

}
