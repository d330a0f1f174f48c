/*
 * Stand-in: the phone's SMS store (authority "sms"). content://sms gives every message,
 * content://sms/inbox those of type 1 and content://sms/sent those of type 2.
 */
package com.braderix.smsexport.v2.bundle.phone;

import android.net.Uri;

public class SmsStore extends TableProvider {
	public SmsStore() {
		super("sms", "address TEXT, date INTEGER, body TEXT, type INTEGER, person INTEGER");
	}

	@Override
	protected String where(Uri uri) {
		String box = uri.getLastPathSegment();
		return "inbox".equals(box) ? "type=1" : "sent".equals(box) ? "type=2" : null;
	}
}
