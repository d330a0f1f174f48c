package com.braderix.smsexport.v2.bundle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Message dialogs and toasts. They are shown on the main thread, whichever thread calls, so the
 * export and mail threads need no Looper of their own.
 */
public class ViewUtils {
	public static void showOkDialog(Context context, int messageResId, DialogInterface.OnClickListener okListener) {
		showOkDialog(context, context.getString(messageResId), okListener);
	}

	public static void showOkDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
		show(new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, okListener));
	}

	public static void showYesNoDialog(Context context, String message, DialogInterface.OnClickListener yesListener) {
		show(new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.yes, yesListener)
				.setNegativeButton(R.string.no, null));
	}

	public static void showToast(final String message) {
		onMainThread(new Runnable() {
			public void run() {
				Toast.makeText(SMSExportApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void show(final AlertDialog.Builder dialog) {
		onMainThread(new Runnable() {
			public void run() {
				dialog.show();
			}
		});
	}

	/** Runs the task now on the main thread, or posts it there from any other thread. */
	private static void onMainThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}
