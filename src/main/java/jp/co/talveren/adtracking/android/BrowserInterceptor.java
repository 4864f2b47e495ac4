package jp.co.talveren.adtracking.android;

import android.content.Context;

/**
 * Takes the app back to the front when tracking hands control back.
 */
public interface BrowserInterceptor {
	/**
	 * Implementations bring the app's own activity back to the front, starting from the context
	 * the SDK passes in.
	 */
	void startActivity(Context context);
}
