package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import java.util.ArrayList;
import java.util.Random;

import net.talveren.android.pf.greeapp57501.sound.SoundManager;
import net.talveren.android.pf.greeapp57501.task.ItemUseTask;
import net.talveren.android.pf.greeapp57501.task.LevelUpTask;
import net.talveren.android.pf.greeapp57501.task.QuestFinishTask;
import net.talveren.asdk.api.wallet.PaymentItem;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.json.JSONObject;

/**
 * Hosts the quest screen. A cocos2d GL surface fills the whole window, and the questClass layer
 * runs inside it as the only scene.
 */
public class QuestActivity extends Activity {

	Handler mHandler = new Handler();		//インスタンス生成


	//cocos2d
	private CCGLSurfaceView mGLSurfaceView = null;

	private boolean paused_by_activity = false;
	private boolean paused_by_other = false;
	static Context _context;

	static int dispW;
	static int dispH;

	private static CCLayer game;

	static SoundManager questSoundManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is kept in a static field so the layer and other code can reach the activity. It
		// stays set until questDestroy clears it, and until then it holds the activity in memory.
		_context = this;

		// ウィンドウのタイトル非表示に設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面全体表示モードに設定
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// This keeps the screen from dimming while the quest is on screen, even with no touch
		// input.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mGLSurfaceView = new CCGLSurfaceView(this);
        setContentView(mGLSurfaceView);

