/*
 * Robolectric tests for adding, editing and deleting contacts, driven from the contact list
 * reached through the settings menu. Each test seeds ContactsContract through addContact and
 * drives the add, edit and list screens by filling EditTexts and clicking dialog buttons. It then
 * checks the provider's Data rows, the contactosHL.xml cache in the app's files directory, and the
 * rebuilt list. Photo flows answer the picker, camera and crop intents by hand through the shadow
 * activity, and setUp makes AsyncTask work run inline so results are ready as soon as a click
 * returns.
 */
package com.beltelio.launcher;

import static com.beltelio.launcher.ContactsTest.SIM;
import static com.beltelio.launcher.ContactsTest.addContact;
import static com.beltelio.launcher.ContactsTest.follow;
import static com.beltelio.launcher.ContactsTest.idle;
import static com.beltelio.launcher.ContactsTest.names;
import static com.beltelio.launcher.AjustesTest.assertInside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactEditTest {

	/**
	 * The ContactsContract MIME types of the phone, e-mail, postal address and photo data rows,
	 * used by stored() to select rows of one kind.
	 */
	static final String PHONE = "vnd.android.cursor.item/phone_v2", EMAIL = "vnd.android.cursor.item/email_v2",
			POSTAL = "vnd.android.cursor.item/postal-address_v2", PHOTO = "vnd.android.cursor.item/photo";

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandIns.register();
		// AsyncTask work runs on the calling thread, so provider writes and cache updates are done
		// by the time a click returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The host's crop app.
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.android.gallery3d";
		crop.activityInfo.name = "com.android.gallery3d.Crop";
		crop.activityInfo.applicationInfo = app.getApplicationInfo();
		// Registering one activity for the crop action with an image type lets the screens start
		// it directly. The chooser test adds a second one to bring up a chooser dialog instead.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
	}

	/** The timed dialogs dismiss themselves from a timer thread: close them before the next test. */
	@After
	public void tearDown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		// Idling after the dismissals runs whatever they posted to the main looper.
		idle();
	}

	/** data1 of the rows of one kind of the contact shown under this name, as "account|value,value". */
	String stored(String name, String mimetype) {
		// Rows are matched on display_name, so a renamed contact is looked up by its new name.
		// Phone contacts have a null account_type, which is why their results begin with "null|".
		try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[]{"account_type", "data1", "data15"},
				"display_name = ? AND mimetype = ?", new String[]{name, mimetype}, null)) {
			StringBuilder s = new StringBuilder();
			while (c.moveToNext()) {
				// The first row writes the account and a bar, and later rows add a comma. Photo
				// rows contribute the byte length of data15 instead of data1. For example, a phone
				// contact with one number gives "null|600111222", and a contact with no rows of
				// the kind gives "".
				s.append(s.length() == 0 ? c.getString(0) + "|" : ",").append(PHOTO.equals(mimetype) ? "" + c.getBlob(2).length : c.getString(1));
			}
			return s.toString();
		}
	}

	String cache() throws Exception {
		// Files.readAllBytes throws when the file is missing, so tests that expect the cache
		// deleted check File.exists instead.
		return new String(Files.readAllBytes(new File(app.getFilesDir(), "contactosHL.xml").toPath()), "UTF-8");
	}

	ListaContactosActivity openList() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView menu = settings.findViewById(R.id.listasettings);
		// A null view is enough for performItemClick. Row 3 of the settings list opens the contact
		// list.
		menu.performItemClick(null, 3, 3);
		return follow(settings, ListaContactosActivity.class);
	}

	/** Taps a contact of the list, then an option of dialog_contacto2. */
	void tapOption(ListaContactosActivity list, String name, int option) {
		ListView view = list.findViewById(R.id.listacontactos);
		// The name must be in the list; indexOf returns -1 otherwise.
		int i = names(view).indexOf(name);
		view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		// Idling lets the work posted by the option finish before the caller checks anything.
		idle();
	}

	void fill(Activity screen, String name, String phone, String email, String address) {
		((EditText) screen.findViewById(R.id.nombrecont)).setText(name);
		((EditText) screen.findViewById(R.id.telefono2)).setText(phone);
		((EditText) screen.findViewById(R.id.email2)).setText(email);
		((EditText) screen.findViewById(R.id.direccion)).setText(address);
	}

	/** Takes a photo through the camera or the gallery and the crop app, answering their intents. */
	void photo(Activity screen, int source) {
		// Tapping the picture opens a dialog offering camera and gallery as the photo source.
		screen.findViewById(R.id.imagencont).performClick();
		if (source == R.id.camara) {
			// The host's media store, which Android asks to scan the camera's output file.
			ContentProvider media = new ContentProvider() {
				// Answers every call with a bundle holding an image URI under EXTRA_STREAM; the
				// other provider methods return empty values.
				public Bundle call(String method, String arg, Bundle extras) {
					Bundle out = new Bundle();
					out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
					return out;
				}
				public boolean onCreate() { return true; }
				public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
				public String getType(Uri u) { return null; }
				public Uri insert(Uri u, ContentValues v) { return null; }
				public int delete(Uri u, String s, String[] a) { return 0; }
				public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
			};
			ProviderInfo info = new ProviderInfo();
			info.authority = MediaStore.AUTHORITY;
			// attachInfo binds the provider to the MediaStore authority before it is registered
			// with the resolver.
			media.attachInfo(app, info);
			ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		}
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		Intent answer = new Intent();
		if (source == R.id.galeria) {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			// The gallery answer carries the picked image URI, while the camera answer is an empty
			// intent.
			answer.setData(Uri.parse("content://media/external/images/media/7"));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		}
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result is a 600x600 bitmap in the "data" extra, the same square size the
		// no-crop-app test expects.
		Bitmap cropped = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// -1 means the image view's drawable was not created from a resource, so the view now
		// shows a bitmap.
		assertEquals(-1, shadowOf(((ImageView) screen.findViewById(R.id.imagencont)).getDrawable()).getCreatedFromResId());
	}

	static final Uri GALLERY = Uri.parse("content://media/external/images/media/7");
	/**
	 * The crop intent with an image type, as resolved by the package manager.
	 */
	static final Intent CROP = new Intent("com.android.camera.action.CROP").setType("image/*");

	/** Picks the gallery picture GALLERY as the photo of this screen. */
	void pickFromGallery(Activity screen) {
		screen.findViewById(R.id.imagencont).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.galeria).performClick();
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// Only the pick result is delivered. What follows, whether a crop request, a chooser or a
		// direct cut, is left for the test to check.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(GALLERY));
	}

	/** Ana's edit screen, opened from the list. */
	ModificarContactoActivity editAna(ListaContactosActivity list) {
		tapOption(list, "Ana", R.id.modificarcon);
		// The edit screen is started for a result, so its intent comes from
		// getNextStartedActivityForResult.
		return Robolectric.buildActivity(ModificarContactoActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
	}

	/** From the list: add a contact, perhaps with a gallery photo, to the phone; the list gets the result. */
	ListaContactosActivity addToPhone(ListaContactosActivity list, String name, String phone, String email, String address, boolean photo) {
		list.findViewById(R.id.addcontacto).performClick();
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		// From the list, the add screen receives an empty number.
		assertEquals("", started.getStringExtra("numerotel"));
		AnhadirContactoActivity add = Robolectric.buildActivity(AnhadirContactoActivity.class, started).setup().get();
		fill(add, name, phone, email, address);
		if (photo) {
			photo(add, R.id.galeria);
		}
		add.findViewById(R.id.guardar).performClick();
		// Saving asks where to store the contact, and R.id.telefono picks the phone.
		ShadowDialog.getLatestDialog().findViewById(R.id.telefono).performClick();
		assertEquals(add.getString(R.string.contactoadded), shownText());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Delivering RESULT_OK makes the list finish and restart; the restarted list is what this
		// helper returns.
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(list.isFinishing());
		return follow(list, ListaContactosActivity.class);
	}

	String shownText() {
		// Confirmation and error dialogs put their message in R.id.wifitxt.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wifitxt)).getText().toString();
	}

	@Test
	public void addRequiresNameAndPhoneAndChecksEmail() {
		AnhadirContactoActivity add = Robolectric.buildActivity(AnhadirContactoActivity.class,
				new Intent(app, AnhadirContactoActivity.class).putExtra("numerotel", "")).setup().get();
		// Each case is {name, phone, e-mail, field to mark, message}. An empty name or phone gives
		// the missing-fields message, and a malformed e-mail gives the e-mail message.
		String[][] cases = {{"", "600111222", "", "nombrecont", "faltancamposobligatorios"},
				{"Luis", "", "", "telefono2", "faltancamposobligatorios"},
				{"Luis", "600111222", "luis@", "email2", "emailincorrecto"}};
		for (String[] c : cases) {
			fill(add, c[0], c[1], c[2], "");
			add.findViewById(R.id.guardar).performClick();
			int field = add.getResources().getIdentifier(c[3], "id", add.getPackageName());
			// The failing field is framed with borde2, and tapping it restores bordebtn.
			assertEquals(R.drawable.borde2, shadowOf(add.findViewById(field).getBackground()).getCreatedFromResId());
			assertEquals(add.getString(add.getResources().getIdentifier(c[4], "string", add.getPackageName())), shownText());
			add.findViewById(field).performClick();
			assertEquals(R.drawable.bordebtn, shadowOf(add.findViewById(field).getBackground()).getCreatedFromResId());
		}
		// None of the failed saves reached the provider.
		assertEquals("", stored("Luis", PHONE));

		// From the call log the number comes filled in.
		add = Robolectric.buildActivity(AnhadirContactoActivity.class,
				new Intent(app, AnhadirContactoActivity.class).putExtra("numerotel", "612345678")).setup().get();
		assertEquals("612345678", ((EditText) add.findViewById(R.id.telefono2)).getText().toString());
	}

	@Test
	public void addSavesToPhoneWithPhotoAndTheListRefreshes() throws Exception {
		addContact(null, "Ana", "600333444", null, null, null);
		ListaContactosActivity list = addToPhone(openList(), "Luis", "600111222", "luis@correo.es", "Calle Mayor 1", true);
		// Phone contacts have no account type, so every kind of row starts with "null|". The photo
		// check requires only a nonzero byte length.
		assertEquals("null|600111222", stored("Luis", PHONE));
		assertEquals("null|luis@correo.es", stored("Luis", EMAIL));
		assertEquals("null|Calle Mayor 1", stored("Luis", POSTAL));
		assertTrue(stored("Luis", PHOTO).matches("null\\|[1-9][0-9]*"));
		// The cache entry for the new contact points at the provider's photo URI for contact id 2,
		// the second contact in the provider.
		assertTrue(cache(), cache().matches("(?s).*<nombre>Luis</nombre>\\s*<imagenuri>content://com.android.contacts/contacts/2/photo</imagenuri>.*"));
		assertEquals("[Ana, Luis]", names((ListView) list.findViewById(R.id.listacontactos)).toString());
	}

	@Test
	public void addToSimStoresNameAndPhoneWarnsOfLossesAndFallsBackToThePhone() throws Exception {
		addContact(SIM, "Bea", "600333444", null, null, null);
		// A ready SIM makes the SIM option usable when saving.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		Intent start = new Intent(app, AnhadirContactoActivity.class).putExtra("numerotel", "");

		AnhadirContactoActivity add = Robolectric.buildActivity(AnhadirContactoActivity.class, start).setup().get();
		fill(add, "Luis", "600111222", "", "");
		add.findViewById(R.id.guardar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sim).performClick();
		assertEquals(SIM + "|600111222", stored("Luis", PHONE));
		// The contact is stored under the SIM account type, which is also kept in LauncherPrefs
		// under "typesim".
		assertEquals(SIM, app.getSharedPreferences("LauncherPrefs", 0).getString("typesim", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// A photo and an e-mail would be lost: a warning first, then only name and number go.
		add = Robolectric.buildActivity(AnhadirContactoActivity.class, start).setup().get();
		fill(add, "Eva", "600555666", "eva@correo.es", "");
		photo(add, R.id.camara);
		add.findViewById(R.id.guardar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sim).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(add.getString(R.string.problemaguardarcontactosim), ((TextView) warning.findViewById(R.id.problematxt2)).getText().toString());
		// The warning's checkbox row stays hidden here, along with its checkbox and text.
		assertEquals(View.GONE, warning.findViewById(R.id.checklayout).getVisibility());
		assertInside(warning.findViewById(R.id.checklayout), R.id.checkrecord, R.id.txtcheck);
		// Nothing is written until the warning is accepted.
		assertEquals("", stored("Eva", PHONE));
		warning.findViewById(R.id.aceptarproblema).performClick();
		assertEquals(SIM + "|600555666", stored("Eva", PHONE));
		assertEquals("", stored("Eva", EMAIL) + stored("Eva", PHOTO));

		// No ready SIM: the contact is offered to the phone.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		add = Robolectric.buildActivity(AnhadirContactoActivity.class, start).setup().get();
		fill(add, "Raul", "600777888", "", "");
		add.findViewById(R.id.guardar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sim).performClick();
		Dialog retry = ShadowDialog.getLatestDialog();
		// With no SIM, the save offers the phone instead, and accepting stores the contact without
		// an account.
		assertEquals(add.getString(R.string.problemaguardarcontactosim3), ((TextView) retry.findViewById(R.id.problematxt2)).getText().toString());
		retry.findViewById(R.id.aceptarproblema).performClick();
		assertEquals("null|600777888", stored("Raul", PHONE));
	}

	@Test
	public void editChangesNamePhoneEmailAndPhotoOfAContactAddedWithoutPhoto() throws Exception {
		addContact(null, "Ana", "600333444", null, null, null);
		ListaContactosActivity list = addToPhone(openList(), "Luis", "600111222", "luis@correo.es", "", false);
		tapOption(list, "Luis", R.id.modificarcon);
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		ModificarContactoActivity edit = Robolectric.buildActivity(ModificarContactoActivity.class, started).setup().get();
		// The edit screen loads the e-mail stored for the contact.
		assertEquals("luis@correo.es", ((EditText) edit.findViewById(R.id.email2)).getText().toString());
		fill(edit, "Luis Gil", "600999000", "lgil@correo.es", "");
		photo(edit, R.id.galeria);
		edit.findViewById(R.id.guardar).performClick();

		assertEquals("null|600999000", stored("Luis Gil", PHONE));
		assertEquals("null|lgil@correo.es", stored("Luis Gil", EMAIL));
		assertTrue(stored("Luis Gil", PHOTO).matches("null\\|[1-9][0-9]*"));
		assertEquals(edit.getString(R.string.contactomodif), shownText());
		// The cache is rewritten with the new name, number and photo URI, and the contact keeps id
		// 2.
		for (String entry : new String[]{"<nombre>Luis Gil</nombre>", "<tel>600999000</tel>", "<imagenuri>content://com.android.contacts/contacts/2/photo</imagenuri>"}) {
			assertTrue(cache(), cache().contains(entry));
		}
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
		list = follow(list, ListaContactosActivity.class);
		assertEquals("[Ana, Luis Gil]", names((ListView) list.findViewById(R.id.listacontactos)).toString());
	}

	@Test
	public void editOfASimContactChangesOnlyNameAndPhone() throws Exception {
		addContact(SIM, "Bea", "600333444", null, null, null);
		ListaContactosActivity list = openList();
		tapOption(list, "Bea", R.id.modificarcon);
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		// A SIM contact opens the edit screen with "essim" set to true, which hides the e-mail
		// field and refuses photos.
		assertTrue(started.getBooleanExtra("essim", false));
		ModificarContactoActivity edit = Robolectric.buildActivity(ModificarContactoActivity.class, started).setup().get();
		assertEquals(View.GONE, edit.findViewById(R.id.email2).getVisibility());
		fill(edit, "Beatriz", "600333000", "bea@correo.es", "");
		edit.findViewById(R.id.imagencont).performClick();
		assertEquals(edit.getString(R.string.noimagensim), shownText());
		edit.findViewById(R.id.guardar).performClick();
		assertEquals(SIM + "|600333000", stored("Beatriz", PHONE));
		// The e-mail typed into the hidden field is not saved, and no photo row is added.
		assertEquals("", stored("Beatriz", EMAIL) + stored("Beatriz", PHOTO));
		assertTrue(cache().contains("<nombre>Beatriz</nombre>"));
	}

	@Test
	public void deleteAsksThenRemovesPhoneAndSimContactsFromProviderCacheAndList() throws Exception {
		addContact(null, "Ana", "600333444", "ana@correo.es", null, null);
		addContact(SIM, "Bea", "600555666", null, null, null);
		addContact(null, "Carla", "600777888", null, null, null);
		ListaContactosActivity list = openList();

		tapOption(list, "Ana", R.id.borrarcon);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.deseaborrarcontacto), ((TextView) confirm.findViewById(R.id.txt)).getText().toString());
		// Answering "no" leaves the contact in place.
		confirm.findViewById(R.id.no).performClick();
		assertEquals("null|600333444", stored("Ana", PHONE));

		for (String name : new String[]{"Ana", "Bea"}) {
			tapOption(list, name, R.id.borrarcon);
			ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
			assertEquals("", stored(name, PHONE) + stored(name, EMAIL));
			assertFalse(cache().contains(name));
			// Each confirmed delete finishes the list, which restarts without that contact.
			assertTrue(list.isFinishing());
			list = follow(list, ListaContactosActivity.class);
		}
		// Ana's raw contact went by lookup; Bea's SIM raw contact stays, emptied of its data rows.
		try (Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{"_id", "account_type"}, "deleted = 0", null, "_id")) {
			// Two live raw contacts remain: the emptied SIM one and the untouched third contact.
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals(SIM, c.getString(1));
			assertEquals(0, app.getContentResolver().query(Data.CONTENT_URI, null, "raw_contact_id = ?", new String[]{c.getString(0)}, null).getCount());
		}
		assertEquals("[Carla]", names((ListView) list.findViewById(R.id.listacontactos)).toString());
	}

	@Test
	public void cropChooserRowsAndItsCancelLeaveThePhotoAndTheGalleryPicture() throws Exception {
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "com.other.crop";
		other.activityInfo.name = "com.other.crop.Crop";
		other.activityInfo.applicationInfo = app.getApplicationInfo();
		// With a second crop app, the screens show a chooser AlertDialog instead of starting one
		// directly.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(CROP, other);
		addContact(null, "Ana", "600333444", null, null, null);
		ModificarContactoActivity edit = editAna(openList());
		AnhadirContactoActivity add = Robolectric.buildActivity(AnhadirContactoActivity.class,
				new Intent(app, AnhadirContactoActivity.class).putExtra("numerotel", "")).setup().get();
		for (Activity screen : new Activity[]{add, edit}) {
			pickFromGallery(screen);
			AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView rows = chooser.getListView();
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				rows.getAdapter().getView(i, null, rows); // the chooser draws its rows
			}
			// Cancelling the chooser drops the crop: no URI is deleted and the picture shown stays
			// as it was.
			chooser.cancel();
			idle();
		}
		assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
		fill(add, "Luis", "600111222", "", "");
		add.findViewById(R.id.guardar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.telefono).performClick();
		// The cancelled pick leaves the new contact with no photo row at all.
		assertEquals("", stored("Luis", PHOTO));
		edit.findViewById(R.id.guardar).performClick();
		assertEquals("null|0", stored("Ana", PHOTO)); // an edit without a photo writes an empty one
	}

	@Test
	public void withoutACropAppThePickedPictureIsCutToTheSquare() throws Exception {
		// With the only crop app removed, the screen cuts the picture itself.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(CROP, "com.android.gallery3d");
		Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The gallery URI now yields a real 800x600 PNG for the screen to decode.
		shadowOf(app.getContentResolver()).registerInputStream(GALLERY, new ByteArrayInputStream(png.toByteArray()));
		addContact(null, "Ana", "600333444", null, null, null);
		ModificarContactoActivity edit = editAna(openList());
		pickFromGallery(edit);
		Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.imagencont)).getDrawable()).getBitmap();
		// The 800x600 picture becomes 600x600, a square with the side of its shorter edge.
		assertEquals(600, shown.getWidth());
		assertEquals(600, shown.getHeight());
		edit.findViewById(R.id.guardar).performClick();
		assertTrue(stored("Ana", PHOTO).matches("null\\|[1-9][0-9]*"));
	}

	@Test
	public void anUnreadableCacheIsDroppedOnAddEditAndDeleteAndTheListRebuilt() throws Exception {
		addContact(null, "Ana", "600333444", null, null, null);
		addContact(null, "Carla", "600777888", null, null, null);
		ListaContactosActivity list = openList();
		File cache = new File(app.getFilesDir(), "contactosHL.xml");
		// A truncated XML document that cannot be parsed as a cache.
		byte[] broken = "<contactos><contacto><id>1".getBytes("UTF-8");

		Files.write(cache.toPath(), broken);
		AnhadirContactoActivity add = Robolectric.buildActivity(AnhadirContactoActivity.class,
				new Intent(app, AnhadirContactoActivity.class).putExtra("numerotel", "")).setup().get();
		fill(add, "Luis", "600111222", "", "");
		add.findViewById(R.id.guardar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.telefono).performClick();
		assertEquals(add.getString(R.string.contactoadded), shownText());
		// The save still succeeds, and the unreadable cache is deleted rather than repaired.
		assertFalse(cache.exists());

		Files.write(cache.toPath(), broken);
		ModificarContactoActivity edit = editAna(list);
		fill(edit, "Ana Gil", "600333444", "", "");
		edit.findViewById(R.id.guardar).performClick();
		assertEquals(edit.getString(R.string.contactomodif), shownText());
		// An edit drops the unreadable cache in the same way.
		assertFalse(cache.exists());

		Files.write(cache.toPath(), broken);
		tapOption(list, "Carla", R.id.borrarcon);
		ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
		list = follow(list, ListaContactosActivity.class);
		// After the delete, the restarted list is rebuilt from the provider, including the renamed
		// contact and the one added meanwhile, and a fresh cache is written.
		assertEquals("[Ana Gil, Luis]", names((ListView) list.findViewById(R.id.listacontactos)).toString());
		assertTrue(cache().contains("<nombre>Luis</nombre>"));
	}
}
