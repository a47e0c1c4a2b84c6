/*
 * Stand-in for the phone's contacts provider (com.android.contacts), absent under Robolectric;
 * registered by tests and the start with
 * Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY).
 *
 * A small ContentProvider on two in-memory SQLite tables, raw_contacts and data, holding only what
 * the launcher uses. Every raw contact is its own contact: contact _id = raw contact _id, and the
 * lookup key is that id as text. The views carry ContactsContract's real column names, so the
 * app's selections ("contact_id = ?", "mimetype = ?", "_id = ?") run against them unchanged:
 *   contacts/                 Contacts: _id, lookup, display_name, has_phone_number, photo_id,
 *                             photo_uri, photo_thumb_uri
 *   contacts/lookup/<key>[/id]  delete of the whole contact
 *   contacts/<id>/photo       the photo_uri: openFile serves the photo's data15 blob
 *   data/, data/phones, data/emails, data/postals   Data and its Phone, Email and
 *                             StructuredPostal kinds: data columns plus contact_id, account and
 *                             contact columns; query, insert (data/ only), update, delete
 *   raw_contacts/             RawContacts: _id, contact_id, account_type, account_name, deleted
 *   phone_lookup/<number>     PhoneLookup: _id (the contact), number, type, label, lookup,
 *                             display_name, photo_uri...; numbers match on their last 7 digits
 * Query parameters such as caller_is_syncadapter are ignored, except that deleting a raw contact
 * that has an account only marks it deleted unless the caller is a sync adapter, as on a phone.
 * applyBatch is the base one (it resolves back references from the ids the inserts return), run in
 * one transaction.
 */
