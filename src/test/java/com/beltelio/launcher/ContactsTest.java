/*
 * Drives the contacts screens under Robolectric, from the home screen through the call menu to the
 * list, then the per-contact dialog and the detail view with its three tabs. Helpers put contacts
 * into the contacts provider with one batch per contact, run the main looper, and build the next
 * activity from the intent the previous one started. Each test registers StandIns and makes
 * AsyncTasks run inline before any screen opens, so a load started in setup has finished by the
 * time setup returns. The list state is also checked through the "LauncherPrefs" preferences and
 * the contactosHL.xml cache file that the first load writes.
 */
package com.beltelio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.beltelio.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Account type that makes the list show the SIM image on a contact's row; the first test
	 * expects that image only on the row of the contact added with it.
	 */
	static final String SIM = "vnd.sec.contact.sim";

	@Before
	public void setUp() {
		StandIns.register();
		// AsyncTask work now runs on the calling thread, so loads finish inside setup(), though
		// anything they post back to the main looper still needs idle().
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	/** Puts a contact into the stand-in as another app would; null fields are left out. */
	static long addContact(String accountType, String name, String phone, String email, String address, byte[] photo) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// Operation 0 creates the raw contact; the account name is set only when a type is given,
		// so a null type leaves both fields null.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, accountType)
				.withValue(RawContacts.ACCOUNT_NAME, accountType == null ? null : "SIM1").build());
		// Each row holds mime type, column and value, and rows with a null value are skipped, so
		// Zoe gets only a name row and an email row.
		Object[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name}, {Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone},
				{Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email}, {StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, address},
				{Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, photo}};
		for (Object[] row : rows) {
			if (row[2] != null) {
				// The back reference fills RAW_CONTACT_ID with the id produced by operation 0 in
				// this same batch.
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE, row[0]).withValue((String) row[1], row[2]).build());
			}
		}
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The first result's URI ends in the new raw contact id, which the third test reuses to
		// attach a second phone number.
		return Long.parseLong(cr.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri.getLastPathSegment());
	}

	static void idle() {
		// Runs everything queued on the main looper, such as results posted by inline background
		// work or image loads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checks the target class before building it, so a wrong navigation fails here with a
		// clear message.
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The started intent is passed through so the new activity receives its extras.
		T activity = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return activity;
	}

	static ArrayList<String> names(ListView list) {
		ArrayList<String> names = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty list instead of an exception.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			names.add(((ContactItem) a.getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Reaches the list as a user does: the first home tile opens the call menu, whose contacts
	 * entry opens the list. Building MainActivity first also gives home its chance to compare the
	 * contact count.
	 */
	ContactosActivity openContacts() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.imagengrid1).performClick();
		MenuLlamadaActivity menu = follow(home, MenuLlamadaActivity.class);
		menu.findViewById(R.id.contactos).performClick();
		return follow(menu, ContactosActivity.class);
	}

	/** The contact image shown: the default icon's resource id, or -1 for a loaded photo. */
	static int rowImage(View row) {
		// getCreatedFromResId gives the drawable's resource id, or -1 when the drawable was made
		// from bytes such as a contact photo.
		return shadowOf(((ImageView) row.findViewById(R.id.imagencontacto)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Only contacts with a phone number are listed, so Zoe, who has only an email, is left out.
	 * Names sort ignoring case, so "maría" comes after "Bea".
	 */
	@Test
	public void browseShowsContactsWithPhoneSortedCachedAndReloadedWhenTheCountChanges() throws Exception {
		addContact(null, "maría", "600111222", null, null, new byte[]{1, 2, 3});
		addContact(null, "Zoe", null, "zoe@x.es", null, null);
		addContact(SIM, "Bea", "600333444", null, null, null);
		addContact(null, "Ana", "600555666", null, null, null);

		ContactosActivity contacts = openContacts();
		ListView list = contacts.findViewById(R.id.listacontactos);
		assertEquals("[Ana, Bea, maría]", names(list).toString());
		// Expected values in sorted order: only Bea, added with the SIM account type, shows the
		// SIM marker, and only maría, who has photo bytes, shows a loaded image (-1).
		int[] sim = {View.GONE, View.VISIBLE, View.GONE};
		int[] image = {R.drawable.icono_contacto, R.drawable.icono_contacto, -1};
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Idles after getView so that an image load posted to the main looper has set the
			// drawable before it is read.
			idle();
			assertEquals(sim[i], row.findViewById(R.id.imagensim).getVisibility());
			assertEquals(image[i], rowImage(row));
		}
		SharedPreferences prefs = contacts.getSharedPreferences("LauncherPrefs", 0);
		// After the first load, the flag tells later loads to use the cache file, and numcontactos
		// counts the three listed contacts rather than the four stored.
		assertTrue(prefs.getBoolean("cargarXMLcontactos", false));
		assertEquals(3, prefs.getInt("numcontactos", 0));
		String cache = new String(Files.readAllBytes(new File(contacts.getFilesDir(), "contactosHL.xml").toPath()), "UTF-8");
		// The cache text is passed as the failure message, so a failed check prints the whole
		// file.
		assertTrue(cache, cache.contains("<nombre>Bea</nombre>") && cache.contains("<essim>true</essim>"));

		// The next load reads the file: a contact written meanwhile is not seen, the SIM marker is.
		addContact(null, "Carla", "600777888", null, null, null);
		// Built directly rather than through home, so nothing compares the count and the cache
		// flag stays set.
		list = Robolectric.buildActivity(ContactosActivity.class).setup().get().findViewById(R.id.listacontactos);
		idle();
		assertEquals("[Ana, Bea, maría]", names(list).toString());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imagensim).getVisibility());

		// Home sees the number of contacts change, so the list reads the provider again.
		list = openContacts().findViewById(R.id.listacontactos);
		// Carla has a phone number, so she now appears and sorts between Bea and maría.
		assertEquals("[Ana, Bea, Carla, maría]", names(list).toString());
	}

	@Test
	public void filterNarrowsByNameIgnoringCase() throws Exception {
		addContact(null, "Juan", "600111222", null, null, null);
		addContact(null, "Ana", "600333444", null, null, null);
		addContact(null, "Pedro", "600555666", null, null, null);
		ContactosActivity contacts = Robolectric.buildActivity(ContactosActivity.class).setup().get();
		idle();
		ListView list = contacts.findViewById(R.id.listacontactos);
		EditText filter = contacts.findViewById(R.id.filtro);
		// Each pair holds the typed text and the expected list. "AN" matches both Ana and Juan
		// because the match can fall anywhere in the name and ignores case, and empty text brings
		// back all three.
		for (String[] typed : new String[][]{{"AN", "[Ana, Juan]"}, {"pEd", "[Pedro]"}, {"", "[Ana, Juan, Pedro]"}}) {
			filter.setText(typed[0]);
			// Filtering may finish off the main thread, so this polls for up to five seconds,
			// idling every 20 ms, and the assert below reports the last list seen.
			long end = System.currentTimeMillis() + 5000;
			while (!names(list).toString().equals(typed[1]) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				idle();
			}
			assertEquals(typed[1], names(list).toString());
		}
	}

	@Test
	public void tapOffersCallMessageAndViewWithThreeTabs() throws Exception {
		long ana = addContact(null, "Ana", "600333444", "ana@x.es", "Calle Mayor 1", new byte[]{1, 2, 3});
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Adds a second phone row directly to the same raw contact. The detail view then lists two
		// numbers, while the dialog's call and message actions still use the first.
		ContentValues second = new ContentValues();
		second.put(Data.RAW_CONTACT_ID, ana);
		second.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		second.put(Phone.NUMBER, "912345678");
		cr.insert(Data.CONTENT_URI, second);
		ContactosActivity contacts = Robolectric.buildActivity(ContactosActivity.class).setup().get();
		idle();
		ListView list = contacts.findViewById(R.id.listacontactos);

		// Position 0 is Ana, the only contact. The click shows the dialog that ShadowDialog
		// returns.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.llamar).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:600333444", call.getDataString());
		// Choosing call closes the dialog, so the list is clicked again before testing the message
		// action.
		assertFalse(dialog.isShowing());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.mandarmensaje).performClick();
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:600333444", sms.getDataString());

		dialog.findViewById(R.id.ver).performClick();
		idle();
		// The view button starts VerContactoActivity from the list activity, and the activity
		// built from that intent shows Ana's name and photo.
		VerContactoActivity view = follow(contacts, VerContactoActivity.class);
		assertEquals("Ana", ((TextView) view.findViewById(R.id.nombre)).getText().toString());
		// The photo view is looked up from the content root, and -1 means it holds the loaded
		// bytes, not the default icon.
		assertEquals(-1, rowImage(view.findViewById(android.R.id.content)));
		FragmentTabHost tabs = view.findViewById(android.R.id.tabhost);
		assertEquals("tab1", tabs.getCurrentTabTag());
		ListView phones = view.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.listatelefonos);
		// Both of Ana's numbers are listed, and tapping row 1 calls the second one, 912345678.
		assertEquals(2, phones.getAdapter().getCount());
		phones.performItemClick(phones.getAdapter().getView(1, null, phones), 1, 1);
		assertEquals("tel:912345678", shadowOf(view).getNextStartedActivity().getDataString());

		tabs.setCurrentTab(1);
		idle();
		ListView mails = view.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.listamails);
		mails.performItemClick(mails.getAdapter().getView(0, null, mails), 0, 0);
		// The email tab wraps an ACTION_SEND in a chooser, so the address is read from the inner
		// intent's EXTRA_EMAIL array.
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("ana@x.es", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		tabs.setCurrentTab(2);
		idle();
		ListView addresses = view.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.listadirecciones);
		// The address tab's adapter items are the formatted address strings themselves.
		assertEquals("Calle Mayor 1", addresses.getAdapter().getItem(0));

		// Each tab shows its kept view again when the user comes back to it.
		int[] lists = {R.id.listatelefonos, R.id.listamails, R.id.listadirecciones};
		// Row counts per tab: two phones, one email, one address. Fragment tags run from tab1 to
		// tab3 in tab order.
		int[] rows = {2, 1, 1};
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTab(i);
			idle();
			ListView shown = view.getSupportFragmentManager().findFragmentByTag("tab" + (i + 1)).getView().findViewById(lists[i]);
			assertEquals(rows[i], shown.getAdapter().getCount());
		}
	}
}
