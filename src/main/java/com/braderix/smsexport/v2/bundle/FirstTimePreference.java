package com.braderix.smsexport.v2.bundle;

import android.content.Context;

public class FirstTimePreference {
	private static final String KEY_SHOW_NEXT = "showNext";

	/**
	 * The stored "show it next time" choice, true until the user turns it off.
	 */
	public static boolean getShowNext() {
		return SMSExportApplication.getInstance().getSharedPreferences(MySetting.MY_SETTINGs, Context.MODE_PRIVATE).getBoolean(KEY_SHOW_NEXT, true);
	}
}
