/*
 * Stand-in for the ad-tracking service's connector (AdTrackingConnector.track): the service is
 * not rebuilt. A track is recorded locally, then the app is handed back through the
 * interceptor on a worker thread, as the service's return would.
 */
package jp.co.talveren.adtracking.android;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.talveren.adtracking.android.code.Function;

public class AdTrackingConnector {

	/** Preferences file holding the recorded tracks. */
	public static final String RECORD = "adtracking_record";

	public static final void track(final Context context, final BrowserInterceptor interceptor) {
		final SharedPreferences sp = context.getSharedPreferences(RECORD, 0);
		final String key = Function.track.name();
		sp.edit().putInt(key, sp.getInt(key, 0) + 1).putLong(key + "_time", System.currentTimeMillis()).commit();
		new Thread(new Runnable() {
			public void run() {
				interceptor.startActivity(context);
			}
		}).start();
	}
}
