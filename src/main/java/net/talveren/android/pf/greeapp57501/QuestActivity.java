/*
 * Runs a tap-driven quest battle in a full-screen cocos2d view: the activity owns the GL surface,
 * the sound and the pause state, and its nested layer holds all quest state. The layer loads the
 * quest from the application's JSON and draws gauges, counters, party and enemies in a fixed 640 x
 * 960 space that is scaled to the display. quest_play turns each touch into one attack. Gauge
 * changes are queued in the shared Manage_pro slots and stepped by the per-frame update, while
 * tap_cnt and several flags decide when the next touch is accepted. Level-ups, item use, purchases
 * and the final result go to the server through tasks and payment requests that are handed the
 * layer. The activity finishes only after three things have each set one bit of quest_end_f: the
 * finish request has been sent, its reply has arrived, and the end animation has run.
 */
package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import net.talveren.android.pf.greeapp57501.sound.SoundManager;
import net.talveren.android.pf.greeapp57501.task.ItemUseTask;
import net.talveren.android.pf.greeapp57501.task.LevelUpTask;
import net.talveren.android.pf.greeapp57501.task.QuestFinishTask;
import net.talveren.asdk.api.wallet.Payment;
import net.talveren.asdk.api.wallet.PaymentItem;
import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseSineIn;
import org.cocos2d.actions.ease.CCEaseSineInOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class QuestActivity extends Activity {

	Handler mHandler = new Handler();		//インスタンス生成


	//cocos2d
	private CCGLSurfaceView mGLSurfaceView = null;

	/**
	 * Pause bookkeeping shared by pauseGame and resumeGame. paused_by_other records a pause
	 * requested through pauseGame, which onPause calls, and paused_by_activity is checked
	 * alongside it. The director and BGM are paused or resumed only when both flags are false at
	 * the moment of the check.
	 */
	private boolean paused_by_activity = false;
	private boolean paused_by_other = false;
	/**
	 * Static copy of the activity, set first thing in onCreate. The static nested layer has no
	 * outer instance, so it builds its ItemUseTask, LevelUpTask, QuestFinishTask and Payment
	 * requests from this field. questDestroy sets it back to null.
	 */
	static Context _context;

	/**
	 * Physical display size in pixels, read once in onCreate. scene() scales the 640-unit-wide
	 * layer by dispW / 640, and ccTouchesBegan uses both values to turn a touch in screen pixels
	 * into layer units.
	 */
	static int dispW;
	static int dispH;

	/**
	 * The one quest layer. It is static so that a later scene() call can re-add the same layer
	 * instead of building a new one, as decided by gameSave.init_f there. questDestroy clears it,
	 * which forces the next scene() call to build a fresh layer.
	 */
	private static CCLayer game;

	//音楽関係
	static SoundManager questSoundManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored before anything else, because the layer's server tasks and payment requests need
		// a Context and can reach it only through this static field.
		_context = this;

		// ウィンドウのタイトル非表示に設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面全体表示モードに設定
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The view is created only here. Every lifecycle method tests it for null, so the director
		// and the sound engine are touched only once this assignment has happened.
		mGLSurfaceView = new CCGLSurfaceView(this);
        setContentView(mGLSurfaceView);

		// ウィンドウサイズを取得
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display disp = wm.getDefaultDisplay();
	    // These sizes drive all scaling. For example, a 720 x 1280 display gives a layer scale of
	    // 720 / 640 = 1.125 in scene() and a touch factor of 640 / 720 in ccTouchesBegan.
	    dispW = disp.getWidth();
	    dispH = disp.getHeight();

	}

	/**
	 * Attaches the director to the GL view each time the activity becomes visible and starts the
	 * quest scene. scene() decides whether the existing static layer is reused or a new one is
	 * built, so a restart of the activity does not always reset the quest.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if ( mGLSurfaceView != null ) {
			CCDirector.sharedDirector().attachInView(mGLSurfaceView);
			CCDirector.sharedDirector().setDeviceOrientation(CCDirector.kCCDeviceOrientationPortrait);
			CCDirector.sharedDirector().setDisplayFPS(false);
			// Seconds per frame, about 1/60, so the director aims at 60 frames per second. The
			// per-frame counters in questClass.update, such as tap_cnt and the ten-step gauge
			// animation, are counted in these frames.
			CCDirector.sharedDirector().setAnimationInterval(0.01666666753590107);

			CCScene scene = questClass.scene(this);
			CCDirector.sharedDirector().runWithScene(scene);
		}
	}

	/**
	 * SoundEngine playback is paused first, then the director and the BGM through pauseGame.
	 * super.onPause runs last, after the game state has been frozen.
	 */
	@Override
	public void onPause() {
		if ( mGLSurfaceView != null ) {
			SoundEngine.sharedEngine().pauseSound();
			pauseGame();
		}
		super.onPause();
	}

	/**
	 * super.onResume runs first, then the sound engine and, through resumeGame, the director and
	 * the BGM. resumeGame undoes pauseGame through paused_by_other.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if ( mGLSurfaceView != null ) {
			SoundEngine.sharedEngine().resumeSound();
			resumeGame();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Tears down the shared engines at the end of a quest, in this order: sounds and the sound
	 * engine, then all cached textures, then the director, and finally the static references.
	 * questEnd calls it just before finishing the activity. The sound release depends on the GL
	 * view existing, while texture removal and ending the director always run.
	 */
	public void questDestroy() {
		if ( mGLSurfaceView != null ) {
			SoundEngine.sharedEngine().realesAllSounds();
			SoundEngine.sharedEngine().realesAllEffects();
			SoundEngine.purgeSharedEngine();
		}

		CCTextureCache.sharedTextureCache().removeAllTextures();

		// Release Director
		CCDirector.sharedDirector().end();

		// グローバル解放
		_context = null;
		game = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Search are consumed by returning true, so neither key can close the quest
		// screen or open search while the scene runs. Every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pause the game logic and audio
	 */
	public void pauseGame() {
		// A pause reaches the director and the BGM only when neither flag is set yet. Later calls
		// only keep paused_by_other set, so a single resumeGame undoes any number of them.
		if ( mGLSurfaceView != null ) {
			if (!paused_by_activity && !paused_by_other) {
				CCDirector.sharedDirector().pause();
				if (questSoundManager != null)
					questSoundManager.pauseBGM();
			}
			paused_by_other = true;
		}
	}
	/**
	 * Resume the game logic and audio
	 */
	public void resumeGame() {
		// The flag is cleared before the test, so the check below fails only when
		// paused_by_activity is set. questSoundManager is null after questEnd, hence the null test
		// before resuming the BGM.
		paused_by_other = false;
		if (mGLSurfaceView != null) {
			if (!paused_by_activity && !paused_by_other) {
				CCDirector.sharedDirector().resume();
				if (questSoundManager != null)
					questSoundManager.resumeBGM();
			}
		}
	}

	/**
	 * This is the quest layer. Its content size is fixed at 640x960, and every position in
	 * global_pos is given in that space.
	 * Layer for the quest scene. It owns the particle systems it adds and the random source used for
	 * its effects.
	 */
	public static class questClass extends CCLayer
	{
		/**
		 * Write position in the Manage_pro ring of 15 animation slots. updateProgress and
		 * update_hpbar store at this index and wrap it back to 0 after 14, overwriting the oldest
		 * slot if all 15 are still busy.
		 */
		int managecnt;
		/**
		 * Enemies still alive in the current wave. setAnimeEnemy sets it to the number spawned,
		 * and next_background decrements it on each kill. When it reaches 0, the background moves
		 * on or a raid starts.
		 */
		int nextbackcnt;
		/**
		 * Index into the four background offsets used by next_background. It advances after each
		 * background move and wraps from 3 to 0.
		 */
		int backposcnt;

		/**
		 * Activity that owns the scene, set by scene(). The layer uses it for file and asset
		 * access and for setResult and finish in questEnd, which clears it afterwards.
		 */
		static Activity ownActivity = null;

		/**
		 * Layer scale applied in scene(): the display width divided by the 640-unit design width.
		 * For example, 480 pixels give 0.75.
		 */
		static float DispscaleSize;

		//プレイヤー自分の状態
		int ItemStock;
		/**
		 * Current player values, indexed by PLAYER_ST, PLAYER_EXP and PLAYER_PRO. EXP is kept
		 * relative to the start of the current level, and PRO counts kills toward the quest goal.
		 */
		int playerparam[] = new int[3];
		/**
		 * Upper bounds for playerparam under the same indexes. They are the divisors of every
		 * gauge percentage, so they are expected to be non-zero once set_questdata has run.
		 */
		int maxparam[] = new int[3];
		//一戦ごとの加算ポイント
		int addpoint[] = new int[3];
		// 各パーツの表示位置
		int[][] global_pos = {
				{320, 680}, {424, 300}, {424, 256}, {424, 212}, {124, 300},
				{116, 256}, {68, 212}, {64, 468}, {256, 144}, {128, 144},
				{320, 360}, {180, 360}, {360, 360}, {520, 150}, {540, 808},
				{620, 808}, {24, 808}, {60, 808}, {320, 896}, {320, 70}};

		/**
		 * Row indexes into global_pos. Each row is an {x, y} pair in the 640 x 960 layer space;
		 * for example, GPOS_EXIT selects {520, 150} for the exit button.
		 */
		static final int GPOS_BACK = 0;
		static final int GPOS_PROGRESS_PRO = 1;
		static final int GPOS_PROGRESS_ST = 2;
		static final int GPOS_PROGRESS_EXP = 3;
		static final int GPOS_PROGRESS_NAMEPRO = 4;
		static final int GPOS_PROGRESS_NAMEST = 5;
		static final int GPOS_PROGRESS_NAMEEXP = 6;
		static final int GPOS_PLAYER = 7;
		static final int GPOS_ITEM = 8;
		static final int GPOS_ITEMNUM = 9;
		static final int GPOS_WAKU = 10;
		static final int GPOS_WAKUNUM = 11;
		static final int GPOS_WAKUSTR = 12;
		static final int GPOS_EXIT = 13;
		static final int GPOS_TAKARA = 14;
		static final int GPOS_TAKARANUM = 15;
		static final int GPOS_COIN = 16;
		static final int GPOS_COINNUM = 17;
		static final int GPOS_HEADER = 18;
		static final int GPOS_FOOTER = 19;

		/**
		 * Indexes shared by playerparam, maxparam and addpoint. set_questdata fills them from the
		 * st, ex and pr arrays of the quest JSON.
		 */
		static final int PLAYER_ST = 0;
		static final int PLAYER_EXP = 1;
		static final int PLAYER_PRO = 2;

		/**
		 * Column indexes of each enemyunit row, filled from the id, hp, encounter_pattern_id and
		 * action_pattern_id keys of the enemy JSON objects.
		 */
		static final int ENEMY_ID = 0;
		static final int ENEMY_HP = 1;
		static final int ENEMY_ENCOUNT = 2;
		static final int ENEMY_ACTION = 3;

		/**
		 * Z-orders passed to addChild. A node with a higher value is drawn above one with a lower
		 * value, so the header and footer (25) cover the effects (20), and the clear screen (26)
		 * covers the header.
		 */
		static final int ORDER_BACK = 1;
		static final int ORDER_BACK_EFF = 2;
		static final int ORDER_ENEMY = 3;
		static final int ORDER_ENEMYHP = 5;
		static final int ORDER_TAKARA = 10;
		static final int ORDER_PANEL = 17;
		static final int ORDER_PANELBACK = 16;
		static final int ORDER_NUMBER = 19;
		static final int ORDER_NUMBER_BACK = 18;
		static final int ORDER_EFFECT = 20;
		static final int ORDER_EFFECT2 = 15;
		static final int ORDER_OBJECT = 21;
		static final int ORDER_EVENT = 22;
		static final int ORDER_TAP = 23;
		static final int ORDER_RAID = 24;
		static final int ORDER_HeadFoot = 25;
		static final int ORDER_CLEAR = 26;
		static final int ORDER_LOADING = 27;

		/**
		 * Encoding of the argument of quest_play. The low four bits hold the party slot, and
		 * TAP_CHARA is ORed in when the touch hit a party sprite. For example, a direct tap on
		 * slot 2 gives 0x12, while a missed touch that picks slot 2 gives 0x02.
		 */
		static final int TAP_CHARA_MASK = 0x000F;
		static final int TAP_CHARA = 0x0010;

		// SPRITE TAG
		static final int TAG_PANELBACK = 4;

		/**
		 * Gauge tags. makeprogress gives each gauge's background bar the gauge tag plus one, which
		 * is why each _B value follows its gauge: 5 and 6, 7 and 8, 9 and 10.
		 */
		static final int TAG_PROGRESSST = 5;
		static final int TAG_PROGRESSST_B = 6;
		static final int TAG_PROGRESSEXP = 7;
		static final int TAG_PROGRESSEXP_B = 8;
		static final int TAG_PROGRESSPRO = 9;
		static final int TAG_PROGRESSPRO_B = 10;
		static final int TAG_PROGRESSPRO_A = 11;
		static final int TAG_TAP = 12;
		static final int TAG_WAKUNUM = 25;
		static final int TAG_PROGRESS_BACK = 110;

		/**
		 * Party sprites use TAG_PLAYER plus the slot index, 100 to 105. makechara, playUpdate,
		 * update_playerlist and the touch test all rely on this.
		 */
		static final int TAG_PLAYER = 100;

		/**
		 * The exit-button menu built by makebutton outside the tutorial. Several handlers enable
		 * or disable its touches around server requests and the quest end.
		 */
		static final int TAG_MENU = 120;

		static final int TAG_RAID = 20;

		/**
		 * Background sprite looked up by shake_background, next_background and
		 * questcomplete_anime.
		 */
		static final int TAG_BACK = 1;

		static final int TAG_CLEAR = 2;

		static final int TAG_HEAD = 46;

		static final int TAG_FOOT = 47;

		/**
		 * Every coin sprite from coin_anime is added under this one tag, so the tag does not
		 * identify a single coin.
		 */
		static final int TAG_COIN = 73;
		static final int TAG_COINNUM = 30;

		static final int TAG_TAKARA = 40;
		static final int TAG_TAKARANUM = 41;

		/**
		 * treasure_app tags each chest sprite 65 plus the enemy slot, so the three possible chests
		 * take 65, 66 and 67.
		 */
		static final int TAG_TREASURE1 = 65;
		static final int TAG_TREASURE2 = 68;
		static final int TAG_TREASURE3 = 72;

		// Effect
		static final int TAG_EFFECT_P01 = 222;
		/**
		 * Particle tags. setAttackEffectParticles writes the same values as literals in its table,
		 * so a value changed here must also be changed there.
		 */
		static final int TAG_EFFECT_P02 = 223;
		static final int TAG_EFFECT_P03 = 224;
		static final int TAG_EFFECT_P04 = 225;
		static final int TAG_EFFECT_P05 = 226;
		static final int TAG_EFFECT_P06 = 227;
		static final int TAG_EFFECT_P07 = 228;
		static final int TAG_EFFECT_P08 = 229;
		static final int TAG_EFFECT_P09 = 230;
		static final int TAG_EFFECT_P10 = 231;
		static final int TAG_EFFECT_P11 = 232;
		static final int TAG_EFFECT_P12 = 233;
		static final int TAG_EFFECT_P13 = 234;
		static final int TAG_EFFECT_P14 = 235;
		static final int TAG_EFFECT_P15 = 236;
		static final int TAG_EFFECT_P16 = 237;
		static final int TAG_EFFECT_P17 = 238;
		static final int TAG_EFFECT_P18 = 239;
		static final int TAG_EFFECT_P19 = 240;
		static final int TAG_EFFECT_P20 = 241;
		static final int TAG_EFFECT_P21 = 242;
		static final int TAG_EFFECT_P22 = 243;
		static final int TAG_EFFECT_P23 = 244;
		static final int TAG_EFFECT_P24 = 245;
		static final int TAG_EFFECT_P25 = 246;

		static final int TAG_EFFECT_e1_l5 = 247;
		static final int TAG_EFFECT_e2l_l5 = 248;
		static final int TAG_EFFECT_e2r_l5 = 249;
		static final int TAG_EFFECT_e3_l5 = 250;
		static final int TAG_EFFECT_e4_l5 = 251;
		static final int TAG_EFFECT_e5_l5 = 252;
		static final int TAG_EFFECT_e8_l5 = 253;
		static final int TAG_EFFECT_e6f_l5 = 254;
		static final int TAG_EFFECT_e6l_l5 = 255;

		static final int TAG_EFFECT_e10_l5 = 256;
		static final int TAG_EFFECT_e11_l5 = 257;
		static final int TAG_EFFECT_e12_gunSonic = 258;
		static final int TAG_EFFECT_e12_gunSonic2 = 259;
		static final int TAG_EFFECT_e12_gunParticle = 260;
		static final int TAG_EFFECT_e13_l5 = 261;
		static final int TAG_EFFECT_e14_l5 = 262;
		static final int TAG_EFFECT_e15_l5 = 263;
		static final int TAG_EFFECT_e16_l1 = 264;
		static final int TAG_EFFECT_e16_l3 = 265;
		static final int TAG_EFFECT_e16_l4 = 266;
		static final int TAG_EFFECT_e16_l5 = 267;
		static final int TAG_EFFECT_e20_l5 = 268;
		static final int TAG_EFFECT_e21a_l5 = 269;
		static final int TAG_EFFECT_e21b_l5 = 270;
		static final int TAG_EFFECT_e24p_l5 = 271;

		static final int TAG_EFFECT_e12_l1 = 272;
		static final int TAG_EFFECT_e12_l2 = 273;
		static final int TAG_EFFECT_e12_l3 = 274;
		static final int TAG_EFFECT_e12_l4 = 275;
		static final int TAG_EFFECT_e12_l5 = 276;
		static final int TAG_EFFECT_e18_l1 = 277;
		static final int TAG_EFFECT_e18_l2 = 278;
		static final int TAG_EFFECT_e18_l3 = 279;
		static final int TAG_EFFECT_e18_l4 = 280;
		static final int TAG_EFFECT_e18_l5 = 281;

		static final int TAG_EFFECT_e22_l1 = 282;
		static final int TAG_EFFECT_e22_l2 = 283;
		static final int TAG_EFFECT_e22_l3 = 284;
		static final int TAG_EFFECT_e22_l4 = 285;
		static final int TAG_EFFECT_e22_l5 = 286;

		static final int TAG_EFFECT_e23_l1 = 287;
		static final int TAG_EFFECT_e23_l2 = 288;
		static final int TAG_EFFECT_e23_l3 = 289;
		static final int TAG_EFFECT_e23_l4 = 290;
		static final int TAG_EFFECT_e23_l5 = 291;

		static final int TAG_EFFECT_e24_l1 = 292;
		static final int TAG_EFFECT_e24_l2 = 293;
		static final int TAG_EFFECT_e24_l3 = 294;
		static final int TAG_EFFECT_e24_l4 = 295;
		static final int TAG_EFFECT_e24_l5 = 296;

		static final int TAG_EFFECT_e25_l1 = 297;
		static final int TAG_EFFECT_e25_l2 = 298;
		static final int TAG_EFFECT_e25_l3 = 299;
		static final int TAG_EFFECT_e25_l4 = 300;
		static final int TAG_EFFECT_e25_l5 = 301;

		static final int TAG_EFFECT_e26_l1 = 302;
		static final int TAG_EFFECT_e26_l2 = 303;
		static final int TAG_EFFECT_e26_l3 = 304;
		static final int TAG_EFFECT_e26_l4 = 305;
		static final int TAG_EFFECT_e26_l5 = 306;

		static final int TAG_EFFECT_e27_l1 = 307;
		static final int TAG_EFFECT_e27_l2 = 308;
		static final int TAG_EFFECT_e27_l3 = 309;
		static final int TAG_EFFECT_e27_l4 = 310;
		static final int TAG_EFFECT_e27_l5 = 311;

		static final int TAG_EFFECT_e28_l1 = 312;
		static final int TAG_EFFECT_e28_l2 = 313;
		static final int TAG_EFFECT_e28_l3 = 314;
		static final int TAG_EFFECT_e28_l4 = 315;
		static final int TAG_EFFECT_e28_l5 = 316;

		static final int TAG_EFFECT_e29_l1 = 317;
		static final int TAG_EFFECT_e29_l2 = 318;
		static final int TAG_EFFECT_e29_l3 = 319;
		/**
		 * The sequence jumps from 319 to 410 here. The table in setAttackEffectParticles uses 410
		 * to 421 for these same entries.
		 */
		static final int TAG_EFFECT_e29_l4 = 410;
		static final int TAG_EFFECT_e29_l5 = 411;

		static final int TAG_EFFECT_e30_l1 = 412;
		static final int TAG_EFFECT_e30_l2 = 413;
		static final int TAG_EFFECT_e30_l3 = 414;
		static final int TAG_EFFECT_e30_l4 = 415;
		static final int TAG_EFFECT_e30_l5 = 416;

		static final int TAG_EFFECT_e31_l1 = 417;
		static final int TAG_EFFECT_e31_l2 = 418;
		static final int TAG_EFFECT_e31_l3 = 419;
		static final int TAG_EFFECT_e31_l4 = 420;
		static final int TAG_EFFECT_e31_l5 = 421;

		static final int TAG_EFFECT_SONIC_90DEG = 422;
		static final int TAG_EFFECT_LVUPSTAMINA = 423;
		static final int TAG_EFFECT_ONQUEST = 424;

		/**
		 * Kills counted by next_enemy while progress remains. quest_play resets it once it reaches
		 * the progress maximum, and setAnimeEnemy forces a full wave of three when called with
		 * e_init_f and at least three counted.
		 */
		int enemy_count;

		// アイテム数
		static final int KETA_ITEM = 2;

		// コイン数
		static final int KETA_COIN = 6;

		static final int KETA_CLEAR = 2;

		// 宝箱
		int[] treasures_max;
		/**
		 * Chests dropped so far per box type; index i is drawn with the image chest(i+1). The
		 * chest counter shows the sum of all entries, and the finish request sends the array.
		 */
		int[] treasures;
		/**
		 * Number of box types. The 4 is only a default: set_questdata replaces it with the length
		 * of drop_box_rate and sizes t_probability, treasures and treasures_max to match.
		 */
		int TAKARAMAX = 4;
		boolean get_treasures_f;

		static final int KETA_TAKARA = 2;

		// タッチ禁止
		boolean no_tap_f;

		static final int TAG_ITEM = 50;
		static final int TAG_ITEMNUM = 51;

		// 敵HPパネル
		int enemy_targetHP_max;
		/**
		 * Hit points of the enemy under attack, reset from enemyunit by next_enemy. quest_play
		 * subtracts addpoint[PLAYER_PRO] per tap and treats 0 or less as a kill.
		 * enemy_targetHP_max keeps the value at reset and is the base of the HP bar percentage.
		 */
		int enemy_targetHP;
		/**
		 * Slot of the enemy under attack, from 0 to 2. A new wave starts at 0, and each kill
		 * inside a wave moves it on by one, modulo 3.
		 */
		int enemy_target;

		/**
		 * Enemy sprites use TAG_ENEMY plus their slot, 60 to 62. Their HP bars use TAG_ENEMYHP
		 * plus the slot, and the bar backgrounds use TAG_ENEMYHPBACK plus the slot.
		 */
		static final int TAG_ENEMY = 60;
		static final int TAG_ENEMY_LAST = 62;

		/**
		 * One row per enemy type from the quest JSON, with four columns addressed by the ENEMY_
		 * constants. Rows are chosen through values of enemy_pattern, so those values must be
		 * valid row indexes.
		 */
		int[][] enemyunit;

		// エネミーの登録数
		int unit_max;

		/**
		 * Unit ids of the party in display order, of which the first unit_max are on screen.
		 * update_playerlist rotates an attacker to the end and rotates playereffect and
		 * playereffectLV with it, so all three arrays stay parallel.
		 */
		int[] playerunit;
		int[] playereffect;
		int[] playereffectLV;

		// 現在攻撃している敵の番号
		int att_cnt;

		// 攻撃中のプレイヤー表記
		int attackplayerid;

		static final int TAG_ENEMYHP = 75;
		static final int TAG_ENEMYHPBACK = 80;

		// RAIDパネル
		int raid_boss_rate;

		// タップ数出す
		int tap_cnt;

		// 初回吹き出しタップ数
		int tutorial_cnt;
		boolean tutorial_f;

		/**
		 * Gauge animation slots. Column 0 holds the tag of a CCProgressTimer (0 means the slot is
		 * free), column 1 the target percentage, and column 2 the change per frame. update drains
		 * them once per frame.
		 */
		float Manage_pro[][] = new float[15][3];

		// 確率
		int t_probability[];

		/**
		 * Source of arc4random, through which every random choice in the layer is made.
		 */
		Random rand = new Random();

		// 背景
		static String backImagename;
		/**
		 * Query string that identifies the chapter and the section; it is appended to the finish
		 * URL outside the tutorial.
		 */
		String finishpath;

		/**
		 * Row of enemy_pattern used for this quest. The enemy type for a fight is
		 * enemy_pattern[enemy_encounter * 10 + progress % 10], so the row repeats every ten kills.
		 */
		int enemy_encounter;

		/**
		 * Vertical offset subtracted from the flipped touch y in ccTouchesBegan.
		 */
		int cocos2dheight;

		// タイマー
		long start_time;

		// Sound
		int sound_id;

		/**
		 * True until the first touch. ccTouchesBegan uses it to remove the tap hint once, and
		 * init_questdata sets it.
		 */
		boolean init_f = true;

		QuestFinishTask finishTask = null;
		ItemUseTask itemTask = null;
		LevelUpTask lvupTask = null;

		//裏背景移動
		boolean background_move_f;

		//裏背景
		CGPoint back_offset;

		//enemyデバック用
		static int debcnt = 0;

		/**
		 * True when the quest's progress was already at its maximum on entry. Progress then
		 * restarts at 0, the progress gauge stays full and is not animated, and the server is sent
		 * the maximum as progress.
		 */
		boolean clear_f;
		/**
		 * Set in quest_play when stamina has run out and the stamina dialog is pending. It blocks
		 * a raid roll in next_background, and a successful item use clears it.
		 */
		boolean use_item_f;
		int coin_stock;

		/**
		 * Set by quest_play when a kill levels up the player. It blocks taps and raids until the
		 * stamina gauge, refilled by onDidLevelUpTask, reaches its target in update.
		 */
		boolean lv_f;

		private JSONObject resultdata;

		/**
		 * Bitmask of QUEST_END_ flags. questEnd leaves the scene only when all three bits are set
		 * (value 7), in whatever order the request, its reply and the end animation arrive.
		 */
		int quest_end_f;

		/**
		 * coin_get is the last coin drop, drawn from coin_min up to coin_max minus one. exp_total
		 * sums every experience gain of this quest and is what the finish request reports.
		 */
		int coin_get;
		int exp_total;
		int coin_max;
		int coin_min;
		/**
		 * Blocks taps while set. update clears it when the stamina gauge finishes rising.
		 */
		boolean eff_recovery_f;
		/**
		 * Static handlers, bound to the Looper of the thread on which the class was initialised.
		 * They run the posted dialog and initialisation runnables on that thread.
		 */
		private static Handler dialogHandler = new Handler();
		private static Handler initHandler = new Handler();
		/**
		 * Bits of quest_end_f: CONNECTST is set when the finish request is sent, ANIME when the
		 * end animation (or the raid or give-up path) is done, and CONNECT when the finish reply
		 * arrives.
		 */
		final static int QUEST_END_CONNECTST_F = 1;
		final static int QUEST_END_ANIME_F = 2;
		final static int QUEST_END_CONNECT_F = 4;
		/**
		 * Loading indicator managed by setLoadIcon. dispLoadIcon mirrors whether an icon is
		 * wanted, so repeated calls with the same value do nothing.
		 */
		CCSprite spLoadIcon;
		boolean dispLoadIcon;

		// 課金
		JSONObject shopinfo;
		/**
		 * Callback URL for purchases. It is first read from the shop info and replaced when an
		 * item-use reply carries a new one; onPayment appends the platform parameter to it.
		 */
		String payment_callback_url;
		private ArrayList<PaymentItem> mPaymentItems = null;
		/**
		 * Static guard for purchases: onPayment returns at once while it is true.
		 */
		static boolean questpaiment_use = false;
		/**
		 * Bound to the Looper of the initialising thread. onPayment gives this handler to the
		 * Payment request, and only messages 9 and 10 change any state here.
		 */
		static Handler questpaymentHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 9:
				case 10:
					// payment flow is over; allow a new purchase
					questpaiment_use = false;
					break;
				default:
					break;
				}
			}
		};

		//敵パターン
		int[] enemy_pattern = {
				0, 0, 1, 0, 0, 1, 0, 0, 1, 1,
				0, 1, 1, 0, 1, 1, 0, 1, 1, 1,
				0, 1, 1, 0, 1, 2, 0, 1, 2, 2,
				1, 1, 2, 1, 1, 2, 1, 1, 2, 2,
				1, 2, 2, 1, 2, 2, 1, 2, 2, 2,
				1, 2, 2, 1, 2, 3, 1, 2, 3, 3,
				2, 2, 3, 2, 2, 3, 2, 2, 3, 3,
				2, 3, 3, 2, 3, 3, 2, 3, 3, 3,
				2, 3, 3, 2, 3, 3, 2, 3, 3, 4,
				0, 0, 0, 1, 1, 2, 2, 3, 3, 4,
				1, 1, 1, 2, 2, 2, 3, 3, 3, 4,
				2, 2, 2, 2, 2, 3, 3, 3, 3, 4,
				3, 3, 3, 3, 3, 3, 3, 3, 3, 4,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
				2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
				3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
				4, 4, 4, 4, 4, 4, 4, 4, 4, 4};

		/**
		 * Outcome codes sent as result in the finish JSON: a normal clear, giving up, running out
		 * of stamina, and meeting a raid boss.
		 */
		final static int RESULT_FINISH = 0;
		final static int RESULT_GIVEUP = 1;
		final static int RESULT_EXHAUSTED = 2;
		final static int RESULT_RAID = 3;

		/**
		 * Touch is enabled so that ccTouchesBegan receives events, and the content size fixes the
		 * 640 x 960 design space that scene() centres. The quest initialisation is posted rather
		 * than run here, so it runs later on the handler's thread and not inside this constructor.
		 */
		protected questClass() {
			setIsTouchEnabled(true);
			setContentSize(CGSize.make(640.0f, 960.0f));

			initHandler.post(new QuestInitRunnable(this));
		}

		/**
		 * Logs the runtime's heap figures in kilobytes; for example, a totalMemory of 25165824
		 * bytes is logged as 24576. It is called before and after the quest set-up so the figures
		 * can be compared.
		 */
		static void show_heap(){
			Runtime runtime = Runtime.getRuntime();
			Log.v("Runtime","totalMemory[KB] = " + (int)(runtime.totalMemory()/1024L));
			Log.v("Runtime","freeMemory[KB] = " + (int)(runtime.freeMemory()/1024L));
			Log.v("Runtime","usedMemory[KB] = " + (int)((runtime.totalMemory()-runtime.freeMemory())/1024L));
			Log.v("Runtime","maxMemory[KB] = " + (int)(runtime.maxMemory()/1024L));
		}
		/**
		 * Builds the scene for onStart. When gameSave.init_f is clear and a layer already exists,
		 * that layer is re-added as it is. Otherwise the textures are dropped, a new SoundManager
		 * and a new layer are created, and the flag is cleared so the next call reuses the layer.
		 * In both cases the layer is then centred and scaled to the display width.
		 */
		static public CCScene scene(Activity app) {
			ownActivity = app;
			CCScene scene = CCScene.node();
			// Textures created from here on use 16-bit ARGB_4444, unless a caller switches the
			// format, as questcomplete_anime does around its opaque image.
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);
			if(!gameSave.init_f && game != null){
				scene.addChild(game);
			}else{
				show_heap();
				CCTextureCache.sharedTextureCache().removeAllTextures();
				questSoundManager=null;
				questSoundManager = new SoundManager(ownActivity);
				game = new questClass();
				scene.addChild(game);
				gameSave.init_f=false;
			}
			
			CGSize dispSize = CCDirector.sharedDirector().winSize();
			DispscaleSize = (float)dispW/640;
			// Centring offset in director units. For example, a window width of 720 and a content
			// width of 640 give an xpos of 40; the scale set next is applied to the layer on top
			// of this position.
			float xpos=(dispSize.getWidth()-game.getContentSize().getWidth())/2;
			float ypos=(dispSize.getHeight()-game.getContentSize().getHeight())/2;
			game.setPosition(xpos, ypos);
			game.setScale(DispscaleSize);
			return scene;
		}
		/**
		 * Loads an image from app storage and wraps it in a sprite. A gameSave.Resource_path of 0
		 * reads through openFileInput; any other value reads from a file under a resource
		 * directory path. Names containing qb_, such as the background name built in
		 * set_questdata, decode as RGB_565 without alpha; all others decode as ARGB_4444.
		 * Exceptions are only printed, and img then stays null when it is handed to the texture
		 * cache.
		 */
		public CCSprite create_sprite(String file) {
			Bitmap img = null;
			InputStream istr;
			FileInputStream fis = null;
			try {
				if(gameSave.Resource_path==0){
					istr=ownActivity.openFileInput(file);
				}else{
					fis=new FileInputStream(USDragonActivity.resPath+file);
					istr=fis;
				}
				BitmapFactory.Options opt = new BitmapFactory.Options();
				if(file.indexOf("qb_")!=-1){
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
				}else{
					opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				}
				// inPurgeable lets the system drop the decoded pixels under memory pressure and
				// decode them again when they are needed.
				opt.inPurgeable = true;
				img = BitmapFactory.decodeStream(istr, null, opt);
				istr.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(img,file);
			return CCSprite.sprite(tex);
		}
		/**
		 * Success reply of the item use. It takes a new payment_callback_url when the reply has
		 * one (a missing key is ignored), refills stamina, takes one item from the stock, hides
		 * the loading icon, plays the cure effect, redraws the counter, re-enables the menu,
		 * resumes the director and clears use_item_f.
		 */
		public void onDidItemUseTask(JSONObject jsonobj){
			try {
				payment_callback_url = jsonobj.getString("payment_callback_url");
			} catch (Exception e) {
			}
			// Adding the gap refills stamina exactly; for example, 3 of 20 gives +17.
			// updateProgress also clamps at the maximum and queues the gauge animation.
			updateProgress(TAG_PROGRESSST,PLAYER_ST,	maxparam[PLAYER_ST] - playerparam[PLAYER_ST]);
			ItemStock--;
			setLoadIcon(false);
			setAnimeCure();
			updatenumber2(ItemStock,KETA_ITEM,TAG_ITEMNUM);
			// update counts this down once per frame. At 0 it lets taps through again, provided no
			// background move, recovery or level-up is running.
			tap_cnt=30;
			CCMenu menu = (CCMenu) getChildByTag(TAG_MENU);
			menu.setIsTouchEnabled(true);
			CCDirector.sharedDirector().resume();
			use_item_f=false;
		}
		/**
		 * Failure reply of the item use: only the loading icon, the director and the menu are
		 * restored. The stock and stamina stay unchanged.
		 */
		public void onDidErrItemUseTask(JSONObject jsonobj){
			setLoadIcon(false);
			CCDirector.sharedDirector().resume();
			CCMenu menu = (CCMenu) getChildByTag(TAG_MENU);
			menu.setIsTouchEnabled(true);
		}
		/**
		 * Success reply of the level-up request. It takes the new EXP maximum and the stamina
		 * bonus; a JSON error leaves the old maximum or a bonus of 0. It then empties the EXP
		 * gauge and any pending EXP animation, and queues the stamina rise and the EXP rise from 0
		 * to the carried-over value.
		 */
		public void onDidLevelUpTask(JSONObject jsonobj) {
			int addst = 0;
			try {
				maxparam[PLAYER_EXP] = jsonobj.getInt("next_exp");
				addst = jsonobj.getInt("stamina");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CCProgressTimer tim = (CCProgressTimer) getChildByTag(TAG_PROGRESSEXP);
			tim.setPercentage(0);
			// A slot still aiming at the old level's target would otherwise keep stepping the
			// gauge back up after setPercentage(0).
			for (int i = 0; i < 15; i++) {
				if (Manage_pro[i][0] == TAG_PROGRESSEXP) Manage_pro[i][0] = 0;
			}
			updateProgress(TAG_PROGRESSST, PLAYER_ST, addst);
			// A point of 0 only re-queues the gauge. For example, 5 EXP carried over with a new
			// maximum of 200 animates the gauge from 0 to 2 percent.
			updateProgress(TAG_PROGRESSEXP, PLAYER_EXP, 0);
			setLoadIcon(false);
			setAnimeCure2();
			// The menu exists only outside the tutorial, hence the guard.
			if(!tutorial_f){
				CCMenu menu = (CCMenu) getChildByTag(TAG_MENU);
				menu.setIsTouchEnabled(true);
			}
		}
		/**
		 * Failure reply of the level-up request. Only the tap countdown is restarted, so taps
		 * resume after 30 frames; the gauges keep their state.
		 */
		public void onErrLevelUpTask(JSONObject jsonobj){
			tap_cnt=30;
		}
		/**
		 * Effect for the level-up stamina refill. A translucent, flattened cure image is tinted
		 * blue and back over one second while a particle burst starts at the same moment; the
		 * image then removes itself.
		 */
		void setAnimeCure2(){
			questSoundManager.playSE("se_hpmax");
			CCSprite cure = CCSprite.sprite("quest/effect_cure.png");
			cure.setPosition(CGPoint.make(320, 256));
			cure.setScaleY(0.1f);
			cure.setOpacity(160);
			addChild(cure, 16);
			CCTintTo act_color = CCTintTo.action(0.5f, ccColor3B.ccc3(0x00, 0x00, 0xff));
			CCTintTo act_color2 = CCTintTo.action(0.5f, ccColor3B.ccc3(0xff, 0xff, 0xff));
			CCSequence color = CCSequence.actions(act_color, act_color2);
			CCCallFuncN end = CCCallFuncN.action(this,	"removeSprite");
			PGFC2DParticleSystem _ps = new PGFC2DParticleSystem(
					"quest/particle_levelup_onStamina.plist");
			// The particles are created stopped and are started by resetSystem inside the spawn,
			// so the burst begins together with the tint.
			_ps.stopSystem();
			addChild(_ps, 22);
			_ps.setPosition(CGPoint.make(0, 256));
			CCCallFunc _particleAction = CCCallFunc.action(_ps, "resetSystem");
			CCSpawn act = CCSpawn.actions(color, _particleAction);
			cure.runAction(CCSequence.actions(act, end));
		}
		/**
		 * Success reply of the finish request. It keeps the reply for its next value and sets the
		 * CONNECT bit; questEnd then leaves only if the other two bits are also set.
		 */
		public void onDidFinishTask(JSONObject jsonobj){
			resultdata = jsonobj;
			quest_end_f|=QUEST_END_CONNECT_F;
			questEnd();
		}
		/**
		 * Failure reply of the finish request. Both connection bits are cleared so that
		 * http_finish may send again. The ANIME bit stays set, so a later successful reply can
		 * still end the quest.
		 */
		public void onDidErrFinishTask(JSONObject jsonobj){
			setLoadIcon(false);
			if(!tutorial_f){
				CCMenu menu = (CCMenu) getChildByTag(TAG_MENU);
				menu.setIsTouchEnabled(true);
			}
			quest_end_f&=~(QUEST_END_CONNECTST_F|QUEST_END_CONNECT_F);
		}
		/**
		 * Reads the quest from the application's JSON into the layer's fields; it must run before
		 * init_questdata, which draws the HUD from these values. A missing key ends its try block
		 * early and leaves the later fields at their defaults, and the main block only logs the
		 * error.
		 */
		void set_questdata() {
			JSONObject json = USDragonApplication.getJson();
			int initexp=0;
			if(json != null) {
				try{
					JSONObject param = json.getJSONObject("param");
					JSONArray st = param.optJSONArray("st");
					JSONArray ex = param.optJSONArray("ex");
					JSONArray pr = param.optJSONArray("pr");
					// Each of st, ex and pr is read as [current, max, per-battle change]. ex has a
					// fourth entry, the experience base of the current level.
					playerparam[PLAYER_ST] = st.getInt(0);
					playerparam[PLAYER_EXP] = ex.getInt(0);
					playerparam[PLAYER_PRO] = pr.getInt(0);
					maxparam[PLAYER_ST] = st.getInt(1);
					maxparam[PLAYER_EXP] = ex.getInt(1);
					maxparam[PLAYER_PRO] = pr.getInt(1);
					// The stamina change is stored negated, so a cost of 2 becomes an addpoint of
					// -2 that is simply added on every tap.
					addpoint[PLAYER_ST]=-st.getInt(2);
					addpoint[PLAYER_EXP]=ex.getInt(2);
					addpoint[PLAYER_PRO]=pr.getInt(2);
					initexp=ex.getInt(3);
				}catch (Exception e) {}
				// Both EXP values become relative to the level base. For example, ex [150, 200, 5,
				// 100] gives 50 of 100, so the gauge shows the progress within the level.
				playerparam[PLAYER_EXP]-=initexp;
				maxparam[PLAYER_EXP]-=initexp;
				// A quest whose progress is already full is replayed from 0. clear_f then changes
				// how quest_play, init_questdata and the server parameters treat progress.
				if(maxparam[PLAYER_PRO]==playerparam[PLAYER_PRO]){
					clear_f=true;
					playerparam[PLAYER_PRO]=0;
				}else{
					clear_f=false;
				}
				try {
					// tutorial_cnt counts the chests quest_play still has to hand out in the
					// tutorial, starting at 4.
					tutorial_f=json.getBoolean("tutorial");
					tutorial_cnt=4;
				} catch (Exception e) {
					tutorial_f=false;
				}
				try {
					JSONObject quest = json.getJSONObject("quest");
					enemy_encounter = quest.getInt("enemy_encounter_pattern_id");
					get_treasures_f=quest.getBoolean("suspendable");
					coin_stock = 0;
					coin_get = 0;
					coin_min = quest.getInt("golds_min");
					coin_max = quest.getInt("golds_max");
					finishpath="chapter_id="+quest.getString("quest_chapter_id")+"&section_id="+quest.getString("id");
					// The id is zero-padded and its last five digits are kept. For example, id 42
					// gives 000000042, whose last five characters make qb_00042_l.jpg.
					String bgname = "0000000"+quest.getInt("id");
					backImagename = "qb_"+bgname.substring((bgname.length() - 5))+"_l.jpg";
					raid_boss_rate=quest.getInt("raid_boss_encounter_rate");
					if(sound_id>5||sound_id<1){
						sound_id=quest.getInt("sound_code");
						sound_id = 1;
					}
					start_time=json.getLong("quest_start_time");
					JSONArray unit = json.getJSONArray("unit");
					playerunit = new int[unit.length()];
					int i;
					for (i = 0; i < playerunit.length; i++) {
						playerunit[i] = unit.getInt(i);
					}

					JSONArray effect_pattern = json.getJSONArray("effect_pattern");
					playereffect = new int[effect_pattern.length()];
					for (i = 0; i < playereffect.length; i++) {
						playereffect[i] = effect_pattern.getInt(i);
						// Effect ids 27, 28, 29 and 31 share the se_effect18 sound set, which
						// matches sid 18 in effect_anime. Every other id loads se_effect followed
						// by its own id.
						if(playereffect[i]==27||
							playereffect[i]==28||
							playereffect[i]==29||
							playereffect[i]==31){
							questSoundManager.loadSESet("se_effect18");
						}else{
							questSoundManager.loadSESet("se_effect"+playereffect[i]);
						}
					}
					// Effect levels are optional. Without the key, playereffectLV stays null and
					// effect_anime falls back to level 3.
					try {
						JSONArray effect_patternLV = json.getJSONArray("effect_pattern_level");
						if(effect_patternLV!=null){
							playereffectLV = new int[effect_patternLV.length()];
							for (i = 0; i < playereffectLV.length; i++) {
								playereffectLV[i] = effect_patternLV.getInt(i);
							}
						}else{
							playereffectLV=null;
						}
					} catch (Exception e) {
						playereffectLV=null;
					}
					// At most six units are on screen, so unit_max is the smaller of 6 and the
					// party size.
					unit_max=6;

					if(playerunit.length<6){
						unit_max=playerunit.length;
					}
					JSONArray enemy = json.getJSONArray("enemy");
					enemyunit = new int[enemy.length()][4];
					for (i = 0; i < enemy.length(); i++) {
						JSONObject zako = enemy.getJSONObject(i);
						enemyunit[i][ENEMY_ID] = zako.getInt("id");
						enemyunit[i][ENEMY_HP] = zako.getInt("hp");
						enemyunit[i][ENEMY_ENCOUNT] = zako.getInt("encounter_pattern_id");
						enemyunit[i][ENEMY_ACTION] = zako.getInt("action_pattern_id");
					}
					enemy_count = 0;
					// Item stock and shop data exist only outside the tutorial, where the quantity
					// of the first item entry is the stock.
					if(!tutorial_f){
						JSONArray item = json.getJSONArray("item");
						JSONObject dic = item.getJSONObject(0);
						ItemStock= dic.getInt("quantity");
						shopinfo =json.getJSONObject("shop");
						payment_callback_url=shopinfo.getString("payment_callback_url");
					}else{
						ItemStock=0;
					}
					JSONArray dropboxrate = json.getJSONArray("drop_box_rate");
					// The number of drop rates fixes the number of box types. The three arrays are
					// created with that length, and all counts start at 0.
					TAKARAMAX=dropboxrate.length();
					t_probability = new int[TAKARAMAX];
					treasures = new int[TAKARAMAX];
					treasures_max = new int[TAKARAMAX];
					
					for (i = 0; i < TAKARAMAX; i++) {
						t_probability[i] = dropboxrate.getInt(i);
					}
					for (i = 0; i < TAKARAMAX; i++) {
						treasures[i] = 0;
					}
					// In the tutorial every cap is -1, which quest_play reads as unlimited.
					if (!tutorial_f) {
						JSONArray tmax = json.getJSONArray("drop_box_max");
						for (i = 0; i < TAKARAMAX; i++) {
							treasures_max[i] = tmax.getInt(i);
						}
					}else{
						for (i = 0; i < TAKARAMAX; i++) {
							treasures_max[i] =-1;
						}
					}
				} catch (Exception e) {
					// Any failure here is only logged. Fields not reached keep their defaults; for
					// example, enemyunit may stay null.
					Log.d("quest_Err", "err = "+e);
				}
			}
		}
		/**
		 * Builds the HUD from the values set_questdata loaded: the counters, the gauges, the
		 * header and footer, the tap hint and, outside the tutorial, the exit button. It then
		 * starts the BGM and the per-frame update, resets the gauge animation state and shows the
		 * tap hint animation.
		 */
		void init_questdata(){
			show_heap();
			quest_end_f = 0;
			no_tap_f=false;
			lv_f=false;
			eff_recovery_f=false;
			background_move_f=false;
			att_cnt=0;
			backposcnt=0;
			use_item_f=false;
			questSoundManager.loadSESetlist(R.array.quest_selist);
			// The parts sheet and its plist must be loaded before the sprite(name, true) calls
			// below, which look up their images by frame name in the shared frame cache.
			CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/questparts.png");
			addChild(sheet);
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/questparts.plist");
			CCSprite sp = CCSprite.sprite("waku.png", true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_WAKU][0], global_pos[GPOS_WAKU][1]));
			addChild(sp, ORDER_PANEL);
			// Remaining kills to the goal, drawn with digit strip 2.
			makenumber2(maxparam[PLAYER_PRO] - playerparam[PLAYER_PRO], 2, false,	CGPoint.make(global_pos[GPOS_WAKUNUM][0], global_pos[GPOS_WAKUNUM][1]), 2, TAG_WAKUNUM);
			sp = CCSprite.sprite("coin.png", true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_COIN][0], global_pos[GPOS_COIN][1]));
			addChild(sp, 19);
			makenumber2(coin_stock, KETA_COIN, false, CGPoint.make(global_pos[GPOS_COINNUM][0], global_pos[GPOS_COINNUM][1]), 1, TAG_COINNUM);
			sp = CCSprite.sprite("takara.png", true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_TAKARA][0], global_pos[GPOS_TAKARA][1]));
			addChild(sp, 19, TAG_TAKARA);
			int cnt=0;
			for(int i=0;i<TAKARAMAX;i++){
				cnt+=treasures[i];
			}
			// makenumber is used here instead of makenumber2 because treasure_update rewrites
			// these digit sprites in place with updatenumber, which needs the per-digit tags.
			makenumber(cnt, KETA_TAKARA, true, CGPoint.make(global_pos[GPOS_TAKARANUM][0], global_pos[GPOS_TAKARANUM][1]), 1, TAG_TAKARANUM);
			sp = CCSprite.sprite("header_off.png", true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_HEADER][0],global_pos[GPOS_HEADER][1]));
			addChild(sp, ORDER_HeadFoot, TAG_HEAD);
			sp = CCSprite.sprite("footer_off.png", true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_FOOTER][0], global_pos[GPOS_FOOTER][1]));
			addChild(sp, ORDER_HeadFoot, TAG_FOOT);
			sp = CCSprite.sprite("progress.png", true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_PROGRESS_NAMEPRO][0], global_pos[GPOS_PROGRESS_NAMEPRO][1]));
			addChild(sp, 21);
			if(clear_f){
				// A cleared quest shows a full progress gauge from the start. Otherwise the gauge
				// shows progress as an integer percentage; for example, 3 of 10 kills gives 30.
				makeprogress("quest/quest_gauge1.png",CGPoint.make(global_pos[GPOS_PROGRESS_PRO][0], global_pos[GPOS_PROGRESS_PRO][1]), TAG_PROGRESSPRO, 100);
			}else{
				makeprogress("quest/quest_gauge1.png",CGPoint.make(global_pos[GPOS_PROGRESS_PRO][0], global_pos[GPOS_PROGRESS_PRO][1]), TAG_PROGRESSPRO, playerparam[PLAYER_PRO] * 100/ maxparam[PLAYER_PRO]);
			}
			sp = CCSprite.sprite("stamina.png", true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_PROGRESS_NAMEST][0], global_pos[GPOS_PROGRESS_NAMEST][1]));
			addChild(sp, 21);
			makeprogress("quest/quest_gauge2.png",CGPoint.make(global_pos[GPOS_PROGRESS_ST][0], global_pos[GPOS_PROGRESS_ST][1]), TAG_PROGRESSST,playerparam[PLAYER_ST] * 100 / maxparam[PLAYER_ST]);
			sp = CCSprite.sprite("exp.png", true);
			sp.setPosition(CGPoint.make(global_pos[GPOS_PROGRESS_NAMEEXP][0], global_pos[GPOS_PROGRESS_NAMEEXP][1]));
			addChild(sp, 21);
			makeprogress("quest/quest_gauge3.png",CGPoint.make(global_pos[GPOS_PROGRESS_EXP][0], global_pos[GPOS_PROGRESS_EXP][1]), TAG_PROGRESSEXP,playerparam[PLAYER_EXP] * 100 / maxparam[PLAYER_EXP]);
			makenumber2(ItemStock, KETA_ITEM, true,	CGPoint.make(global_pos[GPOS_ITEMNUM][0], global_pos[GPOS_ITEMNUM][1]), 2, TAG_ITEMNUM);
			CCSprite tap = CCSprite.sprite("quest/tap_here.png");
			tap.setPosition(CGPoint.make(320, 468));
			addChild(tap, 25,TAG_TAP);
			if(!tutorial_f){
				makebutton(CGPoint.make(global_pos[GPOS_EXIT][0], global_pos[GPOS_EXIT][1]));
			}
			// Plays bgm_m followed by sound_id; a sound_id of 0 leaves the scene without music.
			if (sound_id != 0) {
				questSoundManager.playBGM("bgm_m"+sound_id);
			}
			// From here on update(dt) runs every frame, draining Manage_pro and counting down
			// tap_cnt.
			scheduleUpdate();
			init_f=true;
			exp_total=0;
			// Only the per-frame step column of each slot is zeroed here.
			for(int i=0;i<15;i++) for(int j=2;j<3;j++) Manage_pro[i][j]=0;
			managecnt=0;
			tap_Anime();
			show_heap();
		}
		/**
		 * Exit button. CCMenuItemImage calls funcButtonPush by name when it is pressed, so that
		 * method must stay public with one Object parameter.
		 */
		void makebutton(CGPoint pos){
			CCSprite exit01 = CCSprite.sprite("exit01.png", true);
			CCSprite exit02 = CCSprite.sprite("exit02.png", true);
			CCMenuItem item = CCMenuItemImage.item(exit01, exit02, this,
					"funcButtonPush");
			CCMenu menu = CCMenu.menu(item);
			menu.setPosition(pos);
			addChild(menu, 21, TAG_MENU);
		}
		/**
		 * Freezes the director before the quit dialog is posted, so no attack or animation
		 * advances while the dialog is open.
		 */
		public void funcButtonPush(Object sender) {
			CCDirector.sharedDirector().pause();
			dialogHandler.post(new QuitQuestRunnable(this));
		}
		/**
		 * Draws num as a node of digit sprites under tag_num, one sprite per decimal digit, so the
		 * width follows the value itself. Digit d is the 38 x 36 cell at x = 38 * d of
		 * quest/number0<type>.png; for example, 7 is cut at x 266. Digits are spaced 20 units
		 * apart from left to right, and updatenumber2 redraws the same node.
		 */
		void makenumber2(int num, int keta, boolean x_f, CGPoint pos, int type,	int tag_num) {
			String strnum=num+"";
			CCSpriteSheet numberSheet = CCSpriteSheet.spriteSheet("quest/number0"+type+".png");
			addChild(numberSheet,ORDER_NUMBER,tag_num);
			numberSheet.setPosition(pos);
			
			for(int i=0;i<strnum.length();i++){
				int no=Integer.parseInt(strnum.substring(i, i+1));
				CCSprite spriteB = CCSprite.sprite(numberSheet, CGRect.make(no*19*2, 0, 38, 36));
				numberSheet.addChild(spriteB);
				spriteB.setPosition(CGPoint.make(i*20, 0));
			}
		}
		/**
		 * Draws num with exactly keta digits, least significant first, moving 20 units left per
		 * digit from pos, so leading zeros are kept. For example, 5 with keta 2 shows 05, and 123
		 * with keta 2 shows 23. Digit i gets the tag tag_num + i, as updatenumber expects.
		 */
		void makenumber(int num, int keta, boolean x_f, CGPoint pos, int type, int tag_num) {
			CCSprite sp;
			int cnt, i, number = num;
			for (i = 0; i < keta; i++) {
				cnt = number % 10;
				sp = CCSprite.sprite("quest/number0"+type+".png", CGRect.make(cnt * 19 * 2, 0, 38, 36));
				sp.setPosition(CGPoint.make(pos.x - i * 20, pos.y));
				addChild(sp, ORDER_NUMBER, tag_num+i);
				number /= 10;
			}
			if(x_f){
				// With x_f set, the cell at x 380, the eleventh after the digits 0 to 9, is placed
				// one digit further left under tag_num - 1.
				CCSprite x_fsp = CCSprite.sprite("quest/number0"+type+".png", CGRect.make(19*20, 0, 38,36));
				x_fsp.setPosition(CGPoint.make(pos.x-keta*20, pos.y));
				addChild(x_fsp, ORDER_NUMBER, tag_num-1);
			}

		}
		/**
		 * Adds a gauge: a background bar tagged tag + 1 and, above it, a CCProgressTimer tagged
		 * tag, built from an asset decoded at full ARGB_8888. per is an integer from 0 to 100,
		 * which update and updateProgress later animate through Manage_pro. If the asset cannot be
		 * read, the exception is swallowed and image stays null.
		 */
		void makeprogress(String imgfile, CGPoint pos, int tag, int per) {
			CCSprite back_progress = CCSprite.sprite("p_ber.png", true);
			back_progress.setPosition(pos);
			addChild(back_progress, 21, tag+1);
			Bitmap image = null;
			try {
				InputStream is = ownActivity.getResources().getAssets().open(imgfile);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				image = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			}catch (Exception e) {}
			CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(image, imgfile);
			CCProgressTimer life = CCProgressTimer.progress(tex);
			life.setPosition(pos);
			life.setType(2);
			addChild(life, 21, tag);
			life.setPercentage(per);
		}
		/**
		 * Places a party unit's image in slot setid, 128 units apart starting from x 64, so slot 2
		 * sits at x 320. The sprite is tagged TAG_PLAYER plus the slot.
		 */
		void makechara(int setid,int charaid){
			CCSprite chara = create_sprite("cd_"+charaid+"_s.png");
			chara.setPosition(CGPoint.make(global_pos[GPOS_PLAYER][0] + setid * 128, global_pos[GPOS_PLAYER][1]));
			addChild(chara, 21, setid+TAG_PLAYER);
		}

		/**
		 * Creates the enemy sprite for slot charaid from the type in row eid. The sprite is
		 * anchored at its bottom centre, fully transparent, and placed at one of five random
		 * points on the screen edges; setAnimeEnemy then moves or fades it into place. Slot 0 gets
		 * z-order 5 and slot 2 gets 3, so lower slots draw above.
		 */
		void makeenemy(int charaid, int posid, int eid) {
			int[][] pos = { { 640, 960 }, { 0, 960 }, { 640, 640 },
					{ 0, 640 }, { 320, 0 }, };
			int cid = enemyunit[eid][ENEMY_ID];

			CCSprite enemy = create_sprite("ey_" + cid + "_s.png");
			enemy.setAnchorPoint(CGPoint.make(0.5f, 0));
			int posrnd = arc4random() % 5;
			enemy.setPosition(CGPoint.make(pos[posrnd][0], pos[posrnd][1]));
			addChild(enemy, 2 - charaid + 3, charaid + TAG_ENEMY);
			enemy.setOpacity(0);
		}

		/**
		 * HP bar for an enemy. The background is tagged tag - 75 + 80, that is 80 plus the slot,
		 * and the full CCProgressTimer is tagged tag; both use ORDER_ENEMYHP.
		 */
		void makehpbar(CGPoint pos, int tag) {
			CCSprite sp = CCSprite.sprite("sub_ber_bg.png", true);
			sp.setPosition(pos);
			addChild(sp, ORDER_ENEMYHP, tag - TAG_ENEMYHP + TAG_ENEMYHPBACK);

			Bitmap image = null;
			try {
				InputStream stream = ownActivity.getResources().getAssets()
						.open("quest/zako_ber.png");
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				image = BitmapFactory.decodeStream(stream, null, opt);
				stream.close();
			} catch (Exception e) {
			}
			CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(
					image, "quest/zako_ber.png");

			CCProgressTimer life = CCProgressTimer.progress(tex);
			life.setPosition(pos);
			life.setType(2);

			addChild(life, ORDER_ENEMYHP, tag);
			life.setPercentage(100);
		}

		/**
		 * Takes the slot, not the timer tag, and removes whichever of the two bar nodes still
		 * exist. update calls it when an HP bar reaches 0.
		 */
		void cleanhpbar(int tag) {
			CCSprite sp = (CCSprite) getChildByTag(tag + TAG_ENEMYHPBACK);
			if (sp != null) {
				sp.removeFromParentAndCleanup(true);
			}
			CCProgressTimer tim = (CCProgressTimer) getChildByTag(tag + TAG_ENEMYHP);
			if (tim != null) {
				tim.removeFromParentAndCleanup(true);
			}
		}

		/**
		 * Per-frame scheduler callback. Each used slot moves its timer by the stored step; once
		 * the timer reaches or passes its target, it is clamped there and the slot is freed. For
		 * example, from 40 to 70 the step is 3, so the bar arrives after 10 frames. A slot whose
		 * timer has been removed is freed at once.
		 */
		public void update(float dt) {
			for (int i = 0; i < 15; i++) {
				if (Manage_pro[i][0] != 0) {
					CCProgressTimer tim = (CCProgressTimer) getChildByTag((int) Manage_pro[i][0]);
					if (tim == null) {
						Manage_pro[i][0] = 0;
					} else {
						tim.setPercentage(tim.getPercentage() + Manage_pro[i][2]);

						if (Manage_pro[i][2] > 0) {
							if (tim.getPercentage() >= Manage_pro[i][1]) {
								tim.setPercentage(Manage_pro[i][1]);
								// Enemy HP timers have tags 75 to 78. A bar that lands on 0 is
								// removed together with its background.
								if (tim.getTag() >= TAG_ENEMYHP && tim.getTag() <= 78) {
									if (tim.getPercentage() <= 0) {
										cleanhpbar(tim.getTag() - TAG_ENEMYHP);
									}
								} else if (tim.getTag() == TAG_PROGRESSST) {
									eff_recovery_f = false;
									if (lv_f) {
										lv_f = false;
										tap_cnt = 30;
									}
								}
								Manage_pro[i][0] = 0;
							}
						} else {
							if (tim.getPercentage() <= Manage_pro[i][1]) {
								tim.setPercentage(Manage_pro[i][1]);
								if (tim.getTag() >= TAG_ENEMYHP && tim.getTag() <= 78) {
									if (tim.getPercentage() <= 0) {
										cleanhpbar(tim.getTag() - TAG_ENEMYHP);
									}
								}
								Manage_pro[i][0] = 0;
							}
						}
					}
				}
			}

			// Tap lock countdown. At 0 the lock is recomputed from the three busy flags. If taps
			// are allowed, the counter restarts at 10 and the check repeats every 10 frames; if
			// not, it stays at 0 until another method sets it.
			if (tap_cnt > 0) {
				tap_cnt--;

				if (tap_cnt <= 0) {
					no_tap_f = (background_move_f | eff_recovery_f | lv_f);
					if (!no_tap_f) {
						tap_cnt = 10;
					}
				}
			}
		}

		/**
		 * Adds point to playerparam[pid], clamps the result and queues a gauge animation toward
		 * the new percentage. Stamina and progress stop at their maximum. EXP wraps and keeps the
		 * surplus, and its gauge is driven to full instead. Returns true when a positive point
		 * reached or passed the maximum. An existing slot that moves the same gauge the other way
		 * is finished at once, so two animations do not pull against each other.
		 */
		boolean updateProgress(int tag, int pid, int point) {
			boolean up_f = false;
			int exp_ex = 0;
			CCProgressTimer timer = (CCProgressTimer) getChildByTag(tag);

			playerparam[pid] += point;
			// Only PLAYER_EXP adds to exp_total, including the part that later carries over.
			if (pid == PLAYER_EXP) {
				exp_total += point;
			}
			
			// Example for EXP: 95 of 100 plus 10 becomes 5 with an exp_ex of 100. The gauge is
			// driven to 100 percent, and onDidLevelUpTask later resets it to 0.
			if (point > 0) {
				if (playerparam[pid] >= maxparam[pid]) {
					if (pid == PLAYER_ST || pid == PLAYER_PRO) {
						playerparam[pid] = maxparam[pid];
					} else {
						playerparam[pid] -= maxparam[pid];
						exp_ex = maxparam[pid];
					}
					up_f = true;
				}
			} else {
				// A zero or negative point only clamps at 0 and never reports reaching the
				// maximum.
				if (playerparam[pid] < 0) {
					playerparam[pid] = 0;
				}
			}

			// add is only the direction of travel, +1 or -1, compared with what the gauge
			// currently shows; it is used to cancel opposite animations below. A maximum of 0
			// counts as rising.
			float add;
			if (exp_ex != 0) {
				add = (exp_ex * 100 / maxparam[pid] - timer.getPercentage()) > 0 ? 1
						: -1;
			} else {
				if (maxparam[pid] > 0) {
					add = (playerparam[pid] * 100 / maxparam[pid] - timer
							.getPercentage()) > 0 ? 1 : -1;
				} else {
					add = 1;
				}
			}

			// A slot moving the other way is completed at once by jumping to its own target and
			// freeing it. A slot moving the same way keeps running next to the new one.
			for (int i = 0; i < 15; i++) {
				if (Manage_pro[i][0] == timer.getTag()) {
					if (Manage_pro[i][2] > 0 && add < 0
							|| (Manage_pro[i][2] < 0 && add > 0)) {
						timer.setPercentage(Manage_pro[i][1]);
						Manage_pro[i][0] = 0;
					}
				}
			}

			// The new slot overwrites whatever is at managecnt, even a running animation, when all
			// 15 slots are in use.
			Manage_pro[managecnt][0] = timer.getTag();
			if (exp_ex != 0) {
				Manage_pro[managecnt][1] = exp_ex * 100 / maxparam[pid];
			} else {
				Manage_pro[managecnt][1] = playerparam[pid] * 100
						/ maxparam[pid];
			}
			// Dividing by 10 makes every gauge animation take ten frames; for example, 20 to 50
			// percent steps by 3 per frame.
			Manage_pro[managecnt][2] = (Manage_pro[managecnt][1] - timer
					.getPercentage()) / 10;

			managecnt++;
			if (managecnt >= 15) {
				managecnt = 0;
			}
			return up_f;
		}

		/**
		 * Queues an HP bar animation to per percent, floored at 0. Unlike updateProgress, it does
		 * not cancel other slots for the same bar.
		 */
		void update_hpbar(int tag, int per) {
			CCProgressTimer timer = (CCProgressTimer) getChildByTag(tag);

			Manage_pro[managecnt][0] = timer.getTag();

			Manage_pro[managecnt][1] = per;
			if (Manage_pro[managecnt][1] < 0) {
				Manage_pro[managecnt][1] = 0;
			}
			Manage_pro[managecnt][2] = (Manage_pro[managecnt][1] - timer
					.getPercentage()) / 10;

			managecnt++;
			if (managecnt >= 15) {
				managecnt = 0;
			}
		}

		/**
		 * Redraws a number built by makenumber2. All digit sprites under tag_num are removed and
		 * rebuilt, so the digit count may grow or shrink, as from 99 to 100.
		 */
		void updatenumber2(int num, int keta, int tag_num) {
			CCSpriteSheet numberSheet = (CCSpriteSheet) getChildByTag(tag_num);

			String strnum = "" + num;
			numberSheet.removeAllChildren(true);

			for (int i = 0; i < strnum.length(); i++) {
				int no = Integer.parseInt(strnum.substring(i, i + 1));
				CCSprite spriteB = CCSprite.sprite(numberSheet, CGRect.make(no * 19 * 2,
						0.0f, 38.0f, 36.0f));
				numberSheet.addChild(spriteB);
				spriteB.setPosition(CGPoint.make(i * 20, 0));
			}
		}

		void updatenumber(int num, int keta, int tag_num) {
			int number = num;
			// The least significant digit goes to tag_num and higher digits to tag_num + i.
			// The TAG_WAKUNUM counter turns red at 3 or less.
			for (int i = 0; i < keta; i++) {
				int cnt = number % 10;
				CCSprite sp = (CCSprite) getChildByTag(tag_num + i);
				sp.setTextureRect(CGRect.make(cnt * 19 * 2, 0.0f, 38.0f, 36.0f));
				number /= 10;

				if (tag_num == TAG_WAKUNUM && num <= 3) {
					sp.setColor(ccColor3B.ccc3(255, 100, 100));
				}
			}
		}

		/**
		 * Runs one attack; playID carries the party slot and the direct-tap bit. The attacker
		 * hops, the target flashes, its effect plays and its HP drops. On a kill, progress and EXP
		 * are updated (including any level-up), a chest is rolled, the next enemy or background
		 * follows, and coins drop. Every tap also spends stamina. The method ends with the clear
		 * sequence when the goal is reached, or with the stamina dialog when the next tap would
		 * overdraw stamina.
		 */
		void quest_play(int playID) {
			// Taps are blocked at once. update reopens them after this countdown of 40 frames,
			// unless another block is still on.
			no_tap_f = true;
			tap_cnt = 40;
			int chk_tap_chara = playID & 0xf0;
			int unit_slot = playID & TAP_CHARA_MASK;
			CGPoint attack_chara = CGPoint.zero();
			int attack_chara_tag = 0;
			boolean end_f = false;

			lv_f = false;
			// Must be set before setAttackAnime, which bakes the value into its playUpdate
			// callback, and before effect_anime reads the attacker's effect.
			attackplayerid = unit_slot;

			CCSprite sp = (CCSprite) getChildByTag(TAG_PLAYER + unit_slot);
			CCIntervalAction attack_action = setAttackAnime(sp.getPosition());
			sp.runAction(attack_action);

			// Only a direct tap on the unit adds the ghost dash of setMainAttackAnime; a unit
			// picked for a missed touch does not dash.
			if (chk_tap_chara != 0) {
				attack_chara = sp.getPosition();
				attack_chara_tag = sp.getTag();
			}

			// The target is the enemy sprite in slot enemy_target % 3.
			CCSprite sp1 = (CCSprite) getChildByTag(TAG_ENEMY + enemy_target % 3);
			CCIntervalAction damage_action = setDamageAnime(sp1.getPosition());
			effect_anime(CGRect.make(sp1.getPosition().x, sp1.getPosition().y,
					sp1.getTextureRect().size.width, sp1.getTextureRect().size.height));

			if (chk_tap_chara != 0) {
				CGPoint t_pos = CGPoint.make(sp1.getPosition().x, 
						sp1.getPosition().y + sp1.getTextureRect().size.height/2);
				setMainAttackAnime(attack_chara, attack_chara_tag, t_pos);				
			}

			CCIntervalAction die_action = setDieAnime(sp1.getPosition());
			// Stops any entrance or idle action on the target, so the damage sequence below does
			// not mix with it.
			sp1.stopAllActions();
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			
			// HP percentage example: a maximum of 50, HP 50 and damage 20 leave 30, so the bar is
			// sent to 60.
			enemy_targetHP -= addpoint[PLAYER_PRO];
			update_hpbar(sp1.getTag() - TAG_ENEMY + TAG_ENEMYHP, enemy_targetHP * 100
					/ enemy_targetHP_max);
						
			CCIntervalAction enemyact;
			// On a kill the enemy flashes, bursts, darkens, fades and is removed.
			if (enemy_targetHP <= 0) {
				PGFC2DParticleSystem _ps;
				_ps = new PGFC2DParticleSystem("quest/particle_killNormalEnemy.plist");
				_ps.stopSystem();
				addChild(_ps, 21);
				_ps.setPosition(sp1.getPosition());
				CCCallFunc _particleAction = CCCallFunc.action(_ps, "resetSystem");
				enemyact = CCSequence.actions(damage_action,
						_particleAction, die_action, end);
				
				sp1.setOpacity(255);
				// A normal quest grows the progress gauge and ends when the gauge reports full. A
				// cleared quest only counts and ends when the count reaches the maximum again.
				if (clear_f == false) {
					if (updateProgress(TAG_PROGRESSPRO, PLAYER_PRO, 1)) {
						end_f = true;
					}
				} else {
					playerparam[PLAYER_PRO]++;
					if (maxparam[PLAYER_PRO] == playerparam[PLAYER_PRO]) {
						end_f = true;
					}
				}
				updatenumber2(maxparam[PLAYER_PRO] - playerparam[PLAYER_PRO], 2, TAG_WAKUNUM);

				// addpoint[PLAYER_EXP] is the EXP gained per kill. A level-up shows its animation
				// and blocks taps, and the server is asked for the new level only when the quest
				// is not ending.
				if (updateProgress(TAG_PROGRESSEXP, PLAYER_EXP, addpoint[PLAYER_EXP])) {
					lv_f = true;
					setLevelupAnime();
					no_tap_f = true;
					tap_cnt = 0;
					if (end_f == false) {
						http_lvup();
					}
				}

				if (enemy_count >= maxparam[PLAYER_PRO]) {
					enemy_count = 0;
				}

				// One draw from 0 to 9999 serves both the chest roll and, in the tutorial, the
				// even-odds test.
				int tresult = arc4random() % 10000;

				if (tutorial_f == false) {
					// Cumulative roll: the first box type whose running sum of rates reaches the
					// draw wins. For example, rates 3000, 1000 and 500 with a draw of 3500 select
					// index 1, shown as chest2. A box type at its cap drops nothing and ends the
					// roll, and a draw above the total drops nothing.
					int cnt = 0;
					for (int i = 0; i < TAKARAMAX; i++) {
						if (t_probability.length <= i) {
							break;
						}
						cnt += t_probability[i];
						if (cnt >= tresult) {

							if (treasures[i] < treasures_max[i]
									|| treasures_max[i] < 0) {
								treasure_app(sp1.getTag() - TAG_ENEMY, i + 1);
								treasures[i]++;
							}
							break;
						}
					}
				} else {
					if (tutorial_cnt > 0) {
						// In the tutorial, items drop with even odds while more kills remain after
						// this one than items still owed, and always once they do not, so
						// tutorial_cnt items appear before the end.
						if (tutorial_cnt < maxparam[PLAYER_PRO] - playerparam[PLAYER_PRO]) {
							if (tresult % 2 == 0) {
								treasure_app(sp1.getTag() - TAG_ENEMY, 1);
								treasures[0]++;
								tutorial_cnt--;
							}
						} else {
							treasure_app(sp1.getTag() - TAG_ENEMY, 1);
							tutorial_cnt--;
							treasures[0]++;
						}
					}
				}

				// After the final kill the background does not move and no next enemy is set up.
				if (end_f == false) {
					next_background(sp1);
				}

				// Coins per kill range from coin_min to coin_max - 1; for example, 10 and 20 give
				// 10 to 19. The total is counted and redrawn at once.
				coin_get = coin_min + arc4random()
						% (coin_max - coin_min);
				coin_stock += coin_get;
				CGPoint coinpos = CGPoint.make(sp1.getPosition().x,
						sp1.getPosition().y + 20);
				coin_anime(coinpos);
				updatenumber2(coin_stock, KETA_COIN, TAG_COINNUM);
								
			} else {
				// The enemy survives. Its reaction comes from the action pattern of the enemy type
				// for the current progress. The value is passed without a position part, which
				// makes no difference because enemy_action only reads the last digit.
				int eid = enemy_pattern[enemy_encounter * 10
						+ (playerparam[PLAYER_PRO] % 10)];
				int act_type = enemyunit[eid][ENEMY_ACTION];
				CCCallFuncND actcall = CCCallFuncND.action(this, "enemy_action",
						new Integer(act_type));
				sp1.setOpacity(255);
				enemyact = CCSequence.actions(damage_action, actcall);
			}
			sp1.runAction(enemyact);

			// Stamina is spent on every tap, after the hit, whether or not the enemy died.
			updateProgress(TAG_PROGRESSST, PLAYER_ST, addpoint[PLAYER_ST]);

			// End of the quest: taps and the exit button are locked. After a level-up, stamina is
			// set to full without a gauge animation, and the clear animation then leads to the
			// finish request.
			if (end_f) {
				no_tap_f = true;
				tap_cnt = 0;
				if (tutorial_f == false) {
					CCMenu menu = (CCMenu) getChildByTag(TAG_MENU);
					menu.setIsTouchEnabled(false);
				}

				if (lv_f) {
					playerparam[PLAYER_ST] = maxparam[PLAYER_ST];
				}

				questcomplete_anime();
			} else {
				// スタミナ使い果たした時
				if (playerparam[PLAYER_ST] + addpoint[PLAYER_ST] < 0 && lv_f == false
						&& tutorial_f == false) {
					// Checked before the next tap can happen; for example, stamina 1 and a cost of
					// 2 trip it. The dialog opens after one second, and only while no quest end is
					// under way.
					if (quest_end_f == 0) {
						CCDelayTime actwait = CCDelayTime.action(1.0f);
						CCCallFunc actcall = CCCallFunc.action(this,
								"call_Stamina");
						no_tap_f = true;
						use_item_f = true;
						tap_cnt = 0;
						runAction(CCSequence.actions(actwait, actcall));
					}
				}
			}
		}

		/**
		 * Hit reaction: two red flashes over 0.4 s, while the sprite is jolted to three random
		 * offsets of less than ten units and then put back at pos.
		 */
		CCIntervalAction setDamageAnime(CGPoint pos) {
			CCTintTo act_colorRed = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 0,0));
			CCTintTo act_colorBase = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 255,255));
			CCSequence actcolor = CCSequence.actions(act_colorRed, act_colorBase,
					act_colorRed, act_colorBase);

			int run = arc4random() % 10;
			int run2 = arc4random() * run % 10;
			CCMoveTo act_pos1 = CCMoveTo.action(0.1f,
					CGPoint.make(pos.x + run, pos.y - run2));
			run = arc4random() % 10;
			run2 = arc4random() * run % 10;
			CCMoveTo act_pos2 = CCMoveTo.action(0.1f,
					CGPoint.make(pos.x - run2, pos.y + run));
			run = arc4random() % 10;
			run2 = arc4random() * run % 10;
			CCMoveTo act_pos3 = CCMoveTo.action(0.1f,
					CGPoint.make(pos.x + run, pos.y + run2));
			CCMoveTo act_posbase = CCMoveTo.action(0.1f,
					CGPoint.make(pos.x, pos.y));
			CCSequence actpos = CCSequence.actions(act_pos1, act_pos2, act_pos3,
					act_posbase);

			return CCSpawn.actions(actcolor, actpos);
		}

		/**
		 * Attack hop for a party unit. A particle burst starts, the unit jumps 30 units up in 0.1
		 * s, waits 0.4 s and eases back down; then the burst stops and playUpdate is called with
		 * the slot that attackplayerid held when this method ran.
		 */
		CCIntervalAction setAttackAnime(CGPoint pos) {
			
			PGFC2DParticleSystem _ps;
			_ps = new PGFC2DParticleSystem("quest/particle_pushButton.plist");
			_ps.stopSystem();
			addChild(_ps, 25);
			_ps.setPosition(CGPoint.make(pos.x, global_pos[GPOS_PLAYER][1]));
			CCCallFunc _particleAction = CCCallFunc.action(_ps, "resetSystem");
			
			CCCallFunc _particleActionStop = CCCallFunc.action(_ps, "stopSystem");

			CCPlace act_init = CCPlace.action(CGPoint.make(pos.x,
					global_pos[GPOS_PLAYER][1]));
			CCMoveTo act_atpos = CCMoveTo.action(0.1f, CGPoint.make(pos.x,
					global_pos[GPOS_PLAYER][1] + 30));
			CCDelayTime act_wait = CCDelayTime.action(0.4f);
			CCMoveTo act_move = CCMoveTo.action(0.1f, CGPoint.make(pos.x,
					global_pos[GPOS_PLAYER][1]));
			CCEaseSineIn act_se = CCEaseSineIn.action(act_move);

			CCCallFuncND act_call = CCCallFuncND.action(this, "playUpdate",
					new Integer(attackplayerid));

			return CCSequence.actions(act_init,
					_particleAction, act_atpos, act_wait, act_se,
					_particleActionStop, act_call);
		}

		/**
		 * Applies only to parties of more than five units. The attacker greys, shrinks and hides,
		 * units in later slots slide 64 units left, and update_playerlist then rebuilds the row.
		 * Smaller parties keep their order.
		 */
		public void playUpdate(Object sender, Object oat) {
			int at = (Integer) oat;

			if (playerunit.length > 5) {
				for (int j = at; j < unit_max; j++) {
					CCSprite sp2 = (CCSprite) getChildByTag(TAG_PLAYER + j);

					if (j == at) {
						sp2.setColor(ccColor3B.ccc3(100, 100, 100));
						CCScaleTo scale = CCScaleTo.action(0.1f, 0.1f);
						CCHide hide = CCHide.action();

						CCDelayTime wait = CCDelayTime.action(0.1f);
						CCCallFuncND update_list = CCCallFuncND.action(this,
								"update_playerlist",
								new Integer(at));
						sp2.runAction(CCSequence.actions(scale, hide,
								wait, update_list));
					} else {
						CCMoveTo moveplayer = CCMoveTo.action(0.1f,
								CGPoint.make(sp2.getPosition().x - 64,
										sp2.getPosition().y));
						sp2.runAction(moveplayer);
					}
				}
			}
		}

		/**
		 * Moves the attacker's entry to the end of playerunit, playereffect and playereffectLV,
		 * keeping the three arrays parallel. For example, units [a, b, c, d, e, f, g] with at_id 1
		 * become [a, c, d, e, f, g, b]. The sprites from at_id to unit_max - 1 are then recreated,
		 * so a unit that was off screen enters the last slot. playereffectLV must be non-null
		 * here.
		 */
		public void update_playerlist(Object sender, Object oat_id) {
			int at_id = (Integer) oat_id;

			// ユニット並び変え
			int no = playerunit[at_id];
			for (int i = at_id; i < playerunit.length - 1; i++) {
				playerunit[i] = playerunit[i + 1];
			}
			playerunit[playerunit.length - 1] = no;

			int efno = playereffect[at_id];
			for (int i = at_id; i < playereffect.length - 1; i++) {
				playereffect[i] = playereffect[i + 1];
			}
			playereffect[playereffect.length - 1] = efno;

			int eflvno = playereffectLV[at_id];
			for (int i = at_id; i < playereffectLV.length - 1; i++) {
				playereffectLV[i] = playereffectLV[i + 1];
			}
			playereffectLV[playereffectLV.length - 1] = eflvno;

			for (int i = at_id; i < unit_max; i++) {
				CCSprite sp2 = (CCSprite) getChildByTag(TAG_PLAYER + i);
				sp2.removeFromParentAndCleanup(true);
				makechara(i, playerunit[i]);
			}
		}

		/**
		 * A translucent copy of the attacker at 1.2x scale dashes to the enemy in 0.1 s while
		 * turning red, then removes itself. The original sprite is left untouched.
		 */
		void setMainAttackAnime(CGPoint pos, int player_tag, CGPoint enemypos) {
			CCSprite mainsp = (CCSprite) getChildByTag(player_tag);
			CCSprite sp = CCSprite.sprite(mainsp.getTexture());

			sp.setPosition(mainsp.getPosition());
			sp.setScale(1.2f);
			sp.setOpacity(120);

			addChild(sp, 21);
			
			CCPlace act_init = CCPlace.action(CGPoint.make(pos.x,
					global_pos[GPOS_PLAYER][1]));
			CCMoveTo act_move = CCMoveTo.action(0.1f, enemypos);
			CCTintTo act_color = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 0, 0));
			CCSpawn actmove = CCSpawn.actions(act_move, act_color);
			
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			sp.runAction(CCSequence.actions(act_init, actmove, end));
		}

		/**
		 * Shared end callback for CCCallFuncN sequences. The sender must be a CCSprite, and
		 * removing it also cleans up its running actions.
		 */
		public void removeSprite(Object sender) {
			((CCSprite) sender).removeFromParentAndCleanup(true);
		}

		//効果アニメーション
		void effect_anime(CGRect sprect) {
			// Enemies are anchored at their bottom centre, so adding half the texture height
			// places the effect at the middle of the body.
			CGPoint eff_pos = CGPoint.make(sprect.origin.x, sprect.origin.y
					+ sprect.size.height / 2);

			//背景を光らせる
			CCSprite sp_atk = CCSprite
					.sprite("quest/effct_white.png");
			sp_atk.setPosition(CGPoint.make(320, 480));
			sp_atk.setOpacity(120);
			addChild(sp_atk, ORDER_EFFECT2);
			CCBlink act_b = CCBlink.action(0.3f, 2);
			CCCallFuncN call_delsp = CCCallFuncN.action(this, "removeSprite");
			sp_atk.runAction(CCSequence.actions(act_b, call_delsp));

			boolean effect_err_f = false;
			// The attacker's effect id selects the weapon look. Its level comes from
			// playereffectLV: 3 when the quest sent no levels, and 1 in the tutorial.
			int eid = playereffect[attackplayerid];
			int pid = 0, pid2 = 0;
			int unit_attack = 3;
			if (playereffectLV != null) {
				unit_attack = playereffectLV[attackplayerid];
			}

			if (tutorial_f) {
				unit_attack = 1;
			}

			// Defaults: the sound id follows the effect id, and gid 0 means a weapon, while gid 3
			// marks a magic effect.
			int chara_m = 1, sid = eid, gid = 0;
			float ws = 0, ws2 = 0;
			//武器の種類を分ける
			switch (eid) {
			// Weapon ids keep gid 0. Ids 12 and 18, and every id from 22 up, are magic (gid 3).
			// Ids below 1 fall back to effect 1, because chara_m is still 1 at this point.
			case 1:// 剣
			case 2:// 斧
			case 3:// 槍
			case 4:// 拳
			case 5:// 杖・棍棒
			case 6:// ナイフ
			case 7:// 爪
			case 8:// 銃
			case 9:// 銛
			case 10:// 盾
			case 11:// 鞭
			case 13:// 砲
			case 14:// 十字架
			case 15:// ミサイル
			case 16:// 時計
			case 17:// 鐘
			case 19:// 旗
			case 20:// 看板
			case 21:// パラシュート
				break;
			case 18:// 本
			case 12:// いばら
				gid = 3;
				break;
			default:
				if (eid >= 22) {
					gid = 3;
				} else {
					eid = chara_m;
				}
				break;
			}

			//レ.ベ.ル.別にエフェクト変更
			switch (unit_attack) {
			// Levels 1 to 5 set the base scales ws and ws2 and the level chara_m. Any other level
			// is drawn like level 1 at scale 1.0.
			case 1:
				ws = (float) 0.85;
				ws2 = (float) 1.0;
				chara_m = 1;
				break;
			case 2:
				ws = (float) 1.4;
				ws2 = (float) 1.5;
				chara_m = 2;
				break;
			case 3:
				ws = (float) 1.7;
				ws2 = (float) 1.8;
				chara_m = 3;
				break;
			case 4:
				ws = (float) 2.1;
				ws2 = (float) 2.2;
				chara_m = 4;
				break;
			case 5:
				ws = (float) 2.5;
				ws2 = (float) 2.6;
				chara_m = 5;
				break;
			default:
				ws = (float) 1.0;
				ws2 = (float) 1.0;
				chara_m = 1;
				break;
			}

			//武器ID
			if (gid == 0) {//武器
				// Weapon effects. Each case places one or more animated sprites from load_effect,
				// and sets pid to the particle id, pid2 to the extra level-5 particle and sid to
				// the sound. Values a case leaves untouched keep their defaults, and a pid of 0
				// matches no particle entry.
				switch (eid) {
				case 1:
					CCSprite sp = load_effect(eid, eff_pos);
					sp.setScale(ws);
					addChild(sp, ORDER_EFFECT);
					pid = eid;
					sid = 1;
					pid2 = 0;
					if (chara_m == 5) {
						pid2 = eid + 5000;
					}
					break;
				case 2:
					CCSprite sp2 = load_effect(1, eff_pos);
					CCSprite sp3 = load_effect(1, eff_pos);
					addChild(sp2, ORDER_EFFECT);
					addChild(sp3, ORDER_EFFECT);
					sp2.setScale(ws * 0.8f);
					sp3.setScale(ws * 0.8f);
					sp3.setFlipX(true);
					pid = eid;
					sid = 2;
					pid2 = 0;
					if (chara_m == 5) {
						pid2 = 10002;
					}
					break;
				// The spear effect is anchored at its bottom and starts 60 units lower below the
				// target for each level.
				case 3:
					eff_pos = CGPoint.make(sprect.origin.x, sprect.origin.y
							- (chara_m * 60));
					CCSprite sp4 = load_effect(eid, eff_pos);
					sp4.setScale(ws * 1.3f);
					sp4.setAnchorPoint(CGPoint.make(0.5f, 0));
					pid = eid;
					sid = 3;
					pid2 = 0;
					if (chara_m == 5) {
						pid2 = eid + 5000;
					}
					addChild(sp4, ORDER_EFFECT);
					break;
				case 4:
					CCSprite sp5 = load_effect(3, eff_pos);
					addChild(sp5, ORDER_EFFECT);
					sp5.setScale(ws2 * 1.3f);
					sp5.setRotation(90);
					pid = eid;
					sid = 4;
					pid2 = 0;
					if (chara_m == 5) {
						pid2 = eid + 5000;
					}
					break;
				case 5:
					eff_pos = CGPoint.make(sprect.origin.x, sprect.origin.y
							+ 40 - (chara_m * 40));
					CCSprite sp6 = load_effect(eid, eff_pos);
					addChild(sp6, ORDER_EFFECT);
					sp6.setScale(ws2);
					sp6.setAnchorPoint(CGPoint.make(0.5f, 0));
					pid = eid;
					sid = 5;
					pid2 = 0;
					if (chara_m == 5) {
						pid2 = 5005;
					}
					break;
				case 6:
					CCSprite sp7 = load_effect(eid, eff_pos);
					addChild(sp7, ORDER_EFFECT);
					sp7.setScale(ws);
					pid2 = 0;
					if (chara_m == 5) {
						pid2 = 5006;
						break;
					}
					pid = eid;
					break;
				// Claws: two copies of effect 6, one of them flipped, rotated by -90 and 90
				// degrees and pulled further apart at each level.
				case 7:
					if (chara_m == 1) {
						CCSprite sp8 = load_effect(
								6,
								CGPoint.make(eff_pos.x - 5, eff_pos.y + 40));
						CCSprite sp9 = load_effect(
								6,
								CGPoint.make(eff_pos.x + 5, eff_pos.y - 40));
						addChild(sp8, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp9.setFlipX(true);
						sp8.setScale(ws);
						sp9.setScale(ws);
						sp8.setRotation(-90);
						sp9.setRotation(90);
					} else if (chara_m == 2) {
						CCSprite sp8 = load_effect(
								6,
								CGPoint.make(eff_pos.x - 20, eff_pos.y + 60));
						CCSprite sp9 = load_effect(
								6,
								CGPoint.make(eff_pos.x + 20, eff_pos.y - 60));
						addChild(sp8, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp9.setFlipX(true);
						sp8.setScale(ws);
						sp9.setScale(ws);
						sp8.setRotation(-90);
						sp9.setRotation(90);
					} else if (chara_m == 3) {
						CCSprite sp8 = load_effect(
								6,
								CGPoint.make(eff_pos.x - 15, eff_pos.y + 80));
						CCSprite sp9 = load_effect(
								6,
								CGPoint.make(eff_pos.x + 15, eff_pos.y - 80));
						addChild(sp8, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp9.setFlipX(true);
						sp8.setScale(ws);
						sp9.setScale(ws);
						sp8.setRotation(-90);
						sp9.setRotation(90);
					} else if (chara_m == 4) {
						CCSprite sp8 = load_effect(
								6,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 100));
						CCSprite sp9 = load_effect(
								6,
								CGPoint.make(eff_pos.x + 40, eff_pos.y - 100));
						addChild(sp8, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp9.setFlipX(true);
						sp8.setScale(ws);
						sp9.setScale(ws);
						sp8.setRotation(-90);
						sp9.setRotation(90);
					} else if (chara_m == 5) {
						CCSprite sp8 = load_effect(
								6,
								CGPoint.make(eff_pos.x - 60, eff_pos.y + 110));
						CCSprite sp9 = load_effect(
								6,
								CGPoint.make(eff_pos.x + 60, eff_pos.y - 110));
						addChild(sp8, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp9.setFlipX(true);
						sp8.setScale(ws);
						sp9.setScale(ws);
						sp8.setRotation(-90);
						sp9.setRotation(90);
						pid2 = 5007;
					} else {
						effect_err_f = true;
					}
					pid = eid;
					break;
				// Gun: levels 1 to 3 show one flash, level 4 a mirrored pair at 1.7x, and level 5
				// two mirrored pairs with a red translucent layer. Only level 5 sets a particle,
				// 5008.
				case 8://片手銃
					if (chara_m == 1
							|| chara_m == 2
							|| chara_m == 3) {

						CCSprite sp10 = load_effect(eid, eff_pos);
						addChild(sp10, ORDER_EFFECT);
						sp10.setScale(ws);
					} else if (chara_m == 4) {

						CCSprite sp10 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y));
						CCSprite sp11 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 30, eff_pos.y));
						addChild(sp10, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp11.setFlipX(true);
						sp10.setScale(1.7f);
						sp11.setScale(1.7f);
					} else if (chara_m == 5) {

						CCSprite sp10 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y - 10));
						CCSprite sp11 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 30, eff_pos.y - 10));
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 30, eff_pos.y));
						addChild(sp10, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp13, ORDER_EFFECT);
						sp12.setFlipX(true);
						sp13.setFlipX(true);
						sp10.setScale(1.7f);
						sp11.setScale(1.7f);
						sp12.setScale(1.7f);
						sp13.setScale(1.7f);

						sp10.setColor(ccColor3B.ccc3(255, 0, 0));
						sp12.setColor(ccColor3B.ccc3(255, 0, 0));
						sp10.setOpacity(100);
						sp12.setOpacity(100);

						pid = 5008;
					} else {
						effect_err_f = true;
					}
					sid = 8;
					break;
				// Harpoon: three scaled copies of effect 1 around the target.
				case 9: {
					CCSprite sp10 = load_effect(1,
							CGPoint.make(eff_pos.x - 20, eff_pos.y));
					CCSprite sp11 = load_effect(1,
							CGPoint.make(eff_pos.x - 10, eff_pos.y - 10));
					CCSprite sp12 = load_effect(1,
							CGPoint.make(eff_pos.x + 20, eff_pos.y));
					addChild(sp10, ORDER_EFFECT);
					addChild(sp11, ORDER_EFFECT);
					addChild(sp12, ORDER_EFFECT);
					sp10.setScale(ws * 0.8f);
					sp11.setScale(ws * 0.8f);
					sp12.setScale(ws * 0.8f);
					pid = eid;
					if (chara_m == 5) {
						pid2 = 5001;
					}
					break;
				}
				case 10:
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(0.7f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.2f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						sp13.setColor(ccColor3B.ccc3(255, 0, 0));
						sp13.setOpacity(100);
						sp13.setScale(1.3f);
						sp12.setScale(1.2f);
					} else if (chara_m >= 4) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						sp13.setColor(ccColor3B.ccc3(255, 0, 0));
						sp13.setOpacity(100);
						sp13.setScale(1.6f);
						sp12.setScale(1.5f);
						if (chara_m == 5) {
							pid2 = 5010;
						}
					} else {
						effect_err_f = true;
					}
					pid = eid;
					break;
				case 11://鞭
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 50));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.4f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 20, eff_pos.y + 50));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 50));
						sp12.setFlipX(true);
						sp12.setFlipY(true);
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						sp13.setScale(1.4f);
						sp12.setScale(1.4f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 20, eff_pos.y + 30));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 10));

						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 50));
						sp12.setFlipX(true);
						sp12.setFlipY(true);
						sp11.setFlipY(true);
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScale(1.4f);
						sp12.setScale(1.5f);
						sp11.setScale(1.3f);
					} else if (chara_m == 5) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 50));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 60));

						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x - 0, eff_pos.y + 60));
						CCSprite sp10 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y - 10));
						CCSprite sp9 = load_effect(eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 50));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						addChild(sp10, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp12.setFlipX(true);
						sp12.setFlipY(true);
						sp11.setFlipX(true);
						sp9.setFlipY(true);
						sp13.setScale(1.4f);
						sp12.setScale(1.4f);
						sp11.setScale(1.4f);
						sp10.setScale(1.4f);
						sp9.setScale(1.4f);

						pid2 = 5011;
					} else {
						effect_err_f = true;
					}
					break;
				case 13://砲
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.4f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.8f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 40, eff_pos.y));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 60, eff_pos.y));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						sp13.setColor(ccColor3B.ccc3(255, 0, 0));
						sp13.setOpacity(100);
						sp13.setScale(2.1f);
						sp12.setScale(2.3f);
					} else if (chara_m == 5) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 52, eff_pos.y));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 60, eff_pos.y));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						sp13.setColor(ccColor3B.ccc3(255, 0, 0));
						sp13.setOpacity(100);
						sp13.setScale(2.8f);
						sp12.setScale(2.9f);
						pid = 5013;
					} else {
						effect_err_f = true;
					}
					break;
				case 14://高級な十字架
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(0.7f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 50));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.2f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 50));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 30));
						sp12.setFlipX(true);
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						sp13.setScale(1.2f);
						sp12.setScale(1.2f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 20, eff_pos.y));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 50));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 50));
						sp12.setFlipX(true);
						sp11.setFlipY(true);
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScale(1.1f);
						sp12.setScale(1.1f);
						sp11.setScale(1.1f);
					} else if (chara_m == 5) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 50));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 60));

						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 50));
						CCSprite sp10 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y - 5));
						CCSprite sp9 = load_effect(eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 50));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						addChild(sp10, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp12.setFlipX(true);
						sp12.setFlipY(true);
						sp13.setScale(1.1f);
						sp12.setScale(1.2f);
						sp11.setScale(1.1f);
						sp10.setScale(1.2f);
						sp9.setScale(1.2f);

						pid2 = 5014;
					} else {
						effect_err_f = true;
					}
					break;
				case 15://ミサイル
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 50));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.5f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y + 50));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 40));
						sp12.setFlipX(true);
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						sp13.setScale(1.5f);
						sp12.setScale(1.4f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y + 46));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 62));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 40));
						sp12.setFlipX(true);
						sp12.setFlipY(true);
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScale(1.5f);
						sp12.setScale(1.7f);
						sp11.setScale(1.4f);
					} else if (chara_m == 5) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 10, eff_pos.y + 49));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 10, eff_pos.y + 74));

						CCSprite sp11 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 10, eff_pos.y + 20));
						CCSprite sp10 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 10, eff_pos.y - 30));
						CCSprite sp9 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 50));
						CCSprite sp8 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 40, eff_pos.y + 70));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						addChild(sp10, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						addChild(sp8, ORDER_EFFECT);
						sp12.setFlipX(true);
						sp12.setFlipY(true);
						sp11.setFlipY(true);
						sp10.setFlipX(true);
						sp13.setScale(1.7f);
						sp12.setScale(2.3f);
						sp11.setScale(1.6f);
						sp10.setScale(1.9f);
						sp9.setScale(1.7f);
						sp8.setScale(1.5f);

						pid2 = 5015;
					} else {
						effect_err_f = true;
					}
					break;
				// Clock: pid encodes level and id as level * 1000 + 16, the same scheme as the
				// magic effects, so each level has its own particle.
				case 16://時計
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 45));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScaleX(0.8f);
						pid = 1016;
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 65));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScaleY(1.5f);
						sp13.setScaleX(0.8f);
						pid = 2016;
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x + 30, eff_pos.y + 95));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y + 95));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						sp13.setScaleY(1.5f);
						sp12.setScaleY(1.5f);
						sp13.setScaleX(0.8f);
						sp12.setScaleX(0.8f);
						pid = 3016;
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 95));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x - 80, eff_pos.y + 95));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x + 80, eff_pos.y + 95));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScaleY(1.5f);
						sp12.setScaleY(1.5f);
						sp11.setScaleY(1.5f);
						sp13.setScaleX(1.2f);
						sp12.setScaleX(1.2f);
						sp11.setScaleX(1.2f);
						pid = 4016;
					} else if (chara_m == 5) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 260));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x - 90, eff_pos.y + 260));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x + 90, eff_pos.y + 260));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScaleY(2.5f);
						sp12.setScaleY(2.5f);
						sp11.setScaleY(2.5f);
						sp13.setScaleX(2.0f);
						sp12.setScaleX(1.2f);
						sp11.setScaleX(1.2f);
						pid = 5016;
					} else {
						effect_err_f = true;
					}
					break;
				case 17://鐘
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(0.8f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.0f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 60));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.3f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 50));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 80, eff_pos.y - 30));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x - 80, eff_pos.y - 30));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScale(1.3f);
						sp12.setRotation(45);
						sp11.setRotation(-45);
					} else if (chara_m == 5) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 100));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 46));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x + 80, eff_pos.y - 40));
						CCSprite sp10 = load_effect(eid,
								CGPoint.make(eff_pos.x + 80, eff_pos.y - 34));
						CCSprite sp9 = load_effect(eid,
								CGPoint.make(eff_pos.x - 80, eff_pos.y - 40));
						CCSprite sp8 = load_effect(eid,
								CGPoint.make(eff_pos.x - 80, eff_pos.y - 34));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						addChild(sp10, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						addChild(sp8, ORDER_EFFECT);
						sp13.setScale(1.5f);
						sp12.setScale(1.5f);

						sp13.setColor(ccColor3B.ccc3(255, 0, 0));
						sp11.setColor(ccColor3B.ccc3(255, 0, 0));
						sp9.setColor(ccColor3B.ccc3(255, 0, 0));
						sp13.setOpacity(100);
						sp11.setOpacity(100);
						sp9.setOpacity(100);

						sp11.setRotation(45);
						sp10.setRotation(45);
						sp9.setRotation(-45);
						sp8.setRotation(-45);
					} else {
						effect_err_f = true;
					}
					break;
				case 19://旗
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 70));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.5f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 90));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 60, eff_pos.y + 90));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x - 60, eff_pos.y + 90));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScale(1.5f);
						sp12.setScale(1.5f);
						sp11.setScale(1.5f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 100));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 100, eff_pos.y + 90));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x - 100, eff_pos.y + 90));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScale(2.f);
						sp12.setScale(1.5f);
						sp11.setScale(1.5f);
						sp12.setRotation(22.5f);
						sp11.setRotation(-22.5f);
					} else if (chara_m == 5) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 80));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 100, eff_pos.y + 90));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x - 100, eff_pos.y + 90));
						CCSprite sp10 = load_effect(eid,
								CGPoint.make(eff_pos.x + 100, eff_pos.y + 90));
						CCSprite sp9 = load_effect(eid,
								CGPoint.make(eff_pos.x - 100, eff_pos.y + 90));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						addChild(sp10, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp13.setScale(3.f);
						sp12.setScale(2.0f);
						sp11.setScale(2.0f);
						sp10.setScale(2.0f);
						sp9.setScale(2.0f);
						sp12.setRotation(22.5f);
						sp11.setRotation(-22.5f);
						sp10.setRotation(45);
						sp9.setRotation(-45);

						pid2 = 5019;
					} else {
						effect_err_f = true;
					}
					pid = eid;
					break;
				case 20:
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.2f);
						sp13.setAnchorPoint(CGPoint.make(0.5f, 0));
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y - 140));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.5f);
						sp13.setAnchorPoint(CGPoint.make(0.5f, 0));
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y - 60));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x - 15, eff_pos.y - 140));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x + 15, eff_pos.y - 140));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp12.setFlipX(true);
						sp13.setScale(1.5f);
						sp12.setScale(1.5f);
						sp11.setScale(1.5f);
						sp13.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp12.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp11.setAnchorPoint(CGPoint.make(0.5f, 0));
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y - 180));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x - 25, eff_pos.y - 80));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x + 25, eff_pos.y - 80));
						CCSprite sp10 = load_effect(eid,
								CGPoint.make(eff_pos.x - 35, eff_pos.y - 100));
						CCSprite sp9 = load_effect(eid,
								CGPoint.make(eff_pos.x + 35, eff_pos.y - 100));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						addChild(sp10, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp12.setFlipX(true);
						sp9.setFlipX(true);
						sp13.setScale(1.7f);
						sp12.setScale(1.7f);
						sp11.setScale(1.7f);
						sp10.setScale(1.7f);
						sp9.setScale(1.7f);
						sp13.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp12.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp11.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp10.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp9.setAnchorPoint(CGPoint.make(0.5f, 0));
					} else if (chara_m == 5) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y - 200));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x - 25, eff_pos.y - 60));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x + 25, eff_pos.y - 60));
						CCSprite sp10 = load_effect(eid,
								CGPoint.make(eff_pos.x - 35, eff_pos.y - 120));
						CCSprite sp9 = load_effect(eid,
								CGPoint.make(eff_pos.x + 35, eff_pos.y - 120));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						addChild(sp10, ORDER_EFFECT);
						addChild(sp9, ORDER_EFFECT);
						sp12.setFlipX(true);
						sp9.setFlipX(true);
						sp13.setScale(4.0f);
						sp12.setScale(1.7f);
						sp11.setScale(1.7f);
						sp10.setScale(1.7f);
						sp9.setScale(1.7f);
						sp13.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp12.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp11.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp10.setAnchorPoint(CGPoint.make(0.5f, 0));
						sp9.setAnchorPoint(CGPoint.make(0.5f, 0));
						pid2 = 5020;
					} else {
						effect_err_f = true;
					}
					pid = eid;
					break;
				case 21://パラシュート
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 40));
						addChild(sp13, ORDER_EFFECT);
						sp13.setScale(1.3f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y + 40));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 30, eff_pos.y + 40));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						sp13.setScale(1.5f);
						sp12.setScale(1.5f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x - 60, eff_pos.y + 40));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 60, eff_pos.y + 40));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 120));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScale(1.3f);
						sp12.setScale(1.3f);
						sp11.setScale(1.5f);
					} else if (chara_m == 5) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 40));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 40, eff_pos.y + 40));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 140));
						addChild(sp13, ORDER_EFFECT);
						addChild(sp12, ORDER_EFFECT);
						addChild(sp11, ORDER_EFFECT);
						sp13.setScale(1.5f);
						sp12.setScale(1.5f);
						sp11.setScale(1.7f);

						pid2 = 5021;
					} else {
						effect_err_f = true;
					}
					pid = eid;
					break;
				default:
					effect_err_f = true;
					break;
				}
			}

			if (effect_err_f) {
				CCSprite sp = load_effect(eid, eff_pos);
				addChild(sp, ORDER_EFFECT);
				sp.setScale(1.5f);
			}

			// Magic: the particle id is level * 1000 + effect id. For example, id 23 at level 4
			// gives 4023, which maps to tag 290 and particle_e23_l4. Ids 27, 28, 29 and 31 use
			// sound 18; ids from 32 up add effect 1 and use sound 1; all other ids below 32 use
			// their own id as the sound.
			if (gid == 3) {//魔法
				pid = eid + chara_m * 1000;
				switch (eid) {
				case 22:
				case 23:
				case 24:
				case 26:
					break;
				case 27:
				case 28:
				case 29:
				case 31:
					sid = 18;
					Log.d("game", "ファイアーー！！");
					break;
				default:
					if (eid >= 32) {
						CCSprite sp = load_effect(1, eff_pos);
						sp.setScale(1.5f);
						addChild(sp, ORDER_EFFECT);
						sid = 1;
					} else {
						sid = eid;
					}
					break;
				}
			}

			//パーティクル
			setAttackEffectParticles(eff_pos, pid);
			// Level 5 adds the second particle pid2, and ids 2, 7 and 24 each add a third one.
			if (chara_m == 5) {
				setAttackEffectParticles(eff_pos, pid2);

				if (eid == 2) {
					setAttackEffectParticles(eff_pos, 10001);

				} else if (eid == 7) {
					setAttackEffectParticles(eff_pos, 10007);

				} else if (eid == 24) {
					setAttackEffectParticles(eff_pos, 10024);

				}
			}
			// Id 12 always gets a sonic burst as well: one kind at levels 1 and 2, another from
			// level 3 up.
			if (eid == 12) {
				if (chara_m == 1 || chara_m == 2) {
					setAttackEffectParticles(eff_pos, 10012);
				} else {
					setAttackEffectParticles(eff_pos, 20012);
				}
			}

			//サウンド
			String spl_sename = new StringBuilder("se_effect")
					.append(sid).toString();
			// The sound name se_effect followed by sid matches the sound sets loaded in
			// set_questdata.
			questSoundManager.playSE(spl_sename);
			Log.d("game", "サウンドのファイルID : " + sid);
		}

		/**
		 * Builds a self-removing animated sprite for effect eid. Frames effect_<eid>_1, _2 and so
		 * on are collected until the first name missing from the frame cache, and are played once
		 * at 0.03 s each, so 12 frames last 0.36 s. The caller must add the returned sprite to the
		 * layer, while the sheet node itself is added here on every call.
		 */
		public CCSprite load_effect(int eid,CGPoint position) {
			CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/effect"+eid+".png");
			addChild(sheet);
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/effect"+eid+".plist");
			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>(); 
			
			// frames are numbered from 1 until the first missing one
			for (int i=1;;i++) {
				CCSpriteFrame tmp = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("effect_"+eid+"_"+i+".png"); 
				if (tmp == null) break;
				animFrames.add(tmp);
			}
            CCAnimation anim= CCAnimation.animation("animation", 0.03f, animFrames);
            CCAnimate animAction = CCAnimate.action(anim);

			CCSprite sp = CCSprite.sprite("effect_"+eid+"_1.png",true);
			sp.setPosition(position.x, position.y);
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			sp.runAction(CCSequence.actions(animAction,end));
        	return sp;
        }
		/**
		 * Shakes the background around back_offset, its resting position, rather than around its
		 * current position, so it ends in place even if an earlier shake was cut short. After 0.1
		 * s it moves 20 units right and down, then left and up, then back.
		 */
		void shake_background() {
            CCMoveTo act_pos1;
            CCMoveTo act_pos2;
            CCMoveTo act_posbase;
            CCDelayTime actwait;
			
			CCSprite back = (CCSprite)getChildByTag(TAG_BACK);
			
			CGPoint pos = back_offset;
			
			int run = 20, run2 = 20;
			actwait = CCDelayTime.action(0.1f);
			act_pos1 = CCMoveTo.action(0.1f, CGPoint.make(pos.x + run, pos.y - run2));
			act_pos2 = CCMoveTo.action(0.1f, CGPoint.make(pos.x - run2, pos.y + run));
			act_posbase = CCMoveTo.action(0.1f, CGPoint.make(pos.x, pos.y));
			back.runAction(CCSequence.actions(actwait, act_pos1,act_pos2,act_posbase));

		}
		/**
		 * Throws five coins from position. Each is an animated sprite that jumps to its own spot,
		 * 90 or 120 units to a side or 20 units down, in three bounces of 150, 60 and 20 units
		 * over 1.5 s, and then removes itself. Alongside the jumps, the frame animation loops ten
		 * times.
		 */
		void coin_anime(CGPoint position) {
			final int POST_COIN = 0;
			
			int pos[][] = new int[][]{{(int)position.x + 90, (int)position.y + POST_COIN},
									{(int)position.x - 90, (int)position.y + POST_COIN + 20},
									{(int)position.x, (int)position.y + POST_COIN - 20},
									{(int)position.x + 120, (int)position.y + POST_COIN + 20},
									{(int)position.x - 120, (int)position.y + POST_COIN}};
			
			CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/kinka.png");
			addChild(sheet);
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/kinka.plist");
			

            CCIntervalAction actjump1;
            CCIntervalAction actjump2;
            CCIntervalAction actjump3;
            CCSequence act_particle;
			
			for (int i = 0;i < 5; i++) {
				ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>(); 
				CCSprite sp = null;
				for (int j=0;;j++) {
					// Coin frames are numbered from 0, unlike those in load_effect. The first
					// frame found also creates the sprite.
					CCSpriteFrame tmp = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kinka_"+j+".png"); 
					if (tmp == null) break;
					animFrames.add(tmp);
					if (sp == null) {
						sp = CCSprite.sprite(tmp);
						sp.setPosition(position);
						this.addChild(sp,22,TAG_COIN);
					}
				}
				act_particle = null;
				// only the middle coin carries the particle burst
				if (i == 2) {
				PGFC2DParticleSystem _ps = new PGFC2DParticleSystem("quest/getCoin.plist");
				_ps.stopSystem();
				_ps.setPosition(CGPoint.make(sp.getContentSize().width / 2, sp.getContentSize().height / 2 ));
				sp.addChild(_ps,20);
				CCCallFunc particleAction = CCCallFunc.action( _ps, "resetSystem" );	
				CCDelayTime particleWait = CCDelayTime.action(0.3f);
				act_particle = CCSequence.actions(particleWait,particleAction);
				}

				CCAnimation anim= CCAnimation.animation("", 0.03f, animFrames);
	            CCAnimate anim1 = CCAnimate.action(anim);
	            CCIntervalAction animAction = CCSequence.actions(anim1,anim1,anim1,anim1,anim1,anim1,anim1,anim1,anim1,anim1);
	            	            
	            // All three jumps end at the same point, and the decreasing heights make the coin
	            // bounce to rest.
	            actjump1 = CCJumpTo.action(0.5f, CGPoint.make(pos[i][0], pos[i][1]),150, 1);
	            actjump2 = CCJumpTo.action(0.5f, CGPoint.make(pos[i][0], pos[i][1]),60, 1);
	            actjump3 = CCJumpTo.action(0.5f, CGPoint.make(pos[i][0], pos[i][1]),20, 1);
				CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
				actjump1 = CCSequence.actions(actjump1,actjump2,actjump3,end);
				if (act_particle != null) {
					sp.runAction(CCSpawn.actions(animAction,actjump1,act_particle));
				} else {
					sp.runAction(CCSpawn.actions(animAction,actjump1));
				}
			}
				
		}
		
		/**
		 * Shows a chest from the enemy in slot tid. The chest appears after 0.3 s, flies to (320,
		 * 560), rocks to 30 and -20 degrees and back to 0, and then calls treasure_get. type is
		 * 1-based, so box index i uses chest(i+1).
		 */
		void treasure_app(int tid,int type) {
			CCHide acthi;
			CCIntervalAction actwait;
			CCShow actsh;
			CCIntervalAction actmove;
			CCIntervalAction actsequ;
			CCIntervalAction act0ro;
			CCIntervalAction actlro;
			CCIntervalAction actrro;
			CCCallFuncN actget;
			
			CCSprite enemy = (CCSprite)getChildByTag( tid + TAG_ENEMY);
			Log.d("game", "宝音なってない？");
			questSoundManager.playSE("se_treasurebox");

			CCSprite tsp = CCSprite.sprite("quest/chest"+type+".png");
			if (tsp == null ) {
				tsp = CCSprite.sprite("quest/chest"+"1"+".png");
			}
			tsp.setPosition(enemy.getPosition());
			tsp.setScale(1.2f);
			tsp.setOpacity(255);
			addChild(tsp,ORDER_TAKARA,65+tid);
			
			acthi = CCHide.action();
			actwait = CCDelayTime.action(0.3f);
			actsh = CCShow.action();
			actmove = CCMoveTo.action(0.2f, CGPoint.make(320,560));
			actlro = CCRotateTo.action(0.1f,30);
			actrro = CCRotateTo.action(0.1f,-20);
			act0ro = CCRotateTo.action(0.1f,0);
			actget = CCCallFuncN.action(this, "treasure_get");
			actsequ = CCSequence.actions(acthi,actwait,actsh,actmove,actlro, actrro,act0ro,actget);
			tsp.runAction(actsequ);
		}
		/**
		 * Second half of the chest animation: the chest hops to the counter icon while shrinking
		 * to 0.1 over 0.3 s, then the counter is updated and the chest is removed.
		 */
		public void treasure_get(Object sender) {
			CCIntervalAction actscale;
			CCIntervalAction actsequ;
			CCIntervalAction actjump;
			CCCallFunc actupdate;
			CCIntervalAction act;
			CCCallFuncN actremove;
			CCSprite sp = (CCSprite)sender;
			
			sp.setOpacity(255);
			actjump = CCJumpTo.action(0.3f,CGPoint.make(global_pos[GPOS_TAKARA][0],global_pos[GPOS_TAKARA][1]),90,1);
			actscale = CCScaleTo.action(0.3f,0.1f);
			actupdate = CCCallFunc.action(this, "treasure_update");
			actremove = CCCallFuncN.action(this, "removeSprite");

			act =CCSpawn.actions(actjump,actscale);
			actsequ = CCSequence.actions(act,actupdate,actremove);
			sp.runAction(actsequ);
			
		}
		/**
		 * Recounts all chests and rewrites the fixed-width counter, then squashes and stretches
		 * the counter icon for 0.4 s.
		 */
		public void treasure_update() {
			
			CCIntervalAction actscalex;
			CCIntervalAction actscaley;
			CCIntervalAction actdef;
			int cnt=0;
			
			CCSprite sp = (CCSprite)getChildByTag( TAG_TAKARA );
			for (int i=0;i<TAKARAMAX;i++) {
				cnt +=  treasures[i];
			}
			updatenumber( cnt, KETA_TAKARA, TAG_TAKARANUM );
			actscalex = CCScaleTo.action(0.1f,1.5f,0.8f);
			actdef = CCScaleTo.action(0.2f,1.0f,1.0f);
			actscaley = CCScaleTo.action(0.1f,0.9f,1.2f);
			sp.runAction(CCSequence.actions(actscalex,actscaley,actdef));
			
		}

		/**
		 * Death: the sprite turns black in 0.2 s and then fades out in 0.2 s.
		 */
		CCIntervalAction setDieAnime(CGPoint pos) {
			CCTintTo act_color = CCTintTo.action(0.2f, ccColor3B.ccc3(0, 0, 0));
			CCFadeOut act_out = CCFadeOut.action(0.2f) ;
			return CCSequence.actions(act_color,act_out);
		}

		/**
		 * Level-up effect. Two banners start at y 160 and y 800 and meet at the centre in 0.4 s;
		 * each starts a particle burst and the level-up sound on arrival and then removes itself.
		 * The level-up image appears 0.8 s in and the flash 0.5 s in, and both then fade out.
		 */
		void setLevelupAnime() {
			CCSprite lv[] = new CCSprite[2];   
            CCSprite flash;
			CCSpawn act;
			CCSpawn act_End;
			PGFC2DParticleSystem _ps = null;
			final int[][] pos = new int[][]{{320,160},{320,800}};
			final String _fn[] = {"quest/level_up_down.png","quest/level_up_up.png"};
			CCSequence fout;
			CCDelayTime wait;
			CCHide act_hide;
			CCShow act_show;
			CCDelayTime act_wait;
			CCDelayTime act_wait2 = null;
			CCDelayTime act_wait3 = null;
			CCCallFunc act_par;
			CCMoveTo act_move;
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			
			for (int i=0;i<2;i++) {
				lv[i] = CCSprite.sprite(_fn[i]);
				lv[i].setPosition(CGPoint.make(pos[i][0],pos[i][1]));
				lv[i].setOpacity(100);
				addChild(lv[i],25);

				CCFadeIn act_fin = CCFadeIn.action(0.3f);
				act_move = CCMoveTo.action(0.4f, CGPoint.make(320,480));
				act = CCSpawn.actions(act_fin,act_move);
				wait = CCDelayTime.action(0.4f);
				CCCallFunc _sound = CCCallFunc.action(this, "execute_se_lvup_Sound");
				_ps = new PGFC2DParticleSystem("quest/particle_levelUp.plist");
				_ps.stopSystem();
				addChild(_ps,22);
				_ps.setPosition(CGPoint.make(320,480));
				act_par = CCCallFunc.action( _ps, "resetSystem" );	
				lv[i].runAction(CCSequence.actions(act,act_par,_sound,wait,end));
			}

			flash =  CCSprite.sprite("quest/flash.png");
			addChild(flash,22);
			flash.setPosition(CGPoint.make(320, 520));
			flash.setScale(1.3f);
			flash.setVisible(false);
			

			CCFadeIn flash_fin = CCFadeIn.action(0.3f);
			CCScaleTo flash_sc = CCScaleTo.action(0.5f,1.3f);
			CCSpawn flash_In = CCSpawn.actions(flash_fin,flash_sc);
			CCDelayTime flash_wait = CCDelayTime.action(0.5f);
			CCFadeOut flash_fout = CCFadeOut.action(0.4f) ;
			
			CCSprite lvend =  CCSprite.sprite("quest/level_up.png");
			addChild(lvend,22);
			lvend.setPosition(CGPoint.make(320, 480));
			
			act_hide = CCHide.action();
			act_show = CCShow.action();
			act_wait = CCDelayTime.action(0.3f);
			act_wait2 = CCDelayTime.action(0.4f);
			act_wait3 = CCDelayTime.action(0.5f);
			CCFadeOut act_fout = CCFadeOut.action(0.8f) ;
			fout = CCSequence.actions(act_wait2,act_fout);
			CCScaleTo act_scale =  CCScaleTo.action(0.5f,1.3f);
			act_End =CCSpawn.actions(fout,act_scale);
			
			lvend.runAction(CCSequence.actions(act_hide,act_wait,act_wait3,act_show,act_End,end));
			flash.runAction(CCSequence.actions(act_wait3,act_show,flash_In,flash_wait,flash_fout,end));
		}
		/**
		 * Called by name from a CCCallFunc, so it must stay public and take no parameters.
		 */
		public void execute_se_lvup_Sound() {
			questSoundManager.playSE( "se_lvup" );
		}
		
		/**
		 * Clear sequence, with everything delayed by one second. A flash grows to 3x, a white
		 * overlay fades, the cleared background is put over the screen 0.3 s after it appears, the
		 * shadow and the text scale in, and the battle background sprite is removed at 1.3 s. At
		 * 1.8 s the layer shakes for 0.2 s, and questcomplete_animeEnd runs at about 2 s. The BGM
		 * stops and the clear sound plays at once.
		 */
		void questcomplete_anime() {
            CCSprite flash;
  			CCSprite comp,c_shadow,c_txt;
  			CCHide act_hide;
  			CCShow act_show;
  			CCDelayTime act_wait;
  			CCScaleTo act_scale;
  			CCCallFuncN end;
  			CCCallFunc call_end;
  			CCDelayTime wait,wait2;
            CCFadeOut fout;
            CCScaleTo ch_scale;
            CCScaleTo ct_scale;
            CCDelayTime act_fwait;
            CCDelayTime act_mwait;
            CCPlace act_move;
            CCPlace act_move1;
            CCPlace act_move2;
            CCPlace act_move3;
            CCPlace act_moveend;
            CCSequence move;

			act_wait = CCDelayTime.action(1f);
			act_hide = CCHide.action();
			act_show = CCShow.action();

 			flash = CCSprite.sprite("quest/flash.png");
 			flash.setPosition(CGPoint.make(320, 480));
 			flash.setColor(ccColor3B.ccc3(255, 255, 200));
 			flash.setScale(0.1f);
 			addChild(flash, 26);
			
			act_scale = CCScaleTo.action(0.3f,3.0f);
			end = CCCallFuncN.action(this, "removeSprite");
			flash.runAction(CCSequence.actions(act_hide, act_wait,act_show,act_scale,end));

			CCSprite effect2 = CCSprite.sprite("quest/effct_white.png");
			effect2.setPosition(CGPoint.make(320, 480));
			addChild(effect2, 29);
			effect2.setColor(ccColor3B.ccc3(255, 255, 200));
 			wait = CCDelayTime.action(0.2f);
			fout = CCFadeOut.action(0.4f);
			end = CCCallFuncN.action(this, "removeSprite");
			effect2.runAction(CCSequence.actions(act_hide,act_wait,wait,act_show,wait,fout,end));
		
			// the cleared background is opaque, so it is loaded without alpha
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
			comp = CCSprite.sprite("quest/cleared_bg.jpg");
			comp.setScale(1.05f);
			// Kept off screen at y 1514 for the first 0.3 s after it is shown, until the CCPlace
			// moves it to the centre.
			comp.setPosition(320,1514);
			addChild(comp, ORDER_CLEAR,TAG_CLEAR);
			CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);

			wait = CCDelayTime.action(0.3f);
			act_move = CCPlace.action(CGPoint.make(320,480));
			
			
			comp.runAction(CCSequence.actions(act_hide,act_wait,act_show,wait,act_move));
			
			
			c_shadow = CCSprite.sprite("quest/cleared_shadow.png");
			c_shadow.setPosition(CGPoint.make(320, 480));
			addChild(c_shadow, 26);
			c_shadow.setScale(0.1f);

			ch_scale = CCScaleTo.action(0.5f,1.0f);
			c_shadow.runAction(CCSequence.actions(act_hide,act_wait,wait,act_show,ch_scale));

			c_txt = CCSprite.sprite("quest/cleared_text.png");
			addChild(c_txt, 26);
			c_txt.setPosition(CGPoint.make(320, 480));
			c_txt.setScale(3.0f);
			ct_scale =  CCScaleTo.action(0.2f,1.0f);
			wait2 = CCDelayTime.action(0.3f);
			c_txt.runAction(CCSequence.actions(act_hide,act_wait,wait,wait2,act_show,ct_scale));

			CCSprite back = (CCSprite)getChildByTag(TAG_BACK);
			
			back.runAction(CCSequence.actions(act_wait,wait,end));

			// shake the whole layer
            act_fwait = CCDelayTime.action(0.8f);
            // The shake positions are computed from the layer's position at this moment, so the
            // layer returns exactly to it.
            act_mwait = CCDelayTime.action(0.05f);
            act_move = CCPlace.action(CGPoint.make(this.getPosition().x + 8, this.getPosition().y - 4));
            act_move1 = CCPlace.action(CGPoint.make(this.getPosition().x -8, this.getPosition().y + 4));
            act_move2 = CCPlace.action(CGPoint.make(this.getPosition().x + 8, this.getPosition().y + 4));
            act_move3 = CCPlace.action(CGPoint.make(this.getPosition().x - 8, this.getPosition().y - 4));
            act_moveend = CCPlace.action(CGPoint.make(this.getPosition().x, this.getPosition().y));
            move = CCSequence.actions(act_move,act_mwait,act_move1,act_mwait,act_move2,act_mwait,act_move3,act_mwait,act_moveend);
		    call_end = CCCallFunc.action(this, "questcomplete_animeEnd");
		    this.runAction(CCSequence.actions(act_wait,act_fwait,move,call_end));

			questSoundManager.stopBGM();
			questSoundManager.playSE("se_clear");
		}

		/**
		 * Marks the animation as done and sends the finish request with the normal-clear result.
		 * questEnd follows once the reply arrives.
		 */
		public void questcomplete_animeEnd() {
			quest_end_f |= QUEST_END_ANIME_F;
			http_finish(RESULT_FINISH);
		
		}

