package com.braderix.smsexport.v2.bundle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: run the main looper while the app's worker threads finish, find views, and the
 * mail server with the account in the settings.
 */
final class Screens {
	/** A GreenMail SMTP server on this machine with the account alice@gmail.com, password "secret". */
	static GreenMail startMailServer() {
		GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		server.start();
		server.setUser("alice@gmail.com", "alice@gmail.com", "secret");
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
		return server;
	}

	/** Stores the account alice, with the password, and the receiver boss@example.com. */
	static void storeAccount(Context context, String password) {
		context.getSharedPreferences(MySetting.MY_SETTINGs, Context.MODE_PRIVATE).edit()
				.putString(MySetting.KEY_DEFAULT_EMAILFROM, "alice")
				.putString(MySetting.KEY_DEFAULT_EMAILFROM_PASS, password)
				.putString(MySetting.KEY_DEFAULT_EMAILTO, "boss@example.com").commit();
	}

	/**
	 * Robolectric's own showDialog and removeDialog keep the dialogs apart from the activity, and
	 * its removeDialog does not dismiss; this shadow lets the framework's managed dialogs run.
	 */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected void showDialog(int id) {
			showDialog(id, null);
		}

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(ActivityDialogs.class, activity).showDialog(id, args);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(ActivityDialogs.class, activity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for a search, which runs while its progress dialog shows. */
	static void idleUntilSearched() throws InterruptedException {
		idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Waits until no other thread runs the app's code: its worker threads have ended. */
	static void idleUntilWorkersEnd() throws InterruptedException {
		idleUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
				&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.braderix.smsexport.v2.bundle."))));
	}

	static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The first child of the group whose text view with the id shows the text. */
	static View rowWithText(ViewGroup list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(textId);
			if (view != null && view.getText().toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The message of the newest dialog on show, or "" when none shows. */
	static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}
