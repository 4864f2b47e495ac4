/*
 * Stand-in for the platform SDK's billing (Payment): billing is not rebuilt. A request answers
 * unpaid: the flow ends without a purchase, and the request's callback, listener and handler
 * hear so on the main thread. Only a test's own call to setAnswerPaid makes it answer paid.
 */
package net.talveren.asdk.api.wallet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import org.apache.http.HeaderIterator;

public class Payment {

	public static final int HANDLER_STATUS_SEND_OK = 1;
	public static final int HANDLER_STATUS_SEND_NG = 2;
	/** Handler messages at the end of the flow: paid, and closed without a purchase. */
	private static final int HANDLER_STATUS_PAID = 9;
	private static final int HANDLER_STATUS_CLOSED = 10;

	private static boolean answerPaid = false;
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

	/** For tests only: whether the next requests are paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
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

	public void request(Context context, final AppPlatformRequest.RequestCallback callback) {
		final boolean sent = open();
		main.post(new Runnable() {
			public void run() {
				callback.onSend(Message.obtain(null, sent ? HANDLER_STATUS_SEND_OK : HANDLER_STATUS_SEND_NG));
				finish(sent);
			}
		});
	}

	public void request(Context context, final PaymentListener listener) {
		final boolean sent = open();
		final boolean paid = sent && answerPaid;
		main.post(new Runnable() {
			public void run() {
				String paymentId = paid ? "payment-" + requests : null;
				if (!sent) {
					listener.onFailure(400, null, null, "no item");
				} else if (paid) {
					listener.onSuccess(200, null, paymentId);
				} else {
					listener.onCancel(200, null, null);
				}
				finish(sent);
			}
		});
	}

	private boolean open() {
		requests++;
		return items != null && !items.isEmpty();
	}

	private void finish(boolean sent) {
		if (sent && handler != null) {
			handler.sendEmptyMessage(answerPaid ? HANDLER_STATUS_PAID : HANDLER_STATUS_CLOSED);
		}
	}
}
