/*
 * Contract for a view that edits a cron expression, lets callers get and set it, and reports
 * changes to a listener.
 */
package com.braderix.smsexport.v2.bundle;

import android.view.View;

import com.braderix.smsexport.v2.bundle.util.OnValueChangedListener;

public interface CronDetails {
	public View getView();
	public void setCronExpression(String cronExpression);
	public String getCronExpression();
	public void setOnValueChangedListener(OnValueChangedListener<String> callBack);
}
