/*
 * Checks the phone menu reached from the home screen's first tile. It covers the contacts and
 * dialer tiles, the call-log tile, which picks a full or a limited log by the stored version, and
 * the incoming-call receiver logging telephony states. clickMenuTile builds a new home screen on
 * every call and follows its started intent, so each case starts from the path a user takes. The
 * receiver test resets a static field through reflection and drives Robolectric's TelephonyManager
 * shadow.
 */
package com.beltelio.launcher;

import static com.beltelio.launcher.AjustesTest.assertInside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.beltelio.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneMenuTest {

	@Before
	public void setUp() {
		StandIns.register();
	}

	/** Home's phone tile opens the menu; clicks the menu tile id and returns the intent it started. */
	private static Intent clickMenuTile(int tile, boolean finishes) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.imagengrid1).performClick();
		Intent toMenu = shadowOf(home).getNextStartedActivity();
		// Fails at once if the phone tile started anything other than the menu.
		assertEquals(MenuLlamadaActivity.class.getName(), toMenu.getComponent().getClassName());
		MenuLlamadaActivity menu = Robolectric.buildActivity(MenuLlamadaActivity.class, toMenu).setup().get();
		assertInside(menu.findViewById(R.id.llamadas), R.id.txtUltllamadas);
		assertInside(menu.findViewById(R.id.contactos), R.id.txtContactos);
		assertInside(menu.findViewById(R.id.marcador), R.id.txtMarcador);
		menu.findViewById(tile).performClick();
		// finishes says whether the tapped tile should close the menu: true for contacts and the
		// dialer, false for the call log.
		assertEquals(finishes, menu.isFinishing());
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void contactsAndDialerTilesOpenTheirScreensAndCloseTheMenu() {
		assertEquals(ContactosActivity.class.getName(), clickMenuTile(R.id.contactos, true).getComponent().getClassName());

		Intent toDialer = clickMenuTile(R.id.marcador, true);
		assertEquals(DialerActivity.class.getName(), toDialer.getComponent().getClassName());
		// DialerActivity starts ACTION_DIAL as soon as it is set up and finishes itself, so it
		// passes the user straight on to the system dialer.
		Activity dialer = Robolectric.buildActivity(DialerActivity.class, toDialer).setup().get();
		assertEquals(Intent.ACTION_DIAL, shadowOf(dialer).getNextStartedActivity().getAction());
		assertTrue(dialer.isFinishing());
	}

	@Test
	public void callsTileOpensTheAppsCallLogByVersion() {
		// The home screen sets PRO, so the full log opens.
		assertEquals(RegistroLlamadasActivity.class.getName(), clickMenuTile(R.id.llamadas, false).getComponent().getClassName());

		// A missing value or LITE opens the limited log.
		Context app = RuntimeEnvironment.getApplication();
		// putString with null removes the key, so the first pass covers a missing value; the
		// second uses lowercase "lite".
		for (String version : new String[]{null, "lite"}) {
			app.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit().putString("versionLauncher", version).commit();
			// Built straight from its class, so no home screen rewrites the version before the
			// tap.
			MenuLlamadaActivity menu = Robolectric.buildActivity(MenuLlamadaActivity.class).setup().get();
			menu.findViewById(R.id.llamadas).performClick();
			assertEquals(RegistroLlamadas2Activity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void incomingCallReceiverLogsCallStates() throws Exception {
		// A new process: no listener yet, whatever an earlier test in this JVM left behind.
		Field shared = LlamadaEntrante.class.getDeclaredField("listener");
		// The field is private and static, so it is opened by reflection and set to null with a
		// null target object.
		shared.setAccessible(true);
		shared.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 3; i++) { // each phone state change is broadcast; one listener logs
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			// Idling after each broadcast runs the receiver once per change before the next change
			// is sent.
			shadowOf(Looper.getMainLooper()).idle();
		}
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing state carries the incoming number; the shadow passes each state change to
		// listeners registered on this TelephonyManager.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "600123456");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> logged = new ArrayList<>();
		// Only messages under the DEBUG tag are collected, so other logging does not disturb the
		// expected list.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DEBUG")) {
			logged.add(item.msg);
		}
		// Listening reports the current state (idle) first.
		assertEquals(List.of("IDLE", "RINGING", "OFFHOOK", "IDLE"), logged);
	}
}
