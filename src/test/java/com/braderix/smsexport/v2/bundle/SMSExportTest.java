/*
 * Checks the launcher screen. It must list four titled rows, and each row must open its screen.
 * Without the package com.braderix.tools.bundle installed, it shows a licence dialog whose exit
 * button opens a market search. With that package installed, the first launch opens FirstTime and
 * later launches do not.
 */
package com.braderix.smsexport.v2.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SMSExportTest {
	@Test
	public void launcherListsTheFourJobsAndRefusesAPhoneWithoutTheBundleApp() {
		SMSExport launcher = Robolectric.setupActivity(SMSExport.class);
		ListView list = launcher.getListView();
		// Parallel to names: row i shows names[i] and opens screens[i]. Rows 0 and 1 both open
		// ContactFilter.
		Class<?>[] screens = { ContactFilter.class, ContactFilter.class, SearchSMS.class, MySetting.class };
		int[] names = { R.string.menu_export, R.string.menu_schedule, R.string.menu_search, R.string.menu_settings };
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// getView with a null convert view builds a fresh row for each position.
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1);
			assertEquals(launcher.getString(names[i]), name.getText().toString());
			shadowOf(list).performItemClick(i);
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// activity started by its own click.
			assertEquals(screens[i].getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		}

		// Even while the rows work, the launcher shows the invalid_license dialog, with exit_btn
		// as its positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(launcher.getString(R.string.invalid_license), Screens.shownMessage());
		assertEquals(launcher.getString(R.string.exit_btn), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void exitOpensTheMarketSearch() {
		SMSExport launcher = Robolectric.setupActivity(SMSExport.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is idled so the work posted by the exit click runs before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:ExampleVendor", market.getDataString());
	}

	@Test
	public void aValidLicenceOpensTheFirstRunScreenOnce() {
		PackageInfo bundle = new PackageInfo();
		bundle.packageName = "com.braderix.tools.bundle";
		bundle.applicationInfo = new ApplicationInfo();
		bundle.applicationInfo.packageName = bundle.packageName;
		// Installing a package under this name is what the launcher accepts as a licence.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bundle);

		SMSExport first = Robolectric.setupActivity(SMSExport.class);
		assertEquals(FirstTime.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// No licence dialog was built in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A second launch starts nothing, so the first run is remembered across activity
		// instances.
		SMSExport second = Robolectric.setupActivity(SMSExport.class);
		assertNull(shadowOf(second).getNextStartedActivity());
	}
}
