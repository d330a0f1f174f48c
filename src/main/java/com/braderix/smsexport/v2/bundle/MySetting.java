/*
 * Edits the values in the "MySettings" preferences that other code reads: the sender account name
 * and password, the default receiver and the export folder. onCreate fills the four fields from
 * those preferences. The save button writes them back, stores the account as a profile row in the
 * database, shows the database's reply as a toast, and closes the screen with RESULT_OK.
 */
package com.braderix.smsexport.v2.bundle;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.braderix.smsexport.v2.bundle.entity.CompanyProfile;
import com.braderix.smsexport.v2.bundle.util.DBAdapter;

/**
 * The settings screen: the Gmail account that sends the exports, its password, the default
 * receiver and the export folder.
 */
public class MySetting extends Activity {
	/**
	 * FirstTimePreference also reads this preferences file by name.
	 */
	public static final String MY_SETTINGs = "MySettings";
	/**
	 * This holds only the account name. Exporter.sendMail appends the gmail_ext string to it to
	 * form the sender address.
	 */
	public static final String KEY_DEFAULT_EMAILFROM = "default_email_from";
	public static final String KEY_DEFAULT_EMAILFROM_PASS = "default_email_from_pass";
	public static final String KEY_DEFAULT_EMAILTO = "default_email_to";
	public static final String KEY_DEFAULT_LOCATION = "default_location";

	private EditText textEmailFrom;
	private EditText textPassword;
	private EditText textEmailTo;
	private EditText textLocation;

	/**
	 * Whether the Gmail app takes the exported file as an attachment, which it does from Froyo on.
	 * Below that the app mails the file itself over SMTP.
	 */
	public static boolean isSupportAttachment() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		textEmailFrom = (EditText) findViewById(R.id.setting_email_from);
		textPassword = (EditText) findViewById(R.id.setting_password);
		textEmailTo = (EditText) findViewById(R.id.setting_email_to);
		textLocation = (EditText) findViewById(R.id.setting_location);

		// Empty fields appear on first use, except the folder, which defaults to "smsexport".
		SharedPreferences settings = getSharedPreferences(MY_SETTINGs, MODE_PRIVATE);
		textEmailFrom.setText(settings.getString(KEY_DEFAULT_EMAILFROM, ""));
		textPassword.setText(settings.getString(KEY_DEFAULT_EMAILFROM_PASS, ""));
		textEmailTo.setText(settings.getString(KEY_DEFAULT_EMAILTO, ""));
		textLocation.setText(settings.getString(KEY_DEFAULT_LOCATION, "smsexport"));

		findViewById(R.id.setting_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String from = textEmailFrom.getText().toString().trim();
		// The addresses and folder are trimmed, but the password is kept exactly as typed, spaces
		// included.
		String password = textPassword.getText().toString();
		String to = textEmailTo.getText().toString().trim();
		SharedPreferences.Editor editor = getSharedPreferences(MY_SETTINGs, MODE_PRIVATE).edit();
		editor.putString(KEY_DEFAULT_EMAILFROM, from);
		editor.putString(KEY_DEFAULT_EMAILFROM_PASS, password);
		editor.putString(KEY_DEFAULT_EMAILTO, to);
		editor.putString(KEY_DEFAULT_LOCATION, textLocation.getText().toString().trim());
		// commit writes synchronously, so the values are stored before the screen finishes.
		editor.commit();

		DBAdapter db = new DBAdapter(this);
		// The profile is built from the same from, password and to values just written to
		// preferences.
		ViewUtils.showToast(db.submitProfile(new CompanyProfile(from, password, to)));
		db.close();
		setResult(RESULT_OK);
		finish();
	}
}
