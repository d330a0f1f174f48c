/*
 * Stand-in: the phone itself under Robolectric. Registers the SMS and contacts stores, fills them
 * and sets the phone's own number; the device is not rebuilt.
 */
package com.braderix.smsexport.v2.bundle.phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class StandInPhone {
	public static final String OWN_NUMBER = "5550001111";

	public static void install() {
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(OWN_NUMBER);
	}

	public static void addContact(long id, String name, String number) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("display_name", name);
		values.put("number", number);
		values.put("data4", new StringBuilder(number).reverse().toString());
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
	}

	/** type 1 is received, 2 sent; person is the contact's id, 0 for none. */
	public static void addSms(String address, int type, long date, long person, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("type", type);
		values.put("date", date);
		values.put("person", person);
		values.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	/**
	 * Loads a data file: "contact|id|name|number" and "sms|address|type|date millis|person|body"
	 * lines; blank lines and lines starting with # are skipped.
	 */
	public static void load(String file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		for (String line; (line = reader.readLine()) != null;) {
			String[] f = line.split("\\|", 6);
			if (f[0].equals("contact")) {
				addContact(Long.parseLong(f[1]), f[2], f[3]);
			} else if (f[0].equals("sms")) {
				addSms(f[1], Integer.parseInt(f[2]), Long.parseLong(f[3]), Long.parseLong(f[4]), f[5]);
			}
		}
		reader.close();
	}
}
