/*
 * Checks work the main activity does for pages beyond showing them. That covers preloading quest
 * art into app files, keeping a mission's loading picture for the next start, and the share,
 * invite and message-copy links the web view client catches. It also checks that art already
 * stored is not fetched again and that a failed download is reported. stored looks a name up in
 * the app's file storage, and clipboard reads the system clipboard as text, or null.
 */
package net.talveren.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import net.talveren.android.pf.greeapp57501.task.ShareConnectTask;
import net.talveren.android.pf.greeapp57501.utils.JavaScriptInterface;
import net.talveren.asdk.api.InviteRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenJobsTest extends AppTest {

	private WebViewClient pages() {
		return shadowOf(webView()).getWebViewClient();
	}

	private boolean stored(String name) {
		return activity.getFileStreamPath(name).exists();
	}

	private String clipboard() {
		CharSequence text = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
		return text == null ? null : text.toString();
	}

	private void questStarted() throws Exception {
		waitUntil("the quest scene", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
	}

	@Test
	public void preloadStoresTheArtOfTheQuestsAhead() throws Exception {
		launch();
		waitForTop();
		new JavaScriptInterface(activity).setPreLoad("quest/1");
		// quests 1 to 3; each one's background is its last file
		waitUntil("the art of quests 1 to 3", () -> server.count("/assets/res/qb_ls/qb_00003_l.jpg") == 1 && stored("qb_00003_l.jpg"));
		// One preload request brings the art of all three quests, each file stored under its own
		// name.
		assertEquals(1, server.count("/quest/preload/1"));
		assertTrue(stored("cd_107_s.png") && stored("ey_1024_s.png") && stored("qb_00002_l.jpg") && stored("cd_121_s.png"));
		assertEquals(1, server.count("/assets/res/ey_s/ey_1030_s.png"));
		// Preloading starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void missionsLoadingPictureShowsAtTheNextStart() throws Exception {
		launch();
		waitForTop();
		new JavaScriptInterface(activity).setQuestData("quest/1");
		questStarted();
		assertEquals(1, server.count("/assets/res/qb_ls/loading_1.jpg"));
		assertTrue(stored("loading_1.jpg"));

		controller.pause().stop().destroy();
		// Clears the view controller's singleton so the next launch builds a fresh one, as a new
		// process would.
		Field f = USDMainViewController.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
		launch();
		ImageView loading = (ImageView) activity.findViewById(R.id.loading_view);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The loading view shows the picture decoded from the stored file.
		assertEquals(activity.getFileStreamPath("loading_1.jpg").getPath(),
				shadowOf(((BitmapDrawable) loading.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	@Test
	public void shareLinkOpensTheShareSheetAndReportsTheShare() throws Exception {
		launch();
		waitForTop();
		// true means the app handles the link instead of loading it as a page.
		assertTrue(pages().shouldOverrideUrlLoading(webView(), "http://game.example/share/4"));
		waitUntil("the share reported", () -> server.count("/shared/4") == 1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The text travels in the send intent the chooser wraps.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Player 57501001 has reached quest 4!", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void inviteLinkInvitesThroughThePlatformAndReportsTheIds() throws Exception {
		launch();
		waitForTop();
		// Sets the friends the invite answers with; finally clears them so no other test sees
		// them.
		InviteRequest.setAnswerFriends("57501002", "57501003");
		try {
			assertTrue(pages().shouldOverrideUrlLoading(webView(), "http://game.example/invite/2"));
			waitUntil("the invited ids", () -> server.count("/invite/callback") == 1);
		} finally {
			InviteRequest.setAnswerFriends();
		}
		assertEquals("Join player 57501001 in the game! Invite code 57501001-2", InviteRequest.getLastMessage());
		assertEquals("invite_member=57501002,57501003", server.last("/invite/callback"));
	}

	@Test
	public void messageCopyLinkCopiesTheTextAndSaysSo() throws Exception {
		launch();
		waitForTop();
		assertTrue(pages().shouldOverrideUrlLoading(webView(), "http://game.example/message_copy/3"));
		waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Message 3 from player 57501001", clipboard());
		assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedArtIsNotFetchedAgain() throws Exception {
		launch();
		waitForTop();
		// A one-byte file is put in place first; the quest must leave it at one byte and fetch
		// only the art it lacks.
		FileOutputStream out = activity.openFileOutput("cd_107_s.png", Context.MODE_PRIVATE);
		out.write(7);
		out.close();
		new JavaScriptInterface(activity).setQuestData("quest/1");
		questStarted();
		assertEquals(0, server.count("/assets/res/cd_s/cd_107_s.png"));
		assertEquals(1, activity.getFileStreamPath("cd_107_s.png").length());
		assertEquals(1, server.count("/assets/res/cd_s/cd_108_s.png"));
	}

	@Test
	public void failedDownloadIsReportedWithItsErrorCode() throws Exception {
		launch();
		waitForTop();
		// One enemy image answers 404.
		server.failNext("/assets/res/ey_s/ey_1020_s.png", 404, null);
		new JavaScriptInterface(activity).setQuestData("quest/2");
		// error_code 0: the download failed (1 and 2 are failed writes)
		waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(R.string.error_comquest).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Nothing is stored for the failed file, and the quest does not start.
		assertFalse(stored("ey_1020_s.png"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void shareConnectTaskHandsAnyOtherTypeToMessageCopy() throws Exception {
		launch();
		waitForTop();
		// An ordinary page link is not intercepted.
		assertFalse(pages().shouldOverrideUrlLoading(webView(), "http://game.example/mypage"));
		// Run directly, the task treats this type as a message copy, so the clipboard gets message
		// 7's text and no activity starts.
		new ShareConnectTask(activity, "http://game.example/message_copy/7", 5).execute();
		waitUntil("the copy", () -> "Message 7 from player 57501001".equals(clipboard()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
