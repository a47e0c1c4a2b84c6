/*
 * Drives the PRO and LITE messages menus the way a user reaches them, from the home screen's
 * messages tile, and checks their SMS, e-mail and chat slots. Helpers install fake apps into
 * Robolectric's package manager and broadcast notification events to the home screen. They then
 * follow the home screen's started intents to build the menu activity for the chosen version. Most
 * tests loop over both versions, and apps installed earlier in a test stay installed for the later
 * loops. Real view animations are switched on in setUp and off in tearDown so that blink checks
 * can read the animation left on a view.
 */
package com.beltelio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltelio.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Messages menus (PRO MenuMensajesActivity, LITE MenuMensajes2Activity) reached from the home screen's messages tile. */
@RunWith(RobolectricTestRunner.class)
public class MessagesMenuTest {

	/**
	 * These parallel arrays are indexed by slot position 0 to 2: the clickable slot, its label,
	 * its icon and the spacer beside it. The same index always means the same slot in all four
	 * arrays.
	 */
	private static final int[] SLOTS = {R.id.aplicacion, R.id.aplicacion2, R.id.aplicacion3};
	private static final int[] LABELS = {R.id.txtAplicacion, R.id.txtAplicacion2, R.id.txtAplicacion3};
	private static final int[] ICONS = {R.id.imagenAplicacion, R.id.imagenAplicacion2, R.id.imagenAplicacion3};
	private static final int[] SPACERS = {R.id.espacio1, R.id.espacio2, R.id.espacio3};

	/**
	 * The Robolectric application, whose package manager and LauncherPrefs the helpers and the
	 * menus share within one test.
	 */
	private Application app;

	@Before
	public void setUp() {
		StandIns.register();
		app = RuntimeEnvironment.getApplication();
		// Animations stay on their views as on a device, not run out by Robolectric.
		ShadowView.setUseRealViewAnimations(true);
	}

	@After
	public void tearDown() {
		// Resets the static Robolectric flag so other test classes see its usual behaviour again.
		ShadowView.setUseRealViewAnimations(false);
	}

	/** Installs an app whose main activity answers ACTION_MAIN with the given category. */
	private void install(String pkg, String category) {
		// The component is named pkg + ".Main"; the tests only ever check its package.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		// CATEGORY_DEFAULT is added because implicit intents given to startActivity and
		// resolveActivity carry it. A filter without it would not match them.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private void installChats(String... pkgs) {
		// Chat apps are installed as launcher entries, the form under which the menus list them in
		// these tests.
		for (String pkg : pkgs) install(pkg, Intent.CATEGORY_LAUNCHER);
	}

