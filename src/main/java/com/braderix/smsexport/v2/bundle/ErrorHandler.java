package com.braderix.smsexport.v2.bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Handles error messages which occur during application runtime.
 */
public final class ErrorHandler {
    private final Queue<ErrorInfo> errors = new ConcurrentLinkedQueue<ErrorInfo>();
    
    private final SMSExportApplication app;

    ErrorHandler(SMSExportApplication app) {
        this.app = app;
    }

    /**
     * Report some error to handler.
     *  
     * @param sender sender of the message
     * @param error true if it is error, false in case of warning
     * @param message detail describing the error
     * @param cause throwable which caused the message
     */
    public void error(Class<?> sender, boolean error, String message, Throwable cause) {
        final StringBuilder text = new StringBuilder();
        text.append(app.getString(error ? R.string.error : R.string.warning));
        text.append(": ");
        text.append(message);

        if (cause != null) {
            text.append('\n');
            text.append(app.getString(R.string.cause));
            text.append(": ");
            text.append(cause.getLocalizedMessage());
        }

        final String errorText = text.toString();

        errors.add(new ErrorInfo(error, errorText, cause));
        updateNotification();        
    }

    public List<ErrorInfo> getErrors() {
        return new ArrayList<ErrorInfo>(errors);
    }

    public void clear() {
        errors.clear();
        updateNotification();
    }

    private void updateNotification() {
        int size = 0;

        for (ErrorInfo errorInfo : errors) {
            size++;
        }
    }

    public static class ErrorInfo {
        public final long timestamp = System.currentTimeMillis();
        public final boolean error;
        public final String message;
        public final String stacktrace;

        public ErrorInfo(boolean error, String message, Throwable t) {
            this.error = error;
            this.message = message;
            this.stacktrace = t == null ? null : MiscUtils.getStackTrace(t);
        }
    }
}
