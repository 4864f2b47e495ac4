package net.talveren.asdk.core;

import android.util.Log;

/**
 * Log output of the platform SDK's core classes.
 */
public final class GLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void printStackTrace(String tag, Exception e) {
		// The full stack trace goes out as one error entry under the given tag.
		Log.e(tag, Log.getStackTraceString(e));
	}
}
