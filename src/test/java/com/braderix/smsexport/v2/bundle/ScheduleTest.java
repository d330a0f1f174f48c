/*
 * Exercises daily scheduling from ContactFilter. The Schedule menu first tests the stored account,
 * then opens a dialog with a time picker, an enable toggle and a status line. Export in that
 * dialog sets or removes an AlarmManager alarm. Firing the alarm mails the ticked box to GreenMail
 * and posts a notification. That notification's intent opens ErrorActivity, which lists each run's
 * outcome. A refused account leads to MySetting instead, and the dialog opens once the settings
 * screen returns.
 */
package com.braderix.smsexport.v2.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braderix.smsexport.v2.bundle.phone.StandInPhone;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import javax.mail.Multipart;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	private GreenMail server;
	private ContactFilter screen;
	/**
	 * The alarm service's shadow, used to read, count and fire scheduled alarms.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		server = Screens.startMailServer();
		StandInPhone.install();
		StandInPhone.addContact(1, "Alice Martin", "5551234567");
		// Both messages are from Alice's number: one received (type 1) and one sent (type 2). With
		// only the inbox ticked, the export should hold the first one.
		StandInPhone.addSms("5551234567", 1, 1000, 1, "lunch at noon?");
		StandInPhone.addSms("5551234567", 2, 2000, 0, "yes, see you");
		screen = Robolectric.setupActivity(ContactFilter.class);
		alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the schedule dialog for the inbox once the account's test passed. */
	private AlertDialog openSchedule(String password) throws Exception {
		// The account is stored before Schedule is pressed because the press tests it first.
		Screens.storeAccount(screen, password);
		screen.findViewById(R.id.checkInbox).performClick();
		screen.findViewById(R.id.btnSearch).performClick();
		Screens.idleUntilSearched();
		return scheduleAfterTheTest();
	}

	/** Presses Schedule and waits for the dialog that follows the account's test. */
	private AlertDialog scheduleAfterTheTest() throws Exception {
		shadowOf(screen).clickMenuItem(R.id.schedule);
		// Pressing Schedule first shows a ProgressDialog while the account is tested. The wait
		// ends only when the newest dialog is another kind and is showing.
		Screens.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String line(AlertDialog dialog) {
		// Reads the status line of the schedule dialog, which tells whether and when the next run
		// happens.
		return ((TextView) dialog.findViewById(R.id.editor_auto_reset_next)).getText().toString();
	}

	private static void setTime(AlertDialog dialog, int hour, int minute) {
		dialog.findViewById(R.id.cron_picker_daily_set_time_button).performClick();
		// The set-time button opens the picker in a dialog of its own, so it is found in the
		// newest dialog rather than in the schedule dialog.
		TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.cron_picker_on_time);
		picker.setHour(hour);
		picker.setMinute(minute);
	}

	@Test
	public void schedulesADailyExportThatMailsTheBoxAndListsTheOutcome() throws Exception {
		AlertDialog dialog = openSchedule("secret");
		// The title joins the sms_exporting text with the ticked box, here (Inbox).
		assertEquals("Schedule " + screen.getString(R.string.sms_exporting) + " (Inbox)", shadowOf(dialog).getTitle().toString());
		assertEquals(screen.getString(R.string.editor_next_auto_reset_not_scheduled), line(dialog));

		setTime(dialog, 7, 30);
		dialog.findViewById(R.id.cron_picker_daily_enable_button).performClick();
		// Formatting with an empty argument gives the fixed part of the text. The line must begin
		// with it, whatever date follows.
		assertTrue(line(dialog), line(dialog).startsWith(screen.getString(R.string.editor_next_auto_reset_scheduled, "")));
		dialog.findViewById(R.id.export_btn_export).performClick();

		// Export in the schedule dialog has set exactly the alarm read here.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));
		// The alarm is the next 07:30, never more than a day ahead. For example, if now is 08:00,
		// it is 07:30 tomorrow, 23.5 hours away.
		assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 24 * 3600 * 1000L);

		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// Firing the alarm runs the scheduled export. The notification shows once that run has
		// ended.
		alarms.fireAlarm(alarm);
		Screens.idleUntil(() -> shadowOf(notifications).getNotification(ServiceNotificator.NOTIFICATION_ID) != null);
		Screens.idleUntil(() -> alarms.peekNextScheduledAlarm() != null); // the next day's alarm
		Multipart parts = (Multipart) server.getReceivedMessages()[0].getContent();
		// Only the inbox message is checked in the attachment, body part 1.
		assertTrue(String.valueOf(parts.getBodyPart(1).getContent()).contains("lunch at noon?"));
		assertEquals("boss@example.com", server.getReceivedMessages()[0].getAllRecipients()[0].toString());

		Notification notification = shadowOf(notifications).getNotification(ServiceNotificator.NOTIFICATION_ID);
		// Starts ErrorActivity with the intent wrapped in the notification's contentIntent, as a
		// tap on the notification would.
		ErrorActivity errors = Robolectric.buildActivity(ErrorActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		ListView list = errors.getListView();
		assertEquals(1, list.getAdapter().getCount());
		String message = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.errorItemMessage)).getText().toString();
		// One run gives one row, and its message names the receiver that got the mail.
		assertTrue(message, message.contains(screen.getString(R.string.export_succ, "boss@example.com")));

		// Clearing empties the list and also cancels the notification.
		errors.findViewById(R.id.errorClear).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertNull(shadowOf(notifications).getNotification(ServiceNotificator.NOTIFICATION_ID));
	}

	@Test
	public void disablingOrNeverEnablingLeavesNoAlarm() throws Exception {
		AlertDialog dialog = openSchedule("secret");
		setTime(dialog, 7, 30);
		// A time set without pressing enable leaves the status line at
		// editor_next_auto_not_enable, and Export sets no alarm.
		assertEquals(screen.getString(R.string.editor_next_auto_not_enable), line(dialog));
		dialog.findViewById(R.id.export_btn_export).performClick();
		assertNull(alarms.peekNextScheduledAlarm());

		dialog = openSchedule("secret");
		dialog.findViewById(R.id.cron_picker_daily_enable_button).performClick();
		dialog.findViewById(R.id.export_btn_export).performClick();
		// Enabling and exporting sets one alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());

		// The third open finds the schedule enabled, so the same button now turns it off, and
		// Export removes the alarm.
		dialog = openSchedule("secret");
		dialog.findViewById(R.id.cron_picker_daily_enable_button).performClick();
		dialog.findViewById(R.id.export_btn_export).performClick();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void aRefusedAccountOpensTheSettingsAndAfterTheFixTheDialogOpens() throws Exception {
		// With the refused password, the dialog that follows the account test is the
		// incorrect_account prompt, not the schedule dialog.
		AlertDialog prompt = openSchedule("wrong");
		assertEquals(screen.getString(R.string.incorrect_account), Screens.shownMessage());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(MySetting.class.getName(), settings.getComponent().getClassName());

		// Built from the intent ContactFilter started, so the settings screen runs as it would
		// when opened from the prompt.
		MySetting setting = Robolectric.buildActivity(MySetting.class, settings).setup().get();
		((EditText) setting.findViewById(R.id.setting_password)).setText("secret");
		setting.findViewById(R.id.setting_save).performClick();
		// Delivers the settings screen's result code to ContactFilter, with no data, as a return
		// from MySetting would.
		shadowOf(screen).receiveResult(settings, shadowOf(setting).getResultCode(), null);
		// The search has already run, so only Schedule is pressed again. With the corrected
		// password, the dialog opens and nothing is scheduled yet.
		assertEquals(screen.getString(R.string.editor_next_auto_reset_not_scheduled), line(scheduleAfterTheTest()));
	}
}
