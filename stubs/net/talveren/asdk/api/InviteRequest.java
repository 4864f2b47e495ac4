/*
 * Stand-in for the platform SDK's invite request: the platform's friend picker is not rebuilt.
 * A request invites, with the given text, the friends a test chose (none unless a test calls
 * setAnswerFriends) and tells the listener their ids on the main thread.
 */
package net.talveren.asdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InviteRequest {

	public interface InviteListener {
		void onInvited(String[] userIds);
	}

	private static String[] answerFriends = new String[0];
	private static String lastMessage = null;

	/** For tests only: the ids of the friends the next requests invite. */
	public static void setAnswerFriends(String... userIds) {
		answerFriends = userIds;
	}

	/** The text of the last invitation sent. */
	public static String getLastMessage() {
		return lastMessage;
	}

	public static void request(Context context, String message, final InviteListener listener) {
		lastMessage = message;
		final String[] invited = answerFriends.clone();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInvited(invited);
			}
		});
	}
}
