/*
 * Drives export by mail end to end under Robolectric. Each test starts a GreenMail server and
 * fills the SMS content provider with one message. The SearchSMS or ContactFilter screen then
 * searches, exports and sends the result. Each test lowers Build.VERSION.SDK_INT to ECLAIR_MR1
 * before it opens the export, and at that level these tests see the mail go out over SMTP. At the
 * configured level, the last test shows the export completing without any account refusal. Results
 * are read from GreenMail's received messages and from the message of the newest dialog on show.
 */
package com.braderix.smsexport.v2.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.braderix.smsexport.v2.bundle.phone.StandInPhone;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

/** The SMTP path, taken where the Gmail app cannot take the file, against GreenMail on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.ManagedDialogs.class)
public class MailTest {
	/**
	 * JUnit builds a new instance for each test, so this is read before any test lowers the level,
	 * and tearDown can restore it.
	 */
	private final int sdk = Build.VERSION.SDK_INT;
	private GreenMail server;
	private SearchSMS screen;

	@Before
	public void setUp() {
		// Started before the activity because it publishes its host and port through the
		// mail.smtp.host and mail.smtp.port system properties.
		server = Screens.startMailServer();
		// The providers must be registered before addSms inserts into them and before the activity
		// queries them.
		StandInPhone.install();
		// One received message (type 1) from a number with no contact (person 0). The searches for
		// "parcel" find it.
		StandInPhone.addSms("5551234567", 1, 1000, 0, "the parcel is late");
		screen = Robolectric.setupActivity(SearchSMS.class);
	}

	@After
	public void tearDown() {
		// SDK_INT is a static field, so without this the lowered level would outlive the test.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		server.stop();
	}

	private String exportWithAccount(String password) throws Exception {
		return exportWithAccount(password, "boss@example.com");
	}

	/**
	 * Order matters: the account is stored and the search has finished before the export menu is
	 * used. The file name is read before Export is pressed because the caller compares it with the
	 * attachment's name.
	 */
	private String exportWithAccount(String password, String receiver) throws Exception {
		Screens.storeAccount(screen, password);
		((EditText) screen.findViewById(R.id.text_searchSMS)).setText("parcel");
		screen.findViewById(R.id.btnSearch).performClick();
		Screens.idleUntilSearched();

		// Lowered only after the search, so the search runs at the configured level and only the
		// export sees ECLAIR_MR1.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR_MR1);
		shadowOf(screen).clickMenuItem(R.id.search_export);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String name = ((TextView) dialog.findViewById(R.id.export_text_filename)).getText().toString();
		((EditText) dialog.findViewById(R.id.export_text_email)).setText(receiver);
		dialog.findViewById(R.id.export_btn_export).performClick();
		return name;
	}

	@Test
	public void mailsTheExportedFileFromTheStoredAccount() throws Exception {
		String name = exportWithAccount("secret");
		// The success text is formatted with the folder smsexport and the receiver. Polling until
		// it shows waits out the worker that sends the mail.
		String complete = screen.getString(R.string.export_complete, "smsexport", "boss@example.com");
		Screens.idleUntil(() -> Screens.shownMessage().equals(complete));

		MimeMessage[] mails = server.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("boss@example.com", mails[0].getAllRecipients()[0].toString());
		Multipart parts = (Multipart) mails[0].getContent();
		// The attachment is body part 1 and carries the dialog's file name with .html appended.
		assertEquals(name + ".html", parts.getBodyPart(1).getFileName());
		assertTrue(String.valueOf(parts.getBodyPart(1).getContent()).contains("the parcel is late"));
		// Waits until no other thread runs the app's code, so no send is still running when the
		// next test starts.
		Screens.idleUntilWorkersEnd();
	}

	@Test
	public void aMailThatCannotGoOutAsksToFixTheSettings() throws Exception {
		// The receiver "boss@" has no domain, so the send fails. The question quotes that
		// receiver, not the stored one.
		exportWithAccount("secret", "boss@");
		Screens.idleUntil(() -> Screens.shownMessage().equals(screen.getString(R.string.ask_incorrect_account, "boss@")));
	}

	@Test
	public void contactFilterMailsTheFileWithoutAskingAboutTheAccount() throws Exception {
		StandInPhone.addContact(1, "Alice Martin", "5551234567");
		ContactFilter contacts = Robolectric.setupActivity(ContactFilter.class);
		Screens.storeAccount(contacts, "secret");
		contacts.findViewById(R.id.btnSearch).performClick();
		Screens.idleUntilSearched();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR_MR1);
		shadowOf(contacts).clickMenuItem(R.id.export);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.export_btn_export).performClick();

		// Polls GreenMail rather than a dialog, because this path is expected to leave no final
		// dialog on show.
		Screens.idleUntil(() -> server.getReceivedMessages().length == 1);
		// The extra 300 ms of looper runs gives a late dialog time to appear before the check that
		// none is still showing.
		Screens.idleFor(300);
		assertEquals("boss@example.com", server.getReceivedMessages()[0].getAllRecipients()[0].toString());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void contactFilterReportsNoMailAsSentWhileTheAccountIsTested() throws Exception {
		StandInPhone.addContact(1, "Alice Martin", "5551234567");
		ContactFilter contacts = Robolectric.setupActivity(ContactFilter.class);
		// The search runs before the account is stored. The first export then runs at the
		// configured SDK level and completes with the success text despite the refused password.
		contacts.findViewById(R.id.btnSearch).performClick();
		Screens.idleUntilSearched();
		Screens.storeAccount(contacts, "wrong");
		String complete = contacts.getString(R.string.export_complete, "smsexport", "boss@example.com");
		shadowOf(contacts).clickMenuItem(R.id.export);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.export_btn_export).performClick();
		Screens.idleUntil(() -> Screens.shownMessage().equals(complete));

		// The second export, at the lowered level and with the refused password, ends on
		// incorrect_account.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR_MR1);
		shadowOf(contacts).clickMenuItem(R.id.export);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.export_btn_export).performClick();
		Screens.idleUntil(() -> Screens.shownMessage().equals(contacts.getString(R.string.incorrect_account)));
		// Exactly one shown AlertDialog carries the success text: the one from the first export.
		// So the second export never reported success.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog
				&& complete.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))).count());
	}

	@Test
	public void aRefusedPasswordAsksToFixTheSettings() throws Exception {
		exportWithAccount("wrong");
		String ask = screen.getString(R.string.ask_incorrect_account, "boss@example.com");
		Screens.idleUntil(() -> Screens.shownMessage().equals(ask));
		// No message reached the server with the refused password.
		assertEquals(0, server.getReceivedMessages().length);

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MySetting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
