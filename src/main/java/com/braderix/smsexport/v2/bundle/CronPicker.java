package com.braderix.smsexport.v2.bundle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.braderix.smsexport.v2.bundle.util.OnValueChangedListener;

/**
 * Shows the daily cron details and passes the expression and its changes through.
 */
public class CronPicker extends LinearLayout {
	private final CronDetails details;

	public CronPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		details = new DailyCronDetails(context);
		addView(details.getView());
	}

	public void setOnValueChangedListener(OnValueChangedListener<String> listener) {
		details.setOnValueChangedListener(listener);
	}

	public String getCronExpression() {
		return details.getCronExpression();
	}

	/**
	 * A null expression, nothing scheduled yet, leaves the details as they are.
	 */
	public void setCronExpression(String cronExpression) {
		if (cronExpression != null) {
			details.setCronExpression(cronExpression);
		}
	}
}
