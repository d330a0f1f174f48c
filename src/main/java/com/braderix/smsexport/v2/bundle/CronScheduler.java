/*
 * Sets one wake-up alarm for the next time a Quartz cron expression matches, and cancels it again.
 * Only the next run is set, so a repeating export must call scheduleJob again after each run.
 * scheduleJob and stopScheduledJob build their PendingIntent the same way, with request code 0 and
 * flags 0, so an equal intent names the same alarm.
 */
package com.braderix.smsexport.v2.bundle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.quartz.CronExpression;

import java.util.Date;

/**
 * Sets and cancels the alarm that broadcasts the intent at the next time a cron expression names.
 */
public class CronScheduler {
	public static void scheduleJob(Context context, Intent intent, String cronExpression) {
		try {
			// Quartz expressions begin with a seconds field. For example, "0 30 9 * * ?" called at
			// 10:00 gives 09:30 the next day. A malformed expression throws, and an expression
			// with no future match returns null, which fails at next.getTime(). In both cases the
			// catch below logs the error and no alarm is set.
			Date next = new CronExpression(cronExpression).getNextValidTimeAfter(new Date());
			getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, next.getTime(), PendingIntent.getBroadcast(context, 0, intent, 0));
			SMSExportApplication.log(CronScheduler.class.getSimpleName(), "NEXT RUN " + next);
		} catch (Exception e) {
			SMSExportApplication.log(CronScheduler.class.getSimpleName(), "NOT SCHEDULED: " + e);
		}
	}

	public static void stopScheduledJob(Context context, Intent intent) {
		// The intent must equal the one given to scheduleJob in action, data, type, class and
		// categories, or this cancel matches nothing.
		getAlarmManager(context).cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
