/*
 * Holds the state shared by the screens and the scheduled export for the life of the process.
 * onCreate stores the instance for the static getInstance. It also creates the error handler and
 * the notificator that Exporter and other code reach through it. The first-run flag lives in its
 * own preferences file, separate from the settings.
 */
package com.braderix.smsexport.v2.bundle;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.braderix.smsexport.v2.bundle.util.ScheduleData;

/**
 * Holds the state the screens and the scheduled export share: the schedule settings, the dialog
 * action, the error handler and the notificator.
 */
public class SMSExportApplication extends Application {
	private static final String PREFS = "smsexport_app";
	private static final String KEY_FIRST_TIME = "firstTime";
	/**
	 * Set only in onCreate, so getInstance returns null before the application has been created.
	 */
	private static SMSExportApplication instance;

	/**
	 * This is held in memory only, so a new process starts with a fresh ScheduleData.
	 */
	public ScheduleData scheduleData = new ScheduleData();
	public int action;

	private ErrorHandler errorHandler;
	private ServiceNotificator notificator;

	public static SMSExportApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		errorHandler = new ErrorHandler(this);
		notificator = new ServiceNotificator(this);
	}

	public boolean isFirstTime() {
		// This reads true until setFirstTime(false) has been committed.
		return getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_FIRST_TIME, true);
	}

	public void setFirstTime(boolean firstTime) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
		editor.putBoolean(KEY_FIRST_TIME, firstTime);
		editor.commit();
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public ServiceNotificator getNotificator() {
		return notificator;
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
}
