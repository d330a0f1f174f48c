/*
 * Posts and cancels two status-bar notifications under fixed ids, one for a general message and
 * one that counts errors, and both open ErrorActivity when tapped. Each posted message is also
 * passed to the application's error handler.
 */
package com.braderix.smsexport.v2.bundle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;

import java.util.Calendar;

public final class ServiceNotificator {
    public static final int NOTIFICATION_ID = 23847;
    /**
     * One above NOTIFICATION_ID, so the two notifications never replace each other.
     */
    public static final int ERROR_NOTIFICATION_ID = NOTIFICATION_ID + 1;
    private final SMSExportApplication app;

    ServiceNotificator(SMSExportApplication app) {
        this.app = app;
    }

    public void createNotification(final String message) {
        final NotificationManager nm = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final SpannableStringBuilder text = new SpannableStringBuilder();
        // Created with no ticker text.
        Notification notification = new Notification(R.drawable.email_crytal_send_48, null, System
                .currentTimeMillis());
		
		SMSExportApplication.getInstance().getErrorHandler().error(this.getClass(), false, message, null);
		
		final PendingIntent contentIntent = PendingIntent.getActivity(app, 0, new Intent(app,
			ErrorActivity.class),0);
		
		text.append(message);
		
		notification.setLatestEventInfo(app, app.getString(R.string.smsexport_nofify), text,	contentIntent);
            
        	// These flags keep it in place until it is cancelled by id; posting again under the
        	// same id replaces the current one.
        	notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        nm.notify(NOTIFICATION_ID, notification);
    }

    public void cancelNotifications() {
        final NotificationManager nm = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears both ids, while cancelPlaybackNotification clears only the general one.
        nm.cancel(NOTIFICATION_ID);
        nm.cancel(ERROR_NOTIFICATION_ID);
    }

    public void cancelPlaybackNotification() {
        final NotificationManager nm = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }

    void updateErrorNotification(final int errorCount, final String message) {
    	
    	final NotificationManager nm = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
    	        			
        // A count of zero or below removes the error notification and skips the error handler.
        if (errorCount <= 0) {
            nm.cancel(ERROR_NOTIFICATION_ID);
        } else {
        	SMSExportApplication.getInstance().getErrorHandler().error(this.getClass(), true, message, null);
            final Notification notification = new Notification(R.drawable.email_crytal_send_48,
                    null, Calendar.getInstance().getTime().getTime());
            final PendingIntent pending = PendingIntent.getActivity(app, 0, new Intent(app,
            		ErrorActivity.class),0);
            notification.setLatestEventInfo(app, app.getString(R.string.smsexport_error), message,
                    pending);

            // Shown on the notification as the count; for example, 3 for three errors.
            notification.number = errorCount;

            nm.notify(ERROR_NOTIFICATION_ID, notification);
        }
    }
}
