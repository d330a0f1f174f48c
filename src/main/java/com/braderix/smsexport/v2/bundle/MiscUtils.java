/*
 * Small helpers: one closes a stream while swallowing errors, the other turns a throwable's trace
 * into text.
 */
package com.braderix.smsexport.v2.bundle;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;

public class MiscUtils {
	/**
	 * A null argument is skipped, and any exception from close is ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The full printed stack trace, causes included.
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
