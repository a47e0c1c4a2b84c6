/*
 * Stand-in for the phone's call log provider (CallLog.Calls), which does not exist under
 * Robolectric: a small ContentProvider on an in-memory SQLite table holding only the columns the
 * launcher reads (_id, number, date, duration, type, name), with query and insert on
 * content://call_log/calls. It is registered by tests and the start with
 * Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY).
 */
package com.beltelio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogStandIn extends ContentProvider {

	private static final String TABLE = "calls";
	private static final int CALLS = 1;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name gives an in-memory database, empty at every start.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " ("
						+ CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ CallLog.Calls.NUMBER + " TEXT, "
						+ CallLog.Calls.DATE + " INTEGER NOT NULL DEFAULT 0, "
						+ CallLog.Calls.DURATION + " INTEGER NOT NULL DEFAULT 0, "
						+ CallLog.Calls.TYPE + " INTEGER NOT NULL DEFAULT 0, "
						+ CallLog.Calls.CACHED_NAME + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static void check(Uri uri) {
		if (MATCHER.match(uri) != CALLS) {
			throw new IllegalArgumentException("Unknown call log URI: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		check(uri);
		Cursor c = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Update always throws in this stub, whereas the phone's call log provider updates
		// matching rows.
		throw new UnsupportedOperationException("The launcher never updates the call log");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete always throws here, unlike the phone's provider, which deletes matching calls.
		throw new UnsupportedOperationException("The launcher never deletes from the call log");
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == CALLS ? CallLog.Calls.CONTENT_TYPE : null;
	}
}
