package com.braderix.smsexport.v2.bundle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The first-run screen: tells what the app does.
 */
public class FirstTime extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.first_time);
		setContentView(text);
	}
}
