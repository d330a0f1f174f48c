/*
 * Covers the SearchSMS screen. A text search fills the result list, or shows a warning when
 * nothing matches. Tapping a row opens a detail dialog. The export menu writes the ticked results
 * to a file under external storage. The tests also cover an export folder that cannot be created
 * and a sender name too long for the row preview. Results wait on the search's progress dialog,
 * and the export tests wait on the message of the newest dialog.
 */
package com.braderix.smsexport.v2.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.ManagedDialogs.class)
public class SearchSMSTest {
	private SearchSMS screen;
	private ListView list;

	@Before
	public void setUp() {
		StandInPhone.install();
		StandInPhone.addContact(1, "Alice Martin", "5551234567");
		// Alice's message is linked to contact 1, while the two from 5559876543 have no contact.
		// Two of the three messages contain "parcel".
		StandInPhone.addSms("5551234567", 1, 1000, 1, "the parcel is late");
		StandInPhone.addSms("5559876543", 1, 2000, 0, "parcel arrived today");
		StandInPhone.addSms("5559876543", 2, 3000, 0, "thanks a lot");
		screen = Robolectric.setupActivity(SearchSMS.class);
		list = (ListView) screen.findViewById(R.id.list_sms_result);
	}

	private void search(String text) throws Exception {
		((EditText) screen.findViewById(R.id.text_searchSMS)).setText(text);
		screen.findViewById(R.id.btnSearch).performClick();
		// Returns once the search's progress dialog has closed, so the list is filled.
		Screens.idleUntilSearched();
	}

	@Test
	public void exportsTheTickedResultsToXml() throws Exception {
		search("parcel");
		// Both "parcel" messages appear as rows.
		assertEquals(2, list.getChildCount());
		// Clicks the check box on the row whose preview contains "arrived". After that, the export
		// holds only the other match.
		Screens.rowWithText(list, R.id.text_smsContent, "arrived").findViewById(R.id.check_sms).performClick();

		shadowOf(screen).clickMenuItem(R.id.search_export);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.export_xml).performClick();
		// The file name is read before Export, to find the written file afterwards.
		String name = ((TextView) dialog.findViewById(R.id.export_text_filename)).getText().toString();
		dialog.findViewById(R.id.export_btn_export).performClick();

		// No receiver was given, so the success text is formatted with an empty receiver.
		String complete = screen.getString(R.string.export_complete, "smsexport", "");
		Screens.idleUntil(() -> Screens.shownMessage().equals(complete));
		// The file lies in smsexport under external storage and is named after the dialog's file
		// name with .xml appended.
		String xml = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "smsexport/" + name + ".xml").toPath()));
		assertTrue(xml, xml.contains("the parcel is late"));
		assertFalse(xml, xml.contains("arrived"));
		Screens.idleUntilWorkersEnd();
	}

	@Test
	public void aFolderThatCannotBeMadeFailsTheExport() throws Exception {
		search("parcel");
		shadowOf(screen).clickMenuItem(R.id.search_export);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.export_text_location)).setText("missing/smsexport");
		dialog.findViewById(R.id.export_btn_export).performClick();
		Screens.idleUntil(() -> Screens.shownMessage().equals(screen.getString(R.string.export_fail)));
		// After the failure, no progress dialog is left showing.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof ProgressDialog && shown.isShowing()));
	}

	@Test
	public void aSenderNameLongerThanThePreviewLeavesOnlyTheEllipsis() throws Exception {
		// A contact whose name alone overruns the preview. Its one message, sent to that contact,
		// is the only match for "soon".
		StandInPhone.addContact(2, "Maximilian Alexander Fitzgerald-Whitmore", "5550002222");
		StandInPhone.addSms("5550002222", 1, 4000, 2, "see you soon");
		search("soon");
		// The preview is just a space and the ellipsis: neither the name nor the body is shown.
		assertEquals(" ...", ((TextView) list.getChildAt(0).findViewById(R.id.text_smsContent)).getText().toString());
	}

	@Test
	public void warnsWhenNothingMatches() throws Exception {
		search("zebra");
		TextView warning = (TextView) screen.findViewById(R.id.error_mess);
		// The warning view is made visible and carries the sms_not_found text.
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals(screen.getString(R.string.sms_not_found), warning.getText().toString());
	}

	@Test
	public void tappingAResultShowsItsDetail() throws Exception {
		search("late");
		list.getChildAt(0).performClick();
		AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alice Martin", ((TextView) detail.findViewById(R.id.contact_name)).getText().toString());
		// The stored number 5551234567 is shown grouped as 555-123-4567, and type 1 is labelled
		// INBOX.
		assertEquals("555-123-4567", ((TextView) detail.findViewById(R.id.contact_phone)).getText().toString());
		assertEquals("INBOX", ((TextView) detail.findViewById(R.id.lb_sms)).getText().toString());
		assertEquals("the parcel is late", ((TextView) detail.findViewById(R.id.sms_content)).getText().toString());
		detail.findViewById(R.id.btn_detail_ok).performClick();
		// The OK button dismisses the detail dialog.
		assertFalse(detail.isShowing());
	}
}
