/*
 * Robolectric tests for the two call-log screens. Calls are inserted through the CallLog content
 * provider, the activity is built, and its rows are read, tapped and long-pressed through the
 * list's adapter and listeners. The screens sort calls newest first, dial on tap, and on long
 * press offer add contact, call and hide. Hiding writes the call id to a file in the app's files
 * directory and restarts the screen, so the rebuilt list leaves that call out.
 * RegistroLlamadas2Activity acts only on its first three rows and fills later rows with a
 * placeholder.
 */
package com.beltelio.launcher;

import static com.beltelio.launcher.AjustesTest.assertInside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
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

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	/**
	 * One day in milliseconds, used to space out call dates.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Taken once per test instance. Call dates are set relative to it, so the sort order does not
	 * depend on when the test runs.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		StandIns.register();
	}

	/** Puts a call into the call-log stand-in and returns its id. */
	private static String addCall(String number, String name, int type, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		// The inserted row's URI ends in its _id, which is the value the hide file stores.
		return uri.getLastPathSegment();
	}

	private static Activity open(Class<? extends Activity> screen) {
		// An explicit intent is passed so that getIntent() is set; the relaunch check compares
		// against it.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static ListView list(Activity log) {
		return log.findViewById(R.id.listallamadas);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(Activity log, int position) {
		ListView list = list(log);
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(Activity log, int position) {
		list(log).performItemClick(row(log, position), position, position);
	}

	/** Long-presses the row; returns the dialog it showed, or null. */
	private static Dialog longPress(Activity log, int position) {
		// Resetting first makes getLatestDialog return null when the long press shows nothing,
		// instead of returning an older dialog.
		ShadowDialog.reset();
		ListView list = list(log);
		// The listener is called directly and must report the press as handled.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(log, position), position, position));
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private static Intent started(Activity log) {
		return shadowOf(log).getNextStartedActivity();
	}

	private static File hiddenFile() {
		// Hidden call ids are written to this file, one per line.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "deletedCallslauncher.txt");
	}

	@Test
	public void listShowsCallsNewestFirstWithIconNameTimeAndDate() {
		long older = now - 2 * DAY, newest = now - 60000;
		addCall("600111222", "Ana", CallLog.Calls.MISSED_TYPE, older);
		addCall("600333444", null, CallLog.Calls.OUTGOING_TYPE, newest);
		addCall("600555666", "Luis", CallLog.Calls.INCOMING_TYPE, now - DAY);
		Activity log = open(RegistroLlamadasActivity.class);

		assertEquals(3, list(log).getAdapter().getCount());
		// Expected newest first: the outgoing call from a minute ago, then the one from a day ago,
		// then the one from two days ago. A call with no cached name shows its number instead.
		String[] names = {"600333444", "Luis", "Ana"};
		int[] icons = {R.drawable.llamadarealizada, R.drawable.llamadarecibida, R.drawable.llamadaperdida};
		for (int i = 0; i < 3; i++) {
			View row = row(log, i);
			assertInside(row.findViewById(R.id.imagenllamada), R.id.txtnumero, R.id.txtduracion, R.id.txthora, R.id.iconollamada);
			assertEquals(names[i], text(row, R.id.txtnumero));
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.iconollamada)).getDrawable()).getCreatedFromResId());
		}
		Date when = new Date(newest);
		// The time goes in txtduracion and the date in txthora, both formatted in the default time
		// zone.
		assertEquals(new SimpleDateFormat("HH:mm").format(when), text(row(log, 0), R.id.txtduracion));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(when), text(row(log, 0), R.id.txthora));
		assertEquals(View.GONE, log.findViewById(R.id.empty_list_item).getVisibility());
	}

	@Test
	public void emptyLogShowsEmptyView() {
		for (Class<? extends Activity> screen : new Class[]{RegistroLlamadasActivity.class, RegistroLlamadas2Activity.class}) {
			Activity log = open(screen);
			assertEquals(0, list(log).getAdapter().getCount());
			assertEquals(View.VISIBLE, log.findViewById(R.id.empty_list_item).getVisibility());
		}
	}

	@Test
	public void tapAndLongPressOptionsCallAddAndHide() throws Exception {
		// The number is stored with spaces around it, and the dial intent shows it trimmed. Being
		// a day old, this call ends up in row 1.
		String first = addCall(" 600111222 ", null, CallLog.Calls.INCOMING_TYPE, now - DAY);
		addCall("600333444", null, CallLog.Calls.MISSED_TYPE, now);
		Activity log = open(RegistroLlamadasActivity.class);

		tap(log, 1);
		Intent call = started(log);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:600111222", call.getDataString());

		// Row 0 is the newest call, so the add screen receives that call's number in "numerotel".
		Dialog options = longPress(log, 0);
		assertInside(options.findViewById(R.id.boton_add), R.id.addcont);
		assertInside(options.findViewById(R.id.boton_llamar), R.id.llamar);
		assertInside(options.findViewById(R.id.boton_ocultar), R.id.ocultar);
		click(options, R.id.addcont);
		Intent add = started(log);
		assertEquals(AnhadirContactoActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("600333444", add.getStringExtra("numerotel"));

		click(longPress(log, 0), R.id.llamar);
		assertEquals("tel:600333444", started(log).getDataString());

		// "No" writes nothing and keeps the call; "sí" stores its id and the rebuilt list drops it.
		click(longPress(log, 1), R.id.ocultar);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(log.getString(R.string.deseaocultarllamada), ((TextView) confirm.findViewById(R.id.txt)).getText().toString());
		click(confirm, R.id.no);
		assertFalse(hiddenFile().exists());
		assertFalse(log.isFinishing());

		click(longPress(log, 1), R.id.ocultar);
		click(ShadowDialog.getLatestDialog(), R.id.si);
		// Only the id and a newline are written. The activity finishes, and its next started
		// intent reopens it.
		assertEquals(first + "\n", new String(Files.readAllBytes(hiddenFile().toPath())));
		assertTrue(log.isFinishing());
		Activity reopened = Robolectric.buildActivity(RegistroLlamadasActivity.class, started(log)).setup().get();
		assertEquals(1, list(reopened).getAdapter().getCount());
		assertEquals("600333444", text(row(reopened, 0), R.id.txtnumero));
	}

	@Test
	public void liteLogActsOnFirstThreeRowsAndShowsProPlaceholderAfter() throws Exception {
		String third = addCall("600000003", null, CallLog.Calls.INCOMING_TYPE, now - 3000);
		addCall("600000004", null, CallLog.Calls.INCOMING_TYPE, now - 4000);
		addCall("600000002", "Eva", CallLog.Calls.OUTGOING_TYPE, now - 2000);
		addCall("600000001", null, CallLog.Calls.MISSED_TYPE, now - 1000);
		Activity log = open(RegistroLlamadas2Activity.class);

		assertEquals(4, list(log).getAdapter().getCount());
		assertEquals("Eva", text(row(log, 1), R.id.txtnumero));
		// Row 3, the fourth call, becomes the placeholder: a pro label, empty time and date, and
		// the solopro icon.
		View placeholder = row(log, 3);
		assertEquals(log.getString(R.string.disponibleversionpro), text(placeholder, R.id.txtnumero));
		assertEquals("", text(placeholder, R.id.txtduracion) + text(placeholder, R.id.txthora));
		assertEquals(R.drawable.solopro, shadowOf(((ImageView) placeholder.findViewById(R.id.iconollamada)).getDrawable()).getCreatedFromResId());
		tap(log, 3);
		// A placeholder row starts nothing when tapped and shows no dialog when long-pressed, even
		// though the long-press listener still returns true.
		assertNull(started(log));
		assertNull(longPress(log, 3));

		tap(log, 2);
		assertEquals("tel:600000003", started(log).getDataString());
		click(longPress(log, 2), R.id.addcont);
		assertEquals("600000003", started(log).getStringExtra("numerotel"));
		click(longPress(log, 2), R.id.llamar);
		assertEquals("tel:600000003", started(log).getDataString());

		click(longPress(log, 2), R.id.ocultar);
		click(ShadowDialog.getLatestDialog(), R.id.no);
		assertFalse(hiddenFile().exists());
		click(longPress(log, 2), R.id.ocultar);
		click(ShadowDialog.getLatestDialog(), R.id.si);
		assertEquals(third + "\n", new String(Files.readAllBytes(hiddenFile().toPath())));
		Intent again = started(log);
		// The relaunch reuses the very intent object the screen was started with.
		assertSame(log.getIntent(), again);
		Activity reopened = Robolectric.buildActivity(RegistroLlamadas2Activity.class, again).setup().get();
		// Hiding the third call leaves three rows, so the call that was the placeholder now falls
		// within the first three and shows normally.
		assertEquals(3, list(reopened).getAdapter().getCount());
		assertEquals("600000004", text(row(reopened, 2), R.id.txtnumero));
	}
}