package com.beltelio.stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ContactsStandIn extends ContentProvider {

	private static final int CONTACTS = 1, LOOKUP = 2, PHOTO = 3, DATA = 4, PHONES = 5, EMAILS = 6,
			POSTALS = 7, RAW_CONTACTS = 8, PHONE_LOOKUP = 9;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/lookup/*", LOOKUP);
		MATCHER.addURI(a, "contacts/lookup/*/#", LOOKUP);
		MATCHER.addURI(a, "contacts/#/photo", PHOTO);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "data/postals", POSTALS);
		MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(a, "phone_lookup", PHONE_LOOKUP);
		MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
	}

	/** A phone number with the usual separators removed, as SQL over the data1 column. */
	private static final String NORMALIZED_NUMBER =
			"replace(replace(replace(replace(replace(replace(data1,' ',''),'-',''),'(',''),')',''),'.',''),'/','')";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name gives an in-memory database, empty at every start.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder dataColumns = new StringBuilder();
				for (int i = 1; i <= 14; i++) {
					dataColumns.append("data").append(i).append(" TEXT, ");
				}
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " contact_id INTEGER, account_type TEXT, account_name TEXT,"
						+ " deleted INTEGER NOT NULL DEFAULT 0)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
						+ " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0, "
						+ dataColumns + "data15 BLOB)");
				// One contact per raw contact that is not deleted. Its name is the first
				// StructuredName row, its photo the super primary (else first) non-empty Photo row.
				String photoUri = "CASE WHEN photo_id IS NULL THEN NULL ELSE '"
						+ ContactsContract.Contacts.CONTENT_URI + "/' || _id || '/photo' END";
				// display_name comes only from a StructuredName row here, so a contact with just a
				// phone number or email has a null name; the phone's provider falls back to the
				// nickname, email or number for its display name.
				db.execSQL("CREATE VIEW contacts AS SELECT *, " + photoUri + " AS photo_uri, "
						+ photoUri + " AS photo_thumb_uri FROM (SELECT r._id AS _id,"
						+ " CAST(r._id AS TEXT) AS lookup,"
						+ " (SELECT data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
						+ StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY d._id LIMIT 1) AS display_name,"
						+ " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
						+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
						+ " (SELECT d._id FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
						+ Photo.CONTENT_ITEM_TYPE + "' AND length(d.data15) > 0"
						+ " ORDER BY d.is_super_primary DESC, d._id LIMIT 1) AS photo_id"
						+ " FROM raw_contacts r WHERE r.deleted = 0)");
				// Data rows with their raw contact's account and their contact's columns.
				db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id,"
						+ " r.account_type AS account_type, r.account_name AS account_name,"
						+ " c.lookup AS lookup, c.display_name AS display_name,"
						+ " c.has_phone_number AS has_phone_number, c.photo_id AS photo_id,"
						+ " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri"
						+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
						+ " JOIN contacts c ON c._id = r.contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown contacts URI: " + uri);
		}
		return code;
	}

	/** The rows of view_data a Data URI stands for, as SQL; null for other URIs. */
	private static String dataKind(int code) {
		switch (code) {
		case DATA:
			return "1";
		case PHONES:
			return "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
		case EMAILS:
			return "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'";
		case POSTALS:
			return "mimetype = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'";
		default:
			return null;
		}
	}

	/** Data row ids matching a Data URI and a selection written over view_data's columns. */
	private static String dataIds(int code, String selection) {
		return "_id IN (SELECT _id FROM view_data WHERE (" + dataKind(code) + ")"
				+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")") + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (code) {
		case CONTACTS:
			// Only the columns this view defines exist, so a projection naming another Contacts
			// column such as starred fails with an SQLiteException, while the phone's provider
			// returns it.
			qb.setTables("contacts");
			break;
		case RAW_CONTACTS:
			qb.setTables("raw_contacts");
			break;
		case PHONE_LOOKUP: {
			String number = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
			String wanted = DatabaseUtils.sqlEscapeString(number.replaceAll("[^0-9+]", ""));
			qb.setTables("(SELECT contact_id AS _id, contact_id, _id AS data_id, data1 AS number,"
					+ " data2 AS type, data3 AS label, lookup, display_name, has_phone_number, photo_id,"
					+ " photo_uri, photo_thumb_uri FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE
					+ "' AND " + wanted + " <> '' AND substr(" + NORMALIZED_NUMBER + ", -7) = substr(" + wanted
					+ ", -7))");
			break;
		}
		// Querying a contact's photo URI or a lookup URI throws in this stub, whereas the phone's
		// provider returns the photo's data row or the contact the key names; resolve the key to
		// an id and query contacts instead.
		case PHOTO:
		case LOOKUP:
			throw new IllegalArgumentException("Query not supported on " + uri);
		default:
			qb.setTables("view_data");
			qb.appendWhere(dataKind(code));
		}
		return qb.query(db(), projection, selection, selectionArgs, null, null,
				sortOrder == null ? "_id" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		switch (match(uri)) {
		case RAW_CONTACTS: {
			long id = db().insertOrThrow("raw_contacts", "account_type", v);
			ContentValues contact = new ContentValues();
			contact.put("contact_id", id);
			db().update("raw_contacts", contact, "_id = ?", new String[] { Long.toString(id) });
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
		}
		case DATA: {
			formatPostalAddress(v);
			long id = db().insertOrThrow("data", null, v);
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
		}
		default:
			throw new IllegalArgumentException("Insert not supported on " + uri);
		}
	}

	/**
	 * Like the phone's provider, a postal row given only in parts (e.g. STREET) gets its
	 * FORMATTED_ADDRESS (data1, read back as StructuredPostal.DATA) built from them.
	 */
	private static void formatPostalAddress(ContentValues v) {
		if (!StructuredPostal.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE))
				|| !TextUtils.isEmpty(v.getAsString(StructuredPostal.FORMATTED_ADDRESS))) {
			return;
		}
		// The parts are joined here one per line in this fixed order; the phone's provider lays
		// them out by locale, for example city, region and postcode on one line, so expected
		// FORMATTED_ADDRESS strings can differ.
		String[] parts = { StructuredPostal.STREET, StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD,
				StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY };
		StringBuilder address = new StringBuilder();
		for (String part : parts) {
			String text = v.getAsString(part);
			if (!TextUtils.isEmpty(text)) {
				address.append(address.length() > 0 ? "\n" : "").append(text);
			}
		}
		if (address.length() > 0) {
			v.put(StructuredPostal.FORMATTED_ADDRESS, address.toString());
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = match(uri);
		if (code == RAW_CONTACTS) {
			return db().update("raw_contacts", values, selection, selectionArgs);
		}
		if (dataKind(code) == null) {
			throw new IllegalArgumentException("Update not supported on " + uri);
		}
		return db().update("data", values, dataIds(code, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		boolean syncAdapter = uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false);
		switch (code) {
		case RAW_CONTACTS:
			return deleteRawContacts(selection, selectionArgs, syncAdapter);
		case LOOKUP:
			// The lookup key is the contact id as text.
			return deleteRawContacts("contact_id = ?", new String[] { uri.getPathSegments().get(2) }, syncAdapter) > 0 ? 1 : 0;
		default:
			if (dataKind(code) == null) {
				throw new IllegalArgumentException("Delete not supported on " + uri);
			}
			return db().delete("data", dataIds(code, selection), selectionArgs);
		}
	}

	/**
	 * Removes a local raw contact (no account type) with its data, as does a sync adapter's delete;
	 * a raw contact of an account is only marked deleted, which hides it from the contact views.
	 */
	private int deleteRawContacts(String selection, String[] selectionArgs, boolean syncAdapter) {
		int count = 0;
		try (Cursor c = db().query("raw_contacts", new String[] { "_id", "account_type" }, selection, selectionArgs,
				null, null, null)) {
			while (c.moveToNext()) {
				String[] id = { c.getString(0) };
				if (syncAdapter || c.isNull(1)) {
					db().delete("data", "raw_contact_id = ?", id);
					db().delete("raw_contacts", "_id = ?", id);
				} else {
					ContentValues deleted = new ContentValues();
					deleted.put("deleted", 1);
					db().update("raw_contacts", deleted, "_id = ?", id);
				}
				count++;
			}
		}
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/** Serves a contact's photo_uri (contacts/<id>/photo): its photo blob, through a temp file. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != PHOTO) {
			throw new FileNotFoundException("No file at " + uri);
		}
		byte[] photo = null;
		try (Cursor c = db().rawQuery("SELECT data15 FROM data WHERE _id = (SELECT photo_id FROM contacts WHERE _id = ?)",
				new String[] { uri.getPathSegments().get(1) })) {
			if (c.moveToFirst()) {
				photo = c.getBlob(0);
			}
		}
		if (photo == null) {
			throw new FileNotFoundException("No photo at " + uri);
		}
		try {
			File file = File.createTempFile("contact_photo", ".jpg", getContext().getCacheDir());
			file.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(photo);
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException("Cannot write photo of " + uri + ": " + e);
		}
	}

	@Override
	public String getType(Uri uri) {
		// Every URI but a photo gives null here, whereas the phone's provider returns MIME types
		// such as Contacts.CONTENT_TYPE for contacts and Data.CONTENT_TYPE for data.
		return MATCHER.match(uri) == PHOTO ? "image/jpeg" : null;
	}
}
