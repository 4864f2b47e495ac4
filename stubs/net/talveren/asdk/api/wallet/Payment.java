/*
 * Stand-in for the platform SDK's billing (Payment): billing is not rebuilt. A request always
 * answers unpaid: the flow ends without a purchase, and the request's listener and handler hear
 * so on the main thread.
 */
package net.talveren.asdk.api.wallet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.apache.http.HeaderIterator;

public class Payment {

	/** Handler message at the end of a flow closed without a purchase. */
	private static final int HANDLER_STATUS_CLOSED = 10;

	private static int requests = 0;

	public interface PaymentListener {
		void onSuccess(int responseCode, HeaderIterator headers, String paymentId);
		void onCancel(int responseCode, HeaderIterator headers, String paymentId);
		void onFailure(int responseCode, HeaderIterator headers, String paymentId, String response);
	}

	private final ArrayList<PaymentItem> items;
	private String callbackUrl;
	private Handler handler;
	private final Handler main = new Handler(Looper.getMainLooper());

	public Payment(String message, ArrayList<PaymentItem> items) {
		this.items = items;
	}

	/** How many payment flows were opened. */
	public static int getRequestCount() {
		return requests;
	}

	public void setCallbackUrl(String url) {
		callbackUrl = url;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void request(Context context, final PaymentListener listener) {
		requests++;
		final boolean sent = items != null && !items.isEmpty();
		main.post(new Runnable() {
			public void run() {
				if (sent) {
					listener.onCancel(200, null, null);
				} else {
					listener.onFailure(400, null, null, "no item");
				}
				if (sent && handler != null) {
					handler.sendEmptyMessage(HANDLER_STATUS_CLOSED);
				}
			}
		});
	}
}
