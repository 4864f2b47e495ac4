package net.talveren.android.pf.greeapp57501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.talveren.android.pf.greeapp57501.QuestActivity.questClass;
import net.talveren.android.pf.greeapp57501.utils.JavaScriptInterface;
import net.talveren.asdk.api.wallet.Payment;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The quest: asked for by a page, fetched with its art, played in QuestActivity against the server
 * stand-in, and back on the main screen with the page the server names. The server's quest n grows
 * harder with n: quest 1 levels up at its second kill and clears at its fourth, quest 3 meets a raid
 * boss at its first wave's end, quest 4 takes two taps a kill, quest 5 runs out of stamina at its
 * seventh tap.
 */
public class QuestTest extends AppTest {

	/**
	 * Dialog titles that showing compares, in full, with the title of the latest alert dialog.
	 */
	private static final String STAMINA = "Stamina ran out";
	private static final String QUIT = "Quit Quest";

	/**
	 * The launch request caught by open; its intent builds the scene, and it is handed back with
	 * the scene's result in assertBackOnMainScreen.
	 */
	private ShadowActivity.IntentForResult started;
	private ActivityController<QuestActivity> scene;
	/**
	 * The scene's game layer, read by reflection from the activity's game field; tests read and
	 * set its flags and counters directly.
	 */
	private questClass layer;

