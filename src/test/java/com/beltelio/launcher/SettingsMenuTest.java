/*
 * Covers the settings menu opened from the home screen's fifth tile. It checks the alarm-app,
 * contacts and system-settings entries, and the rating prompt the menu shows on start depending on
 * two stored preferences. openSettings and clickEntry are package-level helpers that WifiTest also
 * uses. The rating tests move the stored last-check time back a day instead of waiting, rebuild
 * the menu, and check whether a new dialog appeared.
 */
package com.beltelio.launcher;

import static com.beltelio.launcher.AjustesTest.assertInside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.beltelio.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	/**
	 * The LauncherPrefs file the menu reads and writes, including the vecesvotar count and the
	 * ultimoCheckVoto time.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		StandIns.register();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
	}

	/** Home screen → settings tile, as the user reaches the menu. */
	static SettingsActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imagengrid5).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Taps the menu entry at position and returns the intent it started (null if none). */
	static Intent clickEntry(SettingsActivity settings, int position) {
		ListView list = settings.findViewById(R.id.listasettings);
		// performItemClick needs a row view, so one is made from the adapter for that position;
		// the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(settings).getNextStartedActivity();
	}

	/** Starts the menu and returns the rating prompt this start showed, or null. */
	private static Dialog startAndGetVoteDialog() {
		// Dialogs are counted first so that a prompt left over from an earlier start is not taken
		// for this one.
		int before = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Only a dialog shown by this start counts: if the list grew, its last entry is returned.
		return shown.size() > before ? shown.get(shown.size() - 1) : null;
	}

	private void dayPassed() {
		// Moves the last check back 25 hours, from T to T - 90,000,000 ms, one hour past the
		// 24-hour limit. A missing value counts as 0.
		prefs.edit().putLong("ultimoCheckVoto", prefs.getLong("ultimoCheckVoto", 0) - 25L * 60 * 60 * 1000).commit();
	}

	@Test
	public void alarmEntryOpensInstalledClockApp() throws Exception {
		FavAppsTest.install("com.google.android.deskclock", "Reloj");
		// Entry 1 of the list is the alarm entry; the other tests use 0 for Wi-Fi, 3 for contacts
		// and 4 for system settings.
		Intent started = clickEntry(openSettings(), 1);
		assertEquals("com.google.android.deskclock", started.getComponent().getPackageName());
	}

	@Test
	public void alarmAppFollowsCatalogueOrderOrToastsWhenNone() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Called directly with no clock app installed: nothing starts and the noalarmaapp toast
		// appears.
		settings.openAlarmApp();
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(settings.getString(R.string.noalarmaapp), ShadowToast.getTextOfLatestToast());

		FavAppsTest.install("com.sonyericsson.alarm", "Sony");
		FavAppsTest.install("com.google.android.deskclock", "Froyo");
		// With two known clock packages present, the one earlier in the activity's list wins,
		// whatever order they were installed in.
		settings.openAlarmApp();
		assertEquals("com.google.android.deskclock", shadowOf(settings).getNextStartedActivity().getComponent().getPackageName());

		FavAppsTest.install("com.android.deskclock", "Reloj");
		settings.openAlarmApp();
		assertEquals("com.android.deskclock", shadowOf(settings).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void contactsEntryStartsContactList() {
		Intent intent = clickEntry(openSettings(), 3);
		assertEquals(ListaContactosActivity.class.getName(), intent.getComponent().getClassName());
		// The contact list stays open once set up, unlike the dialer pass-through.
		assertFalse(Robolectric.buildActivity(ListaContactosActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void ajustesEntryNeedsWriteSettingsGrant() {
		SettingsActivity settings = openSettings();
		// The grant is the app-op behind Settings.System.canWrite.
		ShadowAppOpsManager ops = shadowOf((AppOpsManager) settings.getSystemService(Context.APP_OPS_SERVICE));
		// MODE_ALLOWED makes the entry open AjustesActivity directly.
		ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), settings.getPackageName(), AppOpsManager.MODE_ALLOWED);
		assertEquals(AjustesActivity.class.getName(), clickEntry(settings, 4).getComponent().getClassName());
		// MODE_ERRORED sends the user to the system's write-settings permission screen instead.
		ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), settings.getPackageName(), AppOpsManager.MODE_ERRORED);
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, clickEntry(settings, 4).getAction());
	}

	@Test
	public void ratingYesOpensStorePageAndStopsPrompts() {
		// A count of 1 skips the first-start counting step, so openSettings shows the prompt at
		// once.
		prefs.edit().putInt("vecesvotar", 1).commit();
		SettingsActivity settings = openSettings();
		Dialog vote = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.votaapp), ((TextView) vote.findViewById(R.id.wifitxt)).getText().toString());
		assertInside(vote.findViewById(R.id.recipiente), R.id.wifiimagen);

		vote.findViewById(R.id.sivoto).performClick();
		// The store intent is started through the application context, so it is read from the
		// application's shadow rather than the activity's.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.beltelio.launcher", store.getDataString());
		assertFalse(vote.isShowing());
		dayPassed();
		// After a yes, no prompt appears even a day later.
		assertNull(startAndGetVoteDialog());
	}

	@Test
	public void ratingPromptFollows24HourScheduleWhileCountIsOneToFour() {
		assertNull(startAndGetVoteDialog()); // first time: only counted
		assertEquals(1, prefs.getInt("vecesvotar", 0));
		assertNull(startAndGetVoteDialog()); // within 24 h
		assertEquals(1, prefs.getInt("vecesvotar", 0));

		dayPassed();
		// Once 24 hours have passed, the count goes from 1 to 2 and the prompt shows.
		Dialog vote = startAndGetVoteDialog();
		assertNotNull(vote);
		assertEquals(2, prefs.getInt("vecesvotar", 0));
		vote.findViewById(R.id.novoto).performClick();
		assertFalse(vote.isShowing());

		// Jumping to 4: the next due start shows the prompt and raises the count to 5. From 5 on,
		// no prompt appears and the count stays at 5.
		prefs.edit().putInt("vecesvotar", 4).commit();
		dayPassed();
		assertTrue(startAndGetVoteDialog().isShowing());
		assertEquals(5, prefs.getInt("vecesvotar", 0));
		dayPassed();
		assertNull(startAndGetVoteDialog());
		assertEquals(5, prefs.getInt("vecesvotar", 0));
	}
}
