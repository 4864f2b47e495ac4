/*
 * Exercises the main activity against AppTest's server: start-up requests and login, and the
 * header, footer and menu buttons. It also covers the loading picture, the notice badge, the
 * values pages push through the JavaScript bridge, sound, and the dialogs that follow failed or
 * busy answers. After each click, click and tapHeader run the main looper for three seconds so
 * animations and posted work settle before the checks. waitUntil awaits background requests, and
 * server.failNext makes the next request to a path answer with a chosen status and body.
 */
package net.talveren.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.talveren.android.pf.greeapp57501.utils.JavaScriptInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTest {

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** The page has finished loading; the header button is there to tap and is tapped. */
	private void tapHeader(int id) {
		// Header buttons are updated when a page finishes, so the finish is reported first; the
		// button must then be shown and enabled.
		shadowOf(webView()).getWebViewClient().onPageFinished(webView(), loadedUrl());
		assertEquals(View.VISIBLE, view(id).getVisibility());
		assertTrue(view(id).isEnabled());
		click(id);
	}

	private String badge() {
		return ((TextView) view(R.id.badge_notice)).getText().toString();
	}

	@Test
	public void startsLogsInAndShowsTheTopPage() throws Exception {
		launch();
		// A dialog is already up at start, before the top page loads.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		waitForTop();
		// Start-up asks for the version, logs in and registers the install, each exactly once.
		assertEquals(1, server.count("/version"));
		assertEquals(1, server.count("/login.json"));
		assertEquals(1, server.count("/installs"));
		// login sets two cookies; the web view keeps both
		assertEquals(USDragonApplication.cookiestr, CookieManager.getInstance().getCookie("http://app-server.example"));
		// The common variables, the stored command count of 2 and a badge of 3 come from separate
		// requests, so all three are awaited together.
		waitUntil("common variables, commands and notices", () -> server.count("/common_variable/list") == 1
				&& gameSave.client_command == 2 && "3".equals(badge()));
		// The command count is also written to the pref preferences.
		assertEquals(2, activity.getSharedPreferences("pref", 0).getInt("client_command", 0));
		assertEquals("1", ((TextView) view(R.id.badge_cardpack)).getText().toString());
		// One row per notice, matching the badge.
		assertEquals(3, ((android.widget.LinearLayout) view(R.id.notice_base)).getChildCount());
	}

	@Test
	public void headerFooterAndMenuButtons() throws Exception {
		launch();
		waitForTop();
		// Reporting the finished page brings the header menu button up.
		shadowOf(webView()).getWebViewClient().onPageFinished(webView(), loadedUrl());
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, view(R.id.header_menu).getVisibility());

		click(R.id.header_menu);
		assertTrue(USDMainViewController.getController().isMenuShown());
		// Back is hidden while the menu is open.
		assertEquals(View.GONE, view(R.id.header_back).getVisibility());
		click(R.id.menu_button_02);
		assertEquals(activity.getString(R.string.game_url_013_user_card), loadedUrl());
		// Choosing a menu entry loads its page and closes the menu.
		assertFalse(USDMainViewController.getController().isMenuShown());
		click(R.id.footer_button_quest);
		assertEquals("http://game.example/quest", loadedUrl());
		click(R.id.header_cardpack);
		assertEquals(activity.getString(R.string.game_url_006_gacha), loadedUrl());
		// Two history entries give the web view somewhere to go back and forward to.
		shadowOf(webView()).pushEntryToHistory("http://game.example/quest");
		shadowOf(webView()).pushEntryToHistory(activity.getString(R.string.game_url_006_gacha));

		// after the menu was opened and closed, Back and Next show again as the history allows
		tapHeader(R.id.header_back);
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		tapHeader(R.id.header_next);
		assertEquals(1, shadowOf(webView()).getGoForwardInvocations());

		boolean shown = USDMainViewController.getController().isNoticeListShown();
		click(R.id.header_frame_notice);
		// The notice button toggles the list from whatever state it was in.
		assertEquals(!shown, USDMainViewController.getController().isNoticeListShown());

		activity.onButtonPushed(USDMainViewController.BTN_GREE);
		Intent platform = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, platform.getAction());
		assertTrue(platform.getDataString().endsWith("57501001"));

		// A long press hides the header and shows a separate back button; tapping that button
		// brings the header back.
		view(R.id.header_menu).performLongClick();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(USDMainViewController.getController().isHideHeader());
		assertEquals(View.VISIBLE, view(R.id.back_button).getVisibility());
		click(R.id.back_button);
		assertFalse(USDMainViewController.getController().isHideHeader());
		assertEquals(View.VISIBLE, view(R.id.header_menu).getVisibility());
	}

	@Test
	public void reopenedAfterTheBackKeyHidesTheLoadingPictureAgain() throws Exception {
		for (int run = 1; run <= 2; run++) {
			launch();
			// Each run launches and logs in again, so the notices request count reaches the run
			// number.
			final int logins = run;
			waitUntil("the top page", () -> "http://game.example/top".equals(loadedUrl()) && server.count("/notices") == logins);
			shadowOf(webView()).getWebViewClient().onPageFinished(webView(), loadedUrl());
			// the picture stays while it fades out, then goes
			assertEquals(View.VISIBLE, view(R.id.loading_view).getVisibility());
			ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
			assertEquals(View.GONE, view(R.id.loading_view).getVisibility());
			assertEquals(View.VISIBLE, view(R.id.header_menu).getVisibility());
			assertEquals(View.VISIBLE, view(R.id.footer_button_quest).getVisibility());
			// the top page allows no going back: the key ends the activity, the process stays
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(activity.isFinishing());
			// Destroyed here so the next run starts a new activity.
			controller.pause().stop().destroy();
		}
		// Nulled because the last run's activity is already destroyed.
		controller = null;
	}

	@Test
	public void noticesFillTheListAndThePageFillsTheBadge() throws Exception {
		server.noticeCount = 2;
		launch();
		waitForTop();
		waitUntil("notices", () -> "2".equals(badge()));
		assertEquals(2, ((android.widget.LinearLayout) view(R.id.notice_base)).getChildCount());
		new JavaScriptInterface(activity).setNoticeData("5");
		ShadowLooper.idleMainLooper();
		assertEquals("5", badge());
		// An empty value leaves the badge as it was.
		new JavaScriptInterface(activity).setNoticeData("");
		ShadowLooper.idleMainLooper();
		assertEquals("5", badge());
	}

	@Test
	public void bridgeValuesDriveHeaderBackReloadAndSound() throws Exception {
		launch();
		waitForTop();
		JavaScriptInterface bridge = new JavaScriptInterface(activity);
		shadowOf(webView()).pushEntryToHistory(activity.getString(R.string.game_url_000_mypage));
		shadowOf(webView()).pushEntryToHistory(activity.getString(R.string.game_url_001_battle));

		// hide and show set the header's server-driven hidden state.
		bridge.setHFvisibility("hide");
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(USDMainViewController.getController().isHideHeaderByServer());
		bridge.setHFvisibility("show");
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(USDMainViewController.getController().isHideHeaderByServer());

		// only "FALSE" disables the back key
		bridge.setBackEnable("false");
		// Lowercase "false" still lets the key through: it is consumed and the web view goes back
		// once.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		bridge.setBackEnable("FALSE");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());

		// only "TRUE" allows the pull to reload
		int reloads = shadowOf(webView()).getReloadInvocations();
		bridge.setReloadEnable("true");
		activity.onScrollMax();
		// Lowercase "true" gives no reload at the bottom; "TRUE" reloads and shows the reload
		// indicator.
		assertEquals(reloads, shadowOf(webView()).getReloadInvocations());
		bridge.setReloadEnable("TRUE");
		activity.onScrollMax();
		assertEquals(reloads + 1, shadowOf(webView()).getReloadInvocations());
		assertEquals(View.VISIBLE, view(R.id.reload).getVisibility());

		Object sound = field(activity, "soundManager");
		bridge.playSE("se_ok");
		// The effect plays on the activity's own SoundPool.
		assertTrue(shadowOf((android.media.SoundPool) field(sound, "soundPool")).wasResourcePlayed(R.raw.se_ok));
		// Every data source is given a 1000 ms length so the shadow media player can prepare and
		// play it.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		bridge.playBGM("bgm_m1");
		android.media.MediaPlayer bgm = (android.media.MediaPlayer) field(sound, "mediaPlayer");
		assertTrue(bgm.isPlaying());
		// another track while the screen is paused: the paused player is let go
		controller.pause();
		bridge.playBGM("bgm_boss");
		controller.resume();
		// The player that was paused is released into END, and a new one plays the new track.
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
		bgm = (android.media.MediaPlayer) field(sound, "mediaPlayer");
		assertTrue(bgm.isPlaying());
		bridge.stopBGM();
		assertFalse(bgm.isPlaying());
	}

	@Test
	public void failedRequestOffersRetryAndCancel() throws Exception {
		// Only the first notices request fails, with 500.
		server.failNext("/notices", 500, null);
		launch();
		waitForTop();
		waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(R.string.dialog_title_error).equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// The progress dialog is still showing behind the error.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// The positive button retries, so notices are asked for twice.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("notices after retry", () -> "3".equals(badge()));
		assertEquals(2, server.count("/notices"));

		// The quest mission fails once; cancelling dismisses the progress, makes no retry and
		// starts no quest.
		server.failNext("/quest/mission/2", 500, null);
		new JavaScriptInterface(activity).setQuestData("quest/2");
		waitUntil("the second error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != error);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("progress dismissed", () -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertEquals(1, server.count("/quest/mission/2"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverBusyShowsItsMessageAndLogsInAgain() throws Exception {
		launch();
		waitForTop();
		// A 503 with a body shows that body under the attention title, and OK logs in again.
		server.failNext("/notices", 503, "maintenance");
		activity.myWebViewTop("http://game.example/top");
		waitUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "maintenance".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(activity.getString(R.string.dialog_title_attention),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("a new login", () -> server.count("/login.json") == 2);
	}

	@Test
	public void unreadableAnswerOrBusyWithoutMessageLogsInAgain() throws Exception {
		// the commands come as a list: an object in its place cannot be read
		server.failNext("/client_command/0", 200, "not a list");
		launch();
		waitForTop();
		// the notices' progress dialog may come up after it: look for the message among those showing
		String timedOut = activity.getString(R.string.error_net_session_timeout);
		// Finds the showing alert dialog, not a progress dialog, with the session-timeout message,
		// wherever it sits among the shown dialogs.
		Callable<AlertDialog> timedOutDialog = () -> (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)
						&& timedOut.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				.findFirst().orElse(null);
		waitUntil("the message", () -> timedOutDialog.call() != null);
		// A 503 without a body brings the same message and, on OK, another login.
		server.failNext("/notices", 503, null);
		timedOutDialog.call().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("a new login", () -> server.count("/login.json") == 2);
		waitUntil("the 503 message", () -> timedOutDialog.call() != null);
		timedOutDialog.call().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("another login", () -> server.count("/login.json") == 3);
	}

	@Test
	public void serverBusyOnLoginOrVersionEndsTheActivity() throws Exception {
		// A 503 on the version check shows its body, and OK ends the activity before any login.
		server.failNext("/version", 503, "closed for maintenance");
		launch();
		waitUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("closed for maintenance"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("finish", () -> activity.isFinishing());
		assertEquals(0, server.count("/login.json"));
		controller.pause().stop().destroy();

		// Clears the first run's dialog so the wait sees only the new one.
		ShadowAlertDialog.reset();
		server.failNext("/login.json", 503, "login closed");
		launch();
		waitUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("login closed"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("finish", () -> activity.isFinishing());
		// A 503 on login ends the activity before notices are fetched.
		assertEquals(0, server.count("/notices"));
	}

	@Test
	public void outdatedClientIsToldAndStops() throws Exception {
		// A minimum version the client does not meet brings the version dialog; OK ends the
		// activity before any login.
		server.minVersion = "2.0.0";
		launch();
		waitUntil("the version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(R.string.version_error1).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertEquals(0, server.count("/login.json"));
	}
}