	/** The page asks for the quest; the activity fetches it and its art and starts the scene, run here. */
	private void open(String chapter) throws Exception {
		launch();
		waitForTop();
		new JavaScriptInterface(activity).setQuestData(chapter);
		// Peeking leaves the request in place, so the check can repeat; the get after it takes the
		// request once it exists.
		waitUntil("the scene started", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		started = shadowOf(activity).getNextStartedActivityForResult();
		scene = Robolectric.buildActivity(QuestActivity.class, started.intent).setup();
		layer = (questClass) field(scene.get(), "game");
		// The background child is the sign that the fetched quest and its art have been put on the
		// layer.
		waitUntil("the quest built", () -> layer.getChildByTag(questClass.TAG_BACK) != null);
	}

	private AsyncTask<?, ?, ?>[] tasks() {
		// answered compares these by index, so both snapshots must list the same tasks in the same
		// order.
		return new AsyncTask<?, ?, ?>[] { layer.lvupTask, layer.itemTask, layer.finishTask };
	}

	/** Waits for the requests started since, then lets the main thread handle their answers. */
	private void answered(AsyncTask<?, ?, ?>[] before) throws Exception {
		AsyncTask<?, ?, ?>[] now = tasks();
		for (int i = 0; i < now.length; i++) {
			// A task counts as new when its field now holds a different object than in the
			// snapshot; null means none has started, e.g. lvupTask going from null to a task after
			// a level-up is waited for.
			if (now[i] != null && now[i] != before[i]) {
				// The 20 second bound makes get throw TimeoutException, so a request that never
				// ends fails the test instead of hanging it.
				now[i].get(20, TimeUnit.SECONDS);
			}
		}
		// The tasks' results are handled on the main looper, so they take effect only once it is
		// idled.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * One frame of the game, after a touch away from the units and the exit button when touch is
	 * set. The server is held meanwhile, so a request made in the frame is answered after it.
	 */
	private void frame(boolean touch) throws Exception {
		AsyncTask<?, ?, ?>[] before = tasks();
		synchronized (server) {
			if (touch) {
				tap(160, 40);
			}
			// 17 ms is about one frame at 60 frames a second.
			ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
		}
		answered(before);
	}

	private void tap(float x, float y) throws Exception {
		View view = (View) field(scene.get(), "mGLSurfaceView");
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A tap at a point of the layer's 640x960 space, where the scene shows it on the screen. */
	private void tapAt(int[] point) throws Exception {
		CGSize win = CCDirector.sharedDirector().winSize();
		float scale = questClass.DispscaleSize;
		// Layer y grows upward while touch y grows downward, hence the minus; with scale 0.5,
		// point (420, 580) lands 50 px right of and 50 px above the screen's centre.
		tap(win.width / 2 + (point[0] - 320) * scale, win.height / 2 - (point[1] - 480) * scale);
	}

	/** Taps whenever the game takes taps, until done. */
	private void play(String what, Callable<Boolean> done) throws Exception {
		for (int frame = 0; !done.call(); frame++) {
			// 3000 frames of 17 ms is about 51 seconds of game time.
			if (frame > 3000) {
				fail("never reached: " + what);
			}
			// Taps are sent only while the layer takes them, so each tap made here counts.
			frame(!layer.no_tap_f);
		}
	}

	private static boolean showing(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is checked, so an older one still showing does not count.
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
	}

	private void click(String title, int button) throws Exception {
		waitUntil(title, () -> showing(title));
		AsyncTask<?, ?, ?>[] before = tasks();
		synchronized (server) {
			// Clicking and idling inside the lock keeps any request the button starts waiting
			// until answered is ready to wait for it.
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			ShadowLooper.idleMainLooper();
		}
		answered(before);
	}

	private static boolean directorPaused() throws Exception {
		// The director's paused field is private, so it is read by reflection.
		return (Boolean) field(CCDirector.sharedDirector(), "paused");
	}

	private int finishResult() throws Exception {
		// In these tests result 0 is a clear, 1 a quit, 2 giving up when stamina runs out and 3 a
		// raid.
		return new JSONObject(server.last("/quest/finish")).getInt("result");
	}

	private float percent(int tag) {
		return ((CCProgressTimer) layer.getChildByTag(tag)).getPercentage();
	}

	/** The scene has closed with the server's next page, which the main screen then loads. */
	private void assertBackOnMainScreen(String next) throws Exception {
		Activity quest = scene.get();
		assertTrue(quest.isFinishing());
		// 7 is 1 | 2 | 4: all three end bits, as the last test builds them up.
		assertEquals(7, layer.quest_end_f);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(quest).getResultCode());
		// Hands the scene's result back to the main screen as Android would, so it can load the
		// page it names.
		shadowOf(activity).receiveResult(started.intent, shadowOf(quest).getResultCode(), shadowOf(quest).getResultIntent());
		assertEquals(next, loadedUrl());
	}

	@Test
	public void opensTheQuestBuiltFromTheMissionAndItsArt() throws Exception {
		open("quest/1");
		// Quests are launched with request code 0 and the tutorial with 3.
		assertEquals(0, started.requestCode);
		assertEquals(QuestActivity.class.getName(), started.intent.getComponent().getClassName());
		// Quest 1's first unit is 100 + 7 % 50 = 107 and its first enemy 1000 + 1 * 10 + 0 = 1010,
		// hence the art fetched, once each.
		assertEquals(1, server.count("/quest/mission/1"));
		assertEquals(1, server.count("/assets/res/cd_s/cd_107_s.png"));
		assertEquals(1, server.count("/assets/res/ey_s/ey_1010_s.png"));
		assertEquals(1, server.count("/assets/res/qb_ls/qb_00001_l.jpg"));
		for (int i = 0; i < 6; i++) {
			// The placeholder small art is 64 px wide and the background 320 px, so these widths
			// show the fetched files were used.
			assertEquals(64f, layer.getChildByTag(questClass.TAG_PLAYER + i).getContentSize().width, 0);
		}
		assertEquals(320f, layer.getChildByTag(questClass.TAG_BACK).getContentSize().width, 0);
		assertNotNull(layer.getChildByTag(questClass.TAG_ENEMY));
		assertNotNull(layer.getChildByTag(questClass.TAG_ENEMYHP));
		assertNotNull(layer.getChildByTag(questClass.TAG_MENU));
		assertNotNull(layer.getChildByTag(questClass.TAG_TAP));
		assertNotNull(layer.getChildByTag(questClass.TAG_WAKUNUM));
		assertNotNull(layer.getChildByTag(questClass.TAG_COINNUM));
		assertNotNull(layer.getChildByTag(questClass.TAG_ITEMNUM));
		assertEquals(100f, percent(questClass.TAG_PROGRESSST), 0);
		assertEquals(0f, percent(questClass.TAG_PROGRESSEXP), 0);
		assertEquals(0f, percent(questClass.TAG_PROGRESSPRO), 0);
		assertEquals(3, layer.ItemStock);
		// The clear target is toClear(1) = 3 + 1 % 10 = 4 kills.
		assertEquals(4, layer.maxparam[questClass.PLAYER_PRO]);
	}

	@Test
	public void tutorialTakesItsArtFromTheAssetsAndEndsOnMyPage() throws Exception {
		open("tutorial/1");
		assertEquals(3, started.requestCode);
		// The tutorial's art comes from the app's assets, so nothing is fetched.
		assertEquals(0, server.count("/assets/res/cd_s/cd_107_s.png"));
		assertEquals(64f, layer.getChildByTag(questClass.TAG_PLAYER).getContentSize().width, 0);
		assertNull(layer.getChildByTag(questClass.TAG_MENU));
		play("the tutorial's end", () -> scene.get().isFinishing());
		assertEquals(1, server.count("/tutorial/levelup"));
		assertEquals(0, new JSONObject(server.last("/tutorial/quest_finish")).getInt("result"));
		// the tutorial owes four chests over its four kills, and every one drops
		assertEquals(4, new JSONObject(server.last("/tutorial/quest_finish")).getJSONArray("treasures").getInt(0));
		assertBackOnMainScreen("http://game.example/mypage");
	}

	@Test
	public void tapsHitKillAndBringTheNextWave() throws Exception {
		open("quest/4");
		CCNode first = layer.getChildByTag(questClass.TAG_ENEMY);
		frame(true);
		assertEquals(33 - 20, layer.enemy_targetHP);
		// 22 is maxStamina(1); quest 4 costs 1 + 4 % 3 = 2 stamina a tap.
		assertEquals(22 - 2, layer.playerparam[questClass.PLAYER_ST]);
		play("a kill", () -> layer.playerparam[questClass.PLAYER_PRO] == 1);
		// One kill gives 5 + 60 / 4 = 20 experience.
		assertEquals(20, layer.playerparam[questClass.PLAYER_EXP]);
		// Gold lies between golds_min 10 * 4 = 40 and golds_max 20 * 4 + 10 = 90.
		assertTrue(layer.coin_stock >= 40 && layer.coin_stock < 90);
		play("the next wave", () -> layer.getChildByTag(questClass.TAG_ENEMY) != null
				&& layer.getChildByTag(questClass.TAG_ENEMY) != first);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The bar shows progress out of toClear(4) = 7 in integer steps: one kill is 100 * 1 / 7 =
		// 14.
		assertEquals(100 * layer.playerparam[questClass.PLAYER_PRO] / 7, percent(questClass.TAG_PROGRESSPRO), 0);
		assertEquals(0, server.count("/quest/finish"));
	}

	@Test
	public void aTapIsIgnoredWhileTapsAreBlocked() throws Exception {
		open("quest/4");
		frame(true);
		assertTrue(layer.no_tap_f);
		// The first tap has blocked taps, so this one changes neither HP nor stamina.
		frame(true);
		assertEquals(33 - 20, layer.enemy_targetHP);
		assertEquals(22 - 2, layer.playerparam[questClass.PLAYER_ST]);
		play("taps taken again", () -> !layer.no_tap_f);
		frame(true);
		// Quest 4 needs two taps a kill, so the second tap that is taken makes the first kill.
		assertEquals(1, layer.playerparam[questClass.PLAYER_PRO]);
	}

	@Test
	public void levelUpAsksTheServerAndRefillsStamina() throws Exception {
		open("quest/1");
		play("the level-up", () -> layer.lvupTask != null);
		assertEquals(1, server.count("/quest/levelup"));
		// level 2's bar; the 130 experience of two kills carries 10 over
		assertEquals(140, layer.maxparam[questClass.PLAYER_EXP]);
		assertEquals(10, layer.playerparam[questClass.PLAYER_EXP]);
		assertEquals(22, layer.playerparam[questClass.PLAYER_ST]);
		assertTrue(layer.no_tap_f);
		play("taps taken again", () -> !layer.no_tap_f);
		assertFalse(layer.lv_f);
		assertEquals(100f, percent(questClass.TAG_PROGRESSST), 0);
	}

	@Test
	public void clearPostsTheSignedResultsAndLoadsTheNextPage() throws Exception {
		open("quest/1");
		// the server answers only a finish signed with getHash2
		play("the clear", () -> scene.get().isFinishing());
		assertNotNull(layer.getChildByTag(questClass.TAG_CLEAR));
		assertEquals(1, server.count("/quest/finish"));
		assertEquals(0, finishResult());
		// Progress 4 reaches toClear(1), so the server records the clear and names the next
		// quest's page.
		assertEquals("4", new JSONObject(server.last("/quest/finish")).getString("progress"));
		assertBackOnMainScreen("http://game.example/quest?cleared=1");
	}

	@Test
	public void exitAsksNoGoesOnYesGivesUp() throws Exception {
		// Gives every data source a 1000 ms length so the shadow player can prepare and play the
		// scene's music.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		open("quest/1");
		MediaPlayer bgm = (MediaPlayer) field(QuestActivity.questSoundManager, "mediaPlayer");
		int stamina = layer.playerparam[questClass.PLAYER_ST];
		// Taps the exit button at its layer position; the quit dialog pauses the director.
		tapAt(layer.global_pos[13]);
		assertTrue(directorPaused());
		// No resumes the director and costs no stamina, and the next tap plays on.
		click(QUIT, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(directorPaused());
		assertEquals(stamina, layer.playerparam[questClass.PLAYER_ST]);
		frame(true);
		assertEquals(1, layer.playerparam[questClass.PLAYER_PRO]);

		tapAt(layer.global_pos[13]);
		click(QUIT, DialogInterface.BUTTON_POSITIVE);
		assertTrue(layer.no_tap_f);
		// A quit posts result 1, which the server answers with the quest list.
		assertEquals(1, finishResult());
		assertBackOnMainScreen("http://game.example/quest");
		// the scene's music is let go when it ends
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
	}

	@Test
	public void staminaOutUsesAPotionThenOpensThePaymentThenGivesUp() throws Exception {
		server.setPotions(1);
		open("quest/5");
		play("stamina out", () -> showing(STAMINA));
		// Quest 5 costs 1 + 5 % 3 = 3 stamina a tap: seven taps leave 22 - 21 = 1, too little for
		// another.
		assertEquals(22 - 7 * 3, layer.playerparam[questClass.PLAYER_ST]);
		// With one potion in stock, yes uses it, refilling stamina to 22.
		click(STAMINA, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, server.count("/quest/use_item"));
		assertEquals(0, layer.ItemStock);
		assertEquals(22, layer.playerparam[questClass.PLAYER_ST]);

		play("stamina out again", () -> showing(STAMINA));
		int payments = Payment.getRequestCount();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// With no potion left, yes opens a payment instead; the payment stays unpaid, so a new
		// dialog asks again.
		click(STAMINA, DialogInterface.BUTTON_POSITIVE);
		waitUntil("asked again after the unpaid payment", () -> ShadowAlertDialog.getLatestAlertDialog() != asked && showing(STAMINA));
		assertEquals(payments + 1, Payment.getRequestCount());
		assertEquals(1, server.count("/quest/use_item"));
		assertFalse(questClass.questpaiment_use);

		// Giving up posts result 2, which sends the player to the item page.
		click(STAMINA, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, finishResult());
		assertBackOnMainScreen("http://game.example/item");
	}

	@Test
	public void raidPlaysItsIntroAndEndsTheQuest() throws Exception {
		open("quest/3");
		play("the raid", () -> scene.get().isFinishing());
		assertNotNull(layer.getChildByTag(questClass.TAG_RAID));
		// Quest 3's raid boss is met every time, before toClear(3) = 6 kills.
		assertTrue(layer.playerparam[questClass.PLAYER_PRO] <= 3);
		assertEquals(3, finishResult());
		// The boss page is that of chapter(3) = 1.
		assertBackOnMainScreen("http://game.example/quest/run/quest_boss/1");
	}

	@Test
	public void pauseStopsTheDirectorAndMusicAndBackIsSwallowed() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		open("quest/1");
		MediaPlayer bgm = (MediaPlayer) field(QuestActivity.questSoundManager, "mediaPlayer");
		assertTrue(bgm.isPlaying());
		scene.pause();
		assertTrue(directorPaused());
		assertFalse(bgm.isPlaying());
		scene.resume();
		assertFalse(directorPaused());
		assertTrue(bgm.isPlaying());
		// Back is reported as handled but does not finish the scene.
		assertTrue(scene.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(scene.get().isFinishing());
	}

	@Test
	public void theFinishIsSentOnceAndTheQuestClosesOnlyWithAllThreeEndBits() throws Exception {
		open("quest/1");
		AsyncTask<?, ?, ?>[] before = tasks();
		// Inside the lock no request is answered, so each call below sees the finish as sent but
		// unanswered.
		synchronized (server) {
			layer.http_finish(1);
			layer.http_finish(0);
			layer.raid_http();
			layer.questEnd();
			assertFalse(scene.get().isFinishing());
		}
		answered(before);
		assertEquals(1, server.count("/quest/finish"));
		// Of the two finishes only the first is sent, with its result 1.
		assertEquals(1, finishResult());
		// sent and answered, but no end animation
		assertEquals(1 | 4, layer.quest_end_f);
		assertFalse(scene.get().isFinishing());
		// Setting the end-animation bit by hand leaves questEnd only its other two bits to find.
		layer.quest_end_f |= 2;
		layer.questEnd();
		assertBackOnMainScreen("http://game.example/quest");
	}
}
