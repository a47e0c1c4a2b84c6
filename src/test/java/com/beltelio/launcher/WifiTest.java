/*
 * Runs the Wi-Fi screen against Robolectric's WifiManager and ConnectivityManager shadows. It
 * covers toggling Wi-Fi, listing scanned networks, joining open, WPA and WEP networks, and saving
 * passwords. Scan results are set on the shadow and delivered by tapping refrescar; the host's
 * reply to a join is faked by broadcasting a network-state or supplicant-state intent. Saved
 * passwords live in LauncherPrefs under the SSID, encrypted with DesCipher and the clacifr string,
 * and are decrypted to check them. Main-looper tasks are run one at a time with a cap instead of
 * idling the looper.
 */
package com.beltelio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltelio.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {

	/**
	 * The capabilities string a WPA2 network reports in a scan; it is also the expected second
	 * line of its row.
	 */
	private static final String WPA = "[WPA2-PSK-CCMP][ESS]";
	private SharedPreferences prefs;
	private WifiManager wifi;
	private ShadowWifiManager host;
	/**
	 * Used with key to write and read passwords in the stored form the screen reads and writes.
	 */
	private final DesCipher cipher = new DesCipher();
	private String key;

	@Before
	public void setUp() {
		StandIns.register();
		Context app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		// Read from the clacifr string resource; a round trip through cipher with this key must
		// give back the text that was stored.
		key = app.getString(R.string.clacifr);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		host = shadowOf(wifi);
		// Every test starts with Wi-Fi on, so the list and the refresh button are shown.
		wifi.setWifiEnabled(true);
	}

	@After
	public void tearDown() {
		// Restores the shadow's static signal reading, which the listing test drops to 0, so later
		// tests are not affected.
		ShadowWifiManager.setSignalLevelInPercent(1f);
	}

	/** Home → settings → Wi-Fi entry; the networks are scanned once the screen is up. */
	private WifiActivity openWifi() {
		// Entry 0 of the settings menu is Wi-Fi.
		Intent intent = SettingsMenuTest.clickEntry(SettingsMenuTest.openSettings(), 0);
		assertEquals(WifiActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WifiActivity.class, intent).setup().get();
	}

	/** The Wi-Fi screen after "refrescar" with "Casa" (WPA2, connected), "Bar" (open) and a hidden network. */
	private WifiActivity listed() {
		// Casa is both the SSID in the connection info and connected on TYPE_WIFI, so its row is
		// treated as the connected network.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Casa");
		host.setConnectionInfo(info);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		WifiActivity activity = openWifi();
		// Three results, all on 2412 MHz: Casa at -40 dBm with WPA2, Bar at -95 dBm and open, and
		// an empty SSID standing for a hidden network.
		scan(activity, ShadowScanResult.newInstance("Casa", "b1", WPA, -40, 2412),
				ShadowScanResult.newInstance("Bar", "b2", "[ESS]", -95, 2412),
				ShadowScanResult.newInstance("", "b3", WPA, -60, 2412));
		return activity;
	}

	/** The host finds these networks; the screen lists them after "refrescar". */
	private void scan(WifiActivity activity, ScanResult... results) {
		host.setScanResults(Arrays.asList(results));
		// The screen replaces its adapter when results arrive, so a new adapter marks the
		// delivery.
		WifiListAdapter before = activity.adapter;
		activity.findViewById(R.id.refrescar).performClick();
		// The receiver scans again on every result, so run only the scan and its delivery.
		for (int i = 0; i < 20 && activity.adapter == before; i++) {
			// At most 20 tasks are run; if no result is delivered, the old adapter stays and the
			// assertions that follow fail.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** The host's answer to a password: connected to the network, or refused by the supplicant. */
	private static Dialog answer(Context context, String ssid, boolean accepted) {
		Intent intent;
		// Accepted: the connection info names the SSID and a CONNECTED network info is broadcast.
		// Refused: the supplicant reports ERROR_AUTHENTICATING.
		if (accepted) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
			intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		} else {
			intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
		}
		// The reply opens a new dialog, so up to 5 tasks are run until the latest dialog changes.
		Dialog before = ShadowDialog.getLatestDialog();
		context.sendBroadcast(intent);
		for (int i = 0; i < 5 && ShadowDialog.getLatestDialog() == before; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return ShadowDialog.getLatestDialog();
	}

	private static View row(WifiActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listawifis);
		// Each call inflates a fresh row from the adapter, so it reflects the current signal
		// reading.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(WifiActivity activity, int position) {
		ListView list = activity.findViewById(R.id.listawifis);
		// The click goes through the list's item listener with a freshly built row and the
		// position as id.
		list.performItemClick(row(activity, position), position, position);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void toggleTurnsWifiOffAndOnAndHidesOrShowsList() {
		WifiActivity activity = openWifi();
		View toggle = activity.findViewById(R.id.togglebutton);
		toggle.performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.listawifis).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.refrescar).getVisibility());
		toggle.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listawifis).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.refrescar).getVisibility());
	}

	@Test
	public void refreshListsNetworksWithSignalSecurityConnectedMarkAndCount() throws IOException {
		WifiActivity activity = listed();
		// The count is the numconexioneswifi text followed by 2: Casa and Bar, not the hidden
		// network.
		assertEquals(activity.getString(R.string.numconexioneswifi) + 2, ((TextView) activity.findViewById(R.id.numwifis)).getText().toString());
		View casa = row(activity, 0);
		// Signal icons follow the shadow's percent reading, not the scan's dBm. Casa's row, built
		// before this line, gets level 3; Bar's, built after it, gets level 0. wifi_s_ icons mark
		// secured rows and wifi_a_ icons open ones.
		ShadowWifiManager.setSignalLevelInPercent(0f); // the host's reading of the signal
		View bar = row(activity, 1);
		assertEquals("Casa", text(casa, R.id.nombrewifi));
		assertEquals(WPA, text(casa, R.id.caracteristicaswifi));
		// The connected network's name is green; the others are white.
		assertEquals(Color.GREEN, ((TextView) casa.findViewById(R.id.nombrewifi)).getCurrentTextColor());
		assertEquals(R.drawable.wifi_s_3, shadowOf(casa.findViewById(R.id.imgnivelwifi).getBackground()).getCreatedFromResId());
		assertEquals("Bar", text(bar, R.id.nombrewifi));
		assertEquals(Color.WHITE, ((TextView) bar.findViewById(R.id.nombrewifi)).getCurrentTextColor());
		assertEquals(R.drawable.wifi_a_0, shadowOf(bar.findViewById(R.id.imgnivelwifi).getBackground()).getCreatedFromResId());
		// At each level a secured network's icon is not an open one's.
		int[][] icons = {{R.drawable.wifi_s_0, R.drawable.wifi_a_0}, {R.drawable.wifi_s_1, R.drawable.wifi_a_1},
				{R.drawable.wifi_s_2, R.drawable.wifi_a_2}, {R.drawable.wifi_s_3, R.drawable.wifi_a_3}};
		for (int[] pair : icons) {
			// The icons are compared as raw resource bytes, so two names pointing at identical
			// images would fail.
			assertFalse(Arrays.equals(bytes(activity, pair[0]), bytes(activity, pair[1])));
		}
	}

	private static byte[] bytes(Context context, int drawable) throws IOException {
		try (InputStream in = context.getResources().openRawResource(drawable)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void tappingOpenNetworkConnects() {
		WifiActivity activity = listed();
		tap(activity, 1);
		// getLastEnabledNetwork gives the id the screen enabled; the open network is joined with
		// no password dialog.
		int id = host.getLastEnabledNetwork().first;
		// The SSID is stored in quotes, as WifiConfiguration expects for a text name.
		assertEquals("\"Bar\"", host.getWifiConfiguration(id).SSID);
	}

	@Test
	public void securedNetworkPrefillsSavedPasswordAndSavesItEncryptedOnSuccess() {
		// Casa already has a saved password, stored encrypted under its SSID.
		prefs.edit().putString("Casa", cipher.encrypt(key, "vieja")).commit();
		WifiActivity activity = listed();
		tap(activity, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText pass = dialog.findViewById(R.id.pass);
		assertEquals("Casa", ((TextView) dialog.findViewById(R.id.ssid)).getText().toString());
		assertEquals("vieja", pass.getText().toString());

		pass.setText("nueva1234");
		dialog.findViewById(R.id.aceptar).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(dialog, ShadowDialog.getLatestDialog()); // no verdict before the network answers
		// The new password is not saved until the network answers, so the stored one still
		// decrypts to "vieja".
		assertEquals("vieja", cipher.decrypt(key, prefs.getString("Casa", "")));
		Dialog result = answer(activity, "Casa", true);
		// The stored value is ciphertext, not the plain text, and it decrypts to the new password.
		assertNotEquals("nueva1234", prefs.getString("Casa", ""));
		assertEquals("nueva1234", cipher.decrypt(key, prefs.getString("Casa", "")));
		assertEquals(activity.getString(R.string.conexioncorrecta), ((TextView) result.findViewById(R.id.wifitxt)).getText().toString());
		result.dismiss(); // before its 2 s timer posts the dismiss into a later test
	}

	@Test
	public void refusedPasswordShowsErrorAndIsNotSaved() {
		WifiActivity activity = listed();
		tap(activity, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pass)).setText("mala");
		dialog.findViewById(R.id.aceptar).performClick();
		Dialog result = answer(activity, "Casa", false);
		assertEquals(activity.getString(R.string.conexionincorrecta), ((TextView) result.findViewById(R.id.wifitxt)).getText().toString());
		result.dismiss();
		// After a refusal the key holds an empty string rather than being absent, since the "x"
		// default does not come back.
		assertEquals("", prefs.getString("Casa", "x"));
	}

	@Test
	public void wepNetworkGetsOneWepConfiguration() {
		// The WEP network is scanned alone, with no connected network set.
		WifiActivity activity = openWifi();
		scan(activity, ShadowScanResult.newInstance("Vieja", "b4", "[WEP][ESS]", -50, 2412));
		tap(activity, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pass)).setText("12345");
		dialog.findViewById(R.id.aceptar).performClick();
		// Only one configuration exists after accept.
		assertEquals(1, wifi.getConfiguredNetworks().size());
		WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
		// The WEP key goes in slot 0, quoted, with key management NONE rather than WPA_PSK.
		assertEquals("\"12345\"", config.wepKeys[0]);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertFalse(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
	}

	@Test
	public void newScanWhilePasswordIsTypedKeepsTheChosenNetwork() {
		WifiActivity activity = listed();
		tap(activity, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The rescan moves Bar to row 0, but the open dialog still holds the network tapped before
		// the rescan.
		scan(activity, ShadowScanResult.newInstance("Bar", "b2", "[ESS]", -95, 2412),
				ShadowScanResult.newInstance("Casa", "b1", WPA, -40, 2412));
		assertEquals("Bar", text(row(activity, 0), R.id.nombrewifi));
		((EditText) dialog.findViewById(R.id.pass)).setText("nueva1234");
		dialog.findViewById(R.id.aceptar).performClick();
		WifiConfiguration config = host.getWifiConfiguration(host.getLastEnabledNetwork().first);
		assertEquals("\"Casa\"", config.SSID);
		// The pre-shared key is quoted like the SSID.
		assertEquals("\"nueva1234\"", config.preSharedKey);
	}

	@Test
	public void passwordEntryEditsAndFailedConnectionShowsErrorAndForgetsPassword() {
		WifiActivity activity = listed();
		tap(activity, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText pass = dialog.findViewById(R.id.pass);
		// Nothing is saved for Casa here, so the field starts empty and its prompt line shows.
		assertEquals("", pass.getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtintropass).getVisibility());
		pass.setText("abcd");
		pass.performClick(); // a tap deletes the last character
		assertEquals("abc", pass.getText().toString());
		pass.performLongClick(); // a long press clears it
		assertEquals("", pass.getText().toString());

		prefs.edit().putString("Casa", cipher.encrypt(key, "vieja")).commit();
		// A saved password exists and addNetwork is set to fail. The error dialog shows at once,
		// with no broadcast, and the saved password is blanked.
		host.setAddNetworkFailure();
		dialog.findViewById(R.id.aceptar).performClick();
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.conexionincorrecta), ((TextView) result.findViewById(R.id.wifitxt)).getText().toString());
		result.dismiss();
		assertEquals("", prefs.getString("Casa", "x"));
	}
}
