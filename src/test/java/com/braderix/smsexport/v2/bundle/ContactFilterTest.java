/*
 * Drives the contact-filter screen under Robolectric, on a StandInPhone holding two contacts with
 * one inbox message each. The tests search, tick or untick contacts, export through the menu
 * dialog, and check the written file, the chooser intent passed to the mail app and the message
 * shown. Screens.idleUntil waits for the screen's background work, because search and export
 * finish asynchronously.
 */
package com.braderix.smsexport.v2.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braderix.smsexport.v2.bundle.phone.StandInPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactFilterTest {
	private ContactFilter screen;
	private ListView list;

	@Before
	public void setUp() {
		// Both messages use type 1, the inbox, so the sent box is empty in every test that does
		// not add more.
		StandInPhone.install();
		StandInPhone.addContact(1, "Alice Martin", "5551234567");
		StandInPhone.addContact(2, "Bob Stone", "5559876543");
		StandInPhone.addSms("5551234567", 1, 1000, 1, "lunch at noon?");
		StandInPhone.addSms("5559876543", 1, 2000, 2, "parcel arrived");
		screen = Robolectric.setupActivity(ContactFilter.class);
		list = (ListView) screen.findViewById(R.id.contacts_list);
	}

	private void search() throws Exception {
		screen.findViewById(R.id.btnSearch).performClick();
		// A search fills the list in the background. This waits until both contacts have rows.
		Screens.idleUntil(() -> list.getChildCount() == 2);
	}

	@Test
	public void exportsTheTickedContactsToCsvAndHandsTheFileToTheMailApp() throws Exception {
		search();
		// Contacts start ticked, so this click unticks Bob. That is why the CSV below has Alice's
		// message but not his.
		Screens.rowWithText(list, R.id.text_contact_name, "Bob Stone").findViewById(R.id.check_contacts).performClick();

		shadowOf(screen).clickMenuItem(R.id.export);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.export_cvs).performClick();
		((EditText) dialog.findViewById(R.id.export_text_email)).setText("boss@example.com");
		// The dialog proposes the name without an extension. The export adds ".csv", which the
		// path below relies on.
		String name = ((TextView) dialog.findViewById(R.id.export_text_filename)).getText().toString();
		dialog.findViewById(R.id.export_btn_export).performClick();

		Intent[] chooser = new Intent[1];
		// The one-slot array lets the lambda hand the started intent back to the test. The lambda
		// cannot assign a local variable.
		Screens.idleUntil(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
		File file = new File(Environment.getExternalStorageDirectory(), "smsexport/" + name + ".csv");
		String csv = new String(Files.readAllBytes(file.toPath()));
		assertTrue(csv, csv.contains("lunch at noon?"));
		assertFalse(csv, csv.contains("parcel arrived"));

		// The started activity is a chooser. The actual send intent sits in its EXTRA_INTENT,
		// carrying the file Uri and the typed address.
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("boss@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The completion message names the folder and the receiver.
		String complete = screen.getString(R.string.export_complete, "smsexport", "boss@example.com");
		Screens.idleUntil(() -> Screens.shownMessage().equals(complete));
		Screens.idleUntilWorkersEnd();
	}

	@Test
	public void aSearchWhoseDialogWasCancelledStillListsTheContacts() throws Exception {
		screen.findViewById(R.id.btnSearch).performClick();
		// The progress dialog is cancelled while the search runs.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Screens.idleUntil(() -> list.getChildCount() == 2);
	}

	@Test
	public void aFolderThatCannotBeMadeFailsTheExport() throws Exception {
		search();
		shadowOf(screen).clickMenuItem(R.id.export);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.export_text_location)).setText("missing/smsexport");
		dialog.findViewById(R.id.export_btn_export).performClick();
		Screens.idleUntil(() -> Screens.shownMessage().equals(screen.getString(R.string.export_fail)));
	}

	@Test
	@Config(shadows = Screens.ManagedDialogs.class)
	public void aSearchAfterAnExportListsTheOtherBox() throws Exception {
		// Carol's message has type 2, so she appears only in the sent box.
		StandInPhone.addContact(3, "Carol Reed", "5550002222");
		StandInPhone.addSms("5550002222", 2, 3000, 3, "on my way");
		screen.findViewById(R.id.checkInbox).performClick();
		search();
		shadowOf(screen).clickMenuItem(R.id.export);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.export_btn_export).performClick();
		Screens.idleUntil(() -> shadowOf(screen).getNextStartedActivity() != null);
		// No address was typed, so the completion message has an empty receiver.
		Screens.idleUntil(() -> Screens.shownMessage().equals(screen.getString(R.string.export_complete, "smsexport", "")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// After an export, a new search of the sent box must list only Carol, and no earlier
		// dialog may be showing again.
		screen.findViewById(R.id.checkSent).performClick();
		screen.findViewById(R.id.btnSearch).performClick();
		Screens.idleUntil(() -> list.getChildCount() == 1);
		Screens.rowWithText(list, R.id.text_contact_name, "Carol Reed");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void withEveryContactUntickedNothingIsExported() throws Exception {
		search();
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).findViewById(R.id.check_contacts).performClick();
		}
		shadowOf(screen).clickMenuItem(R.id.export);
		// With every contact unticked, the export menu shows a toast and no export dialog. The
		// latest dialog therefore has no export button.
		assertEquals(screen.getString(R.string.no_sms_exported), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.export_btn_export));
	}

	@Test
	public void anEmptyBoxSaysSo() throws Exception {
		// The sent box has no messages here, so the screen shows its error text instead of rows.
		screen.findViewById(R.id.checkSent).performClick();
		screen.findViewById(R.id.btnSearch).performClick();
		TextView message = (TextView) screen.findViewById(R.id.error_mess);
		Screens.idleUntil(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("Sentbox is empty.", message.getText().toString());
	}
}
