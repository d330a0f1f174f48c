/*
 * Stand-in: the start. Robolectric runs it through Maven (see README): it sets up the stand-in
 * phone with stubs/phone.txt, launches the launcher activity and prints what the screen shows.
 */
package com.braderix.smsexport.v2.bundle.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.braderix.smsexport.v2.bundle.R;
import com.braderix.smsexport.v2.bundle.SMSExport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Idling the main looper after setup lets posted work finish before output, which lists each
 * adapter row's text1 and text2, then any showing dialog's message and visible buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInPhone.install();
		StandInPhone.load("stubs/phone.txt");
		SMSExport launcher = Robolectric.setupActivity(SMSExport.class);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + launcher.getTitle() + " ==");
		ListAdapter rows = launcher.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			android.view.View row = rows.getView(i, null, launcher.getListView());
			System.out.println("[" + (i + 1) + "] " + ((TextView) row.findViewById(R.id.text1)).getText()
					+ " - " + ((TextView) row.findViewById(R.id.text2)).getText());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog: " + shadowOf(dialog).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
					System.out.println("   [" + button.getText() + "]");
				}
			}
		}
	}
}
