/*
 * Static helpers for a home-screen launcher: they read contacts and SIM account data from the
 * contacts provider, launch and list apps, show full-screen styled dialogs, and save settings and
 * a contacts XML cache. Settings live in the private preferences file LauncherPrefs, which holds
 * lenguaje, favapp0 to favapp3, vecesvotar, typesim and namesim, and from which accountlicencia is
 * read. The language dialog, setLanguage and getLanguageIndex share the JVM default Locale. Each
 * arrow tap maps the current language to an index, and setLanguage changes the default, so the
 * next tap starts from the new language. saveContactsXml writes the contacts cache through
 * writeFile, and parseContactsXml reads it back and deletes a file it cannot parse.
 */
package com.beltelio.launcher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Holds no state of its own. Every method is static, and lasting state lives in LauncherPrefs, the
 * contacts provider, the default Locale and the app's files directory.
 */
public class LauncherUtils {

	/**
	 * Changes the given list in place and returns that same list, with nulls and blank entries
	 * removed. A null list throws NullPointerException.
	 */
	public static ArrayList<String> removeEmptyStrings(ArrayList<String> strings) {

		// Nulls go first because the trim() in the loop below would throw on a null element.
		strings.removeAll(Collections.singleton(null));

		for (int i = 0; i < strings.size(); i++) {
			if (strings.get(i).trim().equalsIgnoreCase("")) {
				strings.remove(i);
				// After a removal the next element shifts down into index i, so i is stepped back
				// to test that slot again. For ["a"," ","","b"], " " is removed at 1, "" then
				// moves to 1 and is removed too, and the result is ["a","b"].
				i--;
			}
		}

		return strings;
	}

	/* buscar contacto por id */

	@SuppressLint("InlinedApi")
	public static ArrayList<ContactItem> getContactsById(Context context, String idcontacto) {

		// The Contacts._ID match selects a single contact, so the returned list holds zero or one
		// item. Phones, e-mails with their types, and postal addresses are fetched only when the
		// contact reports a phone number. The photo is kept as a URI string and is not decoded.
		ArrayList<ContactItem> listContacts = new ArrayList<ContactItem>();

		ContentResolver cr = context.getContentResolver();

		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ?",
				new String[] { idcontacto }, null);

		if (cur.getCount() > 0) {

			while (cur.moveToNext()) {
				ContactItem contact = new ContactItem();

				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				contact.setId(id);

				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				contact.setName(name);

				String foto = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

				// HAS_PHONE_NUMBER comes back as a string and is parsed to an int. E-mails and
				// addresses are queried only inside this branch, so a contact without a phone gets
				// none, and the filter at the end drops it anyway.
				if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

					ArrayList<String> listphones = new ArrayList<String>();

					// Each Phone row adds one number in provider order, and duplicate numbers are
					// kept.
					while (pCur.moveToNext()) {
						String phoneNo = pCur.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						listphones.add(phoneNo);
					}

					contact.setPhones(listphones);
					pCur.close();

					ArrayList<String> listemails = new ArrayList<String>();
					ArrayList<String> listemailsTypes = new ArrayList<String>();

					Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);

					while (emailCur.moveToNext()) {
						String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

						// DATA2 holds the e-mail type, kept in the same order as the addresses and
						// stored through setEmailTypes.
						String emailType = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA2));

