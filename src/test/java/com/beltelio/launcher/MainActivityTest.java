/*
 * Builds the home activity under Robolectric and checks its first start. It expects a language
 * dialog on top, all six home tiles present, and day and month lines made from localized names
 * plus today's calendar values.
 */
package com.beltelio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.beltelio.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		StandIns.register();
	}

	@Test
	public void firstStartShowsLanguageDialogTilesAndDate() {
		// setup() runs create, start and resume, so the dialog and the date texts already exist
		// when it returns.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The dialog opened during that start is the latest one Robolectric has recorded.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.idioma), ((TextView) dialog.findViewById(R.id.textoarriba)).getText().toString());
		for (int id : new int[]{R.id.imagengrid1, R.id.imagengrid2, R.id.imagengrid3, R.id.imagengrid4, R.id.imagengrid5, R.id.imagengrid6}) {
			assertNotNull(activity.findViewById(id));
		}

		Calendar now = Calendar.getInstance();
		// Sunday comes first because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 and the lookup
		// below subtracts one. Tuesday, 3, therefore reads index 2, the martes string.
		int[] days = {R.string.domingo, R.string.lunes, R.string.martes, R.string.miercoles, R.string.jueves, R.string.viernes, R.string.sabado};
		int[] months = {R.string.enero, R.string.febrero, R.string.marzo, R.string.abril, R.string.mayo, R.string.junio,
				R.string.julio, R.string.agosto, R.string.septiembre, R.string.octubre, R.string.noviembre, R.string.diciembre};
		String day = ((TextView) activity.findViewById(R.id.dia)).getText().toString();
		String month = ((TextView) activity.findViewById(R.id.mes_anho)).getText().toString();
		// The expected text is the day name, a space, then the day of month, for example the
		// martes string followed by " 9".
		assertEquals(activity.getString(days[now.get(Calendar.DAY_OF_WEEK) - 1]) + " " + now.get(Calendar.DAY_OF_MONTH), day);
		// Calendar.MONTH is zero-based, so it indexes months directly: March, 2, gives the marzo
		// string, then a space and the year.
		assertEquals(activity.getString(months[now.get(Calendar.MONTH)]) + " " + now.get(Calendar.YEAR), month);
	}
}
