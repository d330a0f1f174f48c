package com.braderix.smsexport.v2.bundle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Message dialogs and toasts. The dialogs are built on the calling thread, which needs a Looper.
 */
public class ViewUtils {
	public static AlertDialog showOkDialog(Context context, int messageResId, DialogInterface.OnClickListener okListener) {
		return showOkDialog(context, context.getString(messageResId), okListener);
	}

	public static AlertDialog showOkDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, okListener).show();
	}

	public static AlertDialog showYesNoDialog(Context context, String message, DialogInterface.OnClickListener yesListener) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.yes, yesListener)
				.setNegativeButton(R.string.no, null).show();
	}

	public static void showToast(String message) {
		Toast.makeText(SMSExportApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
	}
}