	/** Home screen, with the notifications of the given apps, then its messages tile; LITE set where openMessages reads it. */
	private ActivityController<? extends Activity> openFromHome(boolean lite, String... notified) {
		// A fresh home screen on every call; setup() must have registered its receiver before the
		// broadcasts below are sent.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String pkg : notified) {
			app.sendBroadcast(new Intent("com.beltelio.helplauncher.NOTIFICATION_LISTENER_EJ").putExtra("notification_event", pkg));
		}
		// sendBroadcast only queues delivery on the main looper. Idling it runs the home screen's
		// receiver before the tile is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		// Written only after the home screen is up, because its start sets PRO.
		if (lite) app.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit().putString("versionLauncher", "LITE").commit();
		home.findViewById(R.id.imagengrid2).performClick();
		Class<? extends Activity> menu = lite ? MenuMensajes2Activity.class : MenuMensajesActivity.class;
		Intent started;
		// The tile may start other activities first, so intents are drained until the menu's class
		// turns up. If the menu never starts, started becomes null and the loop throws a
		// NullPointerException.
		do {
			started = shadowOf(home).getNextStartedActivity();
		} while (!started.getComponent().getClassName().equals(menu.getName()));
		// Clears the rest so no leftover start is read later from this home screen.
		shadowOf(home).clearNextStartedActivities();
		// The menu is built from the very intent the home screen started, so anything the home
		// screen put in it reaches the menu as on a device.
		return Robolectric.buildActivity(menu, started).setup();
	}

	/**
	 * Returns the next intent the tap started, or null if it started none.
	 */
	private static Intent click(Activity menu, int id) {
		menu.findViewById(id).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void smsTileWithoutAMessagingAppSaysSo() {
		for (boolean lite : new boolean[]{false, true}) {
			Activity menu = openFromHome(lite).get();
			// With checking on, Robolectric throws ActivityNotFoundException for an intent no
			// installed activity resolves. The toast below shows the menu handled that failure.
			shadowOf(app).checkActivities(true); // no app takes the intent
			click(menu, R.id.sms);
			// Reset before the next loop opens the menu again.
			shadowOf(app).checkActivities(false);
			// The expected toast is the tile's name, a colon and a space, then the nolanzar
			// string.
			assertEquals(app.getString(R.string.sms) + ": " + app.getString(R.string.nolanzar), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void smsRowShowsTheMessagesDateAndSender() {
		// The timestamp is epoch milliseconds held as a string. The row must show it as dd/MM/yyyy
		// HH:mm in the default time zone, built here the same way for comparison.
		MessageRecord message = new MessageRecord();
		message.setId("7");
		message.setTimestamp("1765000000000");
		message.setSender("600111222");
		// getView with no convertView and no parent inflates a new row for position 0.
		View row = new SmsAdapter(app, new ArrayList<>(Arrays.asList(message))).getView(0, null, null);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(1765000000000L)),
				((TextView) row.findViewById(R.id.fecha)).getText().toString());
		assertEquals("600111222", ((TextView) row.findViewById(R.id.nombre)).getText().toString());
	}

	@Test
	public void smsTileOpensMessagingApp() {
		// Installed under CATEGORY_APP_MESSAGING, the category the SMS tile's intent carries, so
		// resolveActivity can find it.
		install("com.android.messaging", Intent.CATEGORY_APP_MESSAGING);
		for (boolean lite : new boolean[]{false, true}) {
			Intent started = click(openFromHome(lite).get(), R.id.sms);
			assertEquals(Intent.ACTION_MAIN, started.getAction());
			assertTrue(started.hasCategory(Intent.CATEGORY_APP_MESSAGING));
			// Resolving the started intent proves it would reach the installed app, not merely
			// that its action and category match.
			assertEquals("com.android.messaging", app.getPackageManager().resolveActivity(started, 0).activityInfo.packageName);
		}
	}

	@Test
	public void emailTileOpensChooserAndProToastsWithoutEmailApp() {
		install("com.android.email", Intent.CATEGORY_APP_EMAIL);
		for (boolean lite : new boolean[]{false, true}) {
			// The e-mail tile wraps an ACTION_MAIN + CATEGORY_APP_EMAIL intent in a chooser with a
			// fixed Spanish title, then unwraps it below through EXTRA_INTENT.
			Intent chooser = click(openFromHome(lite).get(), R.id.correo);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Selecciona una aplicación", chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_MAIN, email.getAction());
			assertTrue(email.hasCategory(Intent.CATEGORY_APP_EMAIL));
			assertEquals("com.android.email", app.getPackageManager().resolveActivity(email, 0).activityInfo.packageName);
		}

		// Nothing can take the chooser: the PRO screen says so instead of crashing.
		shadowOf(app).checkActivities(true);
		// Built straight from its class, without the home screen, since only the tap's failure
		// path is checked.
		Activity pro = Robolectric.buildActivity(MenuMensajesActivity.class).setup().get();
		pro.findViewById(R.id.correo).performClick();
		assertEquals(app.getString(R.string.email) + ": " + app.getString(R.string.nolanzar), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingChatSlotStopsItsBlinkAndOpensTheApp() {
		installChats("com.viber.voip", "org.telegram.messenger", "com.whatsapp");
		// Slots follow a fixed app priority, not install order or notification order: here
		// WhatsApp, then Telegram, then Viber, although Viber was installed first.
		String[] expected = {"com.whatsapp", "org.telegram.messenger", "com.viber.voip"};
		for (boolean lite : new boolean[]{false, true}) {
			// All three apps are notified, so every slot starts out with an animation.
			Activity menu = openFromHome(lite, expected).get();
			for (int i = 0; i < 3; i++) {
				View slot = menu.findViewById(SLOTS[i]);
				assertNotNull(slot.getAnimation());
				Intent started = click(menu, SLOTS[i]);
				// The tap clears that slot's animation and starts the launcher activity of its
				// app.
				assertNull(slot.getAnimation());
				assertEquals(expected[i], started.getComponent().getPackageName());
			}
		}
	}

	@Test
	public void notifiedSlotsBlinkProUntilTappedLiteThreeSeconds() {
		installChats("com.whatsapp", "org.telegram.messenger", "com.skype.raider");
		for (boolean lite : new boolean[]{false, true}) {
			// Skype is installed but not notified; Line is notified but not installed.
			ActivityController<? extends Activity> controller = openFromHome(lite, "org.telegram.messenger", "com.whatsapp", "jp.naver.line.android");
			Activity menu = controller.get();
			// Slot order here is WHATSAPP, SKYPE, TELEGRAM: the unnotified Skype still takes the
			// middle slot by priority.
			View whatsapp = menu.findViewById(R.id.aplicacion), skype = menu.findViewById(R.id.aplicacion2), telegram = menu.findViewById(R.id.aplicacion3);
			assertEquals("TELEGRAM", ((TextView) menu.findViewById(R.id.txtAplicacion3)).getText().toString());
			assertNull(skype.getAnimation());
			Animation blink = telegram.getAnimation();
			if (lite) {
				// LITE blinks for a fixed span: the duration times (repeat count + 1) must equal
				// 3000 ms. For example, 500 ms with a repeat count of 5 passes.
				assertEquals(3000, blink.getDuration() * (blink.getRepeatCount() + 1));
			} else {
				assertEquals(Animation.INFINITE, blink.getRepeatCount());
			}
			// Both notified slots hold the same Animation instance.
			assertEquals(blink, whatsapp.getAnimation());

			// Back on the screen after opening WhatsApp: only the untapped Telegram blinks again.
			click(menu, R.id.aplicacion);
			// A full pause-to-resume cycle, as when returning from the launched app. The blinks
			// are set up again, and the tapped slot stays still.
			controller.pause().stop().restart().start().resume();
			assertNull(whatsapp.getAnimation());
			assertNotNull(telegram.getAnimation());
		}
	}

	@Test
	public void slotPickingFollowsPriorityAtMostThreeAndHidesEmptySlots() {
		// Each menu is built from its class alone, so no version preference and no notification is
		// involved.
		for (Class<? extends Activity> type : new Class[]{MenuMensajesActivity.class, MenuMensajes2Activity.class}) {
			// Nothing installed: every slot and spacer hidden; the SMS and e-mail tiles stay.
			Activity menu = Robolectric.buildActivity(type).setup().get();
			// A count of 0 means all three slots and their spacers are GONE.
			assertShown(menu, 0);
			assertEquals(View.VISIBLE, menu.findViewById(R.id.sms).getVisibility());
			assertEquals(View.VISIBLE, menu.findViewById(R.id.correo).getVisibility());
		}

		installChats("com.whatsapp");
		for (Class<? extends Activity> type : new Class[]{MenuMensajesActivity.class, MenuMensajes2Activity.class}) {
			Activity menu = Robolectric.buildActivity(type).setup().get();
			assertShown(menu, 1);
			assertSlot(menu, 0, "WHATSAPP", R.drawable.whatsapp3, R.drawable.whatsappbtn);
		}

		// Installed against the priority order, and more than three of them.
		installChats("com.facebook.katana", "com.tencent.mm", "jp.naver.line.android", "com.skype.raider");
		for (Class<? extends Activity> type : new Class[]{MenuMensajesActivity.class, MenuMensajes2Activity.class}) {
			Activity menu = Robolectric.buildActivity(type).setup().get();
			// Five chat apps are installed but only three slots exist. com.facebook.katana and
			// com.tencent.mm rank lowest and are left out.
			assertShown(menu, 3);
			assertSlot(menu, 0, "WHATSAPP", R.drawable.whatsapp3, R.drawable.whatsappbtn);
			assertSlot(menu, 1, "SKYPE", R.drawable.skype3, R.drawable.skypebtn);
			assertSlot(menu, 2, "LINE", R.drawable.line3, R.drawable.linebtn);
		}
	}

	private static void assertShown(Activity menu, int shown) {
		for (int i = 0; i < 3; i++) {
			// A slot and its spacer are shown or hidden together. The first shown indices are
			// VISIBLE and the rest GONE, so shown 1 gives VISIBLE, GONE, GONE.
			int visibility = i < shown ? View.VISIBLE : View.GONE;
			assertEquals(visibility, menu.findViewById(SLOTS[i]).getVisibility());
			assertEquals(visibility, menu.findViewById(SPACERS[i]).getVisibility());
		}
	}

	private static void assertSlot(Activity menu, int i, String label, int icon, int background) {
		assertEquals(label, ((TextView) menu.findViewById(LABELS[i])).getText().toString());
		// getCreatedFromResId reports which drawable resource the icon was inflated from, so icons
		// are compared by resource id, not by pixels.
		assertEquals(icon, shadowOf(((ImageView) menu.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId());
		// The slot's background is checked the same way, against the app's button drawable.
		assertEquals(background, shadowOf(menu.findViewById(SLOTS[i]).getBackground()).getCreatedFromResId());
	}
}
