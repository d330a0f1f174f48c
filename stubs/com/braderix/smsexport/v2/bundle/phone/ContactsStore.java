/*
 * Stand-in: the phone's contacts store (authority "com.android.contacts"), one row a contact with
 * its name, number and the number reversed in data4, as the phone lookups ask for it.
 */
package com.braderix.smsexport.v2.bundle.phone;

import android.net.Uri;

public class ContactsStore extends TableProvider {
	public ContactsStore() {
		super("contacts", "display_name TEXT, number TEXT, data4 TEXT");
	}

	@Override
	protected String where(Uri uri) {
		return null;
	}
}
