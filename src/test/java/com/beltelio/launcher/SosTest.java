/*
 * Checks the SOS screens and the screen that edits them. Each slot N from 1 to 4 keeps its label
 * and number in LauncherPrefs as sosNtxt and sosNtlf. A filled slot calls its number with
 * ACTION_CALL, an empty one is disabled, and the LITE screen offers only slots 1 and 4. The
 * editor's dialog writes or removes a slot's pair, then the editor finishes and a new one starts,
 * showing the new state. start, next, text, res, open and ajustes are static helpers imported from
 * AjustesTest.
 */
package com.beltelio.launcher;

import static com.beltelio.launcher.AjustesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.beltelio.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SosTest {

	/**
	 * Mode 0 is MODE_PRIVATE, the mode the other tests pass by name.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LauncherPrefs", 0);

	@Before
	public void setUp() {
		StandIns.register();
	}

	private static void assertCalls(Activity activity, int button, String number) {
		activity.findViewById(button).performClick();
		// ACTION_CALL places the call at once, unlike ACTION_DIAL; its data is "tel:" followed by
		// the stored number unchanged.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	/** Fills the open SOS dialog and presses accept. */
	private static Dialog accept(String label, String number) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittxt)).setText(label);
		((EditText) dialog.findViewById(R.id.edittlf)).setText(number);
		dialog.findViewById(R.id.aceptar).performClick();
		// Idling lets any work the accept posted to the main looper finish before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void sosTileCallsTheStoredNumbers() {
		prefs.edit().putString("sos1txt", "Hija").putString("sos1tlf", "600111222").commit();
		MainActivity home = start(MainActivity.class); // seeds slot 4 with 112
		home.findViewById(R.id.imagengrid6).performClick();
		SOSActivity sos = next(home, SOSActivity.class);
		assertEquals("Hija", text(sos.sos1));
		assertEquals("112", text(sos.sos4));
		// Slots 2 and 3 have no stored pair, so their buttons are disabled.
		assertFalse(sos.sos2.isEnabled());
		assertFalse(sos.sos3.isEnabled());
		assertEquals("SOS 3", text(sos.sos3)); // an unassigned slot keeps the layout's label
		assertCalls(sos, R.id.sos1, "600111222");
		assertCalls(sos, R.id.sos4, "112");
	}

	@Test
	public void liteSosOffersSlotsOneAndFourOnly() {
		prefs.edit().putString("sos4txt", "Urgencias").putString("sos4tlf", "112").commit();
		SOS2Activity sos = start(SOS2Activity.class);
		// Slot 1 has no stored pair here, so it is disabled on LITE too.
		assertFalse(sos.sos1.isEnabled());
		assertEquals("Urgencias", text(sos.sos4));
		assertCalls(sos, R.id.sos4, "112");
		// Slots 2 and 3 are PRO-only: they show the disponibleversionpro text and a tap starts
		// nothing.
		for (Button pro : new Button[]{sos.sos2, sos.sos3}) {
			assertEquals(sos.getString(R.string.disponibleversionpro), text(pro));
			pro.performClick();
			assertNull(shadowOf(sos).getNextStartedActivity());
		}
	}

	@Test
	public void sosNumberSavedFromAjustesShowsOnTheScreen() {
		AjustesActivity ajustes = ajustes();
		// Entry 1 of Ajustes' menuList opens the SOS editor.
		ModificarSOSActivity edit = open(ajustes, ajustes.menuList, 1, ModificarSOSActivity.class);
		assertEquals("SOS 2", text(edit.sos2Label));
		// The icon is mas3 while the slot is empty and lapiz3 once it holds a contact; both are
		// compared by resource id.
		assertEquals(R.drawable.mas3, res(edit.sos2Icon.getDrawable()));
		edit.sos2Layout.performClick();
		accept("Vecina", "981222333");
		assertEquals("Vecina", prefs.getString("sos2txt", null));
		assertEquals("981222333", prefs.getString("sos2tlf", null));
		// Accepting finishes this editor and starts a new one, which next picks up.
		assertTrue(edit.isFinishing());
		edit = next(edit, ModificarSOSActivity.class);
		assertEquals("Vecina", text(edit.sos2Label));
		assertEquals(R.drawable.lapiz3, res(edit.sos2Icon.getDrawable()));
	}

	@Test
	public void sosDialogNeedsBothFieldsAndDeleteClearsTheSlot() {
		prefs.edit().putString("sos3txt", "Médico").putString("sos3tlf", "600999888").commit();
		ModificarSOSActivity edit = start(ModificarSOSActivity.class);
		assertEquals("SOS 1", text(edit.sos1Label));
		edit.sos3Layout.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Médico", text(dialog.findViewById(R.id.edittxt)));
		assertEquals("600999888", text(dialog.findViewById(R.id.edittlf)));

		// A label of one space counts as missing, so a blank label is rejected, and the label
		// field's background turns to borde2.
		accept(" ", "600000000");
		assertEquals(edit.getString(R.string.faltaetiqueta), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.borde2, res(dialog.findViewById(R.id.edittxt).getBackground()));
		accept("Médica", "");
		assertEquals(edit.getString(R.string.faltanumero), ShadowToast.getTextOfLatestToast());
		// Neither rejected accept closes the dialog or changes the stored pair.
		assertTrue(dialog.isShowing());
		assertEquals("Médico", prefs.getString("sos3txt", null));
		assertEquals("600999888", prefs.getString("sos3tlf", null));

		// Borrar removes both keys of slot 3, and the reopened editor shows the layout's default
		// label and the mas3 icon.
		dialog.findViewById(R.id.borrar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("sos3txt") || prefs.contains("sos3tlf"));
		edit = next(edit, ModificarSOSActivity.class);
		assertEquals("SOS 3", text(edit.sos3Label));
		assertEquals(R.drawable.mas3, res(edit.sos3Icon.getDrawable()));
	}
}
