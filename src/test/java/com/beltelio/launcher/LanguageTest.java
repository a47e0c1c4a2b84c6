/*
 * Walks the choice of language from start to finish: first in the first-run dialog of
 * MainActivity, then again through the language item of AjustesPantallaAudioActivity. In each
 * language it checks the arrow labels and the dialog title. It then checks that the home screen's
 * day and month lines follow the new language. Those lines are compared with the JDK's own
 * SimpleDateFormat output for the chosen Locale, so the app's translation files are not the
 * reference.
 */
package com.beltelio.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltelio.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Before
	public void setUp() {
		StandIns.register();
	}

	@Test
	public void chosenLanguageShowsInTitleAndDateLine() {
		// No intent is given; the first-run dialog still opens on a fresh install.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// First run: the dialog starts on Spanish; one arrow step on is English, then the flag.
		Dialog first = ShadowDialog.getLatestDialog();
		assertArrowWords(first, "Anterior", "Siguiente");
		first.findViewById(R.id.siguiente).performClick();
		assertEquals("Language", text(first.findViewById(R.id.textoarriba)));
		first.findViewById(R.id.imagenidioma).performClick();
		assertDateLine(main.get(), Locale.ENGLISH);

		// Ajustes > Pantalla y audio > Idiomas: two steps on (French, German), then the flag back home.
		main.pause().stop();
		// MainActivity was just paused and stopped, as it is while another screen is on top.
		Activity ajustes = Robolectric.buildActivity(AjustesPantallaAudioActivity.class).setup().get();
		// List position 2 opens the language dialog.
		shadowOf((ListView) ajustes.findViewById(R.id.listaajustespantallaaudio)).performItemClick(2);
		Dialog idiomas = ShadowDialog.getLatestDialog();
		// The arrows are now in English, the language chosen at first run.
		assertArrowWords(idiomas, "Previous", "Next");
		idiomas.findViewById(R.id.siguiente).performClick();
		idiomas.findViewById(R.id.siguiente).performClick();
		assertEquals("Sprache", text(idiomas.findViewById(R.id.textoarriba)));
		idiomas.findViewById(R.id.imagenidioma).performClick();
		// The flag sends the settings screen back to MainActivity.
		Intent home = shadowOf(ajustes).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The intent goes to the MainActivity that already exists, which must redraw its date line
		// in German when it resumes.
		main.newIntent(home).restart().resume();
		assertDateLine(main.get(), Locale.GERMAN);
	}

	// Each arrow's word stands over it, in the frame that holds both.
	private static void assertArrowWords(Dialog dialog, String previous, String next) {
		// The word is child 1 of the parent that holds the arrow.
		assertEquals(previous, text((TextView) ((ViewGroup) dialog.findViewById(R.id.anterior).getParent()).getChildAt(1)));
		assertEquals(next, text((TextView) ((ViewGroup) dialog.findViewById(R.id.siguiente).getParent()).getChildAt(1)));
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	// The JDK's own day and month names for that language, independent of the app's files.
	private static void assertDateLine(Activity home, Locale lang) {
		Date now = new Date();
		assertEquals(new SimpleDateFormat("EEEE d", lang).format(now), text(home.findViewById(R.id.dia)));
		assertEquals(new SimpleDateFormat("MMMM yyyy", lang).format(now), text(home.findViewById(R.id.mes_anho)));
	}
}
