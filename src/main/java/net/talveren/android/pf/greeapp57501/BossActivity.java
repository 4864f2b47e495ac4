/*
 * Runs a turn-based boss battle inside a cocos2d GL view. The scene's layer is built in stages
 * from quest JSON: units, boss stats, item stock and shop data, then sprites and stopped particle
 * systems. Each frame, update() steps HP-bar tweens and counts down battle_timer; when it expires,
 * boss_play and questboss_play run one attack and choose the delay before the next. Boss death
 * runs a chain of callbacks (bossdie, bossflash, bossdie_move, quest_playend) into the win
 * animation and a finish request. All units dying leads to a dialog that can end the quest or
 * revive the party with an item. The static fields _context, q_bossSoundManager, dispW and dispH
 * are written by the activity and read by the layer, so onCreate must run before scene().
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
import net.talveren.android.pf.greeapp57501.task.QuestFinishTask;
import net.talveren.asdk.api.wallet.Payment;
import net.talveren.asdk.api.wallet.PaymentItem;

import org.apache.http.HeaderIterator;
import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseSineIn;
import org.cocos2d.actions.ease.CCEaseSineInOut;
import org.cocos2d.actions.ease.CCEaseSineOut;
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
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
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
import org.cocos2d.types.ccColor4B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the battle layer and ties the cocos2d director and sounds to the activity lifecycle. The
 * director only resumes when neither the activity nor pauseGame is holding it paused.
 */
public class BossActivity extends Activity {
    private CCGLSurfaceView mGLSurfaceView = null;
    /**
     * Set while the activity is paused by the system. Together with paused_by_other it forms a
     * two-flag lock, so resuming one source never overrides the other.
     */
    private boolean paused_by_activity = false;
    /**
     * Set by pauseGame and cleared by resumeGame. It keeps the director paused across onResume
     * until resumeGame is also called.
     */
    private boolean paused_by_other = false;
	Handler mHandler = new Handler();
	/**
	 * Static handle to the running activity. The sound manager and both HTTP tasks are built with
	 * it from inside the static layer code.
	 */
	static Context _context;
	/**
	 * Shared BGM and sound-effect manager. scene() creates it before the layer is constructed,
	 * because the constructor loads sound sets through it. onDestroy clears it, which is why
	 * onPause and onResume check for null.
	 */
	static SoundManager q_bossSoundManager;
	/**
	 * Screen height in pixels, read once in onCreate.
	 */
	static int dispH;
	/**
	 * Screen width in pixels. The layer divides it by 640 to get its scale, so it must be set
	 * before scene() runs.
	 */
	static int dispW;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
         
		// Stored first so that code reached through onStart can already reach this activity
		// through the static field.
		_context = this;

