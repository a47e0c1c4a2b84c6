/*
 * Robolectric tests for the settings screens. They drive the real activities by clicking list and
 * grid items, read the next started intent from the shadow activity, and check system settings,
 * audio state, preferences and the icon each tile shows. Static helpers start an activity through
 * its whole lifecycle, click an adapter row, and follow a started intent into the next activity;
 * the other test classes import assertInside from here. Brightness, timeout and audio tests read
 * and write Settings.System and AudioManager directly, so each case sets that state before it
 * starts the screen.
 */
package com.beltelio.launcher;

import static android.media.AudioManager.*;
import static android.provider.Settings.System.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltelio.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

	/**
	 * Captured when the test instance is built, before any test runs, so tearDown can undo the
	 * language test's Locale.setDefault.
	 */
	private final Locale locale = Locale.getDefault();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before each test. The media info provider set next gives every data source an empty
		// MediaInfo, so any MediaPlayer an audio tile creates can prepare and play. The sound test
		// later swaps in null to leave no sound to play.
		StandIns.register();
		// The default notification sound the audio tiles play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	static <T extends Activity> T start(Class<T> type) {
		// setup() runs create, start, postCreate, resume and visible, so the views and their
		// listeners exist by the time get() returns.
		return Robolectric.buildActivity(type).setup().get();
	}

	static void click(AdapterView<?> list, int position) {
		// The row view is built from the adapter so that performItemClick receives a real view;
		// the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so successive calls check
		// successive starts in order. A screen that started nothing yields null and the test fails
		// on getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The new screen is built from the captured intent, so it receives that intent's action
		// and extras as a real start would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T open(Activity from, AdapterView<?> list, int position, Class<T> type) {
		click(list, position);
		return next(from, type);
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	/** Each view stands inside the container, so the container's tap, background or hiding covers it. */
	static void assertInside(View container, int... ids) {
		for (int id : ids) {
			// The resource entry name of the id is used as the failure message, which makes a
			// missing view easy to identify.
			assertNotNull(container.getResources().getResourceEntryName(id), container.findViewById(id));
		}
	}

	static int res(Drawable drawable) {
		// Gives the drawable resource the drawable was loaded from, or -1 when it was not created
		// from a resource, as the contact tests rely on.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** home → settings tile → "ajustes": the system grant screen first, AjustesActivity once granted. */
	static AjustesActivity ajustes() {
		MainActivity home = start(MainActivity.class);
		home.findViewById(R.id.imagengrid5).performClick();
		SettingsActivity settings = next(home, SettingsActivity.class);
		ShadowAppOpsManager appOps = shadowOf((AppOpsManager) settings.getSystemService(Context.APP_OPS_SERVICE));
		// With WRITE_SETTINGS denied, row 4 of the settings list must open the system grant screen
		// rather than the menu.
		appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), settings.getPackageName(), AppOpsManager.MODE_ERRORED);
		click(settings.findViewById(R.id.listasettings), 4);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		// Once the op is allowed, the same row opens AjustesActivity. The grant intent was already
		// consumed by the check above, so next sees only the new start.
		appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), settings.getPackageName(), AppOpsManager.MODE_ALLOWED);
		return open(settings, settings.findViewById(R.id.listasettings), 4, AjustesActivity.class);
	}

	/** The icon each grid tile shows. */
	static int[] tiles(GridView grid) {
		int[] ids = new int[grid.getAdapter().getCount()];
		for (int i = 0; i < ids.length; i++) {
			// Each tile view is built fresh from the adapter, so its icon reflects the adapter's
			// state after the latest click.
			ids[i] = res(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.imagengrid)).getDrawable());
		}
		return ids;
	}

	/** The picture of the overlay just shown, which closes itself after half a second. */
	static int overlay() throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		int shown = res(((ImageView) dialog.findViewById(R.id.imagenvol)).getDrawable());
		// The overlay is closed by a timer that runs in real time rather than on the paused
		// looper. The test therefore sleeps past the half second and then idles the main looper so
		// the posted dismissal runs before the check.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		return shown;
	}

	/**
	 * Tile icons in grid order: BRIGHTNESS holds three levels from high to low and then automatic,
	 * and VOLUME holds the six audio tiles. The _ON arrays hold the highlighted version of the
	 * icon at the same index.
	 */
	private static final int[] BRIGHTNESS = {R.drawable.bri3btn, R.drawable.bri2btn, R.drawable.bri1btn, R.drawable.briautobtn};
	private static final int[] BRIGHTNESS_ON = {R.drawable.bri3_3, R.drawable.bri2_3, R.drawable.bri1_3, R.drawable.briauto3};
	private static final int[] VOLUME = {R.drawable.vol_hibtn, R.drawable.vol_midlbtn, R.drawable.vol_midhbtn,
			R.drawable.vol_lowbtn, R.drawable.volvibbtn, R.drawable.volsinbtn};
	private static final int[] VOLUME_ON = {R.drawable.vol_hi3, R.drawable.vol_midl3, R.drawable.vol_midh3,
			R.drawable.vol_low3, R.drawable.volvib3, R.drawable.volsin3};

	/** The tile icons with tile index highlighted. */
	private static int[] marked(int[] base, int[] marks, int index) {
		// Example: marked(BRIGHTNESS, BRIGHTNESS_ON, 1) gives {bri3btn, bri2_3, bri1btn,
		// briautobtn}, with only tile 1 swapped for its highlighted icon.
		int[] ids = base.clone();
		ids[index] = marks[index];
		return ids;
	}

	private int system(String name) {
		// A default of -1 distinguishes an unset setting from any real value.
		return Settings.System.getInt(app.getContentResolver(), name, -1);
	}

	private void putSystem(String name, int value) {
		Settings.System.putInt(app.getContentResolver(), name, value);
	}

	@Test
	public void menusReachTheirScreensFromHome() {
		// The full path from home is walked once. Later opens reuse the parent activities already
		// built, as returning to them with back would.
		AjustesActivity ajustes = ajustes();
		open(ajustes, ajustes.menuList, 1, ModificarSOSActivity.class);
		AjustesPantallaAudioActivity pantallaAudio = open(ajustes, ajustes.menuList, 0, AjustesPantallaAudioActivity.class);
		open(pantallaAudio, pantallaAudio.menuList, 0, AjustesPantallaActivity.class);
		open(pantallaAudio, pantallaAudio.menuList, 1, AjustesAudioActivity.class);
		AjustesHLActivity hl = open(ajustes, ajustes.menuList, 2, AjustesHLActivity.class);
		// Row 2 of the launcher menu opens the system notification-listener settings instead of an
		// app screen.
		click(hl.menuList, 2);
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(hl).getNextStartedActivity().getAction());
		CuentaActivity cuenta = open(hl, hl.menuList, 0, CuentaActivity.class);
		assertEquals(cuenta.getString(R.string.terminoscondiciones),
				text(cuenta.optionsList.getAdapter().getView(2, null, cuenta.optionsList).findViewById(R.id.txtset)));
		TerminosCondicionesActivity terms = open(cuenta, cuenta.optionsList, 2, TerminosCondicionesActivity.class);
		TextView shown = terms.findViewById(R.id.txtCondiciones);
		assertEquals(terms.getString(R.string.terminos), text(shown));
		// The terms text sits directly inside a ScrollView, and the back button finishes the
		// screen.
		assertTrue(shown.getParent() instanceof ScrollView);
		terms.findViewById(R.id.volver).performClick();
		assertTrue(terms.isFinishing());
	}

	@Test
	public void brightnessTilesSetModeAndLevelWithOverlay() throws Exception {
		// Starting in automatic mode shows that tile 1 switches the mode to manual as well as
		// setting the level.
		putSystem(SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		AjustesPantallaActivity pantalla = start(AjustesPantallaActivity.class);
		click(pantalla.optionsGrid, 1);
		assertEquals(SCREEN_BRIGHTNESS_MODE_MANUAL, system(SCREEN_BRIGHTNESS_MODE));
		assertEquals(120, system(SCREEN_BRIGHTNESS));
		assertEquals(R.drawable.brillo2, overlay());
		assertArrayEquals(marked(BRIGHTNESS, BRIGHTNESS_ON, 1), tiles(pantalla.optionsGrid));
		// Tile 3 switches back to automatic but leaves the stored level at 120.
		click(pantalla.optionsGrid, 3);
		assertEquals(SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(SCREEN_BRIGHTNESS_MODE));
		assertEquals(120, system(SCREEN_BRIGHTNESS));
		assertEquals(R.drawable.brilloauto, overlay());
		assertArrayEquals(marked(BRIGHTNESS, BRIGHTNESS_ON, 3), tiles(pantalla.optionsGrid));
	}

	@Test
	public void brightnessOnOpenHighlightsCurrentSetting() {
		// Each case is {mode, level, expected tile}. In manual mode 250 marks tile 0, 120 marks
		// tile 1, and both 60 and 20 mark tile 2. Automatic mode marks tile 3 whatever the stored
		// level is.
		int[][] cases = {{SCREEN_BRIGHTNESS_MODE_MANUAL, 250, 0}, {SCREEN_BRIGHTNESS_MODE_MANUAL, 120, 1},
				{SCREEN_BRIGHTNESS_MODE_MANUAL, 60, 2}, {SCREEN_BRIGHTNESS_MODE_MANUAL, 20, 2}, {SCREEN_BRIGHTNESS_MODE_AUTOMATIC, 250, 3}};
		for (int[] c : cases) {
			putSystem(SCREEN_BRIGHTNESS_MODE, c[0]);
			putSystem(SCREEN_BRIGHTNESS, c[1]);
			assertArrayEquals(marked(BRIGHTNESS, BRIGHTNESS_ON, c[2]), tiles(start(AjustesPantallaActivity.class).optionsGrid));
		}
	}

	@Test
	public void timeoutTileStepsThroughValuesAndWraps() {
		putSystem(SCREEN_OFF_TIMEOUT, 45000); // unlisted: shown as the last step
		AjustesPantallaActivity pantalla = start(AjustesPantallaActivity.class);
		assertEquals(pantalla.getString(R.string.h1), text(pantalla.suspendText));
		// Starting from 45000, which is shown as the last step, the first tap goes to 15000. The
		// ninth tap, after 3600000, wraps back to 15000.
		int[] millis = {15000, 30000, 60000, 120000, 300000, 600000, 1800000, 3600000, 15000};
		int[] labels = {R.string.s15, R.string.s30, R.string.m1, R.string.m2, R.string.m5, R.string.m10, R.string.m30, R.string.h1, R.string.s15};
		for (int i = 0; i < millis.length; i++) {
			pantalla.suspendTimeLayout.performClick();
			assertEquals(millis[i], system(SCREEN_OFF_TIMEOUT));
			assertEquals(pantalla.getString(labels[i]), text(pantalla.suspendText));
		}
		// A screen opened after an outside change shows the label read from the setting, here five
		// minutes for 300000 ms.
		putSystem(SCREEN_OFF_TIMEOUT, 300000);
		assertEquals(pantalla.getString(R.string.m5), text(start(AjustesPantallaActivity.class).suspendText));
	}

	@Test
	public void audioTilesSetRingerModeAndVolumes() throws Exception {
		AjustesAudioActivity audio = start(AjustesAudioActivity.class);
		AudioManager manager = audio.audioManager;
		// The expected volumes truncate the same way the screen does. For example, with a ring
		// maximum of 7, tile 1 sets (int) (0.7f * 7) = 4.
		int ring = manager.getStreamMaxVolume(STREAM_RING);
		int music = manager.getStreamMaxVolume(STREAM_MUSIC);
		click(audio.optionsGrid, 1);
		assertEquals(RINGER_MODE_NORMAL, manager.getRingerMode());
		assertEquals((int) (0.7f * ring), manager.getStreamVolume(STREAM_RING));
		assertEquals((int) (0.7f * music), manager.getStreamVolume(STREAM_MUSIC));
		assertEquals(R.drawable.volumen3, overlay());
		assertArrayEquals(marked(VOLUME, VOLUME_ON, 1), tiles(audio.optionsGrid));
		click(audio.optionsGrid, 4);
		assertEquals(RINGER_MODE_VIBRATE, manager.getRingerMode());
		// Choosing vibrate also fires a one-second vibration.
		assertEquals(1000, shadowOf((Vibrator) audio.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(R.drawable.volumenvibra, overlay());
		click(audio.optionsGrid, 3); // the lowest level leaves the ringer mode as it is
		assertEquals(RINGER_MODE_VIBRATE, manager.getRingerMode());
		assertEquals((int) (0.3f * ring), manager.getStreamVolume(STREAM_RING));
		assertEquals(R.drawable.volumen1, overlay());
		click(audio.optionsGrid, 0);
		assertEquals(RINGER_MODE_NORMAL, manager.getRingerMode());
		// Tile 0 sets full volume, so the music stream reaches its maximum.
		assertEquals(music, manager.getStreamVolume(STREAM_MUSIC));
		assertEquals(R.drawable.volumen4, overlay());
		assertArrayEquals(marked(VOLUME, VOLUME_ON, 0), tiles(audio.optionsGrid));
	}

	@Test
	public void levelSoundIsFreedWhenDoneAndSkippedWithoutANotificationSound() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created is recorded, so the test can count the players and inspect
		// their state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AjustesAudioActivity audio = start(AjustesAudioActivity.class);
		click(audio.optionsGrid, 2);
		// A single tap creates exactly one player.
		assertEquals(1, players.size());
		// Two seconds of looper time let the sound finish. The END state shows the player was
		// released after playing rather than kept alive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the sound plays to its end
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		// Also waits out the overlay, so the next tap starts with no dialog showing.
		overlay();

		ShadowMediaPlayer.setMediaInfoProvider(source -> null); // no notification sound to play
		// With no sound available, the tile still changes the ringer mode and shows its overlay,
		// so a missing notification sound does not block the level change.
		click(audio.optionsGrid, 1);
		assertEquals(RINGER_MODE_NORMAL, audio.audioManager.getRingerMode());
		assertEquals(R.drawable.volumen3, overlay());
	}

	@Test
	public void silentNeedsThisAppsNotificationListener() throws Exception {
		AjustesAudioActivity audio = start(AjustesAudioActivity.class);
		// The secure setting lists enabled listeners as flattened component names; here only
		// another app's listener is enabled.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "com.other/com.other.Listener");
		int[] before = tiles(audio.optionsGrid);
		click(audio.optionsGrid, 5);
		assertEquals(RINGER_MODE_NORMAL, audio.audioManager.getRingerMode());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Debe activar las notificaciones"));
		// A refused silent tap leaves every tile's highlight as it was.
		assertArrayEquals(before, tiles(audio.optionsGrid));
		// Enabling this app's NotificationListener component is what lets tile 5 set silent mode.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotificationListener.class).flattenToString());
		click(audio.optionsGrid, 5);
		assertEquals(RINGER_MODE_SILENT, audio.audioManager.getRingerMode());
		assertEquals(R.drawable.volumen0, overlay());
		assertArrayEquals(marked(VOLUME, VOLUME_ON, 5), tiles(audio.optionsGrid));
	}

	@Test
	public void audioOnOpenHighlightsCurrentLevel() {
		AudioManager manager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = manager.getStreamMaxVolume(STREAM_RING); // 7: 5 is 71 %, 4 is 57 %, 3 is 42 %
		// Each case is {ringer mode, ring volume, expected tile}. Silent and vibrate pick tiles 5
		// and 4 whatever the volume. In normal mode the ring level decides: full volume marks tile
		// 0, 5 marks tile 1, 4 marks tile 2 and 3 marks tile 3.
		int[][] cases = {{RINGER_MODE_SILENT, max, 5}, {RINGER_MODE_VIBRATE, max, 4}, {RINGER_MODE_NORMAL, max, 0},
				{RINGER_MODE_NORMAL, 5, 1}, {RINGER_MODE_NORMAL, 4, 2}, {RINGER_MODE_NORMAL, 3, 3}};
		for (int[] c : cases) {
			manager.setRingerMode(c[0]);
			manager.setStreamVolume(STREAM_RING, c[1], 0);
			assertArrayEquals(marked(VOLUME, VOLUME_ON, c[2]), tiles(start(AjustesAudioActivity.class).optionsGrid));
		}
	}

	@Test
	public void languageArrowsChangeLanguageAndFlagGoesHome() {
		// Starting in Spanish makes the flag show esp and makes the next arrow lead to en.
		Locale.setDefault(new Locale("es"));
		AjustesPantallaAudioActivity menu = start(AjustesPantallaAudioActivity.class);
		click(menu.menuList, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View flag = dialog.findViewById(R.id.imagenidioma);
		assertEquals(R.drawable.esp, res(flag.getBackground()));
		dialog.findViewById(R.id.siguiente).performClick();
		// The choice is saved in LauncherPrefs under "lenguaje" and applied to the activity's
		// configuration at once. The dialog's heading is then re-read in the new language.
		assertEquals("en", menu.getSharedPreferences("LauncherPrefs", 0).getString("lenguaje", ""));
		assertEquals("en", menu.getResources().getConfiguration().locale.getLanguage());
		assertEquals(R.drawable.eng, res(flag.getBackground()));
		assertEquals(menu.getString(R.string.idioma), text(dialog.findViewById(R.id.textoarriba)));
		for (int i = 0; i < 3; i++) dialog.findViewById(R.id.anterior).performClick(); // en, es, gl, then wraps to pt
		assertEquals("pt", menu.getSharedPreferences("LauncherPrefs", 0).getString("lenguaje", ""));
		assertEquals(R.drawable.ptg, res(flag.getBackground()));
		flag.performClick();
		// Tapping the flag starts MainActivity and finishes this menu.
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void licenceDialogShowsStoredPhoneAndAccount() {
		CuentaActivity cuenta = start(CuentaActivity.class);
		click(cuenta.optionsList, 0);
		// With nothing stored, both fields show empty text.
		assertEquals("", text(ShadowDialog.getLatestDialog().findViewById(R.id.Telefono)));
		assertEquals("", text(ShadowDialog.getLatestDialog().findViewById(R.id.Mail)));
		cuenta.getSharedPreferences("LauncherPrefs", 0).edit().putString("tl", "+34600111222").putString("accountlicencia", "ana@correo.example").commit();
		click(cuenta.optionsList, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("+34600111222", text(dialog.findViewById(R.id.Telefono)));
		assertEquals("ana@correo.example", text(dialog.findViewById(R.id.Mail)));
		// The payment row in the dialog is hidden. assertInside then proves its text sits inside
		// that row, so the text is hidden with it.
		assertEquals(View.GONE, dialog.findViewById(R.id.irabill).getVisibility());
		assertInside(dialog.findViewById(R.id.irabill), R.id.txtinfopago);
	}

	@Test
	public void privacyPolicyPageFollowsLanguage() {
		CuentaActivity cuenta = start(CuentaActivity.class);
		// Each case is {stored language, page suffix}: unset and gl open the ES page, while en and
		// fr open the EN page. Preferences carry over between iterations, so the unset case works
		// only because it runs first.
		String[][] cases = {{null, "ES"}, {"gl", "ES"}, {"en", "EN"}, {"fr", "EN"}};
		for (String[] c : cases) {
			if (c[0] != null) cuenta.getSharedPreferences("LauncherPrefs", 0).edit().putString("lenguaje", c[0]).commit();
			click(cuenta.optionsList, 1);
			Intent intent = shadowOf(cuenta).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("https://www.vendor.example/" + c[1] + "_PrivatePolicy.html", intent.getDataString());
		}
	}

	@Test
	public void launcherChooserListsHomeAppsAndStartsOne() {
		ComponentName other = new ComponentName("com.otro.inicio", "com.otro.inicio.Inicio");
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// Registers a second home activity with its own label and icon, so the chooser lists
		// something besides this launcher.
		packages.addActivityIfNotPresent(other);
		packages.getInternalMutablePackageInfo(other.getPackageName()).applicationInfo.nonLocalizedLabel = "Otro inicio";
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(other, home);
		Drawable icon = new ColorDrawable(0xFF00AA00);
		packages.setApplicationIcon(other.getPackageName(), icon);

		AjustesHLActivity hl = start(AjustesHLActivity.class);
		click(hl.menuList, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = dialog.findViewById(R.id.gridviewchooser);
		assertEquals(2, grid.getAdapter().getCount()); // this launcher and the other one
		// The adapter's order is not fixed, so the other launcher's row is found by its label.
		int index = text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.textogrid)).equals("Otro inicio") ? 0 : 1;
		View row = grid.getAdapter().getView(index, null, grid);
		assertEquals("Otro inicio", text(row.findViewById(R.id.textogrid)));
		assertEquals(icon, ((ImageView) row.findViewById(R.id.imagengrid)).getDrawable());
		click(grid, index);
		// Clicking the row launches the chosen component with CATEGORY_HOME.
		Intent started = shadowOf(hl).getNextStartedActivity();
		assertEquals(other, started.getComponent());
		assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
		// The dialog's settings button opens the system settings screen.
		dialog.findViewById(R.id.botonsettings).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(hl).getNextStartedActivity().getAction());
	}
}