						listemails.add(email);
						listemailsTypes.add(emailType);

					}

					contact.setEmails(listemails);
					contact.setEmailTypes(listemailsTypes);

					emailCur.close();

					ArrayList<String> listAddresses = new ArrayList<String>();

					// get address
					String postalData = "";

					Cursor cdirec = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[] { id },
							null);

					// Each StructuredPostal row adds one entry, so a contact with home and work
					// addresses gets two. The list stays empty when there are no rows.
					while (cdirec.moveToNext()) {
						// Each structured postal address is stored as an address, one per row.
						postalData = cdirec
								.getString(cdirec
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA));

						listAddresses.add(postalData);

					}

					contact.setAddresses(listAddresses);

					cdirec.close();

				}

				// Only the URI string is stored here. getAllContacts decodes the image itself.
				if (foto != null) {
					contact.setPhotoUri(foto);

				}

				// A contact is kept only when its first phone entry is non-null and non-empty. The
				// empty if-branch is the rejection path. Only element 0 is tested, so phones ["",
				// "555"] cause the contact to be dropped even though a later number exists.
				if ((contact.getPhones() == null) || (contact.getPhones().size() == 0)
						|| (contact.getPhones().get(0) == null) || (contact.getPhones().get(0).equalsIgnoreCase(""))) {
				} else {
					listContacts.add(contact);
				}

			}

		}
		// Closed on both the empty and the non-empty path, so the outer cursor is released in each
		// case.
		cur.close();

		return listContacts;

	}

	/* devolver todos los contactos del agenda */

	@SuppressLint("InlinedApi")
	public static ArrayList<ContactItem> getAllContacts(Context context) {

		// Walks every contact and loads its name, phone numbers and decoded photo bitmap, then
		// applies the same first-phone filter as getContactsById. E-mails and addresses are not
		// read.
		ArrayList<ContactItem> listContacts = new ArrayList<ContactItem>();

		ContentResolver cr = context.getContentResolver();

		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		if (cur.getCount() > 0) {

			while (cur.moveToNext()) {
				ContactItem contact = new ContactItem();

				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				contact.setId(id);

				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				contact.setName(name);

				String foto = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

				if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

					ArrayList<String> listphones = new ArrayList<String>();

					while (pCur.moveToNext()) {
						String phoneNo = pCur.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						listphones.add(phoneNo);
					}

					contact.setPhones(listphones);
					pCur.close();

				}

				if (foto != null) {

					try {

						Uri imgUri = Uri.parse(foto);
						// Decodes the full-size image for each contact that has a photo. On a
						// large address book this is the costly step. If it fails, the error is
						// logged and the contact is kept without a photo.
						Bitmap photo = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imgUri);

						contact.setPhoto(photo);

					} catch (FileNotFoundException e) {
						e.printStackTrace();

					} catch (IOException e) {
						e.printStackTrace();

					}

				}

				// Same rule as in getContactsById: a contact with no phones, or with a null or
				// empty first phone, is left out.
				if ((contact.getPhones() == null) || (contact.getPhones().size() == 0)
						|| (contact.getPhones().get(0) == null) || (contact.getPhones().get(0).equalsIgnoreCase(""))) {
				} else {
					listContacts.add(contact);
				}

			}

			cur.close();

		} else {
			cur.close();
		}

		return listContacts;

	}

	public static void returnToMainActivity(Activity act) {
		// Targets MainActivity in this app and finishes the caller after starting it.
		Intent intent = new Intent(act.getBaseContext(), MainActivity.class);

		// CLEAR_TOP removes activities above an existing MainActivity in the task. SINGLE_TOP then
		// hands the intent to that instance through onNewIntent instead of creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		act.startActivity(intent);

		act.finish();
	}

	/**
	 * Applies the language in three steps: it sets the JVM default Locale, updates the context's
	 * resource configuration, and saves the code under lenguaje. The language dialog reads
	 * Locale.getDefault() again on each tap, so the first step is the one it depends on.
	 */
	public static void setLanguage(String locale, Context context) {

		Locale myLocale = new Locale(locale);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

		SharedPreferences vars = context.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = vars.edit();
		editor.putString("lenguaje", locale);
		// commit() writes to disk synchronously and returns only after the value is stored.
		editor.commit();

	}

	/**
	 * pckg must not be null, because equalsIgnoreCase is called on it.
	 */
	public static void launchApp(String pckg, Context ctx) {

		// An empty package name, or an app with no launch intent (removed, or with no launcher
		// screen), only shows a toast and starts nothing.
		Intent launch = pckg.equalsIgnoreCase("") ? null : ctx.getPackageManager().getLaunchIntentForPackage(pckg);

		if (launch != null) {

			ctx.startActivity(launch);

		} else {
			Toast.makeText(ctx, ctx.getResources().getString(R.string.noabrirapp), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns the ids of contacts whose first raw contact belongs to an account type containing
	 * "SIM" or "sim". It starts from getAllContacts, so only contacts with a phone are examined,
	 * and their photos are decoded along the way. Any exception is logged, and the ids gathered up
	 * to that point are returned.
	 */
	public static ArrayList<String> getSimContactIds(Context ctx) {

		ArrayList<String> listids = new ArrayList<String>();

		try {

			ArrayList<ContactItem> contactos = getAllContacts(ctx);

			for (int i = 0; i < contactos.size(); i++) {

				final String[] projection = new String[] { ContactsContract.RawContacts._ID,
						ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.ACCOUNT_NAME };
				final String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";
				final String[] selectionArgs = new String[] { String.valueOf(contactos.get(i).getId()) };

				final Cursor cursor = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
						projection, selection, selectionArgs, null);

				// Only the first raw contact of each contact is examined. A phone contact without
				// an account has no account type and is not a SIM contact.
				if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE))) {

					// contains is case-sensitive and only the two spellings are tested, so a type
					// containing "Sim" does not match.
					if (cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)).contains(
							"SIM")
							|| cursor
									.getString(
											cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE))
									.contains("sim")) {

						listids.add(contactos.get(i).getId());

					}

				}

				// The cursor is closed for every contact, matched or not. An exception before this
				// line skips the close and ends the loop through the outer catch.
				cursor.close();

			}

		}

		catch (Exception e) {

			e.printStackTrace();

		}

		return listids;

	}

	/**
	 * Keeps the slots favapp0 to favapp3 as a most-recent-first list, with favapp0 the newest.
	 * Matching ignores case. With slots [A,B,C,D], saving C gives [C,A,B,D]: slots in front of the
	 * match shift down one and later slots stay where they are. Saving a new E gives [E,A,B,C],
	 * and the old favapp3 is dropped.
	 */
	public static void saveFavoriteApp(Context ctx, String packagename) {

		SharedPreferences.Editor editor;

		String vapp0 = ctx.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE)
				.getString("favapp0", "");
		String vapp1 = ctx.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE)
				.getString("favapp1", "");
		String vapp2 = ctx.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE)
				.getString("favapp2", "");
		String vapp3 = ctx.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE)
				.getString("favapp3", "");

		// This branch runs only when packagename is already in one of the four slots.
		if (vapp0.equalsIgnoreCase(packagename) || vapp1.equalsIgnoreCase(packagename)
				|| vapp2.equalsIgnoreCase(packagename) || vapp3.equalsIgnoreCase(packagename)) {
			// si pertenece a algo ya existente

			if (vapp0.equalsIgnoreCase(packagename)) {
				// si pertenece a la primera lima nao facer nada.

				return;

			} else {

				// Found in slot 1: it swaps places with slot 0, and slots 2 and 3 are rewritten
				// unchanged.
				if (vapp1.equalsIgnoreCase(packagename)) {
					// si o contacto pertenece ao segundo asignado pasar o
					// primero abaixo

					editor = ctx.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();

					editor.putString("favapp0", packagename);

					editor.putString("favapp1", vapp0);
					editor.putString("favapp2", vapp2);
					editor.putString("favapp3", vapp3);

					editor.commit();
					return;

				} else {
					// Found in slot 2: slots 0 and 1 move down one, and slot 3 keeps its value.
					if (vapp2.equalsIgnoreCase(packagename)) {
						// si pertenece ao terceiro asignado facer o
						// mismo que se di o primeiro caso pero baixando un
						// nivell

						editor = ctx.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();
						editor.putString("favapp0", packagename);
						editor.putString("favapp1", vapp0);
						editor.putString("favapp2", vapp1);
						editor.putString("favapp3", vapp3);

						editor.commit();
						return;

					} else {
						// The outer condition guarantees a match in some slot, so reaching here
						// means slot 3 matches. Slots 0 to 2 move down and the old slot 3 value is
						// not lost.
						if (vapp3.equalsIgnoreCase(packagename)) {
							// si o contacto pertenece ao cuarto enton subimos
							// abaixo e movemos tamen os demas

							editor = ctx.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE)
									.edit();
							editor.putString("favapp0", packagename);
							editor.putString("favapp1", vapp0);
							editor.putString("favapp2", vapp1);
							editor.putString("favapp3", vapp2);

							editor.commit();
							return;

						}
					}
				}
			}

		} else {
			// si no pertenece asignamos a un estado nuevo.
			editor = ctx.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();
			// A package not in any slot enters at the front, and the three newest old values shift
			// down.
			editor.putString("favapp0", packagename);

			editor.putString("favapp1", vapp0);
			editor.putString("favapp2", vapp1);
			editor.putString("favapp3", vapp2);

			editor.commit();
			return;
		}

	}

	/**
	 * Asks the system for the current home activity, which may be this launcher or another one. If
	 * no default is set, the system may show a chooser.
	 */
	public static void goToHome(Context ctx) {

		Intent homeIntent = new Intent(Intent.ACTION_MAIN);

		homeIntent.addCategory(Intent.CATEGORY_HOME);

		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ctx.startActivity(homeIntent);
	}

	/**
	 * Shows a cancellable full-screen message with the progress image and returns the dialog. It
	 * has no timer, so the caller or the back key must dismiss it.
	 */
	public static Dialog showInfoDialog(final Context context, String texto) {

		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);

		// requestFeature must run before setContentView. Android throws if window features are
		// requested after content has been added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.dialog_wifiokono);
		dialog.setCancelable(true);

		// paint background transparent

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// With FLAG_DIM_BEHIND, a dimAmount of 0.8 darkens the screen behind the transparent
		// dialog by 80 percent, so only the layout's own views stand out.
		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Loaded from assets on every call. The same font file is used by every dialog in this
		// class.
		Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");

		TextView textoaviso = (TextView) dialog.findViewById(R.id.wifitxt);
		textoaviso.setTypeface(type);

		ImageView imagenaviso = (ImageView) dialog.findViewById(R.id.wifiimagen);

		imagenaviso.setImageResource(R.drawable.progress_bar_contacts);

		textoaviso.setText(texto);

		dialog.show();

		return dialog;

	}

	/**
	 * Shows a non-cancellable language picker. The flag image is the only way out: tapping it
	 * dismisses the dialog and returns to MainActivity.
	 */
	public static void showLanguageDialog(Context context, final Activity act) {
		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.dialog_idiomas);
		dialog.setCancelable(false);

		// paint background transparent

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Typeface fuente = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");

		final TextView textoidioma = (TextView) dialog.findViewById(R.id.textoarriba);

		textoidioma.setTypeface(fuente);

		textoidioma.setText(context.getResources().getString(R.string.idioma));

		ImageView anterior = (ImageView) dialog.findViewById(R.id.anterior);
		ImageView siguiente = (ImageView) dialog.findViewById(R.id.siguiente);

		final ImageView imagenidioma = (ImageView) dialog.findViewById(R.id.imagenidioma);

		// This array and abreviaturas must stay parallel and in the index order used by
		// getLanguageIndex, because the arrows move through them by that index.
		final int[] imagenesidiomas = { R.drawable.gal, R.drawable.esp, R.drawable.eng, R.drawable.fra,
				R.drawable.ger, R.drawable.ita, R.drawable.ptg };

		final String[] abreviaturas = { "gl", "es", "en", "fr", "de", "it", "pt" };

		// The flag chosen here follows the same index mapping as getLanguageIndex, except in one
		// case. An unsupported language shows the Spanish flag, while getLanguageIndex maps it to
		// 0, so the first tap on next selects index 1, Spanish, and the first tap on previous
		// selects index 6, Portuguese.
		String idiomaactivo = Locale.getDefault().getLanguage();

		if (idiomaactivo.equalsIgnoreCase("en")) {
			imagenidioma.setBackgroundResource(imagenesidiomas[2]);
		} else if (idiomaactivo.equalsIgnoreCase("gl")) {
			imagenidioma.setBackgroundResource(imagenesidiomas[0]);
		} else if (idiomaactivo.equalsIgnoreCase("pt")) {
			imagenidioma.setBackgroundResource(imagenesidiomas[6]);
		} else if (idiomaactivo.equalsIgnoreCase("es")) {
			imagenidioma.setBackgroundResource(imagenesidiomas[1]);
		} else if (idiomaactivo.equalsIgnoreCase("fr")) {
			imagenidioma.setBackgroundResource(imagenesidiomas[3]);
		} else if (idiomaactivo.equalsIgnoreCase("it")) {
			imagenidioma.setBackgroundResource(imagenesidiomas[5]);
		} else if (idiomaactivo.equalsIgnoreCase("de")) {
			imagenidioma.setBackgroundResource(imagenesidiomas[4]);
		} else {
			imagenidioma.setBackgroundResource(imagenesidiomas[1]);
		}

		imagenidioma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				LauncherUtils.returnToMainActivity(act);

			}

		});

		siguiente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the language again on every tap instead of keeping a counter. setLanguage
				// has changed the default Locale since the previous tap, so this gives the index
				// of the language now shown.
				int elemento = getLanguageIndex(Locale.getDefault().getLanguage());

				// getLanguageIndex only returns 0 to 6, so this check holds for every value it can
				// give.
				if (elemento < imagenesidiomas.length) {

					// Wraps from the last entry to the first. For example, pt at index 6 goes to
					// gl at index 0, while fr at index 3 goes to de at index 4.
					if (elemento == 6) {

						imagenidioma.setBackgroundResource(imagenesidiomas[0]);
						elemento = 0;

						setLanguage(abreviaturas[elemento], v.getContext());

					} else {
						imagenidioma.setBackgroundResource(imagenesidiomas[elemento + 1]);
						setLanguage(abreviaturas[elemento + 1], v.getContext());
						elemento = elemento + 1;
					}

					// Loads the title string again after setLanguage, so it is looked up under the
					// changed configuration.
					textoidioma.setText(context.getResources().getString(R.string.idioma));

				}

			}

		});

		anterior.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int elemento = getLanguageIndex(Locale.getDefault().getLanguage());

				if (elemento < imagenesidiomas.length) {

					// Wraps from the first entry to the last: gl at index 0 goes back to pt at
					// index 6.
					if (elemento == 0) {

						imagenidioma.setBackgroundResource(imagenesidiomas[6]);
						elemento = 6;

						setLanguage(abreviaturas[elemento], v.getContext());

					} else {
						imagenidioma.setBackgroundResource(imagenesidiomas[elemento - 1]);
						setLanguage(abreviaturas[elemento - 1], v.getContext());
						elemento = elemento - 1;
					}

					textoidioma.setText(context.getResources().getString(R.string.idioma));

				}
			}

		});

		dialog.show();
	}

	/**
	 * Shows a message with the given image and closes it after tiempomsegundos milliseconds. A
	 * negative delay makes Timer.schedule throw IllegalArgumentException after the dialog is
	 * already showing.
	 */
	public static void showTimedDialog(Context context, String texto, int imagenincial, int tiempomsegundos) {
		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.dialog_wifiokono);
		dialog.setCancelable(true);

		// paint background transparent

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");

		TextView textoaviso = (TextView) dialog.findViewById(R.id.wifitxt);
		textoaviso.setTypeface(type);

		ImageView imagenaviso = (ImageView) dialog.findViewById(R.id.wifiimagen);

		imagenaviso.setImageResource(imagenincial);

		textoaviso.setText(texto);

		dialog.show();

		// The Timer runs its task on its own background thread, so dismiss is called off the main
		// thread. Calling cancel afterwards ends that thread, because the timer has no other task.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				dialog.dismiss(); // when the task active then close the dialog
				t.cancel();
			}
		}, tiempomsegundos);
	}

	/**
	 * Same as showTimedDialog, but when the delay runs out it also finishes act. A back-key cancel
	 * closes only the dialog, and the activity still finishes when the timer fires.
	 */
	public static void showTimedDialogThenFinish(Context context, String texto, int imagenincial,
			int tiempomsegundos, final Activity act) {
		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.dialog_wifiokono);
		dialog.setCancelable(true);

		// paint background transparent

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");

		TextView textoaviso = (TextView) dialog.findViewById(R.id.wifitxt);
		textoaviso.setTypeface(type);

		ImageView imagenaviso = (ImageView) dialog.findViewById(R.id.wifiimagen);

		imagenaviso.setImageResource(imagenincial);

		textoaviso.setText(texto);

		dialog.show();

		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				// Runs in this order: close the dialog, stop the timer thread, then finish the
				// activity. The dialog therefore goes away before the activity does.
				dialog.dismiss();
				t.cancel();
				act.finish();
			}
		}, tiempomsegundos);
	}

	/**
	 * Shows a cancellable notice with a title, an icon and a description. The checkbox row is
	 * hidden, and the accept button only dismisses the dialog.
	 */
	public static void showSimProblemDialog(Context context, String titulo, int imagenicono, String descripcion) {

		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.dialog_problemasim);
		dialog.setCancelable(true);

		// paint background transparent

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");

		LinearLayout linearcheck = (LinearLayout) dialog.findViewById(R.id.checklayout);
		linearcheck.setVisibility(View.GONE);
		CheckBox checkrecord = (CheckBox) dialog.findViewById(R.id.checkrecord);

		TextView textoaviso = (TextView) dialog.findViewById(R.id.problematxt);
		TextView textoaviso2 = (TextView) dialog.findViewById(R.id.problematxt2);

		TextView txtcheck = (TextView) dialog.findViewById(R.id.txtcheck);

		Button problemaaceptar = (Button) dialog.findViewById(R.id.aceptarproblema);

		textoaviso.setTypeface(type);
		textoaviso2.setTypeface(type);
		txtcheck.setTypeface(type);
		problemaaceptar.setTypeface(type);

		ImageView imagenaviso = (ImageView) dialog.findViewById(R.id.problemaimagen);

		imagenaviso.setImageResource(imagenicono);

		textoaviso.setText(titulo);
		textoaviso2.setText(descripcion);

		problemaaceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Shows a two-button prompt. The no button just dismisses it. The yes button opens this app's
	 * store page and then stores vecesvotar as 5.
	 */
	public static void showVoteDialog(final Context context, String titulo, int imagenicono, String descripcion) {

		final Dialog dialog = new Dialog(context, R.style.DialogTheme2);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.dialog_votar);
		dialog.setCancelable(true);

		// paint background transparent

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().getAttributes().dimAmount = 0.8f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/FuturaStd-Bold.ttf");

		LinearLayout iconolinear = (LinearLayout) dialog.findViewById(R.id.recipiente);

		TextView textoaviso = (TextView) dialog.findViewById(R.id.wifitxt);
		TextView textoaviso2 = (TextView) dialog.findViewById(R.id.wifitxt2);

		Button botonsi = (Button) dialog.findViewById(R.id.sivoto);
		Button botonno = (Button) dialog.findViewById(R.id.novoto);

		textoaviso.setTypeface(type);
		textoaviso2.setTypeface(type);

		ImageView imagenaviso = (ImageView) dialog.findViewById(R.id.wifiimagen);

		imagenaviso.setImageResource(imagenicono);

		textoaviso.setText(titulo);
		textoaviso2.setText(descripcion);

		botonno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		botonsi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String packname = v.getContext().getPackageName();

				try {

					// Tries the market: scheme first. If no app handles it,
					// ActivityNotFoundException switches to the web store page.
					v.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packname)));

				} catch (ActivityNotFoundException anfe) {

					v.getContext()
							.startActivity(
									new Intent(Intent.ACTION_VIEW, Uri
											.parse("http://play.google.com/store/apps/details?id=" + packname)));

				} finally {

					// The finally block stores vecesvotar whichever link opened. If the web
					// fallback also throws, the value is still saved, but the exception then
					// propagates and dismiss below is skipped.
					SharedPreferences vars = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = vars.edit();
					editor.putInt("vecesvotar", 5);
					editor.commit();

				}

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	public static boolean isValidEmail(String email) {
		String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Parses both values as yyyy-MM-dd in the default time zone and compares the year and the day
	 * of the year. parse reads from the start of each value and ignores trailing text. If either
	 * value fails to parse, the error is logged and the method returns true, its initial value.
	 */
	public static boolean isSameDay(String date1, String date2) {

		boolean sameDay = true;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d1;
		Date d2;
		try {
			d1 = format.parse(date1);
			d2 = format.parse(date2);

			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();

			cal1.setTime(d1);
			cal2.setTime(d2);

			if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
					&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {

				sameDay = true;

			} else {
				sameDay = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return sameDay;

	}

	/**
	 * Any package the package manager knows counts as installed, whether or not it has a launcher
	 * entry. Only NameNotFoundException is turned into false.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();

		boolean installed;

		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

			installed = true;

		} catch (PackageManager.NameNotFoundException e) {

			installed = false;

		}

		return installed;
	}

	/**
	 * Returns true only when the accountlicencia value stored in LauncherPrefs, where mode 0 is
	 * private mode, exactly equals one element of accountsList split on ';'. The comparison is
	 * case-sensitive. A blank list returns false.
	 */
	public static boolean isAccountLicensed(Context ctx, String accountsList) {

		boolean exists = false;

		String actualaccount = ctx.getSharedPreferences("LauncherPrefs", 0)
						.getString("accountlicencia", "");

		if (accountsList.equals(null) || accountsList.trim().equalsIgnoreCase("")) {
			// not exist data
		} else {

			// A leading ';', as getGoogleAccountNames produces, gives an empty first element
			// before the names.
			String[] accounts = accountsList.split(";");

			if (accounts.length > 0) {

				if (Arrays.asList(accounts).contains(actualaccount)) {
					exists = true;
				} else {
					exists = false;
				}

			}
		}

		return exists;

	}

	public static boolean fileExists(String rutaarchivo) {
		boolean existe = false;

		File file = new File(rutaarchivo);
		if (file.exists()) {
			existe = true;
		}

		return existe;
	}

	/**
	 * File.length() returns 0 for a missing file, so this is false both for an empty file and for
	 * a path that does not exist.
	 */
	public static boolean isFileNonEmpty(String rutaarchivo) {

		File file = new File(rutaarchivo);

		return (file.length() != 0);

	}

	/**
	 * Lists packages that have a launch intent, in the order the package manager returns them,
	 * without sorting. When getSysPackages is false, packages with a null versionName are skipped
	 * as well. The label and icon are loaded for each kept package, which is the slow part for
	 * long lists.
	 */
	public static ArrayList<AppEntry> getInstalledApps(boolean getSysPackages, Context context) {
		ArrayList<AppEntry> res = new ArrayList<AppEntry>();

		final PackageManager pm = context.getPackageManager();

		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if ((!getSysPackages) && (p.versionName == null)) {
				continue;
			}

			// only apps that can be launched
			if (pm.getLaunchIntentForPackage(p.packageName) == null) {
				continue;
			}

			AppEntry newInfo = new AppEntry();

			newInfo.setLabel(p.applicationInfo.loadLabel(context.getPackageManager()).toString());
			newInfo.setPackageName(p.packageName);
			newInfo.setVersion(p.versionName);
			newInfo.setVersionCode(p.versionCode);
			newInfo.setIcon(p.applicationInfo.loadIcon(context.getPackageManager()));

			res.add(newInfo);
		}
		return res;

	}

	/**
	 * Maps a language code, ignoring case, to its position in the flag and code arrays of
	 * showLanguageDialog. Both gl and any unsupported code give 0, so the result is always in the
	 * range 0 to 6.
	 */
	public static int getLanguageIndex(String codigoidioma) {

		int indice = 0;

		if (codigoidioma.equalsIgnoreCase("en")) {
			indice = 2;
		} else if (codigoidioma.equalsIgnoreCase("gl")) {
			indice = 0;
		} else if (codigoidioma.equalsIgnoreCase("pt")) {
			indice = 6;
		} else if (codigoidioma.equalsIgnoreCase("es")) {
			indice = 1;
		} else if (codigoidioma.equalsIgnoreCase("fr")) {
			indice = 3;
		} else if (codigoidioma.equalsIgnoreCase("it")) {
			indice = 5;
		} else if (codigoidioma.equalsIgnoreCase("de")) {
			indice = 4;
		}

		return indice;

	}

	/**
	 * Finds the first raw contact whose account type contains sim or SIM and stores its type as
	 * typesim and its account name as namesim. If there is no such row, both are saved as empty
	 * strings, which overwrites earlier values.
	 */
	public static void saveSimInfo(Context ctx) {

		String numero = "";
		String tiposim = "";
		String account = "";
		String name = "";

		final String[] projection = new String[] { ContactsContract.RawContacts._ID,
				ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.ACCOUNT_NAME };

		// Two account types are left out by name. Rows with a NULL account type are also excluded,
		// because a <> comparison with NULL is not true in SQL, so account below is never null.
		String selection = ContactsContract.RawContacts.ACCOUNT_TYPE
				+ " <> 'com.anddroid.contacts.sim'  AND " + ContactsContract.RawContacts.ACCOUNT_TYPE
				+ " <> 'com.google' ";

		final Cursor cursor = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				projection, selection, null, null);

		while (cursor.moveToNext()) {

			name = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));

			account = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

			if (account.contains("sim") || account.contains("SIM")) {

				numero = name;

				tiposim = account;

				// Stops at the first match, so only one SIM account is recorded even if several
				// rows qualify.
				break;

			}

		}
		cursor.close();

		SharedPreferences.Editor editor = ctx.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit();

		editor.putString("typesim", tiposim).putString("namesim", numero).commit();

	}

	/**
	 * Joins the Google account names with a ';' in front of each. Two accounts give
	 * ";name1;name2", and no accounts give an empty string.
	 */
	public static String getGoogleAccountNames(Context ctx) {

		Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
		String accs = "";
		if (accounts != null) {
			if (accounts.length > 0) {

				for (int i = 0; i < accounts.length; i++) {

					accs = accs + ";" + accounts[i].name;

				}
			}
		}

		return accs;
	}

	public static boolean writeFile(Context ctx, String data, String filename) {

		boolean escritura = false;

		File file = new File(ctx.getFilesDir(), filename);

		// false means the file in the app's private files directory is overwritten, not
		// appended to. getBytes() uses the platform default charset. The stream closes on
		// every path.
		try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
			outputStream.write(data.getBytes());
			outputStream.flush();

			// Set only after both write and flush succeed. Every failure path returns false and
			// logs the error.
			escritura = true;

		} catch (FileNotFoundException e1) {
			escritura = false;
			e1.printStackTrace();
		} catch (IOException e) {
			escritura = false;
			e.printStackTrace();
		}

		return escritura;
	}

	public static boolean isAirplaneModeOn(Context ctx) {

		// A missing setting reads as 0, which means off. Any nonzero value counts as airplane mode
		// on.
		return Settings.System.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

	}

	public static boolean isDefaultLauncher(Context ctx) {

		final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		final List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);
		final String myPackageName = ctx.getPackageName();
		final List<ComponentName> activities = new ArrayList<ComponentName>();
		final PackageManager packageManager = ctx.getPackageManager();
		// Fills activities with every preferred component, from any package, registered for the
		// HOME filter.
		packageManager.getPreferredActivities(filters, activities, null);

		// No preferred home app at all is treated as this app being the default. Otherwise it is
		// true only if one of the preferred components belongs to this package.
		if (activities.size() == 0)
			return true;
		else
			for (ComponentName activity : activities) {
				if (myPackageName.equals(activity.getPackageName())) {
					return true;
				}
			}

		return false;

	}

	/**
	 * ACTION_CALL dials right away and needs the CALL_PHONE permission. A SecurityException or a
	 * missing dialer is caught by the general catch and only logged. tel is not encoded, so a
	 * character such as '#' is read as URI syntax.
	 */
	public static void callNumber(final Context context, String tel) {

		try {

			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			context.startActivity(callIntent);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Counts contacts with the same rule as getAllContacts, where the first phone must be present
	 * and non-empty. It skips names and photos, and builds throwaway ContactItem objects only to
	 * count them.
	 */
	public static int countContactsWithPhone(Context context) {

		ArrayList<ContactItem> listContacts = new ArrayList<ContactItem>();

		ContentResolver cr = context.getContentResolver();

		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		if (cur.getCount() > 0) {

			while (cur.moveToNext()) {
				ContactItem contact = new ContactItem();

				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

				if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

					ArrayList<String> listphones = new ArrayList<String>();

					while (pCur.moveToNext()) {
						String phoneNo = pCur.getString(pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						listphones.add(phoneNo);
					}

					contact.setPhones(listphones);
					pCur.close();

				}
				if ((contact.getPhones() == null) || (contact.getPhones().size() == 0)
						|| (contact.getPhones().get(0) == null) || (contact.getPhones().get(0).equalsIgnoreCase(""))) {
				} else {
					listContacts.add(contact);
				}

			}
			cur.close();

			// The cursor is closed before either return, on both the empty and the non-empty path.
			return listContacts.size();

		} else {
			cur.close();

			return 0;

		}

	}

	/**
	 * Parses the cached contactosHL.xml. An unreadable list is dropped, so the next opening
	 * rebuilds it from the phone's contacts, and null is returned.
	 */
	public static Document parseContactsXml(File file) {

		Document doc = null;

		try {
			// Uses the default factory settings. A missing file gives an IOException, and
			// malformed content gives a SAXException. Either one leaves doc null.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (doc == null) {
			// The delete result is not checked. If deletion fails, null is still returned, and the
			// same file is read again next time.
			file.delete();
		}

		return doc;

	}

	/**
	 * Turns the DOM into indented XML text in memory, then writes it through writeFile to
	 * contactosHL.xml in the app's files directory, replacing any earlier content. Transformer
	 * errors propagate as TransformerException. A failed file write returns false.
	 */
	public static boolean saveContactsXml(Context ctx, Document xmlListContacts) throws TransformerException {

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StreamResult result = new StreamResult(new StringWriter());
		DOMSource source = new DOMSource(xmlListContacts);
		transformer.transform(source, result);
		String xmlText = result.getWriter().toString();

		// writeFile uses the platform default charset, which may differ from any encoding named in
		// the XML declaration.
		if (writeFile(ctx, xmlText, "contactosHL.xml")) {

			return true;

		} else {

			return false;

		}

	}

}