/**
 * Called after each kill that does not end the quest. Within a wave it only targets the next
 * enemy. After the last enemy of a wave it either starts a raid, or moves the background and
 * spawns the next wave. A raid has a chance of raid_boss_rate percent and can only happen outside
 * the tutorial, with no level-up or item use pending.
 */
void next_background(CCSprite enemy) {
	if (--nextbackcnt > 0) {
		next_enemy(enemy,false);
	} else {
		tap_cnt = 0;
		CCSprite sp = (CCSprite) getChildByTag(TAG_BACK);
		
		int num = arc4random() % 1000;
		// num runs from 0 to 999, so a rate of 5 means num below 50, about 5 percent.
		if (	num < raid_boss_rate * 10 &&
				tutorial_f == false &&
				lv_f == false &&
				use_item_f == false ) {
			// The raid path ends the quest. The ANIME bit is set now so that the finish reply from
			// raid_http can complete questEnd, and taps stay blocked.
			quest_end_f |= QUEST_END_ANIME_F;
			no_tap_f = true;
			tap_cnt = 0;
			CCDelayTime wait = CCDelayTime.action(0.5f);
			CCCallFunc call = CCCallFunc.action(this, "raid_start");
			sp.runAction( CCSequence.actions(wait,call) );
		} else {
			// The background first snaps to its previous resting offset, then glides for 0.8 s to
			// the next of four offsets from (320, 680); the first gives (470, 680).
			// next_enemy(true) then spawns a new wave, and background_move_f blocks taps until it
			// does.
			CGPoint pos = back_offset;
			int local_bpos_x = 0,local_bpos_y = 0;
			int backpos[][] = new int[][]{{150,0},{150,100},{-150,-100},{-150,0}};
			CCPlace actp = CCPlace.action(pos);
			
			if (backposcnt >= 4) {
				backposcnt = 0;
			}
			local_bpos_x = backpos[backposcnt][0];
			local_bpos_y = backpos[backposcnt][1];
			back_offset = CGPoint.make(global_pos[GPOS_BACK][0]+local_bpos_x, global_pos[GPOS_BACK][1] + local_bpos_y);
			CCDelayTime actwait = CCDelayTime.action(0.5f);
			CCMoveTo actmove = CCMoveTo.action(0.8f, back_offset);
			CCCallFuncND actfunc2 = CCCallFuncND.action(this, "next_enemy",new Boolean(true));
			sp.runAction(CCSequence.actions(actwait,actp,actmove,actfunc2));
			
			background_move_f = true;
			
			if (++backposcnt >= 4) {
				backposcnt = 0;
			}
		}
	}
}
		