        // Window features have to be requested before setContentView, which is why this comes
        // ahead of the GL view setup.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Keeps the display awake for the length of the battle, which needs no input while turns
        // play out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The GL view becomes the whole content. The director is attached to it later, in onStart.
        mGLSurfaceView = new CCGLSurfaceView(this);
        setContentView(mGLSurfaceView);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);  
		Display disp = wm.getDefaultDisplay();
		// These pixel sizes feed the layer's scale and letterbox math. For example, a
		// 720-pixel-wide screen scales the 640-unit layer by 1.125.
		dispW = disp.getWidth();
		dispH = disp.getHeight();

	}

    public void onStart() {
        super.onStart();

        // mGLSurfaceView is only null if onCreate did not build it. In that case the director is
        // never set up.
        if(mGLSurfaceView != null){
        // Sets the default pixel format for textures the director creates after this point.
        CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_8888);
                                                
        // The director must be attached to the view before a scene can run in it.
        CCDirector.sharedDirector().attachInView(mGLSurfaceView);
        CCDirector.sharedDirector().setDeviceOrientation(CCDirector.kCCDeviceOrientationPortrait); 
        CCDirector.sharedDirector().setDisplayFPS(false); 

        // Runs at 60 frames per second. battle_timer counts these frames, so a 25-frame turn delay
        // is roughly 0.42 seconds.
        CCDirector.sharedDirector().setAnimationInterval(1.0f / 60);
                           
        // scene() only constructs a new battle layer when gameSave.init_f is set. Otherwise it
        // reuses the static layer from the last call.
        CCScene scene = BossScreen.scene(this);
        CCDirector.sharedDirector().runWithScene(scene);
        }
    }

    @Override
    public void onPause() {
    	if(mGLSurfaceView != null){
        	// Pauses sound, marks the activity pause, then freezes the director so no actions or
        	// update ticks run in the background.
        	SoundEngine.sharedEngine().pauseSound();
        	paused_by_activity = true;
        	CCDirector.sharedDirector().pause();
    	}
        
    	// BGM is handled by the separate manager, so it is paused on its own.
    	if(q_bossSoundManager != null){
    		q_bossSoundManager.pauseBGM();
    	}
    	super.onPause();
    }

    @Override
    public void onResume() {
    	super.onResume();

    	if(mGLSurfaceView != null){
        	SoundEngine.sharedEngine().resumeSound();
        	// The activity flag is cleared first. The director then resumes only if pauseGame has
        	// not also paused it.
        	paused_by_activity = false;
        	if(!paused_by_activity && !paused_by_other) {
        		CCDirector.sharedDirector().resume();
        	}
        }
    	// Resumes BGM even when the director stays paused through paused_by_other.
    	if(q_bossSoundManager != null){
    		q_bossSoundManager.resumeBGM();
    	}
    }
    
    /**
     * Pauses the battle for reasons outside the activity lifecycle. It stays paused until
     * resumeGame, even across onResume.
     */
    public void pauseGame() {
        paused_by_other = true;
        if(mGLSurfaceView != null){
        	CCDirector.sharedDirector().pause();
        }
    }

    /**
     * Clears the outside pause. The director restarts only if the activity itself is not paused.
     */
    public void resumeGame() {
        paused_by_other = false;
        if(mGLSurfaceView != null){
        	if(!paused_by_activity && !paused_by_other) {
        		CCDirector.sharedDirector().resume();
        	}
        }
    }
        
    @Override
    public void onDestroy() {
                                
        if(mGLSurfaceView != null){
        	// Sounds are released and the sound engine purged before the director ends, so nothing
        	// plays against a stopped director.
        	SoundEngine.sharedEngine().realesAllSounds();
        	SoundEngine.sharedEngine().realesAllEffects();
        	SoundEngine.purgeSharedEngine();
        	CCDirector.sharedDirector().end();
        }
        // Dropping the manager makes the null checks in onPause and onResume skip BGM work after
        // destruction.
        q_bossSoundManager = null;
        super.onDestroy();
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Returning true consumes Back and Search, so neither key can leave the battle while it
    	// runs.
    	if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH){
    		return true;
    	}
    	else{
    		return super.onKeyDown(keyCode, event);
    	}
    }
    

        
    
	/**
	 * The 640 by 960 battle layer that holds all game state. Its sprites, HP bars and particle
	 * systems are found again through the numeric tags below, so tags must stay unique within the
	 * layer.
	 */
	public static class BossScreen extends CCLayer {
	/**
	 * A single static instance, shared across scene() calls until gameSave.init_f asks for a new
	 * one.
	 */
	private static CCLayer bossgame;
	/**
	 * Offset that centres the 640-wide layer on the screen. resetPosition puts the layer back here
	 * after shakes.
	 */
	static float disp_x; 
	static float disp_y; 
	/**
	 * The activity the layer works through for files, assets, dialogs, payments and finishing.
	 */
	static Activity ownApp;
	
	/**
	 * Boss id from the quest JSON. makeboss pads it to four digits to build the image name.
	 */
	int boss_id;
	/**
	 * True when the boss acts first. It also makes setDieAnime return null, so fallen units then
	 * get no blink and no death icon.
	 */
	boolean attacker;
	/**
	 * Frames counted since bossdie_move started. The death shake in update begins once it reaches
	 * 30.
	 */
	int bossdiecnt;
	int bossMultiAttack;
	
	/**
	 * Tag 4 is the tag given to the tap prompt in init_bossdata. ccTouchesBegan looks it up by
	 * this number to remove it.
	 */
	static final int TAG_BOSSPANELBACK = 4;
	/**
	 * Boss sprite tag. Its HP bar uses TAG_BOSSENEMYHP (33) and the bar background uses 34, one
	 * above it.
	 */
	static final int TAG_BOSSENEMY = 30;
	static final int TAG_BOSSTREASURE1 = 35;
	/**
	 * Unit sprites use 50 plus the unit index, so 50 to 54. questboss_play and playdieset subtract
	 * 50 to get the index back.
	 */
	static final int TAG_BOSSPLAYER = 50;
	/**
	 * Death icons use 100 plus the unit index. setRevival removes exactly these.
	 */
	static final int TAG_BOSSPLAYERDIE = 100;
	/**
	 * HP bar tags run from 60 to 64 and their backgrounds from 70 to 74, both offset by the unit
	 * index.
	 */
	static final int TAG_BOSSPLAYERHP = 60;
	static final int TAG_BOSSPLAYERHPBACK = 70;
	static final int TAG_BOSSENEMYHP = 33;

	/**
	 * Header and footer tags. setBossAttackAnime shakes these two sprites, and update checks the
	 * header to detect drift.
	 */
	static final int TAG_BOSSHEAD = 15;
	static final int TAG_BOSSFOOT = 16;
	
	/**
	 * Tags for particle systems created once in init_bossdata. setAttackEffectParticles and the
	 * death and revival code look them up by tag to move and restart them.
	 */
	static final int TAG_EFFECT_BOSS_P01 = 222;
	static final int TAG_EFFECT_BOSS_P02 = 223;
	static final int TAG_EFFECT_BOSS_P03 = 224;
	static final int TAG_EFFECT_BOSS_P04 = 225;
	static final int TAG_EFFECT_BOSS_P05 = 226;
	static final int TAG_EFFECT_BOSS_P06 = 227;
	static final int TAG_EFFECT_BOSS_P07 = 228;
	static final int TAG_EFFECT_BOSS_P08 = 229;
	static final int TAG_EFFECT_BOSS_P09 = 230;
	static final int TAG_EFFECT_BOSS_P10 = 231;
	static final int TAG_EFFECT_BOSS_P11 = 232;
	static final int TAG_EFFECT_BOSS_P12 = 233;
	static final int TAG_EFFECT_BOSS_P13 = 234;
	static final int TAG_EFFECT_BOSS_P14 = 235;
	static final int TAG_EFFECT_BOSS_P15 = 236;
	static final int TAG_EFFECT_BOSS_P16 = 237;
	static final int TAG_EFFECT_BOSS_P20 = 238;
	static final int TAG_EFFECT_BOSS_P21 = 239;
	static final int TAG_EFFECT_BOSS_P22 = 240;
	static final int TAG_EFFECT_BOSS_P23 = 244;
	static final int TAG_EFFECT_BOSS_P24 = 245;
	static final int TAG_EFFECT_BOSS_P25 = 246;
	static final int TAG_EFFECT_BOSS_SONIC_90DEG = 422;

	/**
	 * Per-effect, per-level particle tags from 247 up to 421. They must not collide with the
	 * sprite tags above, or getChildByTag would return the wrong node.
	 */
	static final int TAG_EFFECT_BOSS_e1_l5 = 247;
	static final int TAG_EFFECT_BOSS_e2l_l5 = 248;
	static final int TAG_EFFECT_BOSS_e2r_l5 = 249;
	static final int TAG_EFFECT_BOSS_e3_l5 = 250;
	static final int TAG_EFFECT_BOSS_e4_l5 = 251;
	static final int TAG_EFFECT_BOSS_e5_l5 = 252;
	static final int TAG_EFFECT_BOSS_e8_l5 = 253;
	static final int TAG_EFFECT_BOSS_e6f_l5 = 254;
	static final int TAG_EFFECT_BOSS_e6l_l5 = 255;
	static final int TAG_EFFECT_BOSS_e10_l5 = 256;
	static final int TAG_EFFECT_BOSS_e11_l5 = 257;
	static final int TAG_EFFECT_BOSS_e12_gunSonic = 258;
	static final int TAG_EFFECT_BOSS_e12_gunSonic2 = 259;
	static final int TAG_EFFECT_BOSS_e12_gunParticle = 260;
	static final int TAG_EFFECT_BOSS_e13_l5 = 261;
	static final int TAG_EFFECT_BOSS_e14_l5 = 262;
	static final int TAG_EFFECT_BOSS_e15_l5 = 263;
	static final int TAG_EFFECT_BOSS_e16_l1 = 264;
	static final int TAG_EFFECT_BOSS_e16_l3 = 265;
	static final int TAG_EFFECT_BOSS_e16_l4 = 266;
	static final int TAG_EFFECT_BOSS_e16_l5 = 267;
	static final int TAG_EFFECT_BOSS_e20_l5 = 268;
	static final int TAG_EFFECT_BOSS_e21a_l5 = 269;
	static final int TAG_EFFECT_BOSS_e21b_l5 = 270;
	static final int TAG_EFFECT_BOSS_e24p_l5 = 271;
	static final int TAG_EFFECT_BOSS_e12_l1 = 272;
	static final int TAG_EFFECT_BOSS_e12_l2 = 273;
	static final int TAG_EFFECT_BOSS_e12_l3 = 274;
	static final int TAG_EFFECT_BOSS_e12_l4 = 275;
	static final int TAG_EFFECT_BOSS_e12_l5 = 276;
	static final int TAG_EFFECT_BOSS_e18_l1 = 277;
	static final int TAG_EFFECT_BOSS_e18_l2 = 278;
	static final int TAG_EFFECT_BOSS_e18_l3 = 279;
	static final int TAG_EFFECT_BOSS_e18_l4 = 280;
	static final int TAG_EFFECT_BOSS_e18_l5 = 281;
	static final int TAG_EFFECT_BOSS_e22_l1 = 282;
	static final int TAG_EFFECT_BOSS_e22_l2 = 283;
	static final int TAG_EFFECT_BOSS_e22_l3 = 284;
	static final int TAG_EFFECT_BOSS_e22_l4 = 285;
	static final int TAG_EFFECT_BOSS_e22_l5 = 286;
	static final int TAG_EFFECT_BOSS_e23_l1 = 287;
	static final int TAG_EFFECT_BOSS_e23_l2 = 288;
	static final int TAG_EFFECT_BOSS_e23_l3 = 289;
	static final int TAG_EFFECT_BOSS_e23_l4 = 290;
	static final int TAG_EFFECT_BOSS_e23_l5 = 291;
	static final int TAG_EFFECT_BOSS_e24_l1 = 292;
	static final int TAG_EFFECT_BOSS_e24_l2 = 293;
	static final int TAG_EFFECT_BOSS_e24_l3 = 294;
	static final int TAG_EFFECT_BOSS_e24_l4 = 295;
	static final int TAG_EFFECT_BOSS_e24_l5 = 296;
	static final int TAG_EFFECT_BOSS_e25_l1 = 297;
	static final int TAG_EFFECT_BOSS_e25_l2 = 298;
	static final int TAG_EFFECT_BOSS_e25_l3 = 299;
	static final int TAG_EFFECT_BOSS_e25_l4 = 300;
	static final int TAG_EFFECT_BOSS_e25_l5 = 301;
	static final int TAG_EFFECT_BOSS_e26_l1 = 302;
	static final int TAG_EFFECT_BOSS_e26_l2 = 303;
	static final int TAG_EFFECT_BOSS_e26_l3 = 304;
	static final int TAG_EFFECT_BOSS_e26_l4 = 305;
	static final int TAG_EFFECT_BOSS_e26_l5 = 306;
	static final int TAG_EFFECT_BOSS_e27_l1 = 307;
	static final int TAG_EFFECT_BOSS_e27_l2 = 308;
	static final int TAG_EFFECT_BOSS_e27_l3 = 309;
	static final int TAG_EFFECT_BOSS_e27_l4 = 310;
	static final int TAG_EFFECT_BOSS_e27_l5 = 311;
	static final int TAG_EFFECT_BOSS_e28_l1 = 312;
	static final int TAG_EFFECT_BOSS_e28_l2 = 313;
	static final int TAG_EFFECT_BOSS_e28_l3 = 314;
	static final int TAG_EFFECT_BOSS_e28_l4 = 315;
	static final int TAG_EFFECT_BOSS_e28_l5 = 316;
	static final int TAG_EFFECT_BOSS_e29_l1 = 317;
	static final int TAG_EFFECT_BOSS_e29_l2 = 318;
	static final int TAG_EFFECT_BOSS_e29_l3 = 319;
	static final int TAG_EFFECT_BOSS_e29_l4 = 410;
	static final int TAG_EFFECT_BOSS_e29_l5 = 411;
	static final int TAG_EFFECT_BOSS_e30_l1 = 412;
	static final int TAG_EFFECT_BOSS_e30_l2 = 413;
	static final int TAG_EFFECT_BOSS_e30_l3 = 414;
	static final int TAG_EFFECT_BOSS_e30_l4 = 415;
	static final int TAG_EFFECT_BOSS_e30_l5 = 416;
	static final int TAG_EFFECT_BOSS_e31_l1 = 417;
	static final int TAG_EFFECT_BOSS_e31_l2 = 418;
	static final int TAG_EFFECT_BOSS_e31_l3 = 419;
	static final int TAG_EFFECT_BOSS_e31_l4 = 420;
	static final int TAG_EFFECT_BOSS_e31_l5 = 421;
	
	
	/**
	 * Marks a boss turn in allunit. At 255 it cannot be mistaken for a unit index, which runs from
	 * 0 to 4.
	 */
	static final int BOSS_ID = 0xff;


	
	// ここから下の CARD_ID,DEFENSE,ATTACK,EFFECT_PATTERN_ID,EFFECT_PATTERN_LV　がwebから 取得したデータ//
	static final int CARD_ID = 2;
	/**
	 * Column indices into each playerunit row. DEFENSE doubles as the unit's maximum HP: playerhp
	 * starts from it, and revival restores it.
	 */
	static final int DEFENSE = 0;
	static final int ATTACK = 1;
	static final int EFFECT_PATTERN_ID = 3;
	static final int EFFECT_EFFECTLV_ID = 4;
	// 0=defense 1=attak 2=id 3=effect 4=effect level
	int[][] playerunit = new int[5][5];	//	自分＋フレンド4の属性
	int[] playereffectLV;
	/**
	 * Index into allunit of the next turn. It wraps to 0 after the last slot.
	 */
	int nowplayer;
	int[] playerhp = new int[5]; 	//プレイヤーのHP 
	/**
	 * Rebuilt on each onPayment call and holds a single item.
	 */
	private ArrayList<PaymentItem> mPaymentItems = null;
	
	
	/**
	 * Indices into bossparam, filled from the quest_boss object in set_questdata.
	 */
	static final int BOSSPARAM_HP = 0; 			//ボスのHP	
	static final int BOSSPARAM_AT = 1;			//ボスの攻撃力	
	static final int BOSSPARAM_DF = 2; 			//ボスの防御力	
	static final int BOSSPARAM_TI = 3; 			//ボスの攻撃回数	
	static final int BOSSPARAM_EF = 4; 			//ボスの攻撃エフェクト	
	/**
	 * Bit flags for quest_end_f. questEnd only closes the activity once both bits are set, a value
	 * of 3: the server reply from onDidFinishTask and the end animation from winend or the give-up
	 * choice.
	 */
	static final int BOSS_END_CONNECT_F = 1;	//通信完了フラグ
	static final int BOSS_END_ANIME_F = 2;		//演出完了フラグ

	int bossparam[] = new int[5];

	/**
	 * Indices into g_pos.
	 */
	static final int GPOS_BOSSBACK = 0;
	static final int GPOS_BOSSITEMBG = 1;
	static final int GPOS_BOSSITEM = 2;
	static final int GPOS_BOSSITEMNUM = 3;
	
	static final int GPOS_BOSSTAKARA = 4;
	static final int GPOS_HEADER = 5;
	static final int GPOS_FOOTER = 6;
	/**
	 * Layout points in layer units on the 640 by 960 grid. For example, the header sits at (320,
	 * 896) and the footer at (320, 64). update treats a header x outside 300 to 340 as drift.
	 */
	int[][] g_pos = { 
			{316,552},
			{320,224},
			{290,226},
			{360,224},
			{560,808},
			{320,896},
			{320,64},
	};	
	
	static final int TAG_BOSSBACK = 1;
	static final int TAG_BOSSBACKEFF = 2;
	/**
	 * Shared by the win and lose banners. setRevival removes the node with this tag after a
	 * defeat.
	 */
	static final int TAG_BOSSWINLOST = 40;
	static final int TAG_BOSSTAKARA = 10;
	/**
	 * The item counter uses tag 21 for its digit sheet and tag 21 minus 1 for its "x" glyph.
	 * makenumber2 and updatenumber2 rely on these two tags being adjacent.
	 */
	static final int TAG_BOSSITEM = 20;
	static final int TAG_BOSSITEMNUM = 21;

	static final int PLAYER_POS_BASE = 332;

	/**
	 * Number of units in the battle, 1 to 5: the leader plus the fellows that were found.
	 */
	int unit_max;
	/**
	 * Cycles through 0 to 4 across calls to effect_anime and sets the effect level used for each
	 * attack.
	 */
	int debcnt = 0;
	
	/**
	 * Set to true at the end of init_game. It is separate from gameSave.init_f, which controls
	 * rebuilding the layer.
	 */
	boolean init_f;

	
	/**
	 * Z orders from back to front. The letterbox masks at 1000 and 1001 sit above all of them.
	 */
	static final int ORDER_BOSSBACK = 0;
	static final int ORDER_BOSSBACK_EFF = 1;
	static final int ORDER_BOSSPANELBACK = 2;
	static final int ORDER_BOSSPANEL = 3;
	static final int ORDER_BOSSNUMBER = 4;
	static final int ORDER_BOSSOBJECT = 5;
	static final int ORDER_BOSSEFFECT = 6;
	static final int ORDER_BOSSEFFECT2 = 7;
	static final int ORDER_BOSSCLEAR = 8;
	static final int ORDER_BOSSEVENT_BACK = 9;
	static final int ORDER_BOSSEVENT = 10;
	static final int ORDER_HF = 11; //Header Footer
	static final int ORDER_LOADING_BOSS = 12;

	/**
	 * A ring of up to 15 HP-bar tweens. Each slot holds the progress-timer tag, the target percent
	 * and the change per frame. A tag of 0 marks the slot as free, which works because no bar uses
	 * tag 0.
	 */
	float Manage_pro[][] = new float[15][3];
	/**
	 * Next ring slot to write. It wraps at 15, so a sixteenth pending tween overwrites the oldest
	 * slot.
	 */
	int managecnt;
	
	/**
	 * Filled with a shuffled order by attack_shuffle, then used per unit as a life flag: -1 means
	 * fallen, and revival resets the entry to 0.
	 */
	int attorder[] = new int [10];
	/**
	 * The turn schedule. It has unit_max unit slots plus attack_times boss slots, with the boss
	 * slots holding BOSS_ID.
	 */
	int allunit[]; 

	
	/**
	 * Result codes sent by http_finish.
	 */
	static final int RESULT_BOSS_WIN		= 0;
	static final int RESULT_BOSS_LOSS		= 1;
	/**
	 * Frames left before the next boss_play. A value of -1 means no turn is scheduled.
	 */
	int battle_timer;
	/**
	 * True while a touch is held after the battle has started. It cuts the turn delays to a third.
	 */
	boolean skip_f;
	boolean no_tap_f;
	boolean RevivalEFF_f;
	boolean dispLoadIcon;
    CCSprite spLoadIcon;


	boolean stopBossParticle;
	/**
	 * Boss HP left. It can go below zero on the killing hit.
	 */
	int enemy_targetHP;
	int enemy_targetHP_max;
	
	/**
	 * Sideways offset for the death shake. It starts at 6 and flips sign every other frame.
	 */
	int bossdie_add;
	boolean bossdie_f;
	
	
	// 連続攻撃演出設定
	static final int BATTLE_NEXT = 0;
	/**
	 * Turn results that update maps to frame delays: 25 for NEXT, 60 for NEXT_C, none for END, and
	 * 1 for RETRY.
	 */
	static final int BATTLE_NEXT_C = 1;	// 攻撃側が入れ替わる
	static final int BATTLE_END = 2;			// 全ユニット全滅
	static final int BATTLE_RETRY = 3;			//  攻撃者の居ない場合　次のユニットへ
	
	/**
	 * Cycles 0, 1, 2 to stack damage numbers 30 units apart, so numbers close together in time do
	 * not overlap.
	 */
	int Damage_pos;
	/**
	 * Revival items held. It is decremented locally after each successful use.
	 */
	int ItemStock;
	/**
	 * Set when the defeat sequence starts. It stops quest_playend from starting a second defeat.
	 */
	boolean useitem_alert_f;
    
    /**
     * False until the first touch after sound effects have loaded. That touch starts the battle.
     */
    boolean init_game;
    
    JSONObject shopinfo;
    /**
     * Passed to the payment request. The item-use reply may replace it.
     */
    String payment_callback_url;
    
	/**
	 * Holds the BOSS_END bits reached so far.
	 */
	int quest_end_f;
	private JSONObject resultdata;
	/**
	 * Query string for the finish request, in the form "id=" followed by the boss id.
	 */
	String finishpath;
	/**
	 * Starts at 0 by default, so only the first quest_playend schedules an extra boss_play. After
	 * that it is set to -1.
	 */
	int last_playtag;
	
	@SuppressWarnings("unchecked")
	protected BossScreen(){
	super();

	// Touch must be enabled for ccTouchesBegan to receive the tap that starts the battle.
	setIsTouchEnabled(true);
       
	// All layout is in this fixed 640 by 960 space. scene() scales the layer to fit the screen
	// width.
	setContentSize(CGSize.make(640,960));
	
	// An opaque black layer at z -1 sits behind every sprite.
	CCColorLayer background = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));
	addChild(background, -1);
	CGSize dispSize = CCDirector.sharedDirector().winSize();
	
	// Screen pixels per layer unit. For example, 720 divided by 640 gives 1.125.
	float scaleSize = (float)BossActivity.dispW / 640f;
	// Height in screen pixels of each letterbox band. For example, a 1280-high window with the
	// layer scaled to 1080 leaves (1280 - 1080) / 2 = 100.
	float cocos2dheight = (int)(dispSize.height - 960f * scaleSize) / 2;
	
	// The width works out to 640, the layer width. The band height is converted back to layer
	// units: 100 × 640 / 720 is about 88.9.
	float disBlack_w = (float)BossActivity.dispW * (640f / (float)BossActivity.dispW);
	float disBlack_h = cocos2dheight * (640f / (float)BossActivity.dispW);
	CCColorLayer topMask = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),disBlack_w, disBlack_h);
	// One mask sits just above the 960-unit top and one just below 0. Their high z orders hide
	// anything that strays outside the layer.
	topMask.setPosition(0,960);
	addChild(topMask, 1000);
	
	
	CCColorLayer bottomMask = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255),disBlack_w, disBlack_h);
	bottomMask.setPosition(0,-(disBlack_h));
	addChild(bottomMask, 1001);
	
	// Builds the layer in ordered steps. Quest data comes first, because init_game, makechara and
	// makeboss all need unit_max, allunit and boss_id. Each step is followed by a GC request and a
	// 100 ms sleep on the constructing thread.
	int init_step = 0;
	while(init_step >= 0){
        
        switch(init_step){
    	case 0:
    		init_bossdata();
    	break;

    	
    	case 1:
            init_game();
            // Cleared again so that the first touch, not the setup, starts the battle.
            init_game = false;
            
            break;
    	
    	case 2:
    		// Creates one sprite and HP bar for each unit that was loaded.
    		for(int uid=0;uid<unit_max;uid++){
    			makechara(uid,playerunit[uid][CARD_ID]);
    		}
    		break;
    		
    	case 3:
            makeboss();
    		break;
           
        default:
			// Any step number without a case ends the loop.
			init_step = -1;
			break;
		}
		
		if(init_step < 0){
			break;
		}
		
		++init_step;	// 次のステップに移行
		try {
			System.gc();
			Thread.sleep(100);
        } catch (InterruptedException e) {
        }
	}
	}

	/**
	 * ownApp is stored before the layer is built, because the constructor's file loading goes
	 * through it. The sound manager is created first for the same reason. Clearing gameSave.init_f
	 * makes later calls reuse the stored layer.
	 */
	public static CCScene scene(Activity app){
		ownApp = app;
		CCScene scene = CCScene.node();
		if(gameSave.init_f){
			q_bossSoundManager = new SoundManager(BossActivity._context);
			bossgame = new BossScreen();
			gameSave.init_f = false;
		}
		scene.addChild(bossgame);
		CGSize dispSize = CCDirector.sharedDirector().winSize();
		float scaleSize = (float)BossActivity.dispW / 640f;
		// Centres the layer. For example, a 720 by 1280 window gives offsets of (720 - 640) / 2 =
		// 40 and (1280 - 960) / 2 = 160.
		disp_x = (dispSize.getWidth() - bossgame.getContentSize().getWidth()) / 2f;
		disp_y = (dispSize.getHeight() - bossgame.getContentSize().getHeight()) / 2f;
		bossgame.setPosition(disp_x, disp_y);
		bossgame.setScale(scaleSize);
		return scene;
	}

	/**
	 * Loads an image from the app's private files when Resource_path is 0, otherwise from the
	 * resPath folder. It decodes to ARGB_4444 and wraps the result in a cached texture keyed by
	 * file name. If the file is missing, fileImg stays null and is still handed to the texture
	 * cache.
	 */
	CCSprite create_sprite(String file){
		Bitmap fileImg = null;
		try {
			FileInputStream fileInputStream;
			if(gameSave.Resource_path == 0){
				fileInputStream = ownApp.openFileInput(file);
			} else {
				fileInputStream = new FileInputStream(USDragonActivity.resPath + file);
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			fileImg = BitmapFactory.decodeStream(fileInputStream,null,opt);
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(fileImg, file);
		return CCSprite.sprite(tex);
	}
	
	private static Handler dialogHandler = new Handler();
	/**
	 * Receives status codes from the payment screen. Codes 9 and 10 clear questbosspaiment_use so
	 * another payment can start. Other codes leave it set.
	 */
	static Handler questbosspaymentHandler = new Handler() {			
		public void handleMessage(Message msg) {
        switch (msg.what) {
        case 9:
        case 10:
        	questbosspaiment_use = false;
        	break;
        default:
        	break;
        }
        	};
	};

	/**
	 * Static guard that allows only one payment request at a time. onPayment sets it, and the
	 * handler above clears it.
	 */
	static boolean questbosspaiment_use = false;
	/**
	 * Builds a single-item order from the shop JSON and opens the payment screen. Results arrive
	 * through questbosspaymentHandler, not through the listener.
	 */
	public void onPayment() {
		if(!questbosspaiment_use){
			questbosspaiment_use = true;
		int itemId = 0;
		String itemName = "";
		int unitPrice = 0;
		int quantity = 0;
		String imageUrl = "";
		String description = "";
		try {
			// If a field fails to parse, the ones read before it keep their values and the rest
			// stay at the 0 or empty defaults above.
			itemId = shopinfo.getInt("itemId");
			itemName = shopinfo.getString("itemName");
			unitPrice = shopinfo.getInt("unitPrice");
			quantity = shopinfo.getInt("quantity");
			imageUrl = shopinfo.getString("imageUrl");
			description = shopinfo.getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 注文アイテム登録
		mPaymentItems = new ArrayList<PaymentItem>();
		// The numeric item id is sent as a string.
		PaymentItem item = new PaymentItem("" + itemId, itemName, unitPrice,
				quantity);
		item.setDescription(description);
		item.setImageUrl("http://game.example/" + imageUrl);

		mPaymentItems.add(item);

		// 決済画面オブジェクトの生成
		Payment payment = new Payment("", mPaymentItems);

		// コールバックURLを指定 //		
		payment.setCallbackUrl(payment_callback_url + "&platform=android");
		// The handler is how the guard flag gets released after the payment screen reports back.
		payment.setHandler(questbosspaymentHandler);
		// 決済画面を表示 //
		payment.request(ownApp, new Payment.PaymentListener() {
			// The listener callbacks do nothing. Payment progress is tracked only through the
			// handler's status codes.
			public void onSuccess(int responseCode, HeaderIterator headers, String paymentId) {
			}

			public void onCancel(int responseCode, HeaderIterator headers, String paymentId) {
			}

			public void onFailure(int responseCode, HeaderIterator headers, String paymentId, String response) {
			}
		});
		}
	}

	
    ItemUseTask itemTask = null;
	/**
	 * Shows the loading icon and starts the item-use request. The task reports back through
	 * onDidItemUseTask or onDidErrItemUseTask.
	 */
	private void http_useitem() {
		setLoadIcon(true);

        itemTask = new ItemUseTask(BossActivity._context, this, "http://game.example/quest_boss/use_item");
        itemTask.execute();
        
	}

	/**
	 * On success, takes a new callback URL if the reply has one, starts the revival, decrements
	 * the local stock and redraws the counter. For example, a stock of 2 becomes 1 and the counter
	 * then reads x1.
	 */
	public void onDidItemUseTask(JSONObject json) {
		try {
			payment_callback_url = json.getString("payment_callback_url");
        } catch (Exception e)	{ }

		setRevival();
		ItemStock--;
		updatenumber2(ItemStock, 2, true, TAG_BOSSITEMNUM);
		setLoadIcon(false);
	}

	/**
	 * Only hides the icon. No other battle state is reset, so the defeat screen stays as it is.
	 */
	public void onDidErrItemUseTask(JSONObject json) {
		setLoadIcon(false);
	}

	
	/**
	 * Stores the reply for questEnd and sets the connection bit. The activity closes only once the
	 * animation bit is also set.
	 */
	public void onDidFinishTask(JSONObject json) {
		resultdata = json;
		
		quest_end_f |= BOSS_END_CONNECT_F;
		questEnd();
	}
	
	/**
	 * Hides the icon without setting the connection bit, so questEnd cannot close the activity
	 * from this path.
	 */
	public void onDidErrFinishTask(JSONObject json) {
		setLoadIcon(false);
	}
	
	/**
	 * Copies the leader, up to four fellows and the boss stats from the shared quest JSON. If the
	 * JSON is null, nothing is set.
	 */
	void set_questdata(){
		JSONObject questjson = USDragonApplication.getJson();
		
		if(questjson != null){

			try {
				JSONObject json_user = questjson.getJSONObject("user");
				
				// Row 0 is always the player's leader card.
				playerunit[0][DEFENSE] = json_user.getJSONObject("leader_user_card").getInt("defense");
				playerunit[0][ATTACK] = json_user.getJSONObject("leader_user_card").getInt("attack");
				playerunit[0][CARD_ID] = json_user.getJSONObject("leader_user_card").getInt("card_id");
				playerunit[0][EFFECT_PATTERN_ID] = json_user.getJSONObject("leader_user_card").getInt("effect_pattern_id");
				try {
					playerunit[0][EFFECT_EFFECTLV_ID] = json_user.getJSONObject("leader_user_card").getInt("effect_pattern_level");
				} catch (Exception e) {
					// A missing effect level defaults to 3.
					playerunit[0][EFFECT_EFFECTLV_ID] = 3;
				}
				
				
				JSONObject json_friend = questjson.getJSONObject("fellows");
				int fellow_no = 0;
				// Fellows are looked up under the keys "0" to "3", and missing keys are skipped so
				// the rows stay packed. For example, if only "0" and "2" exist, they fill rows 1
				// and 2 and unit_max becomes 3.
				for(int fellow_idx=0; fellow_idx < 4; fellow_idx++ ){
					JSONObject fellow_cardinfo = null;
					
					try{ fellow_cardinfo = json_friend.getJSONObject("" + fellow_idx);} catch(Exception e) {	}

					if(fellow_cardinfo != null){
						playerunit[fellow_no+1][DEFENSE] = fellow_cardinfo.getJSONObject("leader_user_card").getInt("defense");
						playerunit[fellow_no+1][ATTACK] = fellow_cardinfo.getJSONObject("leader_user_card").getInt("attack");
						playerunit[fellow_no+1][CARD_ID] = fellow_cardinfo.getJSONObject("leader_user_card").getInt("card_id");
						playerunit[fellow_no+1][EFFECT_PATTERN_ID] = fellow_cardinfo.getJSONObject("leader_user_card").getInt("effect_pattern_id");
						
						try {
							playerunit[fellow_no+1][EFFECT_EFFECTLV_ID] = fellow_cardinfo.getJSONObject("leader_user_card").getInt("effect_pattern_level");
						} catch (Exception e) {
							playerunit[fellow_no+1][EFFECT_EFFECTLV_ID] = 3;
						}
						
						fellow_no++;
					}
				}
				
				unit_max  = fellow_no + 1; // 自分＋　フェローの数
        	} catch (Exception e) {
        		// Any failure while reading the user or fellows, even after some rows were filled,
        		// leaves only the leader in play.
        		unit_max = 1; // 自分だけ
        	}
			
			for(int uid = 0; uid < unit_max; uid++){
                // Each unit starts at full HP, which is its defense value. Its attack's sound set
                // is loaded up front.
                playerhp[uid] = playerunit[uid][DEFENSE];
        		q_bossSoundManager.loadSESet("se_effect" + playerunit[uid][EFFECT_PATTERN_ID]);
			}
			
			// Exceptions here are swallowed, so a failure part way through leaves the later fields
			// at their defaults.
			try {
				JSONObject json_bossinfo  = questjson.getJSONObject("quest_boss");
				bossparam[BOSSPARAM_HP] = json_bossinfo.getInt("hp");   							
                bossparam[BOSSPARAM_AT] = json_bossinfo.getInt("attack");   							
                bossparam[BOSSPARAM_DF] = json_bossinfo.getInt("absorbed_rate");   			        	
                bossparam[BOSSPARAM_TI] = json_bossinfo.getInt("attack_times");   								
                bossparam[BOSSPARAM_EF] = json_bossinfo.getInt("attack_effect_pattern_id");   					
        		q_bossSoundManager.loadSESet("se_effect" + bossparam[BOSSPARAM_EF]);
                boss_id = json_bossinfo.getInt("id");
                attacker = json_bossinfo.getBoolean("is_first_attack");	// 先制攻撃設定
                
        		enemy_targetHP = enemy_targetHP_max = bossparam[BOSSPARAM_HP];

        		// Sized for all unit turns plus one slot per boss attack. For example, 3 units and
        		// 2 boss attacks give 5 slots.
        		allunit = new int[unit_max + bossparam[BOSSPARAM_TI]];

                JSONArray json_item = questjson.getJSONArray("item");
                // The stock shown on the item counter comes from the first entry of the item
                // array.
                ItemStock = json_item.getJSONObject(0).getInt("quantity");

        		shopinfo = questjson.getJSONObject("shop");
        		payment_callback_url = shopinfo.getString("payment_callback_url");
        		
        		finishpath = "id="+ questjson.getJSONObject("quest_boss").getString("id");
			} catch(Exception e){
			}
		}
	}

	/**
	 * Returns a value from 0 to 65534. Callers reduce it with % to pick rolls, targets and
	 * offsets.
	 */
	public int arc4random() {
		int ret = rand.nextInt(65535);
		if(ret < 0){
			ret *= -1;
		}
		return ret;
	}
	
	/**
	 * Fills attorder with 0 to unit_max-1, swaps each position with a random one, and copies the
	 * result into the first unit_max slots of allunit. init_game then inserts the boss turns
	 * around them.
	 */
	void attack_shuffle( ){
		
		for(int i = 0; i < unit_max ; i++){
			attorder[i] = i;			
		}
		for(int i = 0; i < unit_max ; i++){
			int no = arc4random()%unit_max;
			int tmp = attorder[i];
			attorder[i] = attorder[no];
			attorder[no] = tmp;
		}
		for(int i = 0; i < unit_max; i++){
			allunit[i] = attorder[i];
		}
	}
	
	void init_bossdata(){
		// Resets the end flags and the battle timer. It runs before any turn can be scheduled.
		quest_end_f = 0;
		skip_f = false;
		no_tap_f = false;
		init_f = false;
		RevivalEFF_f = false;
		useitem_alert_f = false;
        battle_timer = -1;
        
        set_questdata();
        
        
		// The tap prompt is added with z 11 and tag 4. It waits 0.6 s and then fades in over 0.3
		// s. ccTouchesBegan removes it by that tag.
		CCSprite tap = CCSprite.sprite("quest/tap_battle2.png");
		tap.setPosition(CGPoint.make(320, 480));
		tap.setOpacity(0);
		addChild(tap, 11,4);
		
		CCFadeIn act_fin = CCFadeIn.action(0.3f);
		CCDelayTime act_wait = CCDelayTime.action(0.6f);
		CCSequence action = CCSequence.actions(act_wait,act_fin);
		
		tap.runAction(action);
		
        q_bossSoundManager.loadSESetlist(R.array.questboss_selist);
		
		// パーティクル設定
		_particleSettings[] _particles_para = new _particleSettings[]{
				new _particleSettings("quest/particle_16.plist", TAG_EFFECT_BOSS_P01,10),
				new _particleSettings("quest/particle_17.plist", TAG_EFFECT_BOSS_P02,10),
				new _particleSettings("quest/particle_18.plist", TAG_EFFECT_BOSS_P03,10),
				new _particleSettings("quest/particle_19.plist", TAG_EFFECT_BOSS_P04,10),
				new _particleSettings("quest/particle_20.plist", TAG_EFFECT_BOSS_P05,10),
				new _particleSettings("quest/particle_21.plist", TAG_EFFECT_BOSS_P06,10),
				new _particleSettings("quest/particle_22.plist", TAG_EFFECT_BOSS_P07,10),
				new _particleSettings("quest/particle_23.plist", TAG_EFFECT_BOSS_P08,10),
				new _particleSettings("quest/particle_24.plist", TAG_EFFECT_BOSS_P09,10),
				new _particleSettings("quest/particle_25.plist", TAG_EFFECT_BOSS_P10,10),
				new _particleSettings("quest/particle_beatBoss1.plist", TAG_EFFECT_BOSS_P11,10),
				new _particleSettings("quest/particle_beatBoss2.plist", TAG_EFFECT_BOSS_P12,3),
				new _particleSettings("quest/particle_bossBattleRecover.plist", TAG_EFFECT_BOSS_P13,10),
				new _particleSettings("quest/particle_deathOfBoss1.plist", TAG_EFFECT_BOSS_P14,3),
				new _particleSettings("quest/particle_deathOfBoss2.plist", TAG_EFFECT_BOSS_P15,10),
				new _particleSettings("quest/particle_deathOfBoss3.plist", TAG_EFFECT_BOSS_P16,10),
				new _particleSettings("quest/particle_blood.plist", TAG_EFFECT_BOSS_P20,10),
				new _particleSettings("quest/particle_sonic_punch.plist", TAG_EFFECT_BOSS_P21,10),
				new _particleSettings("quest/particle_Gun_dust.plist", TAG_EFFECT_BOSS_e12_gunParticle,10),
				new _particleSettings("quest/particle_halfSoinc_90deg.plist", TAG_EFFECT_BOSS_SONIC_90DEG,10),
				new _particleSettings("quest/particle_blood.plist", TAG_EFFECT_BOSS_P20,10),
				new _particleSettings("quest/particle_19.plist", TAG_EFFECT_BOSS_P04,10),
				new _particleSettings("quest/particle_20.plist", TAG_EFFECT_BOSS_P05,10),
				new _particleSettings("quest/particle_21.plist", TAG_EFFECT_BOSS_P06,10),
				new _particleSettings("quest/particle_2.plist", TAG_EFFECT_BOSS_P22,10),
				new _particleSettings("quest/particle_4.plist", TAG_EFFECT_BOSS_P23,10),
				new _particleSettings("quest/particle_10.plist", TAG_EFFECT_BOSS_P25,10),
				
				
				new _particleSettings("quest/particle_e16_l1.plist", TAG_EFFECT_BOSS_e16_l1,10),
				new _particleSettings("quest/particle_e16_l3.plist", TAG_EFFECT_BOSS_e16_l3,10),
				new _particleSettings("quest/particle_e16_l4.plist", TAG_EFFECT_BOSS_e16_l4,10),
				new _particleSettings("quest/particle_e16_l5.plist", TAG_EFFECT_BOSS_e16_l5,10),
				
				new _particleSettings("quest/particle_e1_l5.plist", TAG_EFFECT_BOSS_e1_l5,10),
				new _particleSettings("quest/particle_e2l_l5.plist", TAG_EFFECT_BOSS_e2l_l5,10),
				new _particleSettings("quest/particle_e2r_l5.plist", TAG_EFFECT_BOSS_e2r_l5,10),
				new _particleSettings("quest/particle_e3_l5.plist", TAG_EFFECT_BOSS_e3_l5,10),
				new _particleSettings("quest/particle_e4_l5.plist", TAG_EFFECT_BOSS_e4_l5,10),
				new _particleSettings("quest/particle_e5_l5.plist", TAG_EFFECT_BOSS_e5_l5,10),
				new _particleSettings("quest/particle_e6f_l5.plist", TAG_EFFECT_BOSS_e6f_l5,10),
				new _particleSettings("quest/particle_e6l_l5.plist", TAG_EFFECT_BOSS_e6l_l5,10),
				new _particleSettings("quest/particle_e8_l5.plist", TAG_EFFECT_BOSS_e8_l5,10),
				new _particleSettings("quest/particle_e10_l5.plist", TAG_EFFECT_BOSS_e10_l5,9),
				new _particleSettings("quest/particle_e11_l5.plist", TAG_EFFECT_BOSS_e11_l5,10),
				new _particleSettings("quest/particle_e12_gunSonic.plist", TAG_EFFECT_BOSS_e12_gunSonic,10),
				new _particleSettings("quest/particle_e12_gunSonic2.plist", TAG_EFFECT_BOSS_e12_gunSonic2,10),
				new _particleSettings("quest/particle_e13_l5.plist", TAG_EFFECT_BOSS_e13_l5,10),
				new _particleSettings("quest/particle_e14_l5.plist", TAG_EFFECT_BOSS_e14_l5,10),
				new _particleSettings("quest/particle_e15_l5.plist", TAG_EFFECT_BOSS_e15_l5,10),
				new _particleSettings("quest/particle_e20_l5.plist", TAG_EFFECT_BOSS_e20_l5,10),
				new _particleSettings("quest/particle_e21c_l5.plist", TAG_EFFECT_BOSS_e21a_l5,10),
				
				new _particleSettings("quest/particle_e24_l5p.plist", TAG_EFFECT_BOSS_e24p_l5,10),

				new _particleSettings("quest/particle_e12_l1.plist", TAG_EFFECT_BOSS_e12_l1,10),
				new _particleSettings("quest/particle_e12_l2.plist", TAG_EFFECT_BOSS_e12_l2,10),
				new _particleSettings("quest/particle_e12_l3.plist", TAG_EFFECT_BOSS_e12_l3,10),
				new _particleSettings("quest/particle_e12_l4.plist", TAG_EFFECT_BOSS_e12_l4,10),
				new _particleSettings("quest/particle_e12_l5.plist", TAG_EFFECT_BOSS_e12_l5,10),
				
				new _particleSettings("quest/particle_e18_l1.plist", TAG_EFFECT_BOSS_e18_l1,10),
				new _particleSettings("quest/particle_e18_l2.plist", TAG_EFFECT_BOSS_e18_l2,10),
				new _particleSettings("quest/particle_e18_l3.plist", TAG_EFFECT_BOSS_e18_l3,10),
				new _particleSettings("quest/particle_e18_l4.plist", TAG_EFFECT_BOSS_e18_l4,10),
				new _particleSettings("quest/particle_e18_l5.plist", TAG_EFFECT_BOSS_e18_l5,10),
				
				new _particleSettings("quest/particle_e22_l1.plist", TAG_EFFECT_BOSS_e22_l1,10),
				new _particleSettings("quest/particle_e22_l2.plist", TAG_EFFECT_BOSS_e22_l2,10),
				new _particleSettings("quest/particle_e22_l3.plist", TAG_EFFECT_BOSS_e22_l3,10),
				new _particleSettings("quest/particle_e22_l4.plist", TAG_EFFECT_BOSS_e22_l4,10),
				new _particleSettings("quest/particle_e22_l5.plist", TAG_EFFECT_BOSS_e22_l5,10),
				
				new _particleSettings("quest/particle_e23_l1.plist", TAG_EFFECT_BOSS_e23_l1,10),
				new _particleSettings("quest/particle_e23_l2.plist", TAG_EFFECT_BOSS_e23_l2,10),
				new _particleSettings("quest/particle_e23_l3.plist", TAG_EFFECT_BOSS_e23_l3,10),
				new _particleSettings("quest/particle_e23_l4.plist", TAG_EFFECT_BOSS_e23_l4,10),
				new _particleSettings("quest/particle_e23_l5.plist", TAG_EFFECT_BOSS_e23_l5,10),
				
				new _particleSettings("quest/particle_e24_l1.plist", TAG_EFFECT_BOSS_e24_l1,10),
				new _particleSettings("quest/particle_e24_l2.plist", TAG_EFFECT_BOSS_e24_l2,10),
				new _particleSettings("quest/particle_e24_l3.plist", TAG_EFFECT_BOSS_e24_l3,10),
				new _particleSettings("quest/particle_e24_l4.plist", TAG_EFFECT_BOSS_e24_l4,10),
				new _particleSettings("quest/particle_e24_l5.plist", TAG_EFFECT_BOSS_e24_l5,10),
				
				new _particleSettings("quest/particle_e25_l1.plist", TAG_EFFECT_BOSS_e25_l1,10),
				new _particleSettings("quest/particle_e25_l2.plist", TAG_EFFECT_BOSS_e25_l2,10),
				new _particleSettings("quest/particle_e25_l3.plist", TAG_EFFECT_BOSS_e25_l3,10),
				new _particleSettings("quest/particle_e25_l4.plist", TAG_EFFECT_BOSS_e25_l4,10),
				new _particleSettings("quest/particle_e25_l5.plist", TAG_EFFECT_BOSS_e25_l5,10),
				
				new _particleSettings("quest/particle_e26_l1.plist", TAG_EFFECT_BOSS_e26_l1,10),
				new _particleSettings("quest/particle_e26_l2.plist", TAG_EFFECT_BOSS_e26_l2,10),
				new _particleSettings("quest/particle_e26_l3.plist", TAG_EFFECT_BOSS_e26_l3,10),
				new _particleSettings("quest/particle_e26_l4.plist", TAG_EFFECT_BOSS_e26_l4,10),
				new _particleSettings("quest/particle_e26_l5.plist", TAG_EFFECT_BOSS_e26_l5,10),
				
				new _particleSettings("quest/particle_e27_l1.plist", TAG_EFFECT_BOSS_e27_l1,10),
				new _particleSettings("quest/particle_e27_l2.plist", TAG_EFFECT_BOSS_e27_l2,10),
				new _particleSettings("quest/particle_e27_l3.plist", TAG_EFFECT_BOSS_e27_l3,10),
				new _particleSettings("quest/particle_e27_l4.plist", TAG_EFFECT_BOSS_e27_l4,10),
				new _particleSettings("quest/particle_e27_l5.plist", TAG_EFFECT_BOSS_e27_l5,10),
				
				new _particleSettings("quest/particle_e28_l1.plist", TAG_EFFECT_BOSS_e28_l1,10),
				new _particleSettings("quest/particle_e28_l2.plist", TAG_EFFECT_BOSS_e28_l2,10),
				new _particleSettings("quest/particle_e28_l3.plist", TAG_EFFECT_BOSS_e28_l3,10),
				new _particleSettings("quest/particle_e28_l4.plist", TAG_EFFECT_BOSS_e28_l4,10),
				new _particleSettings("quest/particle_e28_l5.plist", TAG_EFFECT_BOSS_e28_l5,10),
				
				new _particleSettings("quest/particle_e29_l1.plist", TAG_EFFECT_BOSS_e29_l1,10),
				new _particleSettings("quest/particle_e29_l2.plist", TAG_EFFECT_BOSS_e29_l2,10),
				new _particleSettings("quest/particle_e29_l3.plist", TAG_EFFECT_BOSS_e29_l3,10),
				new _particleSettings("quest/particle_e29_l4.plist", TAG_EFFECT_BOSS_e29_l4,10),
				new _particleSettings("quest/particle_e29_l5.plist", TAG_EFFECT_BOSS_e29_l5,10),
				
				new _particleSettings("quest/particle_e30_l1.plist", TAG_EFFECT_BOSS_e30_l1,10),
				new _particleSettings("quest/particle_e30_l2.plist", TAG_EFFECT_BOSS_e30_l2,10),
				new _particleSettings("quest/particle_e30_l3.plist", TAG_EFFECT_BOSS_e30_l3,10),
				new _particleSettings("quest/particle_e30_l4.plist", TAG_EFFECT_BOSS_e30_l4,10),
				new _particleSettings("quest/particle_e30_l5.plist", TAG_EFFECT_BOSS_e30_l5,10),
				
				new _particleSettings("quest/particle_e31_l1.plist", TAG_EFFECT_BOSS_e31_l1,10),
				new _particleSettings("quest/particle_e31_l2.plist", TAG_EFFECT_BOSS_e31_l2,10),
				new _particleSettings("quest/particle_e31_l3.plist", TAG_EFFECT_BOSS_e31_l3,10),
				new _particleSettings("quest/particle_e31_l4.plist", TAG_EFFECT_BOSS_e31_l4,10),
				new _particleSettings("quest/particle_e31_l5.plist", TAG_EFFECT_BOSS_e31_l5,10)
				
		};
		// Each particle system is created stopped, tagged and added at its z order. Effects later
		// find it by tag, move it and call resetSystem to play it.
		for(int i=0; i< _particles_para.length; i++){
			PGFC2DParticleSystem _ps = new PGFC2DParticleSystem(_particles_para[i]._plist);
			_ps.stopSystem();
			_ps.setTag(_particles_para[i]._tag);
			addChild(_ps, _particles_para[i]._zorder);
		}
	}
	
	Random rand = new Random();
	
	
	@SuppressWarnings("unchecked") 
	void init_game(){


		// マネージャ生成
		CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/questbossparts.png");
		// The shared parts sheet and its frames are registered before any sprite that uses those
		// frame names is made.
		addChild(sheet);
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/questbossparts.plist");

		// 背景
		CCSprite sp = CCSprite.sprite("item_bg.png", true);
		sp.setPosition(CGPoint.make(g_pos[GPOS_BOSSITEMBG][0], g_pos[GPOS_BOSSITEMBG][1]));
		addChild(sp,ORDER_BOSSPANELBACK);

		// Draws the item stock with an "x" prefix.
		makenumber2(ItemStock,2,true,CGPoint.make(g_pos[GPOS_BOSSITEMNUM][0], g_pos[GPOS_BOSSITEMNUM][1]),TAG_BOSSITEMNUM);
		
 		sp = CCSprite.sprite("header_off.png",true);
		sp.setPosition(CGPoint.make(g_pos[GPOS_HEADER][0], g_pos[GPOS_HEADER][1]));
		addChild(sp,ORDER_HF,TAG_BOSSHEAD);

 		sp = CCSprite.sprite("footer_off.png",true);
		sp.setPosition(CGPoint.make(g_pos[GPOS_FOOTER][0], g_pos[GPOS_FOOTER][1]));
		addChild(sp,ORDER_HF,TAG_BOSSFOOT);

		// キャラ攻撃順設定
		attack_shuffle();

		// Builds the final turn order. With the boss first, its attack_times slots lead and the
		// shuffled units follow; otherwise the units lead.
		nowplayer = 0;
		int cnt = bossparam[BOSSPARAM_TI];
		bossMultiAttack = cnt - 1;
		
		// For example, with 3 units shuffled to [2,0,1] and 2 boss attacks, the boss-first order
		// is [255,255,2,0,1] and the other order is [2,0,1,255,255].
		int temAll[] = new int[allunit.length];
		int all_id = 0;
		if(attacker){	// ボスの先制攻撃
			for(int i = 0; i < temAll.length; i++){
				if(i < cnt){
					temAll[i] = BOSS_ID;
				} else {
					temAll[i] = allunit[all_id];
					all_id++;
				}
			}
		} else {
			for(int i = 0; i < temAll.length; i++){
				if(i < unit_max){
					temAll[i] = allunit[all_id];	
					all_id++;
				} else {
					temAll[i] = BOSS_ID;
				}
			}
			
		}


		
		for(int i = 0; i < allunit.length; i++){
			allunit[i] = temAll[i];
		}
		
		q_bossSoundManager.playBGM("bgm_boss");

		// update() now runs every frame, but battle_timer stays at -1 until the first tap sets it
		// to 10.
		scheduleUpdate();
		init_f = true;
		
		bossdie_f = false;
		stopBossParticle = false;
	
	}

	/**
	 * Draws a number with glyphs from bossnumber.png. Each cell is 24 by 34, and digit d is taken
	 * from x = d × 24. The "x" glyph is at column 10 and gets tag tag_num-1. Digits are children
	 * of a sheet tagged tag_num.
	 */
	void makenumber2(int num,int keta,boolean x_f,CGPoint pos,int tag_num){
		String strnum = ""+num;
		CCSpriteSheet numberSheet = CCSpriteSheet.spriteSheet("quest/bossnumber.png");
		addChild(numberSheet, ORDER_BOSSNUMBER, tag_num);
		numberSheet.setPosition(pos);
		int st = 0;
		
		if(x_f){ // x付きの場合
			CCSprite x_fsp = CCSprite.sprite("quest/bossnumber.png", CGRect.make(24 * 10, 0, 24, 34));
			x_fsp.setPosition(CGPoint.make(pos.x,pos.y));
			addChild(x_fsp,ORDER_BOSSNUMBER,tag_num-1);
			// With the "x" present, digits start 24 units to the right. For example, 12 puts its 1
			// at 24 and its 2 at 48.
			st = 24;
		}
		
		for(int i = 0; i < strnum.length(); i++){
	    	// Each character is parsed as a digit, so num must not be negative.
	    	int no = Integer.parseInt(strnum.substring(i, i+1));
			CCSprite spriteB = CCSprite.sprite(numberSheet, CGRect.make(no * 24, 0, 24, 34));
			numberSheet.addChild(spriteB);
			spriteB.setPosition(CGPoint.make(i * 24 + st, 0));
		}
	}
	
	/**
	 * Redraws a number made by makenumber2. It clears the digit sprites, puts an "x" glyph at the
	 * old glyph's position, and places digits starting at 24, which matches the layout makenumber2
	 * uses when the "x" is present.
	 */
	void updatenumber2(int num,int keta,boolean x_f,int tag_num){
		CCSpriteSheet numberSheet = (CCSpriteSheet)getChildByTag(tag_num);
		String strnum = ""+num;
		CGPoint pos = CGPoint.zero();
		if(x_f){ // x付きの場合
			CCSprite x_fsp = (CCSprite)getChildByTag(tag_num-1);
			pos = x_fsp.getPosition();
		}
		// Only the sheet's digit children are removed. The sheet keeps its tag and position.
		numberSheet.removeAllChildren(true);		//レイヤーのみ
		if(x_f){ // x付きの場合
			CCSprite new_xfsp = CCSprite.sprite("quest/bossnumber.png", CGRect.make(24 * 10, 0, 24, 34));
			new_xfsp.setPosition(CGPoint.make(pos.x,pos.y));
			addChild(new_xfsp,ORDER_BOSSNUMBER,tag_num-1);
		}
		
		for(int i = 0; i < strnum.length(); i++){
	    	int no = Integer.parseInt(strnum.substring(i, i+1));
			CCSprite spriteB = CCSprite.sprite(numberSheet, CGRect.make(no * 24, 0, 24, 34));
			numberSheet.addChild(spriteB);
			
			spriteB.setPosition(CGPoint.make((i * 24) + 24, 0));
		}
	}
	 
	/**
	 * Places unit setid at its fixed slot with tag 50 + setid. The leader uses the large "_l.jpg"
	 * card and fellows use "_s.png".
	 */
	void makechara(int setid,int charaid){
		int[][] qpos = {
			{320,406},
			{116,246},
			{518,246},
			{116,402},
			{518,402},
		};	
		
		CCSprite chara;
		if(setid == 0){
			chara = create_sprite("cd_"+charaid+"_l.jpg");
		} else {
			chara = create_sprite("cd_"+charaid+"_s.png");
		}
		
		chara.setPosition(CGPoint.make(qpos[setid][0],qpos[setid][1]));
		addChild(chara,ORDER_BOSSOBJECT,setid+TAG_BOSSPLAYER);

		// The HP bar sits near the sprite's bottom. For example, a 300-high leader at y 406 gets
		// 406 - 300 + 40 = 146, and makehpbar then raises the leader bar by 30.
		makehpbar(CGPoint.make(chara.getPosition().x, chara.getPosition().y - chara.getTextureRect().size.height + 40),setid);
		
	}
	
	void makeboss(){
		int[] pos = { g_pos[GPOS_BOSSBACK][0],  g_pos[GPOS_BOSSBACK][1]};
		
		// Padding to six characters and keeping the last four yields a four-digit name. For
		// example, id 7 gives "bs_0007_l.png". An id longer than four digits keeps only its last
		// four.
		String str = "00000" + boss_id;
		CCSprite enemy = create_sprite("bs_" + str.substring(str.length() - 4,str.length()) + "_l.png");
		enemy.setPosition(CGPoint.make(pos[0],pos[1]));
		addChild(enemy, ORDER_BOSSBACK, TAG_BOSSENEMY);

		enemy.setOpacity(0);
		CCFadeIn actfin = CCFadeIn.action(1f);
		enemy.runAction(actfin);
		
		// The boss HP bar starts full, at 100, and is tagged 33, with its background at 34.
		makeprogress("quest/boss_ber.png", CGPoint.make(316, 806), TAG_BOSSENEMYHP, 100);	
	}
	
	@SuppressWarnings("unused")
	void makeprogress(String imgfile,CGPoint pos,int tag,int per){
		Bitmap image = null;
		CCSprite back_progress;

		back_progress = CCSprite.sprite("boss_ber_bg.png", true);
		back_progress.setPosition(pos);
		addChild(back_progress,ORDER_BOSSOBJECT,tag+1);
		
        try {
        	InputStream input = ownApp.getResources().getAssets().open(imgfile);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			image = BitmapFactory.decodeStream(input,null,opt);
			input.close();
        } catch(Exception e) {
        }

        CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(image, imgfile);
        
        CCProgressTimer life = CCProgressTimer.progress(tex);
        life.setPosition(pos);
        life.setType(2);
        addChild(life, ORDER_BOSSOBJECT, tag);
        
		life.setPercentage(per);
	}
	
	/**
	 * Adds the HP bar for unit index tag. The leader (index 0) gets the larger bar art, raised 30
	 * units. Tags are 60 + index for the bar and 70 + index for its background, and the bar starts
	 * full.
	 */
	void makehpbar(CGPoint pos,int tag){
		String name;
		String hpname;
		
		if(tag == 0){
			name = "mainchar_ber_bg.png";
			hpname = "quest/mainchar_ber.png";
			pos = CGPoint.make(pos.x, pos.y + 30);
		} else {
			name = "sub_ber_bg.png";
			hpname = "quest/sub_char_ber.png";
		}
		Bitmap image = null;
		CCSprite back_progress;
		
		back_progress = CCSprite.sprite(name, true);
		back_progress.setPosition(pos);
		addChild(back_progress,ORDER_BOSSOBJECT,tag+TAG_BOSSPLAYERHPBACK);
		
        try {
        	InputStream input = ownApp.getResources().getAssets().open(hpname);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			image = BitmapFactory.decodeStream(input,null,opt);
			input.close();
        } catch(Exception e) {
        }

        CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(image, hpname);
        
        CCProgressTimer life = CCProgressTimer.progress(tex);
        life.setPosition(pos);
        life.setType(2);
        addChild(life,ORDER_BOSSOBJECT,tag+TAG_BOSSPLAYERHP);

		life.setPercentage(100f);
	}
	
	/**
	 * Each frame, advances the HP-bar tweens. It then handles at most one of these: finishing a
	 * revival, the boss death shake, or counting down to the next turn. Last, it snaps the layout
	 * back if the header has drifted.
	 */
	public void update(float dt){
		int end_f = 0;
		// Each active slot moves its bar one step and is freed once the bar reaches or passes the
		// target. For example, going from 100 to 40 moves by -6 per frame and ends after 10
		// frames. end_f counts the slots that were active this frame.
		for(int i=0;i<15;i++){
			if(Manage_pro[i][0] != 0){
				end_f++;
				CCProgressTimer tim = (CCProgressTimer)getChildByTag((int)Manage_pro[i][0]);
				float nowper = tim.getPercentage();
				tim.setPercentage(nowper + Manage_pro[i][2]);
				if(Manage_pro[i][2]>0){
					nowper = tim.getPercentage();
					if(nowper >= Manage_pro[i][1]){
						tim.setPercentage(Manage_pro[i][1]);
						Manage_pro[i][0] = 0;
					}
				} else {
					if(tim.getPercentage() <= Manage_pro[i][1]){
						tim.setPercentage(Manage_pro[i][1]);
						Manage_pro[i][0] = 0;
					}
				}
			}
		}
		// 蘇生アニメ完了後、戦闘サイクルへ
		if(RevivalEFF_f && end_f == 0){
			// The revival only completes once all bar tweens have finished. Every unit is then
			// marked alive with full HP, and the next turn runs 10 frames later.
			RevivalEFF_f = false;
			no_tap_f = false;
			battle_timer = 10;
			for(int i = 0; i < unit_max; i++){
				attorder[i] = 0;
				playerhp[i] = playerunit[i][DEFENSE];
			}
		} else if(bossdie_f){
			// From frame 30 on, every even frame flips the sideways offset and sinks the boss 1
			// unit. For example, its x alternates between 310 and 322 around the base of 316.
			bossdiecnt++;
			if(bossdiecnt >= 30){
				if(bossdiecnt % 2 == 0){
					bossdie_add *= -1;
					int dy = 1;
					CCSprite boss = (CCSprite)getChildByTag(TAG_BOSSENEMY);
					boss.setPosition(CGPoint.make(g_pos[GPOS_BOSSBACK][0] + bossdie_add , boss.getPosition().y - dy));
				}
			}
		} else if(battle_timer > 0){
			--battle_timer;
			if(battle_timer <= 0){
				// The returned code picks how many frames to wait before the next turn.
				int result = boss_play();
				switch(result){
				case BATTLE_NEXT:
					battle_timer = 25;
					break;
				case BATTLE_NEXT_C:
					battle_timer = 60;
					break;
				case BATTLE_END:
					battle_timer = -1;
					break;
				case BATTLE_RETRY:
					battle_timer = 1;
					break;
				}
				// While the screen is held, delays above 2 are cut to a third by integer division:
				// 25 becomes 8 and 60 becomes 20. RETRY's single frame is left as is.
				if(skip_f){
					if(battle_timer > 2){
						battle_timer = battle_timer / 3;
					}
				}
			}
		}
		// setBossAttackAnime shakes the header by ±20. A header more than 20 units off its home x
		// means a shake was left unfinished, so the layer, header and footer are reset.
		if(((CCSprite)getChildByTag(TAG_BOSSHEAD)).getPosition().x > g_pos[GPOS_HEADER][0] + 20 
				|| ((CCSprite)getChildByTag(TAG_BOSSHEAD)).getPosition().x < g_pos[GPOS_HEADER][0] - 20){
			resetPosition();
		}
	}
	
	/**
	 * Returns the layer to its centred offset and the header and footer to their g_pos points.
	 */
	void resetPosition(){
		setPosition(disp_x, disp_y);
		((CCSprite)getChildByTag(TAG_BOSSHEAD)).setPosition(CGPoint.make(g_pos[GPOS_HEADER][0], g_pos[GPOS_HEADER][1]));
		((CCSprite)getChildByTag(TAG_BOSSFOOT)).setPosition(CGPoint.make(g_pos[GPOS_FOOTER][0], g_pos[GPOS_FOOTER][1]));
	}
	

	/**
	 * With a wait, the tween is queued through a delayed action on the bar itself, so the bar
	 * arrives as the sender. Otherwise it is queued at once.
	 */
	public void update_hpbar(int tag,float percentage,float wait){
		CCProgressTimer timer = (CCProgressTimer)getChildByTag(tag);
	 	if(wait != 0){
	 		CCDelayTime act_wait = CCDelayTime.action(wait);
			CCCallFuncND act_call = CCCallFuncND.action(this,"set_update_hpbar",new Float(percentage));
	 		timer.runAction(CCSequence.actions(act_wait,act_call));
	 	} else {

	 		set_update_hpbar(timer,new Float(percentage));
	 	}
	}
	
	/**
	 * Queues a tween toward a whole-number percent, truncated and floored at 0, spread over 10
	 * frames. For example, from 80 toward 55.7 the target becomes 55 and the step is -2.5.
	 */
	public void set_update_hpbar(Object sender,Object opercent){
		float percent = ((Float)opercent).intValue();
		int tag = ((CCProgressTimer)sender).getTag();
		Manage_pro[managecnt][0] = tag;
		Manage_pro[managecnt][1] = percent;
		if(Manage_pro[managecnt][1] < 0){
			Manage_pro[managecnt][1] = 0;
		}
		Manage_pro[managecnt][2] = (Manage_pro[managecnt][1] - ((CCProgressTimer)sender).getPercentage()) / 10f;
		managecnt++;
		if(managecnt >= 15){
			managecnt = 0;
		}
	}
 

	 /**
	  * Plays the turn at allunit[nowplayer] and moves the index on, wrapping to 0. Returns a
	  * BATTLE_ code for update(), and BATTLE_END once the boss HP is at 0 or below.
	  */
	 public int boss_play(){

		int ret = BATTLE_END;

		// Will hold the indices of living units when the boss picks a target.
		int[] unit = new int[unit_max];

		int playid = allunit[nowplayer];
		int now = playid;
		// Once the boss is at or below 0 HP, no attack runs and END stops the timer.
		if(enemy_targetHP > 0){
			int target;
			if(playid == BOSS_ID){	
				
				if(attacker){
				}
				
				
				if(nowplayer != 0){
					try {    Thread.sleep(2);     } catch (InterruptedException e) {  e.printStackTrace();  } 
				}
				int alive_unit = 0; 
				// Collects the living units, whose attorder entry is not -1.
				for(int i = 0; i < unit_max; i++){
					if(attorder[i] != -1){
						unit[alive_unit] = i;
						alive_unit++;
					}
				}
								
				// Picks a random living unit. For example, with living units [0,2,4] and a roll of
				// 7, 7 % 3 = 1 selects unit 2.
				if(alive_unit > 1){
					int no = arc4random() % alive_unit;
					target = unit[no];
				} else if(alive_unit == 1){
					target = unit[0];
				} else {
					setLostAnime();
					nowplayer = 0;
					return ret;
				}
				
				// From here both sides are expressed as sprite tags: the boss is 30 and units are
				// 50 + index.
				playid = TAG_BOSSENEMY;
				target += TAG_BOSSPLAYER;
			}  else {
				// ユニット側の攻撃処理
				if(attorder[playid] == -1){
					++nowplayer;
					if(nowplayer >= allunit.length){
						nowplayer = 0;
					}
					
					return BATTLE_RETRY;
				}
				playid += TAG_BOSSPLAYER;
				target = TAG_BOSSENEMY;
			}

			questboss_play(playid,target);
			
			nowplayer++;
			if(nowplayer >= allunit.length){
				nowplayer = 0;
			}
			// A change of side between this turn and the next gets the longer 60-frame pause, for
			// example a boss attack followed by a unit's turn.
			int next = allunit[nowplayer];
			if( (now == BOSS_ID && next != BOSS_ID )|| (now != BOSS_ID && next == BOSS_ID)){ // 攻撃主が入れ替わるタイミング
				ret = BATTLE_NEXT_C;
			} else {
				ret = BATTLE_NEXT;
			}
		}
		return ret;
	}
	 
	 /**
	  * Plays one attack between two sprite tags. It starts the attacker's lunge, applies damage
	  * with a small random spread, shows the damage number, handles a death, and queues the
	  * defender's HP bar update.
	  */
	 void questboss_play(int attack,int target){

			CCSprite attack_sp = (CCSprite)getChildByTag(attack);
			int dame;
			int hp;
			int maxhp;
			CCIntervalAction def_action = null;
			CCSprite def_sp = (CCSprite)getChildByTag(target);
 		
			int[][] qpos = {
					{320,406},
					{116,246},
					{518,246},
					{116,402},
					{518,402},
				};	

			CCIntervalAction attack_action; 
			int playID;
			
			if(attack == TAG_BOSSENEMY){	 //ＢＯＳＳ →　プレイヤーに攻撃
		      	// The boss's effect is packed so the lunge can fire it at the moment of impact
		      	// through executeEffectAnimForAttackDelay.
		      	_sEffectAnim effectAnim = new _sEffectAnim();
		      	effectAnim.asp = def_sp;
		      	effectAnim.eid = bossparam[BOSSPARAM_EF];
		      	effectAnim.elv = 5; ///攻撃レベル５のエフェクト代用
		      	effectAnim.wait = 0.5f;
		      	playID = def_sp.getTag() - TAG_BOSSPLAYER;
		      	attack_action = setBossAttackAnime(CGPoint.make(g_pos[GPOS_BOSSBACK][0],g_pos[GPOS_BOSSBACK][1]),effectAnim);
			} else {// PLA→BOSSのアニメ						 
				playID = attack_sp.getTag() - TAG_BOSSPLAYER;
				// A unit's lunge starts from its fixed slot, so earlier motion on the sprite
				// cannot shift where it starts.
				attack_action = setAttackAnime(CGPoint.make(qpos[playID][0],qpos[playID][1]));
			}

			attack_sp.runAction(CCSequence.actions(attack_action));
			// Built before the HP result is known. The death branch below either adds to it or
			// drops it.
			CCIntervalAction damage_action = setDamageAnime(def_sp.getPosition(),def_sp.getTag());
			
			if(target == TAG_BOSSENEMY){
				if(playerunit.length > 3 ){
					// Units' effects play on the boss 0.45 s into the attack.
					effect_anime(def_sp,playerunit[playID][EFFECT_PATTERN_ID],0.45f,playerunit[playID][EFFECT_EFFECTLV_ID]);
				} else {
					effect_anime(def_sp,playerunit[playID][EFFECT_PATTERN_ID],0.45f,3);
				}
				
			}


			if(target == TAG_BOSSENEMY){ //プレイヤー →　ボスに攻撃
				dame = playerunit[playID][ATTACK];
				// Damage is attack ± about 1%. For example, attack 1000 gives a roll of 0 to 19,
				// so the damage is 990 to 1009; an attack below 100 has no roll.
				int sdame = arc4random() % Math.max(1, dame / 100 * 2);
				// Subtracting dame / 100 centres the roll around the base attack.
				dame += sdame - (dame / 100);
				
				enemy_targetHP -= dame;
				hp = enemy_targetHP;
				maxhp = enemy_targetHP_max;
			} else {
				hp = playerhp[playID];
				dame = bossparam[BOSSPARAM_AT];
				// The boss's attack uses the same spread. For example, an attack of 250 has a
				// range of 4, so the roll is 0 to 3 and the damage is 248 to 251.
				int sdame = arc4random() % Math.max(1, dame / 100 * 2);
				dame += sdame - (dame / 100);
				
				hp	-= dame;
				playerhp[playID] = hp;
				maxhp = playerunit[playID][DEFENSE];
			}

			// Damage on a unit shows at its lower-left corner after 0.8 s. Damage on the boss
			// shows at its centre after 0.2 s.
			if(attack == TAG_BOSSENEMY){ //ボス →　プレイヤーに攻撃
				CGPoint pos = CGPoint.make(def_sp.getPosition().x - def_sp.getTextureRect().size.width / 2,def_sp.getPosition().y - def_sp.getTextureRect().size.height / 2);
				setDamageNum(dame, pos, 0.8f);
			} else {
				setDamageNum(dame, def_sp.getPosition(), 0.2f);
			}

	
			// 死亡処理
			if(hp <= 0){
				// A fallen unit is marked -1 so later turns skip it. Without a death animation,
				// which is the case when the boss attacked first, only the damage shake plays.
				if(attack == TAG_BOSSENEMY){ //ボス →　プレイヤーに攻撃
					attorder[playID] = -1;
					CCIntervalAction die_action = setDieAnime();
					def_action = die_action == null ? CCSequence.actions(damage_action) : CCSequence.actions(damage_action,die_action);
				} else {
					// The boss's running actions are stopped so the death chain started by bossdie
					// controls the sprite alone.
					def_sp.stopAllActions();
					bossdie();
				}
			} else {
				// A survivor just plays the damage shake.
				def_action = CCSequence.actions(damage_action);
			}

			if(target == TAG_BOSSENEMY){ // PLA　→　Boss HP更新
				// The bar receives the percentage of HP left, which may be below 0;
				// set_update_hpbar floors it at 0.
				update_hpbar(TAG_BOSSENEMYHP,(hp * 100) / maxhp,0.6f);
			} else { // Boss → PLA HP更新　
				// For example, 350 HP left out of 1000 queues the unit's bar to 35 after 0.6 s.
				update_hpbar(playID+TAG_BOSSPLAYERHP,(hp * 100) / maxhp,0.6f);
			}
			// def_action is still null after the boss dies, because its own death chain is already
			// running.
			if(def_action != null){
				def_sp.runAction(def_action);
			}



	 }
	 
	 /**
	  * Callback target for the boss lunge. It unpacks the _sEffectAnim passed as data and plays
	  * that effect.
	  */
	 public void executeEffectAnimForAttackDelay(Object sender,Object data){
          effect_anime(((_sEffectAnim)data).asp, 
                       ((_sEffectAnim)data).eid, 
                       ((_sEffectAnim)data).wait,
                       ((_sEffectAnim)data).elv);
	 }
	 
	 /**
	  * Runs at the end of the boss fade-out with the boss sprite as sender. A dead boss is
	  * removed, a defeat starts if no unit is alive and none is already under way, and otherwise
	  * the win is reported and animated.
	  */
	 public void quest_playend(Object sender){
		 boolean end_f = false;
			CCSprite enemy = (CCSprite)sender;
			if(enemy.getTag() == TAG_BOSSENEMY && enemy_targetHP <= 0){
				enemy.removeFromParentAndCleanup(true);
				bossdie_f = false;
				end_f = true;
			} else {
				no_tap_f = false;
			}
			int at_num = 0;
			for(int i=0;i<unit_max;i++){
				if(attorder[i] != -1){
					at_num++;
				}
			}
			if(at_num == 0 && !RevivalEFF_f  && !useitem_alert_f){
				setLostAnime();
			} else {
				// last_playtag lets this extra delayed boss_play be scheduled only once. After the
				// first pass it is -1.
				if(last_playtag >= 0){
					CCDelayTime act_wait = CCDelayTime.action(0.3f);
					CCCallFunc act_call = CCCallFunc.action(this,"boss_play");
					enemy.runAction(CCSequence.actions(act_wait,act_call));
					last_playtag = -1;
				}
				if(end_f){
					no_tap_f = true;
					// The finish request and the win animation run side by side. Each one sets its
					// own bit for questEnd.
					http_finish(RESULT_BOSS_WIN);
					setWinAnime();
				}
			}
	 }
		
	/**
	 * The first touch only starts the battle once the sound manager reports its effects loaded: it
	 * removes the tap prompt and schedules the first turn in 10 frames. Every other touch turns on
	 * skip_f.
	 */
	public boolean ccTouchesBegan(MotionEvent event) {
		if (!init_game && q_bossSoundManager.loadchk_se()) {
			CCSprite tap = (CCSprite)getChildByTag(4);
			tap.removeFromParentAndCleanup(true);
			init_game = true;
			battle_timer = 10;
		}
		else{
			skip_f = true;
		}

		return true;
    }

	/**
	 * Lifting the touch ends the speed-up.
	 */
	public boolean ccTouchesEnded(MotionEvent event) {
		skip_f = false;
		return true;
    }
	
	/**
	 * A cancelled touch ends the speed-up in the same way.
	 */
	public boolean ccTouchesCancelled(MotionEvent event) {
		skip_f = false;
		return true;
    }


	/**
	 * Closes the battle once both the finish reply and the end animation are in. After a win these
	 * come from onDidFinishTask and winend. After giving up, itemuse_chk sets the animation bit
	 * before the request.
	 */
	void questEnd(){
		if(quest_end_f == (BOSS_END_CONNECT_F | BOSS_END_ANIME_F)){
			CCDirector.sharedDirector().purgeCachedData();
			q_bossSoundManager.stopBGM();
			Intent intent = new Intent();
			try {
				// If the reply has no next_url, the error is printed and the intent is returned
				// without it.
				intent.putExtra("next",resultdata.getString("next_url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ownApp.setResult(Activity.RESULT_CANCELED, intent);
			ownApp.finish();
		}
	}

	/**
	 * One particle system to create at setup: its plist, its tag and its z order.
	 */
	public class _particleSettings{
		String _plist;
		int _tag;
		int _zorder;
		_particleSettings(String plist,int tag,int zorder){
			_plist = plist;
			_tag    = tag;
			_zorder = zorder;
		}
	}

	/**
	 * Shows a floating red damage number at a jittered position. Digits are laid out right to left
	 * from the lowest one at x = (keta - digit) × 24. For example, 1234 puts 4 at 96, 3 at 72, 2
	 * at 48 and 1 at 24.
	 */
	void setDamageNum(int damenum,CGPoint pos,float wait){
		int number = damenum;
		int keta = (""+damenum).length();
		CCSpriteSheet numberSheet = CCSpriteSheet.spriteSheet("quest/bossnumber.png");
		addChild(numberSheet, ORDER_HF);
		// Random x jitter of 0 to 59 units, plus a 0, 30 or 60 unit rise chosen by Damage_pos.
		pos = CGPoint.make(pos.x + arc4random() % 60, pos.y + (Damage_pos * 30));
		
        if(++Damage_pos >= 3){
        	Damage_pos = 0;
        }
		
		
		numberSheet.setPosition(pos);
		CCFadeIn act_show = CCFadeIn.action(0);
		CCShow act_show2 = CCShow.action();
		CCHide act_hide = CCHide.action();
		CCMoveTo act_move = CCMoveTo.action(0.1f,CGPoint.make(pos.x, pos.y + 40));
		CCEaseSineInOut act_ea = CCEaseSineInOut.action(act_move);
		CCDelayTime act_wait = CCDelayTime.action(wait);
		CCMoveTo act_slow = CCMoveTo.action(0.6f,CGPoint.make(pos.x, pos.y + 60));
		CCCallFuncN end = CCCallFuncN.action(this,"removeSpriteSheet");

		// 数字を１桁ずつ描画ここから
		for(int digit=0;digit < keta;digit++){
			// Takes the lowest remaining digit. The number is divided by 10 at the end of each
			// pass.
			int cnt = number%10;
			CCSprite spriteB = CCSprite.sprite(numberSheet, CGRect.make(cnt * 24, 0, 24, 34));
			numberSheet.addChild(spriteB);
			spriteB.setPosition(CGPoint.make((keta - digit) * 24, 0));
			// Tints the digits red.
			spriteB.setColor(ccColor3B.ccc3(0xff,0x3c,0x3c));
			spriteB.setOpacity(0);
			CCSequence start = CCSequence.actions(act_wait,act_show);
			spriteB.runAction(start);
			
			number/=10;
		}
		// 数字を１桁ずつ描画ここまで
		numberSheet.runAction(CCSequence.actions(act_hide, act_wait, act_show2,act_ea, act_slow,end));
		
	}
	
	/**
	 * Plays the heal sound, pulses the cure sprite out and back in before removing it, and
	 * restarts the recovery particles at their current position.
	 */
	void setAnimeCure(){
		q_bossSoundManager.playSE("se_hpmax");
		CCSprite cure = CCSprite.sprite("quest/effect_cure.png");
		cure.setPosition(CGPoint.make(320,200));
		addChild(cure,ORDER_BOSSOBJECT);
		CCFadeOut act_fout = CCFadeOut.action(0.5f);
		CCFadeIn act_fin = CCFadeIn.action(0.5f);
		CCCallFuncN end = CCCallFuncN.action(this,"removeSprite");
		CCSequence action = CCSequence.actions(act_fout,act_fin,end);
		cure.runAction(action);
		((PGFC2DParticleSystem)getChildByTag(TAG_EFFECT_BOSS_P13)).resetSystem();
	}
	
	/**
	 * Builds the hit reaction: a delay of 0.2 s for the boss or 0.5 s otherwise, two red flashes,
	 * and three random jolts before returning to pos. The jolt range is 8 for the boss, 20 for the
	 * leader's tag 50, and 12 for every other tag.
	 */
	CCIntervalAction setDamageAnime(CGPoint pos,int tag_num){
		CCDelayTime wait;
		if(tag_num == TAG_BOSSENEMY){
			wait = CCDelayTime.action(0.2f);
		} else {
			wait = CCDelayTime.action(0.5f);
		}
		CCTintTo act_colorRed = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 0, 0));
		CCTintTo act_colorBase = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 255, 255));  
		CCSequence actcolor = CCSequence.actions(wait,act_colorRed,act_colorBase,act_colorRed,act_colorBase);
		int num = 12;
		if(tag_num == TAG_BOSSENEMY){
			num = 8;
		} else if(tag_num == TAG_BOSSPLAYER){
			num=20;
		}
		int run = arc4random() % num;
		// The product stays well within int range, since it is at most 65534 × 19, so run2 is
		// always 0 to num-1.
		int run2 = arc4random() * run % num;
		CCMoveTo act_pos1 = CCMoveTo.action(0.1f,CGPoint.make(pos.x + run, pos.y - run2));
		run = arc4random() % num;
		run2 = arc4random() * run % num;
		CCMoveTo act_pos2 = CCMoveTo.action(0.1f,CGPoint.make(pos.x - run2, pos.y + run));
		run = arc4random() % num;
		run2 = arc4random() * run % num;
		CCMoveTo act_pos3 = CCMoveTo.action(0.1f,CGPoint.make(pos.x + run, pos.y + run2));
		
		CCMoveTo act_posbase = CCMoveTo.action(0.1f,CGPoint.make(pos.x, pos.y));

		CCSequence actpos = CCSequence.actions(act_pos1,act_pos2,act_pos3,act_posbase);
		CCSpawn action_s = CCSpawn.actions(actcolor,actpos);
		return CCSequence.actions(wait,action_s);
	}
	
	/**
	 * A hop of about 0.3 s: snap to the home slot, rise 60 units in 0.1 s, hold for 0.1 s, then
	 * ease back down in 0.1 s.
	 */
	CCIntervalAction setAttackAnime(CGPoint pos){
		CCPlace act_init = CCPlace.action(CGPoint.make(pos.x,pos.y));
				
		CCMoveTo act_atpos = CCMoveTo.action(0.1f,CGPoint.make(pos.x,pos.y + 60f));
		CCDelayTime act_wait = CCDelayTime.action(0.1f);

		CCMoveTo act_move = CCMoveTo.action(0.1f,CGPoint.make(pos.x, pos.y));
		CCEaseSineIn act_se = CCEaseSineIn.action(act_move);

		return CCSequence.actions(act_init,act_atpos,act_wait,act_se);
	}


	/**
	 * Data for a delayed effect: the target sprite, the effect id, the level and the wait.
	 */
	public class _sEffectAnim{
		CCSprite asp;
		int eid;
		int elv;
		float wait;
	}
	
	/**
	 * Builds the boss's attack. A red screen flash shows for 0.1 s after 0.6 s, and the header and
	 * footer shake ±20 three times before snapping back. The boss lunges in one of three random
	 * directions, then strikes at 1.5× scale, firing the stored effect at the same moment, and
	 * returns.
	 */
	CCIntervalAction setBossAttackAnime(CGPoint pos,_sEffectAnim data){
        
		CCSprite flash = CCSprite.sprite("quest/effct_white.png");
		flash.setPosition(CGPoint.make(320, 480));
		flash.setColor(ccColor3B.ccc3(255,0,0));
		flash.setOpacity(100);
		addChild(flash);
		
		flash.setVisible(false);
		CCHide acthide = CCHide.action();
		CCDelayTime actblink = CCDelayTime.action(0.1f);
		CCShow actshow = CCShow.action();
		CCDelayTime actwait = CCDelayTime.action(0.6f);
		flash.runAction(CCSequence.actions(acthide,actwait,actshow,actblink,acthide));
        
		CCSprite head = (CCSprite)getChildByTag(TAG_BOSSHEAD);
		CGPoint gpos = head.getPosition();
		CCDelayTime actwaith = CCDelayTime.action(0.6f);
		CCMoveTo actmovel = CCMoveTo.action(0.1f,CGPoint.make(gpos.x - 20, gpos.y));
		CCMoveTo actmover = CCMoveTo.action(0.1f,CGPoint.make(gpos.x + 20, gpos.y));
		CCMoveTo actdef = CCMoveTo.action(0.1f,CGPoint.make(g_pos[GPOS_HEADER][0],g_pos[GPOS_HEADER][1]));
		head.runAction(CCSequence.actions(actwaith,actmovel,actmover,actmovel,actmover,actmovel,actmover,actdef));
		
		CCSprite foot = (CCSprite)getChildByTag(TAG_BOSSFOOT);
		gpos = foot.getPosition();
		CCMoveTo factmovel = CCMoveTo.action(0.1f,CGPoint.make(gpos.x - 20, gpos.y));
		CCMoveTo factmover = CCMoveTo.action(0.1f,CGPoint.make(gpos.x + 20, gpos.y));
		CCMoveTo factdef = CCMoveTo.action(0.1f,CGPoint.make(g_pos[GPOS_FOOTER][0],g_pos[GPOS_FOOTER][1]));
		foot.runAction(CCSequence.actions(actwaith,factmovel,factmover,factmovel,factmover,factmovel,factmover,factdef));

        
		gpos = pos;
		int[][] attack_dir = {
			{-40 , 40 , 20 ,-20},
			{ 40 , 40 ,-20 ,-20},
			{  0 , 40 ,  0 ,-20}
		};
		// The directions are left-up, right-up and straight up. For example, direction 0 from
		// (316,552) wind-ups to (276,592), strikes at (336,532), then returns to (316,552).
		int dir = arc4random() % 3;
		CCMoveTo animove = CCMoveTo.action(0.3f,CGPoint.make(gpos.x + attack_dir[dir][0], gpos.y + attack_dir[dir][1]));
		CCEaseSineOut animove_e = CCEaseSineOut.action(animove);
		CCMoveTo animove2 = CCMoveTo.action(0.1f,CGPoint.make(gpos.x + attack_dir[dir][2], gpos.y + attack_dir[dir][3]));

		CCScaleTo aniscale = CCScaleTo.action(0.1f,1.5f);

		CCCallFuncND _delayExecute  = CCCallFuncND.action(this, "executeEffectAnimForAttackDelay", data);
		CCSpawn aniatt = CCSpawn.actions(animove2,aniscale,_delayExecute);
		CCMoveTo animove3 = CCMoveTo.action(0.1f,CGPoint.make(gpos.x, gpos.y));
		CCScaleTo aniscale2 = CCScaleTo.action(0.1f,1f);
		CCSpawn aniatt2 = CCSpawn.actions(animove3,aniscale2);
		return CCSequence.actions(animove_e,aniatt,aniatt2);
	}


	/**
	 * Returns a blink-and-grey sequence that ends in playdieset when the units attacked first.
	 * When the boss attacked first it returns null.
	 */
	CCIntervalAction setDieAnime(){

		CCIntervalAction action = null;
		if(!attacker){ // 単純な演出	
			CCBlink act_blink = CCBlink.action(0.5f, 3);
			CCTintTo act_color = CCTintTo.action(0.5f, ccColor3B.ccc3(200, 200, 200));
			CCCallFuncN act_call = CCCallFuncN.action(this,"playdieset");
			
 			CCSpawn action_b = CCSpawn.actions(act_blink,act_color);
			action = CCSequence.actions(action_b,act_call);
 		}
		
		return action;
	}
	
	/**
	 * Puts a death icon on a fallen unit, tagged 100 + index. Sprites wider than 140 get the large
	 * icon and others the small one.
	 */
	public void playdieset(Object sender){
		CCSprite sp = (CCSprite)sender;
		int p_tag = sp.getTag() -  TAG_BOSSPLAYER;
		
		if(sp.getTextureRect().size.width > 140){
			CCSprite die = CCSprite.sprite("quest/icon_dead_180.png");
			die.setPosition(sp.getPosition());
			addChild(die, ORDER_BOSSOBJECT, p_tag + TAG_BOSSPLAYERDIE);
		} else {
			CCSprite die = CCSprite.sprite("quest/icon_dead_110.png");
			die.setPosition(sp.getPosition());
			addChild(die, ORDER_BOSSOBJECT, p_tag + TAG_BOSSPLAYERDIE);
		}
	}
	
	/**
	 * Stops the BGM, plays the win sound, and runs the flash, white-out and banner animations. It
	 * shakes the layer four times, then restarts the win particles. The banner's sequence ends in
	 * winend after about 3.6 s: 0.8 + 0.2 + 0.3 + 0.8 + 1.5.
	 */
	void setWinAnime(){
		
		q_bossSoundManager.stopBGM();
		q_bossSoundManager.playSE("se_win");
		CCSprite flash = CCSprite.sprite("quest/flash.png");
		flash.setPosition(CGPoint.make(320, 480));
		flash.setOpacity(0);
		addChild(flash,ORDER_BOSSEVENT);
        CCDelayTime act_lastwait = CCDelayTime.action(1.5f);
		CCFadeIn act_fin = CCFadeIn.action(0.8f);
		CCScaleTo act_scale = CCScaleTo.action(0.8f,2.5f);
		CCFadeOut act_fout = CCFadeOut.action(0.5f);
		CCScaleTo act_rscale = CCScaleTo.action(0.5f,1.0f);
        CCDelayTime act_fwait = CCDelayTime.action(0.8f);
        CCSpawn action = CCSpawn.actions(act_fin, act_scale);
        CCSpawn raction = CCSpawn.actions(act_fout, act_rscale);
		CCCallFuncN end = CCCallFuncN.action(this,"removeSprite");
        flash.runAction(CCSequence.actions(action, raction,act_fin,act_lastwait,end));

		CCSprite wbg = CCSprite.sprite("quest/effct_white.png");
		wbg.setPosition(CGPoint.make(320, 480));
		wbg.setOpacity(0);
		addChild(wbg,12);
		CCDelayTime act_wbg_wait = CCDelayTime.action(0.6f);
		CCFadeIn act_wbg_fin = CCFadeIn.action(0.3f);
		CCDelayTime act_wbg_wait2 = CCDelayTime.action(0.3f);
		wbg.runAction(CCSequence.actions(act_wbg_wait,act_wbg_fin,act_wbg_wait2,end));

		CCHide act_hide = CCHide.action();
		CCShow act_show = CCShow.action();
		CCSprite sp = CCSprite.sprite("quest/boss_win.png");
		sp.setScale(2.0f);
		sp.setPosition(CGPoint.make(320, 480));
		addChild(sp,ORDER_HF,TAG_BOSSWINLOST);
		CCScaleTo actscale = CCScaleTo.action(0.3f, 1.0f);

		CCSprite sp2 = CCSprite.sprite("quest/boss_win.png");
		sp2.setScale(2.0f);
		sp2.setOpacity(120);
		sp2.setPosition(CGPoint.make(320, 480 + 20));
		addChild(sp2,ORDER_HF + 1);
		
		CCDelayTime actwait = CCDelayTime.action(0.2f);
		
		CCDelayTime act_mwait = CCDelayTime.action(0.05f);
		CCCallFunc act_callend = CCCallFunc.action(this,"winend");
		// The shake points are computed from the layer's position when the win starts, so the
		// layer always settles back where it was.
		CCPlace act_move = CCPlace.action(CGPoint.make(getPosition().x + 16, getPosition().y - 8));
		CCPlace act_move1 = CCPlace.action(CGPoint.make(getPosition().x - 16, getPosition().y + 8));
		CCPlace act_move2 = CCPlace.action(CGPoint.make(getPosition().x + 16, getPosition().y + 8));
		CCPlace act_move3 = CCPlace.action(CGPoint.make(getPosition().x - 16, getPosition().y - 8));
		CCPlace act_moveend = CCPlace.action(CGPoint.make(getPosition().x, getPosition().y));
		
		
		((PGFC2DParticleSystem)getChildByTag(TAG_EFFECT_BOSS_P11)).setPosition(CGPoint.make(320, 440));
		CCCallFunc _particleAction = CCCallFunc.action(((PGFC2DParticleSystem)getChildByTag(TAG_EFFECT_BOSS_P11)), "resetSystem");
		CCSequence move = CCSequence.actions(act_move,act_mwait,act_move1,act_mwait,act_move2,act_mwait,act_move3,act_mwait,act_moveend,_particleAction);
		sp.runAction(CCSequence.actions(act_hide,act_fwait,act_show,actwait,actscale,act_fwait,act_lastwait,act_callend));
		sp2.runAction(CCSequence.actions(act_hide,act_fwait,act_show,actscale,end));
		runAction(CCSequence.actions(act_fwait,move,move,move,move));
	}
	
	/**
	 * Leaves a final flash on screen and sets the animation bit. questEnd closes the activity if
	 * the finish reply has also arrived.
	 */
	public void winend(){
		CCSprite flash = CCSprite.sprite("quest/flash.png");
		flash.setPosition(CGPoint.make(320, 480));
		addChild(flash,ORDER_BOSSEVENT);
		
		quest_end_f |= BOSS_END_ANIME_F;
		questEnd();
	}

	/**
	 * Plays the lose sound and shows the lose banner after 1 s, tagged so setRevival can remove
	 * it. 0.5 s after the banner settles, the item dialog opens.
	 */
	void setLostAnime(){
		q_bossSoundManager.playSE("se_lose");
        CCDelayTime act_swait = CCDelayTime.action(1.0f);

        CCHide act_hide = CCHide.action();
        CCShow act_show = CCShow.action();

        CCSprite sp = CCSprite.sprite("quest/boss_lose.png");
		sp.setScale(2.0f);
		sp.setPosition(CGPoint.make(320, 480));
		sp.setVisible(false);
		addChild(sp,ORDER_HF,TAG_BOSSWINLOST);
		CCScaleTo actscale = CCScaleTo.action(0.3f, 1.0f);
		CCScaleTo actscale2 = CCScaleTo.action(0.6f, 1.0f);

		CCSprite sp2 = CCSprite.sprite("quest/boss_lose.png");
		sp2.setScale(2.0f);
		sp2.setOpacity(100);
		sp2.setPosition(CGPoint.make(320, 440));
		sp2.setVisible(false);
		addChild(sp2,ORDER_BOSSEVENT);
		
		CCDelayTime actwait = CCDelayTime.action(0.1f);
		
        CCCallFunc actmess = CCCallFunc.action(this,"use_item_message");
        CCDelayTime actmesswait = CCDelayTime.action(0.5f);
		
		CCCallFuncN end = CCCallFuncN.action(this,"removeSprite");
		sp.runAction(CCSequence.actions(act_hide,act_swait,act_show,actscale,actmesswait,actmess));
		sp2.runAction(CCSequence.actions(act_hide,act_swait,act_show,actwait,actscale2,end));
		// Blocks quest_playend from starting a second defeat while this one is on screen.
		useitem_alert_f = true;
		no_tap_f = true;
	
	}
	 
    /**
     * Posts the dialog through a Handler rather than building it inside the action callback. It
     * passes the item stock as the dialog data and sends the chosen button to itemuse_chk.
     */
    public void use_item_message(){
    	dialogHandler.post(new Runnable() {
        public void run() {
        	CustomDialog alertDialog = new CustomDialog();
    		alertDialog.setTitle("原因不明の不具合");
    		alertDialog.setMessage("クエストに失敗しました。\n もう一度挑戦してみましょう！");
    		alertDialog.setContext(ownApp);
    		alertDialog.setData(""+ItemStock);
    		alertDialog.setId(2);
    		
    		alertDialog.setMain(new CustomDialog.GetDialogCallback() {
    			
    				public void onDialogSelect(int buttonIndex, CustomDialog dialog) {
    					itemuse_chk(buttonIndex);
    				}
    			});
    		
    		alertDialog.show();
    	}
    	});
	}
	/**
	 * Button 0 gives up and reports a loss. Button 1 revives with an item if any are held, and
	 * otherwise opens the payment screen. Other indexes do nothing.
	 */
	void itemuse_chk(int buttonIndex) {
		switch(buttonIndex) {
		case 0:
			// OK:敗北のまま終了
			quest_end_f |= BOSS_END_ANIME_F;
			// The animation bit was set just before this, so the finish reply alone completes
			// questEnd.
			http_finish(RESULT_BOSS_LOSS);
			break;
			
		case 1:
			// Cancel:アイテムを使って復活
			if(ItemStock > 0){
				// Revival happens when the server confirms, in onDidItemUseTask.
				http_useitem();
			} else {
				onPayment();
			}
			
			break;
		}
	}

	/**
	 * Clears the defeat visuals, tints every unit back to normal, queues each HP bar back to 100
	 * at once, and sets RevivalEFF_f. update finishes the revival once those tweens are done.
	 */
	void setRevival(){
		CCSprite lost = (CCSprite)getChildByTag(TAG_BOSSWINLOST);
		lost.removeFromParentAndCleanup(true);
		// Only units that fell have a death icon, hence the null check.
		for(int i = 0; i < unit_max; i++){
			CCSprite die = (CCSprite)getChildByTag(i + TAG_BOSSPLAYERDIE);
			if(die != null){
				die.setOpacity(0);
				die.removeFromParentAndCleanup(true);
			}
		}

		for(int i = 0; i < unit_max; i++){
	    	CCSprite sp = (CCSprite)getChildByTag(i + TAG_BOSSPLAYER);
			CCTintTo act_color = CCTintTo.action(0.5f, ccColor3B.ccc3(255, 255, 255));
			sp.runAction(act_color);
			update_hpbar(i + TAG_BOSSPLAYERHP,100,0);
		}
		
		RevivalEFF_f = true;
		no_tap_f = true;
		setAnimeCure();
	}

	/**
	 * Plays a final hit on the boss, then bossflash. Passing tag 31 instead of 30 gives the
	 * non-boss timing and a jolt range of 12.
	 */
	void bossdie(){
    	CCSprite sp = (CCSprite)getChildByTag(TAG_BOSSENEMY);
		CCIntervalAction act_dama = setDamageAnime(sp.getPosition(),TAG_BOSSENEMY+1);
		CCCallFunc act_call = CCCallFunc.action(this,"bossflash");
		sp.runAction(CCSequence.actions(act_dama,act_call));
	}
	
	/**
	 * Re-centres the layer, flashes white twice 0.6 s apart, then blinks five times over 0.5 s
	 * before calling bossdie_move. The P15 particles start right away.
	 */
	public void bossflash(){
		resetPosition();
		CCSprite flash = CCSprite.sprite("quest/effct_white.png");
		flash.setPosition(CGPoint.make(320, 480));
		flash.setOpacity(100);
		addChild(flash);
		CCHide act_hide = CCHide.action();
		CCShow act_show = CCShow.action();
		CCDelayTime act_now = CCDelayTime.action(0.1f);

		CCDelayTime act_hwait = CCDelayTime.action(0.6f);
		CCCallFunc act_call = CCCallFunc.action(this,"bossdie_move");

		CCDelayTime act_wait2 = CCDelayTime.action(0.5f);
		CCBlink actb2 = CCBlink.action(0.5f,5);
		CCCallFuncN end = CCCallFuncN.action(this,"removeSprite");
		flash.runAction(CCSequence.actions(act_hide,act_hwait,act_show,act_now,act_hide,act_hwait,act_show,act_now,act_hide,act_wait2,actb2,act_call,end));

		((PGFC2DParticleSystem)getChildByTag(TAG_EFFECT_BOSS_P15)).resetSystem();
	}
	
	/**
	 * Starts the frame-based death shake in update, fades the boss out over 0.4 s, then calls
	 * quest_playend with the boss sprite. Two more particle systems start as it fades.
	 */
	public void bossdie_move(){
		CCSprite boss = (CCSprite)getChildByTag(TAG_BOSSENEMY);
		CCFadeOut actfout = CCFadeOut.action(0.4f);
		
		bossdie_f = true;
		bossdie_add = 6;
		bossdiecnt = 0;
		CCCallFuncN act_call = CCCallFuncN.action(this,"quest_playend");
        q_bossSoundManager.playSE("se_bossdeath");
		boss.runAction(CCSequence.actions(actfout,act_call));
		stopBossParticle = true;
		((PGFC2DParticleSystem)getChildByTag(TAG_EFFECT_BOSS_P12)).resetSystem();
		((PGFC2DParticleSystem)getChildByTag(TAG_EFFECT_BOSS_P16)).resetSystem();
	}
	
	/**
	 * Action callback that removes the sprite it is given.
	 */
	public void removeSprite(Object sender){
		((CCSprite)sender).removeFromParentAndCleanup(true);
	}
	/**
	 * Action callback that removes the sprite sheet it is given, used by the damage numbers.
	 */
	public void removeSpriteSheet(Object sender){
		((CCSpriteSheet)sender).removeFromParentAndCleanup(true);
	}

	/**
	 * Plays an attack effect on sprite asp. It flashes the screen, picks the level from debcnt,
	 * and builds the effect sprites for eid. It then starts the matching particles and plays the
	 * effect's sound. Effects on the boss are drawn 80 units higher.
	 */
	void effect_anime(CCSprite asp,int eid,float wait,int elv){

		int order = ORDER_BOSSEFFECT;
		CGPoint position;
		if(asp.getTag() == TAG_BOSSENEMY){
			position = CGPoint.make(asp.getPosition().x,asp.getPosition().y + 80);	//ボスに 攻撃の時
		} else {
			position = CGPoint.make(asp.getPosition().x,asp.getPosition().y);		// プレイヤーに攻撃の時
		}
		CCSprite flash = CCSprite.sprite("quest/effct_white.png");
		flash.setPosition(CGPoint.make(320, 480));
		flash.setOpacity(120);
		addChild(flash,order+1);
		CCBlink act_b = CCBlink.action(0.3f,2);
		CCCallFuncN end = CCCallFuncN.action(this,"removeSprite");
		flash.runAction(CCSequence.actions(act_b,end));
        int pid = 0;
        int pid2 = 0;

        // 攻撃レベルは debcnt により 1～5 を順に使う
        if(debcnt == 0){
        	// Successive calls use levels 1, 2, 3, 4, 5, 1 and so on, whatever elv was passed in.
        	elv = 1;
        }
        if(debcnt == 1){
        	elv = 2;
        }
        if(debcnt == 2){
        	elv = 3;
        }
        if(debcnt == 3){
        	elv = 4;
        }
        if(debcnt == 4){
        	elv = 5;
        }
        debcnt++;
        if(debcnt == 5){
        	debcnt = 0;
        }
        
		// The sound id starts as the effect id, and some cases below replace it.
		int sid = eid;
		int gid = 0;
		// These ids are drawn with sprites. 12, 18 and 22 or above are group 3, which uses
		// particles only. Any other value, such as 0, falls back to effect 1.
		if(eid == 1 || eid == 2 || eid == 3 || eid == 4 || eid == 5 
				|| eid == 6 || eid == 7 || eid == 8 || eid == 9 || eid == 10
				|| eid == 11 || eid == 13 || eid == 14 || eid == 15 || eid == 16
				|| eid == 17 || eid == 19 || eid == 20 || eid == 21){
			gid = 0;
		} else if(eid == 18 || eid == 12 || eid >= 22){
			gid = 3;
		} else {
			gid = 0;
			eid = 1;
		}
		 
		
		boolean effect_err_f = false;
		float levelbaseSize = 1.0f;
		float levelbaseSize2 = 1.0f;
		int attackState = 1;
		// debcnt is always 0 to 4 when checked, so elv is 1 to 5 here and one of these cases
		// always applies. Higher levels get larger scales.
		switch(elv){
		case 1:
			attackState = 1;
			levelbaseSize = 0.85f;
			levelbaseSize2 = 1.0f;
			break;
		case 2:
			attackState = 2;
			levelbaseSize = 1.4f;
			levelbaseSize2 = 1.5f;
			break;
		case 3:
			attackState = 3;
			levelbaseSize = 1.7f;
			levelbaseSize2 = 1.8f;
			break;
		case 4:
			attackState = 4;
			levelbaseSize = 2.1f;
			levelbaseSize2 = 2.2f;
			break;
		case 5:
			attackState = 5;
			levelbaseSize = 2.5f;
			levelbaseSize2 = 2.6f;
			break;
		}
		 
		if(gid == 0){
			switch(eid){
			case 1:
			{
				// Effect 1 uses pid 1, the blood particles. Level 5 adds key 5001.
				CCSprite sp = load_effect(1,position); // 中心点
				sp.setScale(levelbaseSize);
				addChild(sp,order);
				if(attackState == 5){
					pid2 = eid + 5000;
				}
				pid = eid;	
				sid = 1;	
			}
			break;
			case 2:
			{
				CCSprite sp = load_effect(1,position); // 中心点
				CCSprite sp2 = load_effect(1,position); // 中心点
				addChild(sp,order);
				addChild(sp2,order);
				
				float crossSize = 0.8f;
				sp.setScale(levelbaseSize * crossSize);
				sp2.setScale(levelbaseSize * crossSize);
				sp2.setFlipX(true);
				if(attackState == 5){
					// Level 5 of effect 2 adds key 10002 here and key 10001 further down, giving
					// two mirrored sonic streaks.
					pid2 = 10002;
				}
				pid = eid;	
				sid = 2;	
			}
			break;

			case 3:
				// Drops the base 60 units per level with the anchor at the bottom, so the effect
				// grows upward from below. For example, level 3 starts 180 units lower.
				position= CGPoint.make(position.x, position.y - attackState * 60);
			{
				CCSprite sp = load_effect(eid,position);
	            
				sp.setScale(1.3f * levelbaseSize);
				sp.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
				if(attackState == 5){
					pid2 = eid + 5000;
				}
				addChild(sp,order);
				pid = eid;					
				sid = 3;			
			}
			break;
			case 4:
			{	
				// Reuses effect 3's art, turned 90 degrees.
				CCSprite sp = load_effect(3,position);
				addChild(sp,order);

				sp.setScale(1.3f * levelbaseSize2);
				sp.setRotation(90);
				if(attackState == 5){
					pid2 = eid + 5000;
				}
				pid = eid;					
				sid = 4;			
			}
			break;
			case 5:
			{
				// The offset is 40 - 40 × level: 0 at level 1 and -160 at level 5.
				position= CGPoint.make(position.x , position.y + 40 - attackState * 40);
				CCSprite sp = load_effect(eid,position);
				addChild(sp,order);
				sp.setScale(levelbaseSize2);
				sp.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
				if(attackState == 5){
					pid2 = 5005;
				}
				pid = eid;					
				sid = 5;			
			}
			break;
			case 6:
			{
				CCSprite sp = load_effect(eid,position);
				addChild(sp,order);
				sp.setScale(levelbaseSize);
				// At level 5 only pid2 is set and pid stays 0, so only the 5006 particles play.
				if(attackState == 5){
					pid2 = 5006;
				} else {
					pid = eid;	
				}
			}
			break;
			case 7:
			{
				// A mirrored pair of effect 6 sprites whose spread grows with the level, from (±5,
				// ±20) at level 1 to (±30, ±55) at level 5.
				if(attackState == 1){
					CCSprite sp = load_effect(6,CGPoint.make(position.x - 5, position.y + 20));
					CCSprite sp2 = load_effect(6,CGPoint.make(position.x + 5, position.y - 20));
					addChild(sp,order);
					addChild(sp2,order);
					sp.setScale(levelbaseSize);
					sp2.setScale(levelbaseSize);
					sp.setRotation(-90);
					sp2.setRotation(90);
				} else if(attackState == 2){
					CCSprite sp = load_effect(6,CGPoint.make(position.x - 10, position.y + 30));
					CCSprite sp2 = load_effect(6,CGPoint.make(position.x + 10, position.y - 30));
					addChild(sp,order);
					addChild(sp2,order);
					sp2.setFlipX(true);
					sp.setScale(levelbaseSize);
					sp2.setScale(levelbaseSize);
					sp.setRotation(-90);
					sp2.setRotation(90);
				} else if(attackState == 3){
					CCSprite sp = load_effect(6,CGPoint.make(position.x - 15, position.y + 40));
					CCSprite sp2 = load_effect(6,CGPoint.make(position.x + 15, position.y - 40));
					addChild(sp,order);
					addChild(sp2,order);
					sp2.setFlipX(true);
					sp.setScale(levelbaseSize);
					sp2.setScale(levelbaseSize);
					sp.setRotation(-90);
					sp2.setRotation(90);
				} else if(attackState == 4){
					CCSprite sp = load_effect(6,CGPoint.make(position.x - 20, position.y + 50));
					CCSprite sp2 = load_effect(6,CGPoint.make(position.x + 20, position.y - 50));
					addChild(sp,order);
					addChild(sp2,order);
					sp2.setFlipX(true);
					sp.setScale(levelbaseSize);
					sp2.setScale(levelbaseSize);
					sp.setRotation(-90);
					sp2.setRotation(90);
				} else if(attackState == 5){
					CCSprite sp = load_effect(6,CGPoint.make(position.x - 30, position.y + 55));
					CCSprite sp2 = load_effect(6,CGPoint.make(position.x + 30, position.y - 55));
					addChild(sp,order);
					addChild(sp2,order);
					sp2.setFlipX(true);
					sp.setScale(levelbaseSize);
					sp2.setScale(levelbaseSize);
					sp.setRotation(-90);
					sp2.setRotation(90);
					pid2 = 5007;
				} else {
					effect_err_f = true;
				}
				pid = eid;					
			}
			break;
			case 8:
			{
				// Levels 1 to 3 use one sprite, level 4 a mirrored pair, and level 5 four sprites
				// with key 5008.
				if(attackState == 1 || attackState == 2 || attackState == 3){
					CCSprite sp = load_effect(eid,position);
					addChild(sp,order);
					sp.setScale(levelbaseSize);			
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 30, position.y));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 30, position.y));
					addChild(sp,order);
					addChild(sp2,order);
					sp2.setFlipX(true);
					sp.setScale(1.7f);
					sp2.setScale(1.7f);
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 30, position.y - 10));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x - 30, position.y));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x + 30, position.y - 10));
					CCSprite sp4 = load_effect(eid,CGPoint.make(position.x + 30, position.y));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					addChild(sp4,order);
					sp3.setFlipX(true);
					sp4.setFlipX(true);

					sp.setScale(1.7f);
					sp2.setScale(1.7f);
					sp3.setScale(1.7f);
					sp4.setScale(1.7f);
					
					sp.setColor(ccColor3B.ccc3(255, 0, 0));
					sp3.setColor(ccColor3B.ccc3(255, 0, 0));
					sp.setOpacity(100);
					sp3.setOpacity(100);
					pid = 5008;
				} else {
					effect_err_f = true;
				}
				sid = 8;
			}
			break;
			case 9:
			{	
				// Three small claw sprites built from effect 1's art at 0.8 of the level scale.
				CCSprite sp = load_effect(1,CGPoint.make(position.x - 20 , position.y));
				CCSprite sp2 = load_effect(1,CGPoint.make(position.x - 10 , position.y - 10));
				CCSprite sp3 = load_effect(1,CGPoint.make(position.x + 20 , position.y));
				addChild(sp,order);
				addChild(sp2,order);
				addChild(sp3,order);
				
				float nailSize = 0.8f;
				sp.setScale(levelbaseSize * nailSize);
				sp2.setScale(levelbaseSize * nailSize);
				sp3.setScale(levelbaseSize * nailSize);
				if(attackState == 5){
					pid2 = 5001;
				}
				pid = eid;
			}
			break;
			case 10:
			{
				// Levels 3 and up stack a red copy under the normal one. Level 5 adds key 5010.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,position);
					addChild(sp,order);
					sp.setScale(0.7f);
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y));
					addChild(sp,order);
					sp.setScale(1.2f);
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x, position.y));
					addChild(sp,order);
					addChild(sp2,order);
					sp.setColor(ccColor3B.ccc3(255, 0, 0));
					sp.setOpacity(100);
					sp.setScale(1.3f);
					sp2.setScale(1.2f);
				} else if(attackState >= 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x, position.y));
					addChild(sp,order);
					addChild(sp2,order);
					sp.setColor(ccColor3B.ccc3(255, 0, 0));
					sp.setOpacity(100);
					sp.setScale(1.6f);
					sp2.setScale(1.5f);
					if(attackState == 5){
						pid2 = 5010;
					}
				} else {
					effect_err_f = true;
				}
				pid = eid;					
			}
			break;
			case 11:
			{
				// The number of sprites grows with the level. Particles only play at level 5,
				// through key 5011.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,position);
					addChild(sp,order);
					sp.setScale(1.0f);
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 40, position.y + 50));
					addChild(sp,order);
					sp.setScale(1.4f);
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 20, position.y + 50));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 20, position.y + 50));
					sp2.setFlipX(true);
					sp2.setFlipY(true);
					addChild(sp,order);
					addChild(sp2,order);
					sp.setScale(1.4f);
					sp2.setScale(1.4f);
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 20, position.y + 30));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 20, position.y + 10));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x, position.y + 50));
					sp2.setFlipX(true);
					sp2.setFlipY(true);
					sp3.setFlipY(true);
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);

					sp.setScale(1.4f);
					sp2.setScale(1.5f);
					sp3.setScale(1.3f);
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 50));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x, position.y + 60));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x - 0, position.y + 60));
					CCSprite sp4 = load_effect(eid,CGPoint.make(position.x, position.y - 10));
					CCSprite sp5 = load_effect(eid,CGPoint.make(position.x + 20, position.y + 50));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					addChild(sp4,order);
					addChild(sp5,order);
					sp2.setFlipX(true);
					sp2.setFlipY(true);
					sp3.setFlipX(true);
					sp5.setFlipY(true);

					sp.setScale(1.4f);
					sp2.setScale(1.4f);
					sp3.setScale(1.4f);
					sp4.setScale(1.4f);
					sp5.setScale(1.4f);
					pid2 = 5011;
				} else {
					effect_err_f = true;
				}
			}
			break;
			case 13:
			{
				// From level 4 up, a red copy is drawn beside the normal one. Key 5013 plays only
				// at level 5, and it is stored in pid, not pid2.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,position);
					addChild(sp,order);
					sp.setScale(1.0f);
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y));
					addChild(sp,order);
					sp.setScale(1.4f);
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y));
					addChild(sp,order);
					sp.setScale(1.8f);
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x + 40, position.y));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 60, position.y));
					addChild(sp,order);
					addChild(sp2,order);
					sp.setColor(ccColor3B.ccc3(255, 0, 0));
					sp.setOpacity(100);
					sp.setScale(2.1f);
					sp2.setScale(2.3f);
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x + 52, position.y));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 60, position.y));
					addChild(sp,order);
					addChild(sp2,order);
					sp.setColor(ccColor3B.ccc3(255, 0, 0));
					sp.setOpacity(100);
					sp.setScale(2.8f);
					sp2.setScale(2.9f);
					pid = 5013;
				} else {
					effect_err_f = true;
				}
			}
			break;
			case 14:
			{
				// The number of mirrored sprites grows with the level. Level 5 adds key 5014.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,position);
					addChild(sp,order);
					sp.setScale(0.7f);
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 40, position.y + 50));
					addChild(sp,order);
					sp.setScale(1.2f);
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 40, position.y + 50));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 20, position.y + 30));
					sp2.setFlipX(true);
					addChild(sp,order);
					addChild(sp2,order);
					sp.setScale(1.2f);
					sp2.setScale(1.2f);
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 20, position.y));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 20, position.y + 50));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x, position.y + 50));
					sp2.setFlipX(true);
					sp3.setFlipY(true);
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);

					sp.setScale(1.1f);
					sp2.setScale(1.1f);
					sp3.setScale(1.1f);
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 50));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x, position.y + 60));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x, position.y + 50));
					CCSprite sp4 = load_effect(eid,CGPoint.make(position.x, position.y - 5));
					CCSprite sp5 = load_effect(eid,CGPoint.make(position.x + 20, position.y + 50));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					addChild(sp4,order);
					addChild(sp5,order);
					sp2.setFlipX(true);
					sp2.setFlipY(true);

					sp.setScale(1.1f);
					sp2.setScale(1.2f);
					sp3.setScale(1.1f);
					sp4.setScale(1.2f);
					sp5.setScale(1.2f);
					pid2 = 5014;
				} else {
					effect_err_f = true;
				}
			}
			break;
			case 15:
			{
				// As with effect 14, but with up to six sprites. Level 5 adds key 5015.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,position);
					addChild(sp,order);
					sp.setScale(1.0f);
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 40, position.y + 50));
					addChild(sp,order);
					sp.setScale(1.5f);
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 30, position.y + 50));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 20, position.y + 40));
					sp2.setFlipX(true);
					addChild(sp,order);
					addChild(sp2,order);
					sp.setScale(1.5f);
					sp2.setScale(1.4f);
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 30, position.y + 46));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 20, position.y + 62));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x , position.y + 40));
					sp2.setFlipX(true);
					sp2.setFlipY(true);
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);

					sp.setScale(1.5f);
					sp2.setScale(1.7f);
					sp3.setScale(1.4f);
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x + 10,position.y + 49));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x - 10, position.y + 74));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x + 10, position.y + 20));
					CCSprite sp4 = load_effect(eid,CGPoint.make(position.x + 10, position.y - 30));
					CCSprite sp5 = load_effect(eid,CGPoint.make(position.x + 20, position.y + 50));
					CCSprite sp6 = load_effect(eid,CGPoint.make(position.x + 40, position.y + 70));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					addChild(sp4,order);
					addChild(sp5,order);
					addChild(sp6,order);
					
					sp2.setFlipX(true);
					sp2.setFlipY(true);
					sp3.setFlipY(true);
					sp4.setFlipX(true);

					sp.setScale(1.7f);
					sp2.setScale(2.3f);
					sp3.setScale(1.6f);
					sp4.setScale(1.9f);
					sp5.setScale(1.7f);
					sp6.setScale(1.5f);
					pid2 = 5015;
				} else {
					effect_err_f = true;
				}
			}
			break;
			case 16:
			{
				// The key is level × 1000 + 16, from 1016 to 5016. It selects the effect-16
				// particles, whose offsets move down from -130 to -165.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 45));
					addChild(sp,order);
					sp.setScaleX(0.8f);
					pid = 1016;
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 65));
					addChild(sp,order);
					sp.setScaleY(1.5f);
					sp.setScaleX(0.8f);
					pid = 2016;
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x + 30, position.y + 95));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x - 30, position.y + 95));
					addChild(sp,order);
					addChild(sp2,order);
					sp.setScaleY(1.5f);
					sp2.setScaleY(1.5f);
					sp.setScaleX(0.8f);
					sp2.setScaleX(0.8f);
					pid = 3016;
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 95));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x - 80, position.y + 95));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x + 80, position.y + 95));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);

					sp.setScaleY(1.5f);
					sp2.setScaleY(1.5f);
					sp3.setScaleY(1.5f);
					sp.setScaleX(1.2f);
					sp2.setScaleX(1.2f);
					sp3.setScaleX(1.2f);
					pid = 4016;
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 260));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x - 90, position.y + 260));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x + 90, position.y + 260));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);

					sp.setScaleY(2.5f);
					sp2.setScaleY(2.5f);
					sp3.setScaleY(2.5f);
					sp.setScaleX(2.0f);
					sp2.setScaleX(1.2f);
					sp3.setScaleX(1.2f);
					pid = 5016;
				} else {
					effect_err_f = true;
				}
			}
			break;
			case 17:
			{
				// This case sets no particle key, so only the sprites play.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y));
					addChild(sp,order);
					sp.setScale(0.8f);
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y));
					addChild(sp,order);
					sp.setScale(1.0f);
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 60));
					addChild(sp,order);
					sp.setScale(1.3f);
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 50));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 80, position.y - 30));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x - 80, position.y - 30));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					sp.setScale(1.3f);
					sp2.setRotation(45);
					sp3.setRotation(-45);
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 100));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x, position.y + 46));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x + 80, position.y - 40));
					CCSprite sp4 = load_effect(eid,CGPoint.make(position.x + 80, position.y - 34));
					CCSprite sp5 = load_effect(eid,CGPoint.make(position.x - 80, position.y - 40));
					CCSprite sp6 = load_effect(eid,CGPoint.make(position.x - 80, position.y - 34));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					addChild(sp4,order);
					addChild(sp5,order);
					addChild(sp6,order);

					sp.setScale(1.5f);
					sp2.setScale(1.5f);

					sp.setColor(ccColor3B.ccc3(255, 0, 0));
					sp3.setColor(ccColor3B.ccc3(255, 0, 0));
					sp5.setColor(ccColor3B.ccc3(255, 0, 0));
					
					sp.setOpacity(100);
					sp3.setOpacity(100);
					sp5.setOpacity(100);

					sp3.setRotation(45);
					sp4.setRotation(45);
					sp5.setRotation(-45);
					sp6.setRotation(-45);
				} else {
					effect_err_f = true;
				}
			}
			break;
			case 19:
			{ 
				// One to five sprites fanned out by rotation as the level rises.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,position);
					addChild(sp,order);
					sp.setScale(1.0f);
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 70));
					addChild(sp,order);
					sp.setScale(1.5f);
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 90));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 60, position.y + 90));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x - 60, position.y + 90));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);

					sp.setScale(1.5f);
					sp2.setScale(1.5f);
					sp3.setScale(1.5f);
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 100));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 100, position.y + 90));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x - 100, position.y + 90));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					sp.setScale(2.0f);
					sp2.setScale(1.5f);
					sp3.setScale(1.5f);
					sp2.setRotation(22.5f);
					sp3.setRotation(-22.5f);
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 80));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 100, position.y + 90));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x - 100, position.y + 90));
					CCSprite sp4 = load_effect(eid,CGPoint.make(position.x + 100, position.y + 90));
					CCSprite sp5 = load_effect(eid,CGPoint.make(position.x - 100, position.y + 90));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					addChild(sp4,order);
					addChild(sp5,order);
					sp.setScale(3.0f);
					sp2.setScale(2.0f);
					sp3.setScale(2.0f);
					sp4.setScale(2.0f);
					sp5.setScale(2.0f);
					sp2.setRotation(22.5f);
					sp3.setRotation(-22.5f);
					sp4.setRotation(45.0f);
					sp5.setRotation(-45.0f);
					pid2 = 5019;
				} else {
					effect_err_f = true;
				}
				pid = eid;					
			}
			break;
			case 20:
			{
				// Bottom-anchored sprites placed below the point, so they grow upward. Level 5
				// adds a 4× central sprite and key 5020.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,position);
					addChild(sp,order);
					sp.setScale(1.2f);
					sp.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x,position.y - 140));
					addChild(sp,order);
					sp.setScale(1.5f);
					sp.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x,position.y - 60));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x - 15,position.y - 140));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x + 15,position.y - 140));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					sp2.setFlipX(true);
					sp.setScale(1.5f);
					sp2.setScale(1.5f);
					sp3.setScale(1.5f);

					sp.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp2.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp3.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y - 180));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x - 25, position.y - 80));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x + 25, position.y - 80));
					CCSprite sp4 = load_effect(eid,CGPoint.make(position.x - 35, position.y - 100));
					CCSprite sp5 = load_effect(eid,CGPoint.make(position.x + 35, position.y - 100));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					addChild(sp4,order);
					addChild(sp5,order);
					sp2.setFlipX(true);
					sp5.setFlipX(true);
					sp.setScale(1.7f);
					sp2.setScale(1.7f);
					sp3.setScale(1.7f);
					sp4.setScale(1.7f);
					sp5.setScale(1.7f);
					sp.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp2.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp3.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp4.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp5.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y - 200));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x - 25, position.y - 60));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x + 25, position.y - 60));
					CCSprite sp4 = load_effect(eid,CGPoint.make(position.x - 35, position.y - 120));
					CCSprite sp5 = load_effect(eid,CGPoint.make(position.x + 35, position.y - 120));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					addChild(sp4,order);
					addChild(sp5,order);
					sp2.setFlipX(true);
					sp5.setFlipX(true);
					sp.setScale(4.0f);
					sp2.setScale(1.7f);
					sp3.setScale(1.7f);
					sp4.setScale(1.7f);
					sp5.setScale(1.7f);
					sp.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp2.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp3.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp4.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					sp5.setAnchorPoint(CGPoint.make(0.5f, 0.0f));
					pid2 = 5020;
				} else {
					effect_err_f = true;
				}
				pid = eid;					
			}
			break;
			case 21:
			{
				// One to three sprites, with a higher third one from level 4. Level 5 adds key
				// 5021.
				if(attackState == 1){
					CCSprite sp = load_effect(eid,position);
					addChild(sp,order);
					sp.setScale(1.0f);
				} else if(attackState == 2){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x, position.y + 40));
					addChild(sp,order);
					sp.setScale(1.3f);
				} else if(attackState == 3){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 30, position.y + 40));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 30, position.y + 40));
					addChild(sp,order);
					addChild(sp2,order);
					sp.setScale(1.5f);
					sp2.setScale(1.5f);
				} else if(attackState == 4){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 60, position.y + 40));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 60, position.y + 40));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x, position.y + 120));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					sp.setScale(1.3f);
					sp2.setScale(1.3f);
					sp3.setScale(1.5f);
				} else if(attackState == 5){
					CCSprite sp = load_effect(eid,CGPoint.make(position.x - 40, position.y + 40));
					CCSprite sp2 = load_effect(eid,CGPoint.make(position.x + 40, position.y + 40));
					CCSprite sp3 = load_effect(eid,CGPoint.make(position.x, position.y + 140));
					addChild(sp,order);
					addChild(sp2,order);
					addChild(sp3,order);
					sp.setScale(1.5f);
					sp2.setScale(1.5f);
					sp3.setScale(1.7f);
					pid2 = 5021;
				} else {
					effect_err_f = true;
				}
				pid = eid;					
			}
			break;
			default:
				effect_err_f = true;
			break;
			}
		 }
		// The fallback draws the plain effect sprite at 1.5× scale.
		if(effect_err_f){
			CCSprite sp = load_effect(eid,position);
            
			addChild(sp,order);
			sp.setScale(1.5f);
		}
		
		if(gid == 3){ 	
			// Group 3 effects are keyed by level and id. For example, level 2 with effect 23 gives
			// 2023, the e23 level-2 particles.
			pid = attackState * 1000 + eid;
			// Effects 27, 28, 29 and 31 reuse sound 18. Ids of 32 and up also draw effect 1's
			// centre sprite and use sound 1.
			if(eid == 27 || eid == 28 || eid == 29 || eid == 31){
				sid = 18;
			} else if(eid >= 32){
				CCSprite sp = load_effect(1,position); // 中心点
				sp.setScale(1.5f);
				addChild(sp,order);
				sid = 1;
			}
		}
		 

		// Key 0 matches no table entry, so effects that leave pid at 0 start no base particles.
		setAttackEffectParticles(position,pid);
		// Level 5 adds the pid2 particles, plus extra streaks for effects 2, 7 and 24.
		if(attackState == 5){
			setAttackEffectParticles(position,pid2);
            if(eid == 2){
				setAttackEffectParticles(position,10001);
            } else if(eid == 7){
    			setAttackEffectParticles(position,10007);
            } else if(eid == 24){
    			setAttackEffectParticles(position,10024);
            }
		}
		// Effect 12 also plays a gun-sonic burst: the small one at levels 1 and 2, the larger one
		// from level 3.
		if(eid == 12){
			if(attackState == 1 || attackState == 2){
				setAttackEffectParticles(position,10012);
			} else {
				setAttackEffectParticles(position,20012);
			}
		}
		q_bossSoundManager.playSE("se_effect"+sid);
	}

	/**
	 * Registers effect eid's sheet and frames, then collects "effect_<eid>_<n>.png" frames from 1
	 * up to the first missing number. It returns a sprite that plays them once, at 0.03 s per
	 * frame, and then removes itself. For example, 12 frames play for 0.36 s. The caller must add
	 * the sprite.
	 */
	public CCSprite load_effect(int eid,CGPoint position){
		 
		CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/effect"+eid+".png");
		addChild(sheet);
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/effect"+eid+".plist");
		ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
		int i = 1;
		while (true) {
			CCSpriteFrame tmp = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("effect_" + eid + "_" + i + ".png");
			if (tmp == null) {
				break;
			}
			i++;
			animFrames.add(tmp);
		}

		CCAnimation anim = CCAnimation.animation("animation", 0.03f, animFrames);
			
		CCAnimate animAction = CCAnimate.action(anim);
		CCSprite sp = CCSprite.sprite("effect_" + eid + "_" + 1 + ".png", true);
		sp.setPosition(position.x ,position.y);
		
		CCCallFuncN end = CCCallFuncN.action(this,"removeSprite");
		sp.runAction(CCSequence.actions(animAction,end));
		return sp;
	}
	
	
	/**
	 * Shows the loading icon and sends the battle result for this boss. The task answers through
	 * onDidFinishTask or onDidErrFinishTask.
	 */
	private void http_finish(int result_id) {
		setLoadIcon(true);
		
		String furl = "http://game.example/quest_boss/finish?" + finishpath;
		
		finishTask = new QuestFinishTask(BossActivity._context, this, furl);
		finishTask.setQuestResults(makeFinishParams(result_id));
		finishTask.execute();
	}
	QuestFinishTask finishTask = null;
	/**
	 * Builds {"result": 0 or 1}. It returns null if the JSON cannot be built.
	 */
	private JSONObject makeFinishParams(int result) {
		JSONObject sendJson = new JSONObject();
		try {
			sendJson.put("result", result);
		} catch (JSONException e1) {
			e1.printStackTrace();
			sendJson = null;
		}
		return sendJson;
	}
	
	/**
	 * Shows or hides the loading icon. Repeated calls with the same value do nothing. The icon
	 * appears after 1 s, at half opacity, and turns 360 degrees every 2 s. Hiding it stops its
	 * actions and removes it.
	 */
	void setLoadIcon(boolean disp){
		if(!dispLoadIcon && disp){
			spLoadIcon = CCSprite.sprite("quest/nowloading.png");
			spLoadIcon.setPosition(CGPoint.make(320, 480));
			spLoadIcon.setOpacity(128);
			spLoadIcon.setVisible(false);
			addChild(spLoadIcon,ORDER_LOADING_BOSS);
			CCDelayTime wait = CCDelayTime.action(1.0f);
			CCShow show = CCShow.action();
			CCCallFunc loop = CCCallFunc.action(this,"loadIcon_bossanime");
			spLoadIcon.runAction(CCSequence.actions(wait,show,loop));
			
			CCRotateBy rotation = CCRotateBy.action(2.0f, 360.0f);
			CCRepeatForever repeat = CCRepeatForever.action(rotation);
			spLoadIcon.runAction(repeat);
		} else if(dispLoadIcon && !disp){
			spLoadIcon.stopAllActions();
			removeChild(spLoadIcon,true);
			spLoadIcon = null;
		}
		dispLoadIcon = disp;
	}
	
	/**
	 * Called once the icon becomes visible. It skips the spin if the icon was already removed.
	 */
	public void loadIcon_bossanime(){
		if(spLoadIcon != null){
			CCRotateBy rotation = CCRotateBy.action(2.0f, 360.0f);
			CCRepeatForever repeat = CCRepeatForever.action(rotation);
			spLoadIcon.runAction(repeat);
		}
	}
	
	// パーティクルエフェクト管理
	class _attackEffectParticleSettings{
		/**
		 * Lookup key set by effect_anime: a plain effect id, level × 1000 + id, or the 5000 and
		 * 10000 series.
		 */
		int _pid;
		int _tag;
		CGPoint _offset;
		float   _delay;
		/**
		 * Maps a key to a particle tag, an offset from the hit point, and a start delay in
		 * seconds.
		 */
		_attackEffectParticleSettings(int pid,int tag,CGPoint offset,float delay){
			_pid    = pid;
			_tag    = tag;
			_offset = offset;
			_delay  = delay;
		}
	}

	/**
	 * Starts the particles for key pid at position. Every entry is scanned and each match fires,
	 * so a key listed twice fires twice. A non-zero delay restarts the system through a delayed
	 * action on the layer. For example, key 5003 moves the e3 particles 400 units above the hit
	 * and starts them after 0.07 s.
	 */
	void setAttackEffectParticles(CGPoint position,int pid){
		_attackEffectParticleSettings[] _list = {
			new _attackEffectParticleSettings(16,  TAG_EFFECT_BOSS_P01,CGPoint.make(  0,30),0.1f),
			new _attackEffectParticleSettings(17,  TAG_EFFECT_BOSS_P02,CGPoint.make(  0,20),0f),
			new _attackEffectParticleSettings(18,  TAG_EFFECT_BOSS_P03,CGPoint.make(  0, 0),0f),
			new _attackEffectParticleSettings(19,  TAG_EFFECT_BOSS_P04,CGPoint.make(  0, 0),0.1f),
			new _attackEffectParticleSettings(20,  TAG_EFFECT_BOSS_P05,CGPoint.make(  0,20),0.2f),
			new _attackEffectParticleSettings(21,  TAG_EFFECT_BOSS_P06,CGPoint.make(  0, 0),0.2f),
			new _attackEffectParticleSettings(22,  TAG_EFFECT_BOSS_P07,CGPoint.make(  0, 0),0),
			new _attackEffectParticleSettings(23,  TAG_EFFECT_BOSS_P08,CGPoint.make(  0, 0),0f),
			new _attackEffectParticleSettings(24,  TAG_EFFECT_BOSS_P09,CGPoint.make(  0, 0),0f),
			new _attackEffectParticleSettings(25,  TAG_EFFECT_BOSS_P10,CGPoint.make(  0, 0),0f),
			new _attackEffectParticleSettings(1,   TAG_EFFECT_BOSS_P20,CGPoint.make(  0, 0),0f),
			new _attackEffectParticleSettings(6,   TAG_EFFECT_BOSS_P21,CGPoint.make(  0, 0),0f),
			new _attackEffectParticleSettings(7,   TAG_EFFECT_BOSS_P21,CGPoint.make(  0, 0),0f),
			new _attackEffectParticleSettings(10001,   TAG_EFFECT_BOSS_e2l_l5,CGPoint.make(-40,-30),0.07f),
			new _attackEffectParticleSettings(10002,   TAG_EFFECT_BOSS_e2r_l5,CGPoint.make( 80,-60),0.07f),
			new _attackEffectParticleSettings(10006,   TAG_EFFECT_BOSS_e6f_l5,CGPoint.make(  0,0),0.01f),
			new _attackEffectParticleSettings(10007,   TAG_EFFECT_BOSS_e6l_l5,CGPoint.make( 80,-110),0.05f),
			new _attackEffectParticleSettings(10012,   TAG_EFFECT_BOSS_e12_gunSonic,CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(10020,   TAG_EFFECT_BOSS_P05,CGPoint.make( 0,20),0.2f),
			new _attackEffectParticleSettings(10021,   TAG_EFFECT_BOSS_e21b_l5,CGPoint.make( 0,-50),0.16f),
			new _attackEffectParticleSettings(10024,   TAG_EFFECT_BOSS_e24p_l5,CGPoint.make( 0,0),0f),
                
			new _attackEffectParticleSettings(5001,   TAG_EFFECT_BOSS_e1_l5,CGPoint.make(   -40,-40),0.07f),
			    
			new _attackEffectParticleSettings(5003,   TAG_EFFECT_BOSS_e3_l5, CGPoint.make(0,400),0.07f),
			new _attackEffectParticleSettings(5004,   TAG_EFFECT_BOSS_e4_l5,  CGPoint.make(-60,0), 0.1f),
				                                                                                    
			new _attackEffectParticleSettings(5005,   TAG_EFFECT_BOSS_SONIC_90DEG, CGPoint.make( 0,200),0.1f),
			new _attackEffectParticleSettings(5006,   TAG_EFFECT_BOSS_e6l_l5,       CGPoint.make( 0,25),0.1f),
			new _attackEffectParticleSettings(5007,   TAG_EFFECT_BOSS_e6l_l5,     CGPoint.make(-30,135),0.05f),
			new _attackEffectParticleSettings(5008,   TAG_EFFECT_BOSS_e8_l5,           CGPoint.make( 0, 0),0.05f),
			new _attackEffectParticleSettings(5010,   TAG_EFFECT_BOSS_e10_l5,     CGPoint.make( 14,  0),0.1f),
			new _attackEffectParticleSettings(5011,   TAG_EFFECT_BOSS_e11_l5,     CGPoint.make(0, 20),0.05f),
			new _attackEffectParticleSettings(5013,   TAG_EFFECT_BOSS_e13_l5,    CGPoint.make( 120,  0),0.05f),
			new _attackEffectParticleSettings(5014,   TAG_EFFECT_BOSS_e14_l5,    CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5015,   TAG_EFFECT_BOSS_e15_l5,    CGPoint.make( 0,10),0.05f),
			new _attackEffectParticleSettings(5020,   TAG_EFFECT_BOSS_e20_l5,    CGPoint.make( 0,10),0.1f),
			new _attackEffectParticleSettings(5021,   TAG_EFFECT_BOSS_e21a_l5,    CGPoint.make( 0,-180),0.03f),
			new _attackEffectParticleSettings(20012,   TAG_EFFECT_BOSS_e12_gunSonic2,    CGPoint.make( 0,0),0.05f),
                
			new _attackEffectParticleSettings(1012,   TAG_EFFECT_BOSS_e12_l1,     CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1012,   TAG_EFFECT_BOSS_e12_l1,     CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1016,   TAG_EFFECT_BOSS_e16_l1,     CGPoint.make( 0,-130),0.05f),
			new _attackEffectParticleSettings(1018,   TAG_EFFECT_BOSS_e18_l1,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1022,   TAG_EFFECT_BOSS_e22_l1,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1023,   TAG_EFFECT_BOSS_e23_l1,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1024,   TAG_EFFECT_BOSS_e24_l1,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1025,   TAG_EFFECT_BOSS_e25_l1,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1026,   TAG_EFFECT_BOSS_e26_l1,      CGPoint.make( 0,-40),0.05f),
			new _attackEffectParticleSettings(1027,   TAG_EFFECT_BOSS_e27_l1,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1028,   TAG_EFFECT_BOSS_e28_l1,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1029,   TAG_EFFECT_BOSS_e29_l1,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1030,   TAG_EFFECT_BOSS_e30_l1,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(1031,   TAG_EFFECT_BOSS_e31_l1,      CGPoint.make( 0,0),0.05f),
                
			new _attackEffectParticleSettings(2012,   TAG_EFFECT_BOSS_e12_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2016,   TAG_EFFECT_BOSS_e16_l1,      CGPoint.make( 0,-150),0.05f),
			new _attackEffectParticleSettings(2018,   TAG_EFFECT_BOSS_e18_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2022,   TAG_EFFECT_BOSS_e22_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2023,   TAG_EFFECT_BOSS_e23_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2024,   TAG_EFFECT_BOSS_e24_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2025,   TAG_EFFECT_BOSS_e25_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2026,   TAG_EFFECT_BOSS_e26_l2,      CGPoint.make( 0,-40),0f),
			new _attackEffectParticleSettings(2027,   TAG_EFFECT_BOSS_e27_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2028,   TAG_EFFECT_BOSS_e28_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2029,   TAG_EFFECT_BOSS_e29_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2030,   TAG_EFFECT_BOSS_e30_l2,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(2031,   TAG_EFFECT_BOSS_e31_l2,      CGPoint.make( 0,0),0.05f),
                
			new _attackEffectParticleSettings(3012,   TAG_EFFECT_BOSS_e12_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3016,   TAG_EFFECT_BOSS_e16_l3,      CGPoint.make( 0,-160),0.05f),
			new _attackEffectParticleSettings(3018,   TAG_EFFECT_BOSS_e18_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3022,   TAG_EFFECT_BOSS_e22_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3023,   TAG_EFFECT_BOSS_e23_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3024,   TAG_EFFECT_BOSS_e24_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3025,   TAG_EFFECT_BOSS_e25_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3026,   TAG_EFFECT_BOSS_e26_l3,      CGPoint.make( 0,-40),0.05f),
			new _attackEffectParticleSettings(3027,   TAG_EFFECT_BOSS_e27_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3028,   TAG_EFFECT_BOSS_e28_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3029,   TAG_EFFECT_BOSS_e29_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3030,   TAG_EFFECT_BOSS_e30_l3,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(3031,   TAG_EFFECT_BOSS_e31_l3,      CGPoint.make( 0,0),0.05f),
                
			new _attackEffectParticleSettings(4012,   TAG_EFFECT_BOSS_e12_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4018,   TAG_EFFECT_BOSS_e18_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4016,   TAG_EFFECT_BOSS_e16_l4,      CGPoint.make( 0,-155),0.05f),
			new _attackEffectParticleSettings(4022,   TAG_EFFECT_BOSS_e22_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4023,   TAG_EFFECT_BOSS_e23_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4024,   TAG_EFFECT_BOSS_e24_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4025,   TAG_EFFECT_BOSS_e25_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4026,   TAG_EFFECT_BOSS_e26_l4,      CGPoint.make( 0,-40),0.05f),
			new _attackEffectParticleSettings(4027,   TAG_EFFECT_BOSS_e27_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4028,   TAG_EFFECT_BOSS_e28_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4029,   TAG_EFFECT_BOSS_e29_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4030,   TAG_EFFECT_BOSS_e30_l4,      CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(4031,   TAG_EFFECT_BOSS_e31_l4,      CGPoint.make( 0,0),0.05f),
                
			new _attackEffectParticleSettings(5012,   TAG_EFFECT_BOSS_e12_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5018,   TAG_EFFECT_BOSS_e18_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5016,   TAG_EFFECT_BOSS_e16_l5,   CGPoint.make( 0,-165),0.05f),
			new _attackEffectParticleSettings(5022,   TAG_EFFECT_BOSS_e22_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5023,   TAG_EFFECT_BOSS_e23_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5024,   TAG_EFFECT_BOSS_e24_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5025,   TAG_EFFECT_BOSS_e25_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5026,   TAG_EFFECT_BOSS_e26_l5,   CGPoint.make( 0,-40),0.05f),
			new _attackEffectParticleSettings(5027,   TAG_EFFECT_BOSS_e27_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5028,   TAG_EFFECT_BOSS_e28_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5029,   TAG_EFFECT_BOSS_e29_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5030,   TAG_EFFECT_BOSS_e30_l5,   CGPoint.make( 0,0),0.05f),
			new _attackEffectParticleSettings(5031,   TAG_EFFECT_BOSS_e31_l5,   CGPoint.make( 0,0),0.05f),
		};
		// A linear scan over the table, which is rebuilt on each call.
		for(int i=0; i< _list.length; i++){
			if(pid==_list[i]._pid ){
				((PGFC2DParticleSystem)getChildByTag(_list[i]._tag)).setPosition(CGPoint.make(position.x + _list[i]._offset.x, position.y + _list[i]._offset.y));
				// A zero delay restarts the system immediately instead of through an action.
				if(_list[i]._delay != 0){
					CCDelayTime _wait = CCDelayTime.action(_list[i]._delay);
					CCCallFunc _end = CCCallFunc.action(((PGFC2DParticleSystem)getChildByTag(_list[i]._tag)), "resetSystem");
					runAction(CCSequence.actions(_wait,_end));
				} else {
					((PGFC2DParticleSystem)getChildByTag(_list[i]._tag)).resetSystem();
				}
			}
		}
	}
	
	}

}
