/*
 * Registers the stand-ins of this folder for the other apps' content providers that the launcher
 * reads (call log, contacts), as Android would have them installed. Called by the tests and the start.
 */
package com.beltelio.stubs;

import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public final class StandIns {

	private StandIns() {
	}

	public static void register() {
		Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}
}
