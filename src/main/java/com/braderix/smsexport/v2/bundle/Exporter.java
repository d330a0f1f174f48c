/*
 * Runs a scheduled export when the alarm's broadcast arrives. onReceive moves the work to a
 * background thread and keeps the broadcast open until export returns. export reads the box,
 * format, receiver and repeat choice from the application's shared ScheduleData. It writes a file
 * of that box grouped by contact, mails the file through sendMail, and reports the result in a
 * notification. If the schedule repeats, it sets the next alarm with the same data Uri.
 */
package com.braderix.smsexport.v2.bundle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;

import com.braderix.smsexport.v2.bundle.email.GMailSender;
import com.braderix.smsexport.v2.bundle.entity.Contact;
import com.braderix.smsexport.v2.bundle.util.FileUtilGrouping;
import com.braderix.smsexport.v2.bundle.util.InboxContacts;
import com.braderix.smsexport.v2.bundle.util.Misc;
import com.braderix.smsexport.v2.bundle.util.ScheduleData;

import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Fired by the schedule's alarm: exports the scheduled box grouped by contact, mails the file,
 * posts the outcome as a notification and sets the next alarm.
 */
public class Exporter extends BroadcastReceiver {

	/**
	 * CronScheduler.scheduleJob and stopScheduledJob should both receive intents built here with
	 * the same Uri, so that they name the same alarm.
	 */
	public static Intent createSenderIntent(Uri data) {
		return new Intent(SMSExportApplication.getInstance(), Exporter.class).setData(data);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// goAsync lets the receiver return at once while the work continues on the thread. finish
		// is called only after export returns.
		final PendingResult result = goAsync();
		new Thread() {
			@Override
			public void run() {
				export(context, intent);
				result.finish();
			}
		}.start();
	}

	private void export(Context context, Intent intent) {
		SMSExportApplication app = SMSExportApplication.getInstance();
		ScheduleData data = app.scheduleData;
		// "Inbox" and "Sentbox" pick their own box. Any other value exports every message.
		String uri = "Inbox".equals(data.box) ? InboxContacts.uriStrInbox
				: "Sentbox".equals(data.box) ? InboxContacts.uriStrSent : InboxContacts.uriStrSMS;
		List<Contact> contacts = new InboxContacts(context).getAllContact(uri);
		// A null folder leaves written false, so the failure notification is posted and no mail is
		// sent.
		String folder = Misc.createExportFolder(Misc.readConfiguration().getProperty(MySetting.KEY_DEFAULT_LOCATION));
		// The file name is the box, "_sms_", and today's date as day, short month and four-digit
		// year. The extension is added below only in the branch that writes.
		String name = data.box + "_sms_" + DateFormat.format("ddMMMyyyy", new Date());
		boolean written = false;
		if (folder != null) {
			if (data.isHTML()) {
				// The "name +=" inside the call keeps the extension on name, so the attachment
				// path built at the mail step points at the written file.
				written = FileUtilGrouping.exportHTMLSMS(contacts, folder, name += ".html", data.box);
			} else if (data.isXML()) {
				written = FileUtilGrouping.exportXMLSMS(contacts, folder, name += ".xml", data.box);
			} else if (data.isCSV()) {
				written = FileUtilGrouping.exportCSVTXTSMS(contacts, folder, name += ".csv", data.box);
			} else if (data.isTXT()) {
				written = FileUtilGrouping.exportCSVTXTSMS(contacts, folder, name += ".txt", data.box);
			}
		}

		// Three outcomes are possible. The file was not written, or it was not mailed, because no
		// format flag matched or the folder or write failed. The mail was sent. The send failed,
		// which is reported as an account error.
		if (!written) {
			app.getNotificator().updateErrorNotification(1, app.getString(R.string.export_file_failed));
		} else if (sendMail("", app.getString(R.string.email_subject), app.getString(R.string.email_content), folder + "/" + name, data.mailTo)) {
			app.getNotificator().createNotification(String.format(app.getString(R.string.export_succ), data.mailTo));
		} else {
			app.getNotificator().updateErrorNotification(1, app.getString(R.string.incorrect_account));
		}

		// The repeat runs even when the export or mail failed, so a failed run still sets up the
		// next one.
		if (data.repeat) {
			CronScheduler.scheduleJob(context, createSenderIntent(intent.getData()), data.newCronExp);
		}
	}

	/**
	 * Mails the file from the account in the settings. False when sending failed.
	 */
	public static boolean sendMail(String personal, String subject, String body, String attachedFile, String recipients) {
		// The sender address is the stored account name followed by the gmail_ext string, used
		// both as the login and as From. Any exception from GMailSender, such as a rejected login,
		// a missing file or a bad address, becomes false.
		Properties prop = Misc.readConfiguration();
		String from = prop.getProperty(MySetting.KEY_DEFAULT_EMAILFROM) + SMSExportApplication.getInstance().getString(R.string.gmail_ext);
		try {
			new GMailSender(from, prop.getProperty(MySetting.KEY_DEFAULT_EMAILFROM_PASS)).sendMail(subject, body, from, recipients, attachedFile);
			return true;
		} catch (Exception e) {
			SMSExportApplication.log(Exporter.class.getSimpleName(), "MAIL NOT SENT: " + e);
			return false;
		}
	}
}
