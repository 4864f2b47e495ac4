package jp.co.talveren.adtracking.android.utils;

import android.util.Log;

import jp.co.talveren.adtracking.android.bland.Service;

/**
 * Debug log of the SDK; on only when the manifest's log flag is set.
 */
public class Logger {

	private static boolean enabled = false;

	public static final void setEnabled(final boolean on) {
		enabled = on;
	}

	/**
	 * When the value is not null it follows the message after a colon, as in "id:42". Nothing is
	 * written while the log is off.
	 */
	public static final void debug(final String message, final String value) {
		if (enabled) {
			Log.d(Service.name.getText(), value == null ? message : message + ":" + value);
		}
	}
}
