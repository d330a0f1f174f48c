/*
 * Checks that the MySetting screen saves its four fields and shows them again when reopened. The
 * sender and folder must also reach the configuration that Misc.readConfiguration reads.
 * DBAdapter's profile table must keep a single profile across saves. The second test checks that a
 * table with no profile yields empty strings, not nulls.
 */
package com.braderix.smsexport.v2.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.braderix.smsexport.v2.bundle.entity.CompanyProfile;
import com.braderix.smsexport.v2.bundle.util.DBAdapter;
import com.braderix.smsexport.v2.bundle.util.Misc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {
	/**
	 * The order of these ids matches the order of the values passed to save.
	 */
	private static final int[] FIELDS = { R.id.setting_email_from, R.id.setting_password, R.id.setting_email_to, R.id.setting_location };

	/**
	 * values needs at least FIELDS.length entries, or the loop throws
	 * ArrayIndexOutOfBoundsException. A successful save must finish the screen.
	 */
	private MySetting save(String... values) {
		MySetting screen = Robolectric.setupActivity(MySetting.class);
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
		}
		screen.findViewById(R.id.setting_save).performClick();
		assertTrue(screen.isFinishing());
		return screen;
	}

	@Test
	public void savedSettingsComeBackAndKeepOneProfile() {
		save("alice@gmail.com", "secret", "boss@example.com", "exports");
		MySetting reopened = Robolectric.setupActivity(MySetting.class);
		String[] expected = { "alice@gmail.com", "secret", "boss@example.com", "exports" };
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(expected[i], ((EditText) reopened.findViewById(FIELDS[i])).getText().toString());
		}
		Properties config = Misc.readConfiguration();
		assertEquals("alice", config.getProperty(MySetting.KEY_DEFAULT_EMAILFROM));
		assertEquals("exports", config.getProperty(MySetting.KEY_DEFAULT_LOCATION));

		// A second save replaces the profile instead of adding one. "carol" has no "@" and comes
		// back unchanged in both stores.
		save("carol", "other", "boss@example.com", "exports");
		List<CompanyProfile> profiles = new DBAdapter(reopened).getAllCompanyProfile();
		assertEquals(1, profiles.size());
		assertEquals("carol", profiles.get(0).getSenderEmail());
		assertEquals("carol", Misc.readConfiguration().getProperty(MySetting.KEY_DEFAULT_EMAILFROM));
	}

	@Test
	public void anEmptyProfileTableAnswersEmptyStrings() {
		// A fresh database in which nothing has been saved.
		CompanyProfile profile = new DBAdapter(RuntimeEnvironment.getApplication()).getProfileSetting();
		assertEquals("", profile.getSenderEmail());
		assertEquals("", profile.getSenderPassword());
		assertEquals("", profile.getReceiverEmail());
	}
}