/**
 * Sets up the next target. With update_f true a new wave is spawned and the target starts at slot
 * 0; otherwise the target moves to the next slot. In both cases the HP comes from the enemy type
 * for the current progress.
 */
public void next_enemy(Object sender,Object oupdate_f) {
	Boolean update_f = ((Boolean)oupdate_f).booleanValue();
	
	// A kill adds to enemy_count only while the goal has not yet been reached.
	if (maxparam[PLAYER_PRO] - playerparam[PLAYER_PRO] > 0) {
		enemy_count++;
	}
	if (update_f) {
		enemy_target  = 0;
		setAnimeEnemy(false);
		int eid = enemy_pattern[enemy_encounter*10 + playerparam[PLAYER_PRO] %10];
		
		enemy_targetHP = enemyunit[eid][ENEMY_HP];
		enemy_targetHP_max = enemy_targetHP;
	} else {
		// Within a wave the target moves to the next slot, so slot 2 wraps to 0.
		enemy_target = (enemy_target+1) % 3;
		int eid = enemy_pattern[enemy_encounter*10 + playerparam[PLAYER_PRO] %10];
		enemy_targetHP = enemyunit[eid][ENEMY_HP];	
		enemy_targetHP_max = enemy_targetHP;
	}
	background_move_f = false;

	// Taps are reopened only while kills remain; after the last kill they stay blocked for the
	// clear sequence.
	if (		maxparam[PLAYER_PRO] - playerparam[PLAYER_PRO] > 0) {
		no_tap_f = (background_move_f||eff_recovery_f||lv_f);
	}

}

		/**
		 * Spawns a wave of one to three enemies, weighted 20, 40 and 40 percent, or fewer if fewer
		 * kills remain. One of three layouts of three positions in endpos is chosen. Enemies
		 * appear 0.3 s apart, each with an entrance chosen by the tens digit of its action
		 * pattern, and enemy_action then starts their idle motion. Each enemy gets an HP bar above
		 * its head. Does nothing once progress is complete.
		 */
		void setAnimeEnemy(boolean e_init_f){
			int enemy_cnt[];
			int i,cnt,e_cnt,setpos;
			if(maxparam[PLAYER_PRO]-playerparam[PLAYER_PRO]<1){
				return;
			}
			
			int [][]endpos={
					{320,480},{220,540},{430,540},{120,480},{540,480},{220,540},{540,480},{120,480}	,{320,480}		
			};
			enemy_cnt=new int []{20,40,40};
			e_cnt=arc4random()%3+1;
			
			setpos=arc4random()%100;
			for(i=0,cnt=0;i<3;i++){
				cnt+=enemy_cnt[i];
				if(setpos<cnt){
					e_cnt=i+1;
					break;
				}
			}
			// e_init_f forces a full wave once three enemies have been counted.
			if(e_init_f&&enemy_count>=3){
				e_cnt=3;
			}
			setpos=arc4random()%3;
			// Layout start index 0, 3 or 6; enemy i uses endpos[setpos + i]. For example, start 3
			// with two enemies uses (120, 480) and (540, 480).
			setpos*=3;
			int eid,act_type;
			
			int last=maxparam[PLAYER_PRO]-playerparam[PLAYER_PRO];
			if(last>e_cnt){
				last=e_cnt;
			}
			// The wave size is stored for next_background, which counts it down per kill.
			nextbackcnt=last;
			for(i=0;i<last;i++){
				// Enemy i of the wave is the type for progress + i, so a wave uses the next
				// entries of the enemy_pattern row.
				eid=enemy_pattern[enemy_encounter*10+((playerparam[PLAYER_PRO]+i)%10)];
				int endid=setpos+i;
				makeenemy(i%3,0,eid);										
				CCSprite enemy=(CCSprite)getChildByTag(i%3+TAG_ENEMY);
				act_type=enemyunit[eid][ENEMY_ACTION];
				CCIntervalAction act = null;
				
				
				CCDelayTime actwait=CCDelayTime.action(0.3f*i);
				// Tens digit 0 or 1: the enemy appears in place from black with a burst. Digit 2:
				// it flies in from the start point set by makeenemy. Digit 3: it appears through a
				// grey magic effect while stretching from a width of 0.1.
				if((act_type/10)<=1){
					enemy.setColor(ccColor3B.ccc3(0, 0, 0));	
					enemy.setPosition(CGPoint.make((float)endpos[endid][0],(float)endpos[endid][1]) );							
					CCFadeIn actfin = CCFadeIn.action(0.5f);
					CCTintTo actcolor = CCTintTo.action(0.5f,ccColor3B.ccc3(255, 255, 255));

					PGFC2DParticleSystem	_ps = new PGFC2DParticleSystem("quest/particle_showUpEnemy1.plist");
			        // 一旦、無効にします
			        _ps.stopSystem();
			        
			        // シーンに追加
			        addChild(_ps,22);
			        
			        
			        _ps.setPosition(enemy.getPosition() );

			        CCCallFunc _particleAction = CCCallFunc.action(_ps, "resetSystem");

					act = CCSpawn.actions(_particleAction, actfin, actcolor);


				}else if((act_type/10)==2){
					CCFadeIn actfin = CCFadeIn.action(0.2f);
					CCMoveTo act_move = CCMoveTo.action(0.2f, CGPoint.make((float)endpos[endid][0],(float)endpos[endid][1]));
					act = CCSpawn.actions(actfin,act_move);

				}else if((act_type/10)==3){
					CCSprite sp=load_effect(22,CGPoint.make(endpos[endid][0],endpos[endid][1]+enemy.getTextureRect().size.height/2.0f));
					sp.setColor(ccColor3B.ccc3(100, 100, 100));
					sp.setScale(1.5f);
					addChild(sp,25);
	
					enemy.setScaleX(0.1f);
					enemy.setColor(ccColor3B.ccc3(0, 0, 0));
					CCFadeIn actfin = CCFadeIn.action(0.2f);
					CCTintTo actcolor = CCTintTo.action(0.2f,ccColor3B.ccc3(255, 255, 255));
					enemy.setPosition(CGPoint.make((float)endpos[endid][0],(float)endpos[endid][1]) );
					CCScaleTo actscale = CCScaleTo.action(0.2f,1f,1f);
					
					PGFC2DParticleSystem	_ps = new PGFC2DParticleSystem("quest/particle_showUpEnemy2.plist");
			        // 一旦、無効にします
			        _ps.stopSystem();
			        
			        // シーンに追加
			        addChild(_ps,22);
			        
			        
			        _ps.setPosition(enemy.getPosition() );

			        CCCallFunc _particleAction = CCCallFunc.action(_ps, "resetSystem");

					act = CCSpawn.actions(_particleAction,actfin,actcolor,actscale);
				}
							
				
				// Enemies in the upper half are drawn at 0.8 scale, and the HP bar height below
				// uses the same factor.
				if(endpos[endid][1]>480){
					enemy.setScale(0.8f);
				}
				// The data packs the position index and the action pattern as endid * 1000 +
				// act_type; enemy_action reads only the last digit.
				CCCallFuncND actcall=CCCallFuncND.action(this, "enemy_action",new Integer(endid*1000+act_type));				
				enemy.runAction(CCSequence.actions(actwait,act,actcall));
				float sc=1f;
				if(enemy.getPosition().y>480){
					sc=0.8f;
				}
				// The HP bar sits at the top of the enemy, one scaled texture height above the
				// bottom-anchored position, and is tagged by slot.
				makehpbar(CGPoint.make((float)endpos[endid][0],endpos[endid][1]+enemy.getTextureRect().size.height*sc),enemy.getTag()-TAG_ENEMY+TAG_ENEMYHP);
			}
		}
		/**
		 * Idle motion chosen by the last digit of the data: 1 breathes slowly, 3 breathes faster,
		 * and 2 bobs 8 units up and down over two seconds. Odd and even slots, by tag parity, bob
		 * in opposite phase so neighbours do not move together. Other digits add no motion.
		 */
		public void enemy_action(Object sender,Object odata) {			
			CCSprite enemy=(CCSprite)sender;
			int data=(Integer)odata;								
			CCIntervalAction action;
			int type=data%10;
			int phase=enemy.getTag()%2;
			if((type)>60){
				CCScaleTo act_scale1= CCScaleTo.action(0.8f,1.1f,1.0f);
				CCScaleTo act_scale2= CCScaleTo.action(0.8f,1.0f,1.1f);
				CCScaleBy act_scale=CCScaleBy.action(0.8f,5);
				CCSequence act=CCSequence.actions(act_scale1,act_scale2);
				CCSpawn act_pos=CCSpawn.actions(act_scale,act);
				enemy.runAction(CCSequence.actions(act_pos,act_pos,act_pos,act_pos,act_pos));
			}else if(type==1){
				CCScaleTo act_scale1;
				CCScaleTo act_scale2;
				// Small enemies at 0.8 scale breathe around 0.8 rather than 1.0, so they keep
				// their size.
				if(enemy.getPosition().y>480){
					act_scale1=CCScaleTo.action(0.4f,0.816f,0.8f);
					act_scale2=CCScaleTo.action(0.5f,0.8f,0.816f);
				}else{
					act_scale1=CCScaleTo.action(0.4f,1.03f,1f);
					act_scale2=CCScaleTo.action(0.5f,1.0f,1.03f);
				}
				CCSequence scale=CCSequence.actions(act_scale2,act_scale1);
				CCRepeatForever loop=CCRepeatForever.action(scale);
				enemy.runAction(loop);
			}else if(type==3){
				CCScaleTo act_scale1;
				CCScaleTo act_scale2;
				if(enemy.getPosition().y>480){
					act_scale1=CCScaleTo.action(0.2f,0.816f,0.8f);
					act_scale2=CCScaleTo.action(0.3f,0.8f,0.816f);
				}else{
					act_scale1=CCScaleTo.action(0.2f,1.03f,1f);
					act_scale2=CCScaleTo.action(0.3f,1.0f,1.03f);
				}
				CCSequence scale=CCSequence.actions(act_scale2,act_scale1);
				CCSpawn action2=CCSpawn.actions(scale);
				CCRepeatForever loop=CCRepeatForever.action(action2);
				enemy.runAction(loop);		
			}else if(type==2){
				int add=8;
				CCMoveTo movel=CCMoveTo.action(1.0f, CGPoint.make(enemy.getPosition().x,enemy.getPosition().y-add));
				CCEaseSineInOut emol=CCEaseSineInOut.action(movel);
				CCMoveTo mover=CCMoveTo.action(1.0f, CGPoint.make(enemy.getPosition().x,enemy.getPosition().y+add));
				CCEaseSineInOut emor=CCEaseSineInOut.action(mover);
				if(phase==0){
					action=CCSequence.actions(emol,emor);
				}else{
					action=CCSequence.actions(emor,emol);
				}
				CCRepeatForever loop=CCRepeatForever.action(action);
				enemy.runAction(loop);
			}
		}
		
		
		/**
		 * Handles every touch. The point is converted from screen pixels to layer units; on a 720
		 * x 1280 display, a touch at (360, 640) becomes about (320, 569). A hit on a party sprite
		 * attacks with that unit; otherwise a unit is taken from a fixed sequence. The attack runs
		 * only when taps are not blocked, and the touch is consumed either way.
		 */
		@Override
		public boolean ccTouchesBegan(MotionEvent event) 
		{
			int i;

			float tap_scale=640f/dispW;
			CGPoint touchLocation = CGPoint.make(event.getX()*tap_scale,(dispH-event.getY()-cocos2dheight)*tap_scale);
			boolean hit_f=false;
			
			CCSprite sp;
			// The first touch removes the tap hint, even if the attack itself is blocked.
			if(init_f){
				((CCSprite)getChildByTag(TAG_TAP)).removeFromParentAndCleanup(true);
				init_f=false;
			}
			for(i=0;i<unit_max;i++){
				sp=(CCSprite)getChildByTag(i+TAG_PLAYER);
				float px=sp.getPosition().x-touchLocation.x;
				float py=sp.getPosition().y-touchLocation.y;
				// The hit box extends a full texture width and a full texture height from the
				// sprite's centre in each direction, so it is twice the size of the image.
				if((Math.abs((int)px)<sp.getTextureRect().size.width)&&(Math.abs((int)py)<sp.getTextureRect().size.height)){
					hit_f=true;
					break;
				}					
			}
			// Fixed order for missed touches, cycled by att_cnt and taken modulo the unit count,
			// or modulo 5 for larger parties, so slot 5 is reached only by a direct tap. For
			// example, three units give 2, 0, 1, 1, 0, 1, 2, 0, 1, 0.
			int []random=new int []{0x2,0x3,0x4,0x1,0x0,0x4,0x2,0x0,0x1,0x3};
			if(!hit_f){
				if(unit_max<=5){
					i=random[att_cnt]%unit_max;
				}else{
					i=random[att_cnt]%5;
				}
				att_cnt++;
				if(att_cnt>=10){
					att_cnt=0;
				}
			}else{
				i=i|TAP_CHARA;
			}
			if(!no_tap_f)
				quest_play(i);
			return true;
		}
		
		/**
		 * Called by name after the one-second delay in quest_play; posts the stamina dialog
		 * runnable.
		 */
		public void call_Stamina() {
			dialogHandler.post(new StaminaRunnable(this));
		}
		/**
		 * Starts the item-use request to a fixed server URL. The loading icon is shown and the
		 * exit menu disabled; onDidItemUseTask and onDidErrItemUseTask enable the menu again.
		 */
		private void http_useitem() {
			this.setLoadIcon(true);
			CCMenu menu = (CCMenu) getChildByTag(TAG_MENU);
			menu.setIsTouchEnabled(false);
			itemTask = new ItemUseTask(QuestActivity._context, this, 
			    		 "http://game-server.example/quest/use_item");
			itemTask.execute();
		}	
		
		/**
		 * Choice from the stamina dialog. 0 gives up with the exhausted result, locks taps and the
		 * menu, and sets the ANIME bit so the finish reply can end the quest. 1 uses a stored item
		 * or, when none are left, starts a purchase. Other indexes do nothing.
		 */
		void itemuse_chk(int buttonIndex){
			switch (buttonIndex) {
			case 0:
				no_tap_f=true;
				((CCMenu)getChildByTag(TAG_MENU)).setIsTouchEnabled(false);
				quest_end_f|=QUEST_END_ANIME_F;
				http_finish(RESULT_EXHAUSTED);
				break;
			case 1:
				if(ItemStock>0){
					http_useitem();
				}else{
					onPayment();
				}
				break;
			default:
				break;
			}	
		}
		
		
	    /**
	     * Builds a one-item purchase from the shop info; a missing key is printed and its field
	     * keeps its empty default. The image path is joined to the server address, the callback
	     * URL gets a platform parameter, and the request reports to questpaymentHandler and a
	     * StaminaPaymentListener.
	     */
	    public void onPayment(){
	    	// Only one payment flow at a time; the flag is cleared by handler messages 9 or 10 or
	    	// by StaminaPaymentListener.
	    	if(QuestActivity.questClass.questpaiment_use)
	    		return;
	    	QuestActivity.questClass.questpaiment_use=true;

	        int payitemid = 0;
	        String title = "";
	        int price=0;
	        int quantity=0;
	        String imageUrl="";
	        String description="";

			try {
				payitemid = shopinfo.getInt("itemId");
				title = shopinfo.getString("itemName");
				price = shopinfo.getInt("unitPrice");
				quantity = shopinfo.getInt("quantity");
				imageUrl = shopinfo.getString("imageUrl");
				description = shopinfo.getString("description");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

	        mPaymentItems = new ArrayList<PaymentItem>();

	        PaymentItem paymentItem = new PaymentItem("" + payitemid, title, price, quantity);
	        paymentItem.setDescription(description);
	        paymentItem.setImageUrl("http://game-server.example/" + imageUrl);
	        mPaymentItems.add(paymentItem);
	        Payment mPayment;

	        mPayment = new Payment("", mPaymentItems);
	        mPayment.setCallbackUrl(payment_callback_url+"&platform=android");
	        mPayment.setHandler(questpaymentHandler);
	        mPayment.request(QuestActivity._context, new StaminaPaymentListener(this));
	    }
		
		/**
		 * Starts the level-up request with this layer as its owner; the tutorial uses a different
		 * server path.
		 */
		private void http_lvup() {
			makeLevelUpParams();
			if(!tutorial_f){
				lvupTask = new LevelUpTask(QuestActivity._context, this, 
			    		 "http://game-server.example/quest/levelup");
			}else{
				lvupTask = new LevelUpTask(QuestActivity._context, this, 
						 "http://game-server.example/tutorial/levelup");
			}
			lvupTask.execute();
        }	
		
		/**
		 * Sends the finish request at most once at a time. It runs only when neither connection
		 * bit is set and then sets CONNECTST; onDidErrFinishTask clears the bits to allow a retry.
		 * Outside the tutorial the finish path carries finishpath and the exit menu is locked.
		 */
		final void http_finish(int result_id) {
			if((quest_end_f&(QUEST_END_CONNECTST_F|QUEST_END_CONNECT_F))==0){
				quest_end_f|=QUEST_END_CONNECTST_F;
				this.setLoadIcon(true);
				String finishURL;
				
			    if(!tutorial_f){
			        finishURL = "/quest/finish?" +
			        		finishpath;
			    }else{
			    	finishURL="/tutorial/quest_finish";
			    }
			    if(!tutorial_f){
			    	CCMenu menu = (CCMenu) getChildByTag(TAG_MENU);
				    menu.setIsTouchEnabled(false);
			    }
				finishTask = new QuestFinishTask(QuestActivity._context, this, "http://game-server.example" + finishURL);
	       		finishTask.setQuestResults(makeFinishParams(result_id));
	       		finishTask.execute();
			}
		}
		/**
		 * Form-encoded level-up state, e.g.
		 * treasures=[1,0,2]&exp=5&stamina=12&progress=7&money=340. A cleared quest reports its
		 * maximum as progress.
		 */
		private String makeLevelUpParams(){
			JSONArray arr_treasure = new JSONArray();
			int i;
			for (i=0; i< TAKARAMAX; i++){
				arr_treasure.put(treasures[i]);
			}
			String param = "treasures=" + arr_treasure.toString();
		
			param += "&exp=" + playerparam[PLAYER_EXP];
			param += "&stamina=" + playerparam[PLAYER_ST];
			if(clear_f){
				param += "&progress=" + maxparam[PLAYER_PRO];
			}else{
				param += "&progress=" + playerparam[PLAYER_PRO];
			}
			param += "&money=" + coin_stock;
			return param;
		}
		
		
		/**
		 * Finish payload: the chest counts and drop rates as arrays; the quest's total EXP gain
		 * (exp_total, not the level-relative value), stamina, progress and coins as strings; and
		 * the result, the raid rate and the start time. Returns null if a value cannot be stored.
		 */
		private JSONObject makeFinishParams(int result_id){
			// JSON変換
			JSONObject sendJson = new JSONObject();
			JSONArray arr_treasure = new JSONArray();
			JSONArray arr_rate = new JSONArray();
			try {
				int i;
				for (i=0; i< TAKARAMAX; i++){
					arr_treasure.put(treasures[i]);
				}
				for (i=0; i< TAKARAMAX; i++){
					arr_rate.put(t_probability[i]);
				}
				sendJson.put("treasures",arr_treasure);
				sendJson.put("exp", "" + exp_total);
				sendJson.put("stamina", "" + playerparam[PLAYER_ST]);
				
				if(clear_f){
					sendJson.put("progress", "" + maxparam[PLAYER_PRO]);
				}else{
					sendJson.put("progress", "" + playerparam[PLAYER_PRO]);
				}
				
				sendJson.put("money", "" + coin_stock);
				sendJson.put("result", result_id);
				sendJson.put("raid_boss_encounter_rate", raid_boss_rate);
				sendJson.put("drop_box_rate", arr_rate);
				sendJson.put("quest_start_time",start_time);
			} catch (JSONException e) {
				e.printStackTrace();
				sendJson = null;
			}
			
			return sendJson;
		}
		/**
		 * Leaves the quest once the request, its reply and the end animation have all set their
		 * bits; earlier calls do nothing. It puts the reply's next value into the result intent,
		 * stops and releases the sound, tears down the engines through questDestroy, and finishes
		 * the activity with the result code RESULT_CANCELED.
		 */
		public void questEnd(){
			if(quest_end_f==(QUEST_END_CONNECTST_F|QUEST_END_ANIME_F|QUEST_END_CONNECT_F)){
				CCDirector.sharedDirector().purgeCachedData();			

				Intent intent = new Intent();
				
				try {
					intent.putExtra("next", resultdata.getString("next"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				questSoundManager.stopBGM();
				questSoundManager.soundEnd();
				questSoundManager = null;
				
				ownActivity.setResult(RESULT_CANCELED,intent);
				((QuestActivity)ownActivity).questDestroy();
				ownActivity.finish();
				ownActivity=null;	
			}
		}
		
		/**
		 * Raid entrance. A black overlay darkens to 40, 120 and 200 of 255 at 0.7, 1.7 and 2.7 s,
		 * while the layer shakes in three rounds of rising height with sounds. raid_http sends the
		 * finish request 2.0 s in, and the boss sound ends the sequence at 3.0 s.
		 */
		public void raid_start(){
			CCDelayTime back_wait=CCDelayTime.action(0.6f);
			CCSprite flash=CCSprite.sprite("quest/effct_white.png");
			addChild(flash,ORDER_RAID,TAG_RAID);
			flash.setColor(ccColor3B.ccc3(0, 0, 0));
			flash.setOpacity(0);
			flash.setPosition(CGPoint.make(320f,480f));
			CCDelayTime call_wait=CCDelayTime.action(1.0f);
			CCDelayTime call_wait2=CCDelayTime.action(0.7f);
			// darken the screen step by step
			CCCallFuncND call_alpha=CCCallFuncND.action(this, "set_alpha",new Integer(40));
			CCCallFuncND call_alpha2=CCCallFuncND.action(this, "set_alpha",new Integer(120));
			CCCallFuncND call_alpha3=CCCallFuncND.action(this, "set_alpha",new Integer(200));
			flash.runAction(CCSequence.actions(call_wait2,call_alpha,call_wait,call_alpha2,call_wait,call_alpha3));
			
			// shake the layer in three rounds of growing strength
			CCJumpTo s_jump=CCJumpTo.action(0.1f, CGPoint.make(getPosition().x,getPosition().y), 20f, 1);
			CCJumpTo s_jump2=CCJumpTo.action(0.2f, CGPoint.make(getPosition().x,getPosition().y), 12f, 1);
			CCJumpTo s_jump3=CCJumpTo.action(0.1f, CGPoint.make(getPosition().x,getPosition().y), 6f, 1);
			CCJumpTo m_jump=CCJumpTo.action(0.1f, CGPoint.make(getPosition().x,getPosition().y), 30f, 1);
			CCJumpTo m_jump2=CCJumpTo.action(0.2f, CGPoint.make(getPosition().x,getPosition().y), 20f, 1);
			CCJumpTo m_jump3=CCJumpTo.action(0.1f, CGPoint.make(getPosition().x,getPosition().y), 10f, 1);
			CCJumpTo jump=CCJumpTo.action(0.1f, CGPoint.make(getPosition().x,getPosition().y), 60f, 1);
			CCJumpTo jump2=CCJumpTo.action(0.2f, CGPoint.make(getPosition().x,getPosition().y), 40f, 1);
			CCJumpTo jump3=CCJumpTo.action(0.1f, CGPoint.make(getPosition().x,getPosition().y), 20f, 1);
			CCCallFunc se_call=CCCallFunc.action(this, "se_raidplay");
			CCCallFunc se_endcall=CCCallFunc.action(this, "se_raidplay_end");
			CCCallFunc http_call=CCCallFunc.action(this, "raid_http");
			CCSequence Alljump=CCSequence.actions(back_wait,s_jump,s_jump2,s_jump3,back_wait,se_call,m_jump,
					m_jump2,m_jump3,http_call,back_wait,se_call,jump,jump2,jump3,se_endcall);
			runAction(Alljump);
		}

		/**
		 * Shorter raid entrance. A sound plays; after 0.5 s a black flash fades in while growing
		 * to 3x over one second; the finish request follows at 1.5 s, when a black backdrop also
		 * appears.
		 */
		void raid_start_s() {
			CCSprite flash = CCSprite.sprite("flash.png");
			addChild(flash, ORDER_RAID, TAG_RAID);
			flash.setColor(ccColor3B.ccc3(0, 0, 0));
			flash.setOpacity(0);
			flash.setPosition(CGPoint.make(160, 240));
			
			CCFadeIn act_fin   = CCFadeIn.action(0.3f);
			CCScaleTo act_sc   = CCScaleTo.action(  1.0f,  3.0f );
			CCDelayTime act_wait = CCDelayTime.action(0.5f);
			CCSpawn action = CCSpawn.actions(act_fin, act_sc);
			// Callbacks are resolved by name when the sequence runs
			CCCallFunc se_call = CCCallFunc.action(this, "se_raidplay_s");
			CCCallFunc http_call = CCCallFunc.action(this, "raid_http");
			
			flash.runAction(CCSequence.actions(se_call, act_wait, action, http_call));
			
			CCSprite bg = CCSprite.sprite("quest/effct_white.png");
			addChild(bg, 24);
			bg.setColor(ccColor3B.ccc3(0, 0, 0));
			bg.setVisible(false);
			bg.setPosition(CGPoint.make(320, 480));
			
			CCDelayTime wait = CCDelayTime.action(1.5f);
			CCShow show = CCShow.action();
			bg.runAction(CCSequence.actions(wait, show));
		}
		
		public void raid_http() {
			http_finish(RESULT_RAID);
		}

        /**
         * Callback for CCCallFuncND: sets the sender's opacity to the packed value, from 0 to 255.
         */
        public void set_alpha(Object sender, Object oalpha) {
        	int alpha = ((Integer) oalpha).intValue();
        	CCSprite flash = (CCSprite) sender;
        	flash.setOpacity(alpha);        	
        }
        
        /**
         * The three sound callbacks here are called by name from CCCallFunc actions, so they must
         * stay public and take no arguments.
         */
        public void se_raidplay_s() {
        	questSoundManager.playSE("evse03");
        }
        
        public void se_raidplay(){
        	questSoundManager.playSE("se_raidapp");
        }
        
        public void se_raidplay_end() {
        	questSoundManager.playSE("se_raidboss");
        }
        
        /**
         * Item-use cure effect: the image fades out and back in over 1 s while turning blue and
         * back to white, then removes itself.
         */
        void setAnimeCure() {
        	questSoundManager.playSE("se_hpmax");
        	CCSprite cure = CCSprite.sprite("quest/effect_cure.png");
        	cure.setPosition(CGPoint.make(320, 200));
        	addChild(cure, 21);
        	
        	CCFadeOut act_fout = CCFadeOut.action(0.5f);
        	CCFadeIn act_fin = CCFadeIn.action(0.5f);
        	CCTintTo act_color = CCTintTo.action(0.7f, ccColor3B.ccc3(0x00, 0x00, 0xff));
        	CCTintTo act_color2 = CCTintTo.action(0.3f, ccColor3B.ccc3(0xff, 0xff, 0xff));
        	CCSequence color = CCSequence.actions(act_color, act_color2);
        	CCSequence fade = CCSequence.actions(act_fout, act_fin);
        	CCSpawn act = CCSpawn.actions(color, fade);
        	CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
        	cure.runAction(CCSequence.actions(act, end));
        }
    	
    	/**
    	 * One 1.6 s cycle of the hand hint: up-left while shrinking to 0.8, a short pause,
    	 * down-right while returning to full size, and a longer pause.
    	 */
    	CCIntervalAction hand_tap(CGPoint pos) {
    		CCMoveTo move_up = CCMoveTo.action(0.5f, CGPoint.make(pos.x - 5, pos.y + 10));
    		CCScaleTo scale_up = CCScaleTo.action(0.5f, 0.8f);
    		CCSpawn act_up = CCSpawn.actions(move_up, scale_up);
    		
    		CCMoveTo move_down = CCMoveTo.action(0.5f, CGPoint.make(pos.x + 5, pos.y - 10));
    		CCScaleTo scale_down = CCScaleTo.action(0.5f, 1.0f);
    		CCSpawn act_down = CCSpawn.actions(move_down, scale_down);
    		
    		CCDelayTime wait_up = CCDelayTime.action(0.1f);
    		CCDelayTime wait_down = CCDelayTime.action(0.5f);
    		
    		return CCSequence.actions(act_up, wait_up, act_down, wait_down);
    	}
    	
    	/**
    	 * Circle hint cycle. The circle is hidden for 0.6 s, then shown, grown to 1.5x while
    	 * fading out over 0.5 s, and followed by a pause. The total is 1.6 s, the same length as
    	 * the hand cycle, so the two repeat in step.
    	 */
    	CCIntervalAction maru_tap(CGPoint pos) {
    		CCDelayTime wait_down = CCDelayTime.action(0.5f);
    		
    		CCHide hide = CCHide.action();
    		CCShow show = CCShow.action();
    		
    		CCScaleTo scale_s = CCScaleTo.action(0.1f, 0.5f);
    		CCScaleTo scale = CCScaleTo.action(0.5f, 1.5f);
    		CCFadeOut fout = CCFadeOut.action(0.5f);
    		CCSpawn actfout = CCSpawn.actions(scale, fout);
    		CCDelayTime h_wait = CCDelayTime.action(0.5f);
    		
    		return CCSequence.actions(hide, scale_s, h_wait, show, actfout, wait_down);
    	}
    	    	
    	/**
    	 * Starts the endless hand and circle loops at (600, 360), with the circle 10 units left of
    	 * and 18 units above the hand.
    	 */
    	void tap_Anime() {
    		CGPoint pos = CGPoint.make(600, 360);
        	CCSprite hand = CCSprite.sprite("quest/hand.png");
        	CCSprite maru = CCSprite.sprite("quest/maru.png");
        	hand.setPosition(pos);
        	maru.setPosition(CGPoint.make(pos.x - 10, pos.y + 18));
        	addChild(hand, 23);
        	addChild(maru, 23);
        	
        	CCRepeatForever act = CCRepeatForever.action(hand_tap(pos));
        	hand.runAction(act);
        	CCRepeatForever act_maru = CCRepeatForever.action(maru_tap(pos));
        	maru.runAction(act_maru);
    	}
    	
    	/**
    	 * Adds a loading icon that stays hidden for one second and then spins, so requests shorter
    	 * than a second never show it; a call with false removes it. Only a change in the wanted
    	 * state has an effect.
    	 */
    	void setLoadIcon(boolean disp) {
    		if(dispLoadIcon == false && disp == true) {
    			spLoadIcon = CCSprite.sprite("quest/nowloading.png");
    			spLoadIcon.setPosition(CGPoint.make(320, 480));
    			spLoadIcon.setOpacity(128);
    			spLoadIcon.setVisible(false);
    			addChild(spLoadIcon, ORDER_LOADING);
    			
    			// Show the icon only if loading lasts longer than a second
    			CCDelayTime wait = CCDelayTime.action(1.0f);
    			CCShow show = CCShow.action();
    			CCCallFunc loop = CCCallFunc.action(this, "loadIcon_anime");
    			
    			spLoadIcon.runAction(CCSequence.actions(wait, show, loop));
    		}
    		else if(dispLoadIcon == true && disp == false) {
    			spLoadIcon.stopAllActions();
    			removeChild(spLoadIcon, true);
    			spLoadIcon = null;
    		}
    		
    		dispLoadIcon = disp;
    	}
    	
    	/**
    	 * Spins the icon one turn every 2 s for as long as it exists. The null test covers an icon
    	 * removed during the one-second delay.
    	 */
    	public void loadIcon_anime() {
    		if( spLoadIcon != null) {
	    		CCRotateBy rotation = CCRotateBy.action(2.0f, 360);
	    		spLoadIcon.runAction(CCRepeatForever.action(rotation));
    		}
    	}

	/**
	 * Starts the particle effect for an attack particle id at pos. The id's first settings entry
	 * gives a tag and an offset, and that tag's first table entry gives the plist and z-order. The
	 * system is created stopped and is started either at once or after the entry's delay. Unknown
	 * ids add nothing.
	 */
	void setAttackEffectParticles(CGPoint pos, int particleID) {
		// particle plist, particle tag and z-order
		// Tags are the lookup key, and the search takes the first match. Some tags appear twice
		// (241, 225, 226, 227, 243, 244, 246), so only the earlier entry is ever used. Editing the
		// later copy changes nothing. Several plist files are listed under different tags, which
		// gives each tag its own z-order slot.
		ParticleDataTable p[] = {
				new ParticleDataTable("quest/particle_16.plist", 222, 19),
				new ParticleDataTable("quest/particle_17.plist", 223, 19),
				new ParticleDataTable("quest/particle_18.plist", 224, 19),
				new ParticleDataTable("quest/particle_19.plist", 225, 19),
				new ParticleDataTable("quest/particle_20.plist", 226, 19),
				new ParticleDataTable("quest/particle_21.plist", 227, 19),
				new ParticleDataTable("quest/particle_22.plist", 228, 19),
				new ParticleDataTable("quest/particle_23.plist", 229, 19),
				new ParticleDataTable("quest/particle_24.plist", 230, 19),
				new ParticleDataTable("quest/particle_25.plist", 231, 19),
				
				new ParticleDataTable("quest/particle_killNormalEnemy.plist", 232, 21),
				new ParticleDataTable("quest/particle_levelUp.plist", 233, 19),
				new ParticleDataTable("quest/particle_showUpEnemy1.plist", 234, 19),
				new ParticleDataTable("quest/particle_showUpEnemy1.plist", 235, 19),
				new ParticleDataTable("quest/particle_showUpEnemy1.plist", 236, 19),
				new ParticleDataTable("quest/particle_showUpEnemy2.plist", 237, 19),
				new ParticleDataTable("quest/particle_showUpEnemy2.plist", 238, 19),
				new ParticleDataTable("quest/particle_showUpEnemy2.plist", 239, 19),
				
				new ParticleDataTable("quest/particle_pushButton.plist", 240, 25),
				new ParticleDataTable("quest/particle_blood.plist", 241, 19),
				new ParticleDataTable("quest/particle_sonic_punch.plist", 242, 19),
				new ParticleDataTable("quest/particle_2.plist", 243, 19),
				new ParticleDataTable("quest/particle_4.plist", 244, 19),
				new ParticleDataTable("quest/particle_8.plist", 245, 19),
				new ParticleDataTable("quest/particle_10.plist", 246, 19),
				new ParticleDataTable("quest/particle_Gun_dust.plist", 260, 19),
				new ParticleDataTable("quest/particle_halfSoinc_90deg.plist", 422, 19),

				
				new ParticleDataTable("quest/particle_blood.plist", 241, 19),
				new ParticleDataTable("quest/particle_19.plist", 225, 19),
				new ParticleDataTable("quest/particle_20.plist", 226, 19),
				new ParticleDataTable("quest/particle_21.plist", 227, 19),
				new ParticleDataTable("quest/particle_2.plist", 243, 19),
				new ParticleDataTable("quest/particle_4.plist", 244, 19),
				new ParticleDataTable("quest/particle_10.plist", 246, 19),

				new ParticleDataTable("quest/particle_e16_l1.plist", 264, 19),
				new ParticleDataTable("quest/particle_e16_l3.plist", 265, 19),
				new ParticleDataTable("quest/particle_e16_l4.plist", 266, 19),
				new ParticleDataTable("quest/particle_e16_l5.plist", 267, 19),
				
				new ParticleDataTable("quest/particle_e1_l5.plist", 247, 19),
				new ParticleDataTable("quest/particle_e2l_l5.plist", 248, 19),
				new ParticleDataTable("quest/particle_e2r_l5.plist", 249, 19),
				new ParticleDataTable("quest/particle_e3_l5.plist", 250, 19),
				new ParticleDataTable("quest/particle_e4_l5.plist", 251, 19),
				new ParticleDataTable("quest/particle_e5_l5.plist", 252, 19),
				new ParticleDataTable("quest/particle_e6f_l5.plist", 254, 19),
				new ParticleDataTable("quest/particle_e6l_l5.plist", 255, 19),
				new ParticleDataTable("quest/particle_e8_l5.plist", 253, 19),
				new ParticleDataTable("quest/particle_e10_l5.plist", 256, 18),
				new ParticleDataTable("quest/particle_e11_l5.plist", 257, 19),
				new ParticleDataTable("quest/particle_e12_gunSonic.plist", 258, 19),
				new ParticleDataTable("quest/particle_e12_gunSonic2.plist", 259, 19),
				new ParticleDataTable("quest/particle_e13_l5.plist", 261, 19),
				new ParticleDataTable("quest/particle_e14_l5.plist", 262, 19),
				new ParticleDataTable("quest/particle_e15_l5.plist", 263, 19),
				new ParticleDataTable("quest/particle_e20_l5.plist", 268, 19),
				new ParticleDataTable("quest/particle_e21c_l5.plist", 269, 19),
				new ParticleDataTable("quest/particle_e24_l5p.plist", 271, 19),
				new ParticleDataTable("quest/particle_e12_l1.plist", 272, 19),
				new ParticleDataTable("quest/particle_e12_l2.plist", 273, 19),
				new ParticleDataTable("quest/particle_e12_l3.plist", 274, 19),
				new ParticleDataTable("quest/particle_e12_l4.plist", 275, 19),
				new ParticleDataTable("quest/particle_e12_l5.plist", 276, 19),
				new ParticleDataTable("quest/particle_e18_l1.plist", 277, 19),
				new ParticleDataTable("quest/particle_e18_l2.plist", 278, 19),
				new ParticleDataTable("quest/particle_e18_l3.plist", 279, 19),
				new ParticleDataTable("quest/particle_e18_l4.plist", 280, 19),
				new ParticleDataTable("quest/particle_e18_l5.plist", 281, 19),
				new ParticleDataTable("quest/particle_e22_l1.plist", 282, 19),
				new ParticleDataTable("quest/particle_e22_l2.plist", 283, 19),
				new ParticleDataTable("quest/particle_e22_l3.plist", 284, 19),
				new ParticleDataTable("quest/particle_e22_l4.plist", 285, 19),
				new ParticleDataTable("quest/particle_e22_l5.plist", 286, 19),
				new ParticleDataTable("quest/particle_e23_l1.plist", 287, 19),
				new ParticleDataTable("quest/particle_e23_l2.plist", 288, 19),
				new ParticleDataTable("quest/particle_e23_l3.plist", 289, 19),
				new ParticleDataTable("quest/particle_e23_l4.plist", 290, 19),
				new ParticleDataTable("quest/particle_e23_l5.plist", 291, 19),
				new ParticleDataTable("quest/particle_e24_l1.plist", 292, 19),
				new ParticleDataTable("quest/particle_e24_l2.plist", 293, 19),
				new ParticleDataTable("quest/particle_e24_l3.plist", 294, 19),
				new ParticleDataTable("quest/particle_e24_l4.plist", 295, 19),
				new ParticleDataTable("quest/particle_e24_l5.plist", 296, 19),
				new ParticleDataTable("quest/particle_e25_l1.plist", 297, 19),
				new ParticleDataTable("quest/particle_e25_l2.plist", 298, 19),
				new ParticleDataTable("quest/particle_e25_l3.plist", 299, 19),
				new ParticleDataTable("quest/particle_e25_l4.plist", 300, 19),
				new ParticleDataTable("quest/particle_e25_l5.plist", 301, 19),
				new ParticleDataTable("quest/particle_e26_l1.plist", 302, 19),
				new ParticleDataTable("quest/particle_e26_l2.plist", 303, 19),
				new ParticleDataTable("quest/particle_e26_l3.plist", 304, 19),
				new ParticleDataTable("quest/particle_e26_l4.plist", 305, 19),
				new ParticleDataTable("quest/particle_e26_l5.plist", 306, 19),
				new ParticleDataTable("quest/particle_e27_l1.plist", 307, 19),
				new ParticleDataTable("quest/particle_e27_l2.plist", 308, 19),
				new ParticleDataTable("quest/particle_e27_l3.plist", 309, 19),
				new ParticleDataTable("quest/particle_e27_l4.plist", 310, 19),
				new ParticleDataTable("quest/particle_e27_l5.plist", 311, 19),
				new ParticleDataTable("quest/particle_e28_l1.plist", 312, 19),
				new ParticleDataTable("quest/particle_e28_l2.plist", 313, 19),
				new ParticleDataTable("quest/particle_e28_l3.plist", 314, 19),
				new ParticleDataTable("quest/particle_e28_l4.plist", 315, 19),
				new ParticleDataTable("quest/particle_e28_l5.plist", 316, 19),
				new ParticleDataTable("quest/particle_e29_l1.plist", 317, 19),
				new ParticleDataTable("quest/particle_e29_l2.plist", 318, 19),
				new ParticleDataTable("quest/particle_e29_l3.plist", 319, 19),
				new ParticleDataTable("quest/particle_e29_l4.plist", 410, 19),
				new ParticleDataTable("quest/particle_e29_l5.plist", 411, 19),
				new ParticleDataTable("quest/particle_e30_l1.plist", 412, 19),
				new ParticleDataTable("quest/particle_e30_l2.plist", 413, 19),
				new ParticleDataTable("quest/particle_e30_l3.plist", 414, 19),
				new ParticleDataTable("quest/particle_e30_l4.plist", 415, 19),
				new ParticleDataTable("quest/particle_e30_l5.plist", 416, 19),
				new ParticleDataTable("quest/particle_e31_l1.plist", 417, 19),
				new ParticleDataTable("quest/particle_e31_l2.plist", 418, 19),
				new ParticleDataTable("quest/particle_e31_l3.plist", 419, 19),
				new ParticleDataTable("quest/particle_e31_l4.plist", 420, 19),
				new ParticleDataTable("quest/particle_e31_l5.plist", 421, 19),

				new ParticleDataTable("quest/getCoin.plist", 68, 20),
				new ParticleDataTable("quest/particle_levelup_onStamina.plist", 423, 19),
		};
		
		// attack id, particle tag, offset from the target position and start delay
		// Both tables are rebuilt on every call. The order matters because the search stops at the
		// first entry with a matching _pid. Id 1012 is listed twice, so the second line is never
		// reached. Several ids can share one tag, for example 6 and 7 both use 242. Offsets are in
		// layer units and are added to pos. The delay is in seconds, and 0 means the effect starts
		// at once.
		ParticleSettings list[] = {
				new ParticleSettings(19, 225, CGPoint.make(0, 0), 0.1f),
				new ParticleSettings(20, 226, CGPoint.make(0, -20), 0.2f),
				new ParticleSettings(21, 227, CGPoint.make(0, 0), 0.15f),
				new ParticleSettings(1, 241, CGPoint.make(40, 40), 0.06f),
				new ParticleSettings(6, 242, CGPoint.make(0, 25), 0.1f),
				new ParticleSettings(7, 242, CGPoint.make(0, 25), 0.1f),
				new ParticleSettings(2, 243, CGPoint.make(0, 10), 0.06f),
				new ParticleSettings(4, 244, CGPoint.make(0, 30), 0.06f),
				new ParticleSettings(9, 241, CGPoint.make(20, 20), 0.06f),
				new ParticleSettings(10, 246, CGPoint.make(0, 0), 0.06f),
				new ParticleSettings(10001, 248, CGPoint.make(-40, -30), 0.07f),
				new ParticleSettings(10002, 249, CGPoint.make(80, -60), 0.07f),
				new ParticleSettings(10006, 254, CGPoint.make(0, 0), 0.01f),
				new ParticleSettings(10007, 255, CGPoint.make(80, -110), 0.05f),
				new ParticleSettings(10012, 258, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(10020, 226, CGPoint.make(0, 20), 0.2f),
				new ParticleSettings(10021, 270, CGPoint.make(0, -50), 0.16f),
				new ParticleSettings(10024, 271, CGPoint.make(0, 0), 0.0f),
				
				new ParticleSettings(5001, 247, CGPoint.make(-40, -40), 0.07f),
				new ParticleSettings(5003, 250, CGPoint.make(0, 400), 0.07f),
				new ParticleSettings(5004, 251, CGPoint.make(-60, 0), 0.1f),
				new ParticleSettings(5005, 422, CGPoint.make(0, 200), 0.1f),
				new ParticleSettings(5006, 255, CGPoint.make(0, 25), 0.1f),
				new ParticleSettings(5007, 255, CGPoint.make(-30, 135), 0.05f),
				new ParticleSettings(5008, 253, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5010, 256, CGPoint.make(14, 0), 0.1f),
				new ParticleSettings(5011, 257, CGPoint.make(0, 20), 0.05f),
				new ParticleSettings(5013, 261, CGPoint.make(120, 0), 0.05f),
				new ParticleSettings(5014, 262, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5015, 263, CGPoint.make(0, 10), 0.05f),
				new ParticleSettings(5020, 268, CGPoint.make(0, 10), 0.1f),
				new ParticleSettings(5021, 269, CGPoint.make(0, -180), 0.03f),

				new ParticleSettings(20012, 259, CGPoint.make(0, 0), 0.05f),
				
				new ParticleSettings(1012, 272, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1012, 272, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1016, 264, CGPoint.make(0, -130), 0.05f),
				new ParticleSettings(1018, 277, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1022, 282, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1023, 287, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1024, 292, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1025, 297, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1026, 302, CGPoint.make(0, -40), 0.05f),
				new ParticleSettings(1027, 307, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1028, 312, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1029, 317, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1030, 412, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(1031, 417, CGPoint.make(0, 0), 0.05f),

				new ParticleSettings(2012, 273, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2016, 264, CGPoint.make(0, -150), 0.05f),
				new ParticleSettings(2018, 278, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2022, 283, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2023, 288, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2024, 293, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2025, 298, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2026, 303, CGPoint.make(0, -40), 0),
				new ParticleSettings(2027, 308, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2028, 313, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2029, 318, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2030, 413, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(2031, 418, CGPoint.make(0, 0), 0.05f),

				new ParticleSettings(3012, 274, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3016, 265, CGPoint.make(0, -160), 0.05f),
				new ParticleSettings(3018, 279, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3022, 284, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3023, 289, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3024, 294, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3025, 299, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3026, 304, CGPoint.make(0, -40), 0.05f),
				new ParticleSettings(3027, 309, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3028, 314, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3029, 319, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3030, 414, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(3031, 419, CGPoint.make(0, 0), 0.05f),

				new ParticleSettings(4012, 275, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4018, 280, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4016, 266, CGPoint.make(0, -155), 0.05f),
				new ParticleSettings(4022, 285, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4023, 290, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4024, 295, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4025, 300, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4026, 305, CGPoint.make(0, -40), 0.05f),
				new ParticleSettings(4027, 310, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4028, 315, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4029, 410, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4030, 415, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(4031, 420, CGPoint.make(0, 0), 0.05f),

				new ParticleSettings(5012, 276, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5016, 267, CGPoint.make(0, -165), 0.05f),
				new ParticleSettings(5018, 281, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5022, 286, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5023, 291, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5024, 295, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5025, 301, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5026, 306, CGPoint.make(0, -40), 0.05f),
				new ParticleSettings(5027, 311, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5028, 316, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5029, 411, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5030, 416, CGPoint.make(0, 0), 0.05f),
				new ParticleSettings(5031, 421, CGPoint.make(0, 0), 0.05f),
		};
		// first setting for the attack id, then the first particle with its tag
		for (int i=0; i<list.length; i++) {
			// Only the first setting for this id is used; the break below ends the outer search
			// even when no tag matched.
			if (particleID == list[i]._pid) {
				for (int j=0; j<p.length; j++) {
					if (list[i]._tag == p[j]._tag) {
						PGFC2DParticleSystem _ps = new PGFC2DParticleSystem(p[j]._plist);
						_ps.stopSystem();
						addChild(_ps, p[j]._zorder);
						_ps.setPosition(CGPoint.make(pos.x + list[i]._offset.x, pos.y + list[i]._offset.y));
						// A delayed start is scheduled on the layer and calls resetSystem on the
						// particle node, which stays stopped and emits nothing until then.
						if (list[i]._delay != 0) {
							CCDelayTime wait = CCDelayTime.action(list[i]._delay);
							CCCallFunc end = CCCallFunc.action(_ps, "resetSystem");
							runAction(CCSequence.actions(wait, end));
						} else {
							_ps.resetSystem();
						}
						break;
					}
				}
				break;
			}
		}
	}
	
    // random value in [0, 65535)
    public int arc4random() {
    	// Callers reduce the value with %, e.g. % 3 for a layout or % 10000 for the chest roll.
    	int r = rand.nextInt(0xffff);
    	if (r < 0) {
    		r = -r;
    	}
    	return r;
    }
	}
}
