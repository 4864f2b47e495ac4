/*
 * Stand-in for the platform SDK's request callback (AppPlatformRequest.RequestCallback).
 */
package net.talveren.asdk.api.wallet;

import android.os.Message;

public class AppPlatformRequest {

	public interface RequestCallback {
		void onSend(Message msg);
	}
}