		// ウィンドウサイズを取得
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display disp = wm.getDefaultDisplay();
	    // These are the raw display size in pixels, read once at creation. They are not updated if
	    // the display size changes later.
	    dispW = disp.getWidth();
	    dispH = disp.getHeight();

	}

	@Override
	public void onStart() {
		super.onStart();

		if ( mGLSurfaceView != null ) {
			// The director must be attached to the view before the orientation, frame rate and
			// scene are set. runWithScene needs a view to draw into.
			CCDirector.sharedDirector().attachInView(mGLSurfaceView);
			CCDirector.sharedDirector().setDeviceOrientation(CCDirector.kCCDeviceOrientationPortrait);
			CCDirector.sharedDirector().setDisplayFPS(false);
			// The interval is about 1/60 second, so the scene aims for roughly 60 frames per
			// second.
			CCDirector.sharedDirector().setAnimationInterval(0.01666666753590107);

			CCScene scene = questClass.scene(this);
			CCDirector.sharedDirector().runWithScene(scene);
		}
	}

	@Override
	public void onPause() {
		if ( mGLSurfaceView != null ) {
			// Sound is paused before the game logic, and super.onPause runs last, so nothing plays
			// or updates after the activity stops being in front.
			SoundEngine.sharedEngine().pauseSound();
			pauseGame();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if ( mGLSurfaceView != null ) {
			// This mirrors onPause. super.onResume runs first, then sound and game resume.
			SoundEngine.sharedEngine().resumeSound();
			resumeGame();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This tears down cocos2d state in order. Sounds and effects are released before the sound
	 * engine is purged, textures are dropped, and then the director is ended. The static fields
	 * are cleared last so the destroyed activity and layer are not held.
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
		// Returning true consumes Back and Search, so neither key leaves the quest or opens
		// search. All other keys take the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pause the game logic and audio
	 */
	public void pauseGame() {
		if ( mGLSurfaceView != null ) {
			// The director and BGM are paused only on the first pause, when neither flag is set.
			// paused_by_other is set afterwards, so repeated calls do not pause again.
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
		// This flag is cleared before the check. The director and BGM resume only if
		// paused_by_activity is also false.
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
	 */
	public static class questClass extends CCLayer
	{
		int managecnt;
		int nextbackcnt;
		int backposcnt;

		static Activity ownActivity = null;

		static float DispscaleSize;

		//プレイヤー自分の状態
		int ItemStock;
		/**
		 * These arrays are indexed by PLAYER_ST (0), PLAYER_EXP (1) and PLAYER_PRO (2). Their
		 * length of 3 must match those constants.
		 */
		int playerparam[] = new int[3];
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
		 * These are row indices into global_pos, which has 20 rows, one per constant from 0 to 19.
		 * For example, GPOS_HEADER = 18 selects {320, 896}.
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

		static final int PLAYER_ST = 0;
		static final int PLAYER_EXP = 1;
		static final int PLAYER_PRO = 2;

		/**
		 * These are column indices for a row of enemyunit.
		 */
		static final int ENEMY_ID = 0;
		static final int ENEMY_HP = 1;
		static final int ENEMY_ENCOUNT = 2;
		static final int ENEMY_ACTION = 3;

		/**
		 * These are z-orders, and a higher value is drawn on top. Each back layer sits one below
		 * its front: PANELBACK 16 is under PANEL 17, and NUMBER_BACK 18 is under NUMBER 19.
		 * EFFECT2 at 15 is drawn beneath the panels.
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
		static final int ORDER_OBJCT = 21;
		static final int ORDER_EVENT = 22;
		static final int ORDER_TAP = 23;
		static final int ORDER_RAID = 24;
		static final int ORDER_HeadFoot = 25;
		static final int ORDER_CLEAR = 26;
		static final int ORDER_LOADING = 27;

		/**
		 * The mask keeps the low 4 bits, an index from 0 to 15, and TAP_CHARA is the next bit up.
		 * For example, 0x13 has TAP_CHARA set and index 3.
		 */
		static final int TAP_CHARA_MASK = 0x000F;
		static final int TAP_CHARA = 0x0010;

		// SPRITE TAG
		static final int TAG_PANELBACK = 4;

		static final int TAG_PRGRESSST = 5;
		static final int TAG_PRGRESSST_B = 6;
		static final int TAG_PRGRESSEXP = 7;
		static final int TAG_PRGRESSEXP_B = 8;
		static final int TAG_PRGRESSPRO = 9;
		static final int TAG_PRGRESSPRO_B = 10;
		static final int TAG_PRGRESSPRO_A = 11;
		static final int TAG_TAP = 12;
		static final int TAG_WAKUNUM = 25;
		static final int TAG_PRGRESS_BACK = 110;

		static final int TAG_PLAYER = 100;

		static final int TAG_MENU = 120;

		static final int TAG_RAID = 20;

		static final int TAG_BACK = 1;

		static final int TAG_CLEAR = 2;

		static final int TAG_HEAD = 46;

		static final int TAG_FOOT = 47;

		static final int TAG_COIN = 73;
		static final int TAG_COINNUM = 30;

		static final int TAG_TAKARA = 40;
		static final int TAG_TAKARANUM = 41;

		static final int TAG_TREASURE1 = 65;
		static final int TAG_TREASURE2 = 68;
		static final int TAG_TREASURE3 = 72;

		// Effect
		static final int TAG_EFFECT_P01 = 222;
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
		static final int TAT_EFFECT_e24p_l5 = 271;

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

		int enemy_count;

		// アイテム数
		static final int KETA_ITEM = 2;

		// コイン数
		static final int KETA_COIN = 6;

		static final int KETA_CLEAR = 2;

		// 宝箱
		int[] treasures_max;
		int[] treasures;
		int TAKARAMAX = 4;
		boolean get_treasures_f;

		static final int KETA_TAKARA = 2;

		// タッチ禁止
		boolean no_tap_f;

		static final int TAG_ITEM = 50;
		static final int TAG_ITEMNUM = 51;

		// 敵HPパネル
		int enemy_targetHP_max;
		int enemy_targetHP;
		int enemy_target;

		static final int TAG_ENEMY = 60;
		static final int TAG_ENEMY_LAST = 62;

		int[][] enemyunit;

		// エネミーの登録数
		int unit_max;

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
		 * This holds 15 rows of 3 floats.
		 */
		float Manage_pro[][] = new float[15][3];

		// 確率
		int t_probability[];

		Random rand = new Random();

		// 背景
		static String backImagename;
		String finishpath;

		int enemy_encounter;

		int cocos2dheight;

		// タイマー
		long start_time;

		// Sound
		int sound_id;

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

		boolean clear_f;
		boolean use_item_f;
		int coin_stock;

		boolean lv_f;

		private JSONObject resultdata;

		int quest_end_f;

		int coin_get;
		int exp_total;
		int coin_max;
		int coin_min;
		boolean eff_recovery_f;
		private static Handler dialogHandler = new Handler();
		private static Handler initHandler = new Handler();
		/**
		 * These are bit flags that can be combined in quest_end_f. For example, CONNECTST and
		 * CONNECT together give 1 | 4 = 5.
		 */
		final static int QUEST_END_CONNECTST_F = 1;
		final static int QUEST_END_ANIME_F = 2;
		final static int QUEST_END_CONNECT_F = 4;
		CCSprite spLoadIcon;
		boolean dispLoadIcon;

		// 課金
		JSONObject shopinfo;
		String payment_callback_url;
		private ArrayList<PaymentItem> mPaymentItems = null;
		static boolean questpaiment_use = false;
		/**
		 * Messages 9 and 10 both clear questpaiment_use. All other message codes are ignored.
		 */
		static Handler questpaymentHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 9:
				case 10:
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
		 * These are result codes: finish, give up, exhausted and raid.
		 */
		final static int RESULT_FINISH = 0;
		final static int RESULT_GIVEUP = 1;
		final static int RESULT_EXHAUSTED = 2;
		final static int RESULT_RAID = 3;

		protected questClass() {
			setIsTouchEnabled(true);
			// This fixes the layer to the 640x960 design size that global_pos and the layout
			// constants assume.
			setContentSize(CGSize.make(640.0f, 960.0f));

			initHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}
}
