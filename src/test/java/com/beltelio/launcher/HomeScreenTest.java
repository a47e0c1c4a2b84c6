/*
 * Drives MainActivity under Robolectric the way the system launches it, then checks what the home
 * screen shows and starts: the first-run language dialog and saved preferences, clock, battery,
 * coverage, wifi and airplane icons, tiles, permission answers, chat notifications and the
 * default-launcher check. Each test either uses start() for a bare launch or home() for a launch
 * already past the first-run dialog. Results are read back from views, the "LauncherPrefs"
 * preferences, shadow dialogs and the application's queue of started activities. Broadcasts are
 * sent and then idle() drains the main looper, so the receivers have run before anything is
 * asserted.
 */
package com.beltelio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltelio.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Home screen jobs through MainActivity as Android starts it (launcher intent), the host set with shadows. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Started activities are queued on this application's shadow, which is the queue next() reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is MODE_PRIVATE. Tests seed values here before start() and read back what the
	 * activity saved.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("LauncherPrefs", 0);
	/**
	 * Index 0 is a filler so a tile can be picked by its number 1 to 6; tile(activity, 3) clicks
	 * R.id.imagengrid3.
	 */
	private final int[] gridIds = {0, R.id.imagengrid1, R.id.imagengrid2, R.id.imagengrid3, R.id.imagengrid4, R.id.imagengrid5, R.id.imagengrid6};

	@Before
	public void setUp() {
		StandIns.register();
	}

	/**
	 * Holds only the latest start(); the wifi test uses it to pause and resume the same activity.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity start() {
		// An explicit class plus ACTION_MAIN and CATEGORY_LAUNCHER, so the activity gets the same
		// intent as a tap on the launcher icon.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		// setup() runs create, start, resume and makes the activity visible. The idle() after it
		// runs what those steps posted to the main looper.
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		idle();
		return controller.get();
	}

	/** A fresh install after the user has tapped the flag of the first-run dialog. */
	private MainActivity home() {
		MainActivity activity = start();
		// Tapping the flag confirms the language shown, which is Spanish on a fresh install, and
		// closes the dialog. The loop after it empties the queue of started activities, so a later
		// next() only sees intents that the test itself caused.
		ShadowDialog.getLatestDialog().findViewById(R.id.imagenidioma).performClick();
		while (next() != null) ;
		return activity;
	}

	private static void idle() {
		// Runs only the tasks due at the current Robolectric clock; delayed work needs idleFor or
		// real waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int res(Drawable drawable) {
		// Gives the R.drawable id the drawable was inflated from, so icons can be compared by
		// resource id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static String today() {
		// Same yyyy-MM-dd shape as the saved "fechalauncher" value, for example "2000-01-01".
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The next started activity that is not the permission request. */
	private Intent next() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// A permission request shows up in the queue as a started activity with
		// ACTION_REQUEST_PERMISSIONS. The recursion pops and drops each one, so the result is the
		// first other intent, or null once the queue is empty.
		return intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) ? next() : intent;
	}

	/** Clicks a tile and returns the intent it started, or null. */
	private Intent tile(MainActivity activity, int n) {
		// n must be 1 to 6; gridIds[0] is not a view id.
		activity.findViewById(gridIds[n]).performClick();
		return next();
	}

	private static String target(Intent intent) {
		// Only for explicit intents: the gallery and camera intents have no component, so this
		// call would throw on them.
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstRunLanguageDialogStepsLanguagesAndSavesSetup() {
		MainActivity activity = start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		ImageView flag = dialog.findViewById(R.id.imagenidioma);
		TextView title = dialog.findViewById(R.id.textoarriba);
		// A fresh install opens the dialog on the Spanish flag.
		assertEquals(R.drawable.esp, res(flag.getBackground()));

		// next from es: en, fr, de, it, pt, then wraps to gl; previous from gl wraps to pt
		String[] codes = {"en", "fr", "de", "it", "pt", "gl", "pt"};
		int[] flags = {R.drawable.eng, R.drawable.fra, R.drawable.ger, R.drawable.ita, R.drawable.ptg, R.drawable.gal, R.drawable.ptg};
		// Steps 0 to 5 press siguiente and step 6 presses anterior, so the same loop covers both
		// wraps.
		for (int i = 0; i < codes.length; i++) {
			// The title is cleared first, so each click must write it again in the new language.
			title.setText("");
			dialog.findViewById(i < 6 ? R.id.siguiente : R.id.anterior).performClick();
			assertEquals(codes[i], Locale.getDefault().getLanguage());
			// getString resolves through this configuration, so the title check below depends on
			// it as well as on the JVM default.
			assertEquals(codes[i], activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
			assertEquals(flags[i], res(flag.getBackground()));
			assertEquals(activity.getString(R.string.idioma), title.getText().toString());
		}

		// The last step left Portuguese shown, which is why "lenguaje" is saved as "pt" below.
		flag.performClick();
		assertFalse(dialog.isShowing());
		// The SOS text and the SOS number both default to this one string, read in the language
		// just chosen.
		String sos = activity.getString(R.string.telefonosos4);
		// The read defaults to true, so a missing key fails the check just like a wrong value.
		assertFalse(prefs.getBoolean("primeravez", true));
		// One list comparison reports every mismatched key at once, in this order: version, SOS
		// text, SOS number, launch date, "desbloqueo", language.
		assertEquals(Arrays.asList("PRO", sos, sos, today(), "1234", "pt"), Arrays.asList(prefs.getString("versionLauncher", null),
				prefs.getString("sos4txt", null), prefs.getString("sos4tlf", null), prefs.getString("fechalauncher", null),
				prefs.getString("desbloqueo", null), prefs.getString("lenguaje", null)));

		activity.finish();
		start();
		// With "primeravez" now false, the second start shows no new dialog: the only dialog ever
		// shown is the first one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void savedLanguageIsAppliedAtStartAndUnknownFallsBackToSpanish() {
		// commit() writes synchronously, so the value is stored before start() reads it.
		prefs.edit().putString("lenguaje", "de").commit();
		start();
		assertEquals("de", Locale.getDefault().getLanguage());

		prefs.edit().putString("lenguaje", "xx").commit();
		MainActivity activity = start();
		// An unknown code such as "xx" falls back to Spanish, and the fallback is written back to
		// the preferences too.
		assertEquals("es", Locale.getDefault().getLanguage());
		assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("es", prefs.getString("lenguaje", null));
	}

	@Test
	public void clockIsRefreshedOnTimeBroadcasts() {
		MainActivity activity = home();
		TextView hora = activity.findViewById(R.id.hora), dia = activity.findViewById(R.id.dia), mes = activity.findViewById(R.id.mes_anho);
		for (String action : new String[]{Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
			// The three fields are blanked, so each broadcast must fill them in again on its own.
			hora.setText("");
			dia.setText("");
			mes.setText("");
			// The time is read before and after the broadcast, and either one is accepted, so a
			// minute turning over during the broadcast doesn't fail the test.
			String before = new SimpleDateFormat("HH:mm").format(new Date());
			activity.sendBroadcast(new Intent(action));
			idle();
			String after = new SimpleDateFormat("HH:mm").format(new Date());
			assertTrue(action, hora.getText().toString().equals(before) || hora.getText().toString().equals(after));
			Calendar now = Calendar.getInstance();
			// The names come from the activity's own getDayName and getMonthName, so this checks
			// how the line is built, "name day" and "name year", and not the names themselves.
			// Calendar.MONTH is 0-based and is passed on as is.
			assertEquals(activity.getDayName(now.get(Calendar.DAY_OF_WEEK)) + " " + now.get(Calendar.DAY_OF_MONTH), dia.getText().toString());
			assertEquals(activity.getMonthName(now.get(Calendar.MONTH)) + " " + now.get(Calendar.YEAR), mes.getText().toString());
		}
	}

	@Test
	public void batteryIconFollowsLevelBandAndChargingState() {
		MainActivity activity = home();
		ImageView battery = activity.findViewById(R.id.nivelbateria);
		// level, status, icon; status 2 = charging, 5 = full, 3 = discharging
		int[][] cases = {{10, 3, R.drawable.bat_low}, {30, 3, R.drawable.bat_yellow}, {60, 3, R.drawable.bat_mid},
				{90, 3, R.drawable.bat_all}, {10, 2, R.drawable.bat_charge}, {100, 5, R.drawable.bat_full}};
		// While discharging the icon follows the level: 10 gives low, 30 yellow, 60 mid and 90
		// all. The charging status overrides the level, so 10 while charging gives bat_charge.
		for (int[] c : cases) {
			// The extras use the BatteryManager keys EXTRA_PRESENT, EXTRA_LEVEL and EXTRA_STATUS,
			// written as literal strings.
			activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", true).putExtra("level", c[0]).putExtra("status", c[1]));
			idle();
			assertEquals("level " + c[0] + " status " + c[1], c[2], res(battery.getDrawable()));
		}
		// no battery present: icon left as it was
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", false).putExtra("level", 10).putExtra("status", 3));
		idle();
		// bat_full is left over from the last case above.
		assertEquals(R.drawable.bat_full, res(battery.getDrawable()));
	}

	@Test
	public void coverageAndStatusIconsFollowSimStateAndRingerMode() {
		// Granted before home(), so the activity starts with READ_PHONE_STATE already held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity activity = home();
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		AudioManager audio = activity.getSystemService(AudioManager.class);
		ImageView coverage = activity.findViewById(R.id.nivelcobertura), status = activity.findViewById(R.id.estado);
		TextView networkType = activity.findViewById(R.id.tipocobert);
		// Set up front, but only read at the end, when the status icon gives way to the
		// network-type text.
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// A blank SignalStrength is enough: it only triggers a redraw, and the icons depend on the
		// SIM state and settings. The asserts follow with no idle(), so the update happens inside
		// this call.
		shadowOf(telephony).setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
		assertEquals(R.drawable.coberoff, res(coverage.getDrawable()));
		assertEquals(R.drawable.sincobertura, res(status.getDrawable()));
		assertEquals(View.VISIBLE, status.getVisibility());
		// the app reads it through Settings.System, which Android redirects to Global; the shadow does not
		Settings.System.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		// Fires again so the airplane setting just written gets read.
		shadowOf(telephony).setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
		assertEquals(R.drawable.modoavion, res(status.getDrawable()));
		// Reset, so airplane mode does not carry over into the SIM-ready checks below.
		Settings.System.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// The ringer mode is set before the trigger, so the silent icon shows on the same update.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		shadowOf(telephony).setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
		assertEquals(R.drawable.coberon, res(coverage.getDrawable()));
		assertEquals(R.drawable.ico_nosound, res(status.getDrawable()));
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Changing the ringer mode alone updates nothing here; the icon only changes once this
		// broadcast arrives.
		activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		idle();
		assertEquals(R.drawable.ico_vibration, res(status.getDrawable()));
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		idle();
		// With the SIM ready and a normal ringer, the status icon is hidden and the network type,
		// "LTE", shows instead.
		assertEquals(View.GONE, status.getVisibility());
		assertEquals(View.VISIBLE, networkType.getVisibility());
		assertEquals("LTE", networkType.getText().toString());
	}

	@Test
	public void wifiIconFollowsConnectionAndSignalLevel() {
		MainActivity activity = home();
		controller.pause().resume(); // as after another screen was on top
		ImageView wifi = activity.findViewById(R.id.nivelwifi);
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// A connected wifi network, so the icon follows the signal level.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		float[] levels = {0f, 0.34f, 0.67f, 1f}; // ends on the shadow's default, 1
		int[] icons = {R.drawable.wifi_1, R.drawable.wifi_2, R.drawable.wifi_3, R.drawable.wifi_4};
		for (int i = 0; i < levels.length; i++) {
			// A static setter, so it changes what every WifiManager reports. Levels 0, 0.34, 0.67
			// and 1 map to wifi_1 through wifi_4, so even the weakest connected signal never shows
			// wifi_0.
			ShadowWifiManager.setSignalLevelInPercent(levels[i]);
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle();
			assertEquals(icons[i], res(wifi.getBackground()));
		}
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A different broadcast also refreshes the icon; once disconnected it drops to wifi_0.
		activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
		assertEquals(R.drawable.wifi_0, res(wifi.getBackground()));
	}

	@Test
	public void airplaneModeSetsIconsAndShowsVolumeDialogThatClosesItself() throws InterruptedException {
		MainActivity activity = home();
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		ImageView coverage = activity.findViewById(R.id.nivelcobertura), status = activity.findViewById(R.id.estado);
		// The "state" extra carries the new airplane mode.
		activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
		idle();
		assertEquals(R.drawable.coberoff, res(coverage.getDrawable()));
		assertEquals(R.drawable.modoavion, res(status.getDrawable()));
		// Airplane mode also sets the wifi icon to empty.
		assertEquals(R.drawable.wifi_0, res(activity.findViewById(R.id.nivelwifi).getBackground()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(R.drawable.volumenavion, res(((ImageView) dialog.findViewById(R.id.imagenvol)).getDrawable()));
		// Waits up to 50 × 100 ms of real time and idles the main looper after each sleep, so
		// whatever the dialog's closing posts gets run. The loop stops as soon as the dialog has
		// closed.
		for (int i = 0; i < 50 && dialog.isShowing(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertFalse(dialog.isShowing());

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// With the SIM ready and vibrate set, leaving airplane mode should restore coberon and the
		// vibration icon.
		activity.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
		idle();
		assertEquals(R.drawable.volumenavionoff, res(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imagenvol)).getDrawable()));
		// Moves the Robolectric clock 10 s ahead and runs what falls due; the restored icons are
		// only checked after this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(R.drawable.coberon, res(coverage.getDrawable()));
		assertEquals(R.drawable.ico_vibration, res(status.getDrawable()));
	}

	@Test
	public void tilesOpenTheirScreensByVersion() {
		MainActivity activity = home();
		// Tile 1 opens calls, 2 messages, 5 settings and 6 SOS.
		assertEquals(MenuLlamadaActivity.class.getName(), target(tile(activity, 1)));
		Intent messages = tile(activity, 2);
		assertEquals(MenuMensajesActivity.class.getName(), target(messages));
		// With no pending chat notifications, the intent carries no list.
		assertFalse(messages.hasExtra("notificacionesmensajes"));
		assertEquals(SettingsActivity.class.getName(), target(tile(activity, 5)));
		assertEquals(SOSActivity.class.getName(), target(tile(activity, 6)));
		// The version is read at click time, so LITE switches tiles 2 and 6 with no restart.
		prefs.edit().putString("versionLauncher", "LITE").commit();
		assertEquals(MenuMensajes2Activity.class.getName(), target(tile(activity, 2)));
		assertEquals(SOS2Activity.class.getName(), target(tile(activity, 6)));
	}

	@Test
	public void galleryAndCameraTilesAskForPermissionFirstAndOpenOnGrant() {
		MainActivity activity = home();
		int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		// The permission is missing, so only the request is queued; next() skips it and finds
		// nothing.
		assertNull(tile(activity, 3));
		// The gallery asks with request code 2 and the camera with 3; the first-run request uses
		// 1.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Answers with exactly the permissions that were asked for; the gallery intent only starts
		// once they are granted.
		activity.onRequestPermissionsResult(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions, granted);
		Intent gallery = next();
		assertEquals(Intent.ACTION_VIEW, gallery.getAction());
		assertEquals("content://media/internal/images/media", gallery.getDataString());

		assertNull(tile(activity, 4));
		assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, granted);
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, next().getAction());

		// Once these are granted, the tiles open their screens at once, with no request in
		// between.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("content://media/internal/images/media", tile(activity, 3).getDataString());
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, tile(activity, 4).getAction());
	}

	@Test
	public void firstRunAsksForThePhonePermissionsThatAreMissing() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
		// The contact permissions are already held, yet the request under code 1 still has to
		// include CALL_PHONE.
		assertEquals(1, request.requestCode);
		assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CALL_PHONE));
	}

	@Test
	public void deniedPermissionsGoHomeAtFirstRunAndShowToastOtherwise() {
		MainActivity activity = home();
		// A denial outside first run starts nothing and shows only a toast.
		activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(next());
		assertEquals("Debe aceptar los permisos requeridos para acceder a las funciones del programa", ShadowToast.getTextOfLatestToast());

		String[] firstRun = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
		// The first-run request made by home() is still the last one asked.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		// -1 is PERMISSION_DENIED for all four permissions.
		activity.onRequestPermissionsResult(1, firstRun, new int[]{-1, -1, -1, -1});
		// A denial at first run sends the user to the home screen chooser intent.
		Intent home = next();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	private void post(NotificationListener listener, String pkg) {
		// Calls the listener directly with a hand-built notification: the same package as both
		// package and op package, id 1, no tag, this process's uid and user, an empty
		// Notification, no group key, and the current time.
		listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0,
				new Notification(), Process.myUserHandle(), null, System.currentTimeMillis()));
		idle();
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// A bare PackageInfo, enough for the package to count as installed; it has no activities.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void chatNotificationBlinksMessagesTileAndReachesMessagesMenu() {
		install("com.whatsapp");
		install("com.example.chat");
		MainActivity activity = home();
		View messagesTile = activity.findViewById(R.id.imagengrid2);
		// Created only, not bound; notifications are delivered by calling it directly.
		NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();

		post(listener, "com.example.chat"); // installed, not a chat app the launcher knows
		post(listener, "com.skype.raider"); // known, not installed
		assertNull(messagesTile.getAnimation());
		// Clicking the tile also takes its intent off the queue, so the next click is seen on its
		// own.
		assertFalse(tile(activity, 2).hasExtra("notificacionesmensajes"));

		post(listener, "com.whatsapp");
		assertNotNull(messagesTile.getAnimation());
		Intent messages = tile(activity, 2);
		// Opening the messages screen stops the tile's blinking.
		assertNull(messagesTile.getAnimation());
		// Only the installed, known chat app that posted is listed.
		assertEquals(Arrays.asList("com.whatsapp"), messages.getStringArrayListExtra("notificacionesmensajes"));
		// The same intent passed on makes the messages menu blink that app's entry.
		MenuMensajesActivity menu = Robolectric.buildActivity(MenuMensajesActivity.class, messages).setup().get();
		assertNotNull(menu.findViewById(R.id.aplicacion).getAnimation());
	}

	@Test
	public void defaultLauncherCheckRunsOnANewDayWhenAnotherHomeIsPreferred() {
		PackageManager pm = app.getPackageManager();
		ComponentName maqueta = new ComponentName(app, MaquetaActivity.class);
		// Fresh install (first-run branch) with a launch date saved on another day
		prefs.edit().putString("fechalauncher", "2000-01-01").commit();
		start(); // no preferred home: this launcher counts as default, nothing happens
		assertEquals("2000-01-01", prefs.getString("fechalauncher", null));
		assertNull(next());

		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
		homeFilter.addCategory(Intent.CATEGORY_HOME);
		// A preferred home in another package, so this launcher is no longer the default.
		pm.addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, null, new ComponentName("com.other.home", "com.other.home.Home"));
		start();
		// The check runs because the saved date is not today: it stores today's date and starts
		// the home chooser.
		assertEquals(today(), prefs.getString("fechalauncher", null));
		Intent home = next();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Whatever the check does with MaquetaActivity, it must not leave it forced enabled or
		// disabled.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(maqueta));
	}
}
