/*
 * Drives the boss battle under Robolectric, against the server and main activity that AppTest
 * provides. open asks for a battle through the JavaScript bridge and takes the intent the main
 * activity started for a result. It then builds BossActivity from that intent and reads the screen
 * from a static field. Most tests report the sounds loaded, tap to start, and call play, which
 * advances the main looper in 50 ms steps until a condition on the screen's public fields holds.
 * Other tests set those fields directly and call boss_play, winend or the task callbacks to reach
 * end states at once.
 */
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
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.talveren.android.pf.greeapp57501.utils.JavaScriptInterface;
import net.talveren.asdk.api.wallet.Payment;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The boss battle: opened from a page, fought to a win or a loss, back to the main screen. */
public class BossTest extends AppTest {

	/**
	 * Kept so backToMain can hand the battle's result back against the request that started it.
	 */
	private Intent bossIntent;
	private ActivityController<BossActivity> bossController;
	private BossActivity boss;
	/**
	 * The instance BossScreen keeps in its static bossgame field, so it is the screen of the
	 * battle built last.
	 */
	private BossActivity.BossScreen screen;
	/**
	 * The application's JSON as it stood when the battle was requested; defense reads the units'
	 * stats from it.
	 */
	private JSONObject mission;

	@After
	public void closeBoss() {
		// boss is set right after bossController in open, so a non-null controller means boss is
		// set too; a battle the test already destroyed is not torn down twice.
		if (bossController != null && !boss.isDestroyed()) {
			bossController.pause().stop().destroy();
		}
	}

	/** A page asks for boss battle id; the mission and art come and the battle scene is built. */
	private void open(int id) throws Exception {
		launch();
		waitForTop();
		// The page path carries the boss id; the mission is fetched before the battle starts,
		// which is why the next step polls.
		new JavaScriptInterface(activity).setQuestData("quest_boss/" + id);
		waitUntil("the battle to start", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		// Request code 1 is what receiveResult later matches through this intent when the battle
		// ends.
		assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
		// getNextStartedActivityForResult removes the recorded start, while the peeks above leave
		// it in place.
		bossIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BossActivity.class.getName(), bossIntent.getComponent().getClassName());
		mission = USDragonApplication.getJson();
		// setup takes the activity through create, start and resume, so the scene exists when the
		// next lines read it.
		bossController = Robolectric.buildActivity(BossActivity.class, bossIntent).setup();
		boss = bossController.get();
		Field f = BossActivity.BossScreen.class.getDeclaredField("bossgame");
		f.setAccessible(true);
		screen = (BossActivity.BossScreen) f.get(null);
	}

	/** The sound pool reports every sound effect loaded, as the device does once they are read. */
	@SuppressWarnings("unchecked")
	private void soundsLoaded() throws Exception {
		// Robolectric's SoundPool never reports a load by itself; notifying each resource runs the
		// pool's load listener as a device would.
		Object sound = BossActivity.q_bossSoundManager;
		SoundPool pool = (SoundPool) field(sound, "soundPool");
		for (String name : ((HashMap<String, Integer>) field(sound, "se_table")).keySet()) {
			// Each key of se_table is looked up as a field of R.raw to get its resource id; a key
			// with no such field throws and fails the test.
			shadowOf(pool).notifyResourceLoaded(R.raw.class.getField(name).getInt(null), true);
		}
	}

	private void touch(int action) {
		// Every touch lands at 160, 240 and goes straight to the content view's first child.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 160, 240, 0);
		((ViewGroup) boss.findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(e);
		e.recycle();
	}

	private void tap() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
	}

