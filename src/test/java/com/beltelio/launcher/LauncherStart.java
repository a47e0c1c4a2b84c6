/*
 * Runs one activity, MainActivity by default, in a fixed Spanish 360×640 dp xhdpi configuration,
 * with native graphics so real pixels are drawn. start() grants the permissions, fills the
 * providers and the package manager through seed(), and loads the activity class by its name. It
 * then draws the decor view and any dialog still showing onto one bitmap. print() walks the same
 * view tree for the text dump, so the picture and the text show the same state.
 */
package com.beltelio.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltelio.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does what Android does to start the launcher, under Robolectric as the host.
 * Not run with the tests; README: mvn -q test -Dtest=LauncherStart [-Dactivity=WifiActivity]
 * It grants the permissions that the user grants at first run, registers the stand-ins of stubs/,
 * puts a few calls, a contact and some apps in them, starts the activity (MainActivity by the launcher intent), saves a picture of the screen to
 * target/screen-NAME.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rES-w360dp-h640dp-xhdpi")
public class LauncherStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StandIns.register();
		seed(app);

		// Any other name must be a class in com.beltelio.launcher, or Class.forName throws
		// ClassNotFoundException.
		String name = System.getProperty("activity", "MainActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, "com.beltelio.launcher." + name));
		// Only MainActivity gets the launcher category, as a tap on the icon would send; other
		// activities get plain ACTION_MAIN.
		if (name.equals("MainActivity")) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// 720×1280 px is 360×640 dp at xhdpi's 2× density, so the bitmap matches the configured
		// screen.
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("== " + name);
		print(screen, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.save();
			// Centres the dialog: a dialog 600 px wide is moved (720 − 600) / 2 = 60 px right.
			// save and restore keep the shift off any later drawing.
			canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			canvas.restore();
			System.out.println("== dialog");
			print(dialogView, "");
		}
		// The path is relative to the working directory, which under Maven is the project root.
		File file = new File("target/screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + file.getAbsolutePath());
	}

	/** What a phone has before the launcher starts: a few calls, a contact, some apps. */
	private static void seed(Application app) throws Exception {
		ContentResolver resolver = app.getContentResolver();
		int[] types = {CallLog.Calls.MISSED_TYPE, CallLog.Calls.INCOMING_TYPE, CallLog.Calls.OUTGOING_TYPE};
		for (int i = 0; i < types.length; i++) {
			ContentValues call = new ContentValues();
			// The numbers are 600111220 to 600111222; the first one, a missed call, matches the
			// contact below.
			call.put(CallLog.Calls.NUMBER, "60011122" + i);
			call.put(CallLog.Calls.TYPE, types[i]);
			// Each call is one hour (3,600,000 ms) older than the one before; the durations are 0,
			// 60 and 120 s.
			call.put(CallLog.Calls.DATE, System.currentTimeMillis() - i * 3600000L);
			call.put(CallLog.Calls.DURATION, 60 * i);
			resolver.insert(CallLog.Calls.CONTENT_URI, call);
		}
		// An empty raw contact; its id ties the name and phone rows to it.
		long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		String[][] rows = {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ana García"},
				{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "600111220"}};
		for (String[] row : rows) {
			ContentValues data = new ContentValues();
			data.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
			data.put(ContactsContract.Data.MIMETYPE, row[0]);
			// DATA1 holds the name in the StructuredName row and the number in the Phone row.
			data.put(ContactsContract.Data.DATA1, row[1]);
			resolver.insert(ContactsContract.Data.CONTENT_URI, data);
		}
		// Two apps are found by the launcher category, and the others by the messaging and email
		// categories.
		String[][] apps = {{"com.whatsapp", Intent.CATEGORY_LAUNCHER}, {"org.telegram.messenger", Intent.CATEGORY_LAUNCHER},
				{"com.android.messaging", Intent.CATEGORY_APP_MESSAGING}, {"com.android.email", Intent.CATEGORY_APP_EMAIL}};
		for (String[] installed : apps) {
			ComponentName main = new ComponentName(installed[0], installed[0] + ".Main");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(installed[1]);
			// CATEGORY_DEFAULT is added because implicit intents are only resolved to activities
			// that declare it.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	private static void print(View view, String indent) {
		// Both INVISIBLE and GONE views are skipped, along with everything inside them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id (NO_ID is -1) get an empty name; otherwise the name is the entry
		// name, such as "hora".
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// A TextView with text prints "id: text", even with an empty id.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + id + ": " + ((TextView) view).getText());
		} else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
			System.out.println(indent + "[" + id + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The indent is passed on unchanged, so the dump is flat and does not show
				// nesting.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