	/** Lets the battle run (the director's frames move with the main looper's clock) until the condition holds. */
	private static void play(String what, Callable<Boolean> condition) throws Exception {
		// A 30 s wall-clock bound; each pass moves the looper's clock 50 ms, running the frames
		// and posted work that fall due, then checks.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			// The short real sleep leaves time between passes for work on other threads, such as
			// server requests.
			Thread.sleep(2);
		}
		fail("timed out waiting for " + what);
	}

	private float bar(int tag) {
		// Tags 60 to 63 are the units' bars and 33 the boss's; a missing tag, or a child that is
		// not a progress timer, throws.
		return ((CCProgressTimer) screen.getChildByTag(tag)).getPercentage();
	}

	private int defense(int unit) throws Exception {
		// Unit 0 is the player's own card; unit n above 0 is fellows entry n-1, so unit 2 reads
		// fellows "1".
		JSONObject card = unit == 0 ? mission.getJSONObject("user") : mission.getJSONObject("fellows").getJSONObject("" + (unit - 1));
		return card.getJSONObject("leader_user_card").getInt("defense");
	}

	/** Waits for the boss's first strike and answers the hit points the four units lost to it. */
	private int firstStrike() throws Exception {
		// Starting hit points equal the defenses, so the sum drops below them as soon as any unit
		// is hit.
		play("the boss's first attack", () -> screen.playerhp[0] + screen.playerhp[1] + screen.playerhp[2] + screen.playerhp[3]
				< defense(0) + defense(1) + defense(2) + defense(3));
		int lost = 0;
		for (int unit = 0; unit < 4; unit++) {
			// A strike that takes 240 from unit 1 alone sums to 240, the other units adding 0.
			lost += defense(unit) - screen.playerhp[unit];
		}
		return lost;
	}

	/** The item dialog of a lost battle, once it is up. */
	private AlertDialog itemDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog whose message carries the item-count text counts, so other alert
		// dialogs are ignored.
		return d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains("アイテム所持数") ? d : null;
	}

	private void playToLoss() throws Exception {
		play("the item dialog", () -> itemDialog() != null);
	}

	/** The battle has closed: its result goes back to the main activity, which loads the next page. */
	private void backToMain(String next) throws Exception {
		play("the battle to close", () -> boss.isFinishing());
		Intent result = shadowOf(boss).getResultIntent();
		// A win and a loss both end with RESULT_CANCELED; the page to load travels in the next
		// extra.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(boss).getResultCode());
		assertEquals(next, result.getStringExtra("next"));
		// Delivers the result to the main activity, which then loads the next page.
		shadowOf(activity).receiveResult(bossIntent, shadowOf(boss).getResultCode(), result);
		assertEquals(next, loadedUrl());
	}

	@Test
	public void pageOpensTheBattleBuiltFromTheMission() throws Exception {
		open(2);
		// Each is fetched once: the mission, the player's large card, the boss art and the three
		// fellows' small cards.
		assertEquals(1, server.count("/quest_boss/mission/2"));
		assertEquals(1, server.count("/assets/res/cd_l/cd_112_l.jpg"));
		assertEquals(1, server.count("/assets/res/bs_l/bs_0002_l.png"));
		for (int card = 103; card <= 105; card++) {
			assertEquals(1, server.count("/assets/res/cd_s/cd_" + card + "_s.png"));
		}
		assertEquals(4, screen.unit_max);
		// Tag 50 is the player's sprite at 256 wide; tags 51 to 53 are the fellows' at 64, and
		// there is no tag 54 for four units.
		assertEquals(256f, ((CCSprite) screen.getChildByTag(50)).getTextureRect().size.width, 0);
		for (int unit = 0; unit < 4; unit++) {
			assertEquals(defense(unit), screen.playerhp[unit]);
			assertEquals(100f, bar(60 + unit), 0);
			if (unit > 0) {
				assertEquals(64f, ((CCSprite) screen.getChildByTag(50 + unit)).getTextureRect().size.width, 0);
			}
		}
		assertNull(screen.getChildByTag(54));
		// Tag 30 is the boss sprite; its 1600 hit points start with bar 33 full.
		assertEquals(256f, ((CCSprite) screen.getChildByTag(30)).getTextureRect().size.width, 0);
		assertEquals(1600, screen.enemy_targetHP);
		assertEquals(100f, bar(33), 0);
		assertEquals(3, screen.ItemStock);
		assertNotNull((CCSpriteSheet) screen.getChildByTag(21));

		// the first tap starts the battle only once the sound effects are loaded
		tap();
		// The overlay at tag 4 stays and battle_timer stays at -1, not started, while sounds are
		// still loading.
		assertNotNull(screen.getChildByTag(4));
		assertEquals(-1, screen.battle_timer);
		soundsLoaded();
		tap();
		assertNull(screen.getChildByTag(4));
		// Once started, the overlay is gone and the timer holds its first pause of 10.
		assertEquals(10, screen.battle_timer);
	}

	@Test
	public void aFellowWithoutItsCardLeavesThePlayerAlone() throws Exception {
		open(10);
		// With mission 10 only the player's own unit is counted.
		assertEquals(1, screen.unit_max);
	}

	@Test
	public void fightPlaysTheBossAndTheUnits() throws Exception {
		open(2);
		soundsLoaded();
		tap();
		// boss 2 strikes first, three times a round, with attack 240 and effect 6
		int lost = firstStrike();
		// The strike may land within two of 240, so anything from 238 to 242 passes.
		assertTrue("damage " + lost, lost >= 240 - 2 && lost <= 240 + 2);
		// The boss moved first, so its own hit points are still untouched.
		assertEquals(1600, screen.enemy_targetHP);
		// Tag 239 is the particle system of the boss's effect.
		play("the effect", () -> ((PGFC2DParticleSystem) screen.getChildByTag(239))._active);
		play("a unit's attack", () -> screen.enemy_targetHP < 1600);
		// The bars are awaited apart from the hit points: the boss's must drop, and so must at
		// least one unit's.
		play("the bars", () -> bar(33) < 100 && (bar(60) < 100 || bar(61) < 100 || bar(62) < 100 || bar(63) < 100));

		// holding the screen shortens the pauses between turns to a third
		touch(MotionEvent.ACTION_DOWN);
		// 120 frames of 17 ms run about two seconds of battle while the screen is held.
		int turns = 0, longest = 0, last = screen.battle_timer;
		for (int frame = 0; frame < 120; frame++) {
			ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
			// A rise in battle_timer marks a new pause being set; longest keeps the highest value
			// set.
			if (screen.battle_timer > last) {
				turns++;
				longest = Math.max(longest, screen.battle_timer);
			}
			last = screen.battle_timer;
		}
		assertTrue(turns > 0);
		assertTrue("pause " + longest, longest <= 20);
		touch(MotionEvent.ACTION_UP);
		assertFalse(screen.skip_f);
	}

	@Test
	public void aBossAttackBelow100StrikesForThatAttack() throws Exception {
		server.bossAttack = 50;
		open(2);
		soundsLoaded();
		tap();
		// an attack below 100 has no roll: the first strike takes exactly 50
		assertEquals(50, firstStrike());
	}

	@Test
	public void winPostsTheResultAndOpensItsNextPage() throws Exception {
		open(1);
		soundsLoaded();
		tap();
		// The boss sprite goes when the boss dies, and the result sprite at tag 40 follows.
		play("the boss's death", () -> screen.getChildByTag(30) == null);
		assertNotNull(screen.getChildByTag(40));
		backToMain("http://game.example/quest?boss_cleared=1");
		assertEquals(1, server.count("/quest_boss/finish"));
		// result 0 is a win; the loss test expects 1.
		assertEquals(0, new JSONObject(server.last("/quest_boss/finish")).getInt("result"));
		assertEquals(0x03, screen.quest_end_f);
	}

	@Test
	public void lossEndsAsALossOnTheFirstButton() throws Exception {
		open(7);
		soundsLoaded();
		tap();
		playToLoss();
		assertTrue(screen.enemy_targetHP > 0);
		// The positive button gives up without using an item.
		itemDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		backToMain("http://game.example/mypage");
		assertEquals(1, new JSONObject(server.last("/quest_boss/finish")).getInt("result"));
		assertEquals(0, server.count("/quest_boss/use_item"));
	}

	@Test
	public void itemRevivesEveryUnitAndTheBattleGoesOn() throws Exception {
		open(7);
		soundsLoaded();
		tap();
		playToLoss();
		int bossHp = screen.enemy_targetHP;
		AlertDialog first = itemDialog();
		// The negative button uses an item; stock goes from 3 to 2 once the revival is done.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(first.isShowing());
		play("the revival", () -> screen.battle_timer > 0);
		assertEquals(1, server.count("/quest_boss/use_item"));
		assertEquals(2, screen.ItemStock);
		// The second loss must bring a new dialog, not the first one again.
		play("the second loss", () -> itemDialog() != null && itemDialog() != first);
		assertTrue(screen.enemy_targetHP < bossHp);
		assertFalse(boss.isFinishing());
	}

	@Test
	public void noItemOpensThePaymentAndThePlayerMayAskAgain() throws Exception {
		// With no potions, the item button asks for payment instead of using one.
		server.setPotions(0);
		open(7);
		soundsLoaded();
		tap();
		playToLoss();
		int requests = Payment.getRequestCount();
		AlertDialog dialog = itemDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(requests + 1, Payment.getRequestCount());
		// the billing stand-in answers unpaid and its handler message releases the guard
		assertFalse(BossActivity.BossScreen.questbosspaiment_use);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A second request can only be made because the guard was released.
		assertEquals(requests + 2, Payment.getRequestCount());
		ShadowLooper.idleMainLooper();
		assertEquals(0, server.count("/quest_boss/use_item"));
		assertFalse(boss.isFinishing());
	}

	@Test
	public void battleEndsWhenTheBossFallsOrNoUnitIsLeft() throws Exception {
		open(2);
		// boss 2 strikes first: turns 0 to 2 are the boss's, 3 to 6 the units'
		screen.nowplayer = 3;
		screen.enemy_targetHP = 0;
		assertEquals(BossActivity.BossScreen.BATTLE_END, screen.boss_play());
		assertEquals(3, screen.nowplayer);
		screen.enemy_targetHP = 1;
		// -1 in attorder marks dead the unit that allunit maps slot 3 to, so its turn is a retry
		// that moves on to 4 and deals no damage.
		screen.attorder[screen.allunit[3]] = -1;
		assertEquals(BossActivity.BossScreen.BATTLE_RETRY, screen.boss_play());
		assertEquals(4, screen.nowplayer);
		assertEquals(1, screen.enemy_targetHP);
		assertNull(screen.getChildByTag(40));

		for (int unit = 0; unit < 4; unit++) {
			screen.attorder[unit] = -1;
		}
		// With every unit dead, even the boss's turn 1 ends the battle: the turn resets to 0, the
		// item alert is flagged and the result sprite shows, and the dialog comes once the looper
		// runs.
		screen.nowplayer = 1;
		assertEquals(BossActivity.BossScreen.BATTLE_END, screen.boss_play());
		assertEquals(0, screen.nowplayer);
		assertTrue(screen.useitem_alert_f);
		assertNotNull(screen.getChildByTag(40));
		playToLoss();
	}

	@Test
	public void revivalRestoresEveryUnitThenTheBattleGoesOn() throws Exception {
		open(2);
		// unit 0 wounded, unit 1 dead under its icon, the loss shown
		screen.playerhp[0] = 1;
		((CCProgressTimer) screen.getChildByTag(60)).setPercentage(1);
		screen.attorder[1] = -1;
		screen.playerhp[1] = -5;
		((CCProgressTimer) screen.getChildByTag(61)).setPercentage(0);
		// Tag 51 is unit 1's icon; setLostAnime then adds the loss sprite at tag 101.
		screen.playdieset(screen.getChildByTag(51));
		screen.setLostAnime();
		assertNotNull(screen.getChildByTag(101));

		// The item-use answer carries a new payment callback URL, which the screen keeps.
		screen.onDidItemUseTask(new JSONObject().put("payment_callback_url", "http://game-server.example/payment/callback?session=new"));
		assertEquals(2, screen.ItemStock);
		assertEquals("http://game-server.example/payment/callback?session=new", screen.payment_callback_url);
		assertNull(screen.getChildByTag(40));
		assertNull(screen.getChildByTag(101));
		// the battle goes on once every bar is full again
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertTrue(bar(61) > 0 && bar(61) < 100);
		assertEquals(-1, screen.battle_timer);
		play("the bars", () -> screen.battle_timer > 0);
		for (int unit = 0; unit < 4; unit++) {
			assertEquals(defense(unit), screen.playerhp[unit]);
			// attorder 0 marks each unit alive again.
			assertEquals(0, screen.attorder[unit]);
			assertEquals(100f, bar(60 + unit), 0);
		}
		assertFalse(screen.no_tap_f);
	}

	@Test
	public void theBattleClosesOnlyWithTheEndAndTheAnswer() throws Exception {
		open(1);
		// the end of the win first (bit 2), the server's answer then (bit 1)
		screen.winend();
		// winend alone sets bit 0x02, and the battle stays open.
		assertEquals(0x02, screen.quest_end_f);
		ShadowLooper.idleMainLooper();
		assertFalse(boss.isFinishing());
		screen.onDidFinishTask(new JSONObject().put("next_url", "http://game.example/quest?boss_cleared=1"));
		// The answer adds 0x01, and with both bits set the battle closes.
		assertEquals(0x03, screen.quest_end_f);
		backToMain("http://game.example/quest?boss_cleared=1");
	}

	@Test
	public void pauseResumeAndTheBackKey() throws Exception {
		open(2);
		soundsLoaded();
		tap();
		play("the first turn", () -> screen.nowplayer > 0);
		int turn = screen.nowplayer, timer = screen.battle_timer;
		bossController.pause();
		// Three looper seconds while the activity is paused move neither the turn nor the timer.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(turn, screen.nowplayer);
		assertEquals(timer, screen.battle_timer);
		bossController.resume();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(screen.battle_timer != timer || screen.nowplayer != turn);

		// a pause of the game holds over the activity's resume until the game resumes
		boss.pauseGame();
		// The activity's own pause and resume do not lift the game's pause.
		bossController.pause().resume();
		timer = screen.battle_timer;
		turn = screen.nowplayer;
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(timer, screen.battle_timer);
		boss.resumeGame();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(screen.battle_timer != timer || screen.nowplayer != turn);

		// Both keys are consumed and neither ends the battle.
		assertTrue(boss.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(boss.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(boss.isFinishing());
	}
}
