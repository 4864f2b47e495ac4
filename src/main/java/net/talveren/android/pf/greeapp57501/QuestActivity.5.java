package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import java.util.ArrayList;

import net.talveren.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class QuestActivity extends Activity {
	
	public static class questClass extends CCLayer {
		CGPoint back_offset;
		boolean background_move_f;
		int backposcnt;
		int enemy_count;
		int enemy_encounter;
		int enemy_target;
		int enemy_targetHP;
		int enemy_targetHP_max;
		int[][] enemyunit;
		int nextbackcnt;
		boolean no_tap_f;
		int tap_cnt;
		int[] treasures;
		int[] playerparam = new int[3];
		int[] maxparam = new int[3];
		int[][] global_pos;
		int[] enemy_pattern;
		int TAKARAMAX;

		boolean lv_f;
		boolean tutorial_f;
		boolean use_item_f;
		int quest_end_f;

		public boolean eff_recovery_f;
		int raid_boss_rate;
		
		/**
		 * The effect sprite removes itself when its animation ends; the caller must still add it
		 * to a parent.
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
            // The animation is built from whatever frames were found, so an effect with no frames
            // gives an empty animation.
            CCAnimation anim= CCAnimation.animation("animation", 0.03f, animFrames);
            CCAnimate animAction = CCAnimate.action(anim);

			// The first frame must be named with index 1, matching the loop above.
			CCSprite sp = CCSprite.sprite("effect_"+eid+"_1.png",true);
			sp.setPosition(position.x, position.y);
			CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
			sp.runAction(CCSequence.actions(animAction,end));
        	return sp;
        }
		void fne() {
            CCMoveTo act_pos1;
            CCMoveTo act_pos2;
            CCMoveTo act_posbase;
            CCDelayTime actwait;
			
			CCSprite back = (CCSprite)getChildByTag(1);
			
			// The shake is relative to back_offset, so that field must hold the background's rest
			// position, or it will end at the wrong spot.
			CGPoint pos = back_offset;
			
			int run = 20, run2 = 20;
			actwait = CCDelayTime.action(0.1f);
			act_pos1 = CCMoveTo.action(0.1f, CGPoint.make(pos.x + run, pos.y - run2));
			act_pos2 = CCMoveTo.action(0.1f, CGPoint.make(pos.x - run2, pos.y + run));
			act_posbase = CCMoveTo.action(0.1f, CGPoint.make(pos.x, pos.y));
			CCIntervalAction actpos = CCSequence.actions(actwait, act_pos1,act_pos2,act_posbase);
			back.runAction(actpos);

		}
		void coin_anime(CGPoint position) {
			final int POST_COIN = 0;
			
			// Five landing spots, one per coin, spread left and right of the given point.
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
            CCSequence act_wait2;
            CCSpawn act_wait3;
			
			for (int i = 0;i < 5; i++) {
				ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>(); 
				CCSprite sp = null;
				// Coin frames start at index 0, unlike effect frames which start at 1.
				for (int j=0;;j++) {
					CCSpriteFrame tmp = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kinka_"+j+".png"); 
					if (tmp == null) break;
					animFrames.add(tmp);
					// The sprite is made from the first frame found; if no coin frames exist it
					// stays null and the calls below will fail.
					if (sp == null) {
						sp = CCSprite.sprite(tmp);
						sp.setPosition(position);
						this.addChild(sp,22,73);
					}
				}
				act_wait2 = null;
				// only the middle coin carries the particle burst
				if (i == 2) {
				PGFC2DParticleSystem _ps = new PGFC2DParticleSystem("quest/getCoin.plist");
				// The system is stopped at once and restarted by resetSystem 0.3 seconds later, so
				// the burst lines up with the coin's flight.
				_ps.stopSystem();
				_ps.setPosition(CGPoint.make(sp.getContentSize().width / 2, sp.getContentSize().height / 2 ));
				sp.addChild(_ps,20);
				CCCallFunc particleAction = CCCallFunc.action( _ps, "resetSystem" );	
				CCDelayTime particlWait = CCDelayTime.action(0.3f);
				act_wait2 = CCSequence.actions(particlWait,particleAction);
				}

				CCAnimation anim= CCAnimation.animation("", 0.03f, animFrames);
	            CCAnimate anim1 = CCAnimate.action(anim);
	            // The spin runs ten times back to back alongside the three jumps.
	            CCIntervalAction animAction = CCSequence.actions(anim1,anim1,anim1,anim1,anim1,anim1,anim1,anim1,anim1,anim1);
	            	            
	            actjump1 = CCJumpTo.action(0.5f, CGPoint.make(pos[i][0], pos[i][1]),150, 1);
	            actjump2 = CCJumpTo.action(0.5f, CGPoint.make(pos[i][0], pos[i][1]),60, 1);
	            actjump3 = CCJumpTo.action(0.5f, CGPoint.make(pos[i][0], pos[i][1]),20, 1);
				CCCallFuncN end = CCCallFuncN.action(this, "removeSprite");
				// Three jumps to the same spot with falling heights (150, 60, 20) give a bounce
				// that settles before the coin removes itself.
				actjump1 = CCSequence.actions(actjump1,actjump2,actjump3,end);
				if (act_wait2 != null) {
					act_wait3 = CCSpawn.actions(animAction,actjump1,act_wait2);
					sp.runAction(act_wait3);
				} else {
					act_wait3 = CCSpawn.actions(animAction,actjump1);
					sp.runAction(act_wait3);
				}
			}
				
		}
		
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
			
			CCSprite enemy = (CCSprite)getChildByTag( tid + 60);
			Log.d("game", "宝音なってない？");
			questSoundManager.playSE("se_treasurebox");

			CCSprite tsp = CCSprite.sprite("quest/chest"+type+".png");
			// If the chest image for this type can't be made, chest 1 is used instead.
			if (tsp == null ) {
				tsp = CCSprite.sprite("quest/chest"+"1"+".png");
			}
			tsp.setPosition(enemy.getPosition());
			tsp.setScale(1.2f);
			tsp.setOpacity(255);
			// Tag 65 + tid sits beside the enemy's tag 60 + tid, so each enemy slot has its own
			// chest.
			addChild(tsp,10,65+tid);
			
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
		public void treasure_get(Object sender) {
			CCIntervalAction actscale;
			CCIntervalAction actsequ;
			CCIntervalAction actjump;
			CCCallFunc actupdate;
			CCIntervalAction act;
			CCCallFuncN actremove;
			CCSprite sp = (CCSprite)sender;
			
			sp.setOpacity(255);
			// The chest flies to the point held in global_pos[14], so that row must hold the
			// counter's position.
			actjump = CCJumpTo.action(0.3f,CGPoint.make(global_pos[14][0],global_pos[14][1]),90,1);
			actscale = CCScaleTo.action(0.3f,0.1f);
			actupdate = CCCallFunc.action(this, "treasure_update");
			actremove = CCCallFuncN.action(this, "removeSprite");

			act =CCSpawn.actions(actjump,actscale);
			actsequ = CCSequence.actions(act,actupdate,actremove);
			sp.runAction(actsequ);
			
		}
		public void treasure_update() {
			
			CCIntervalAction actscalex;
			CCIntervalAction actscaley;
			CCIntervalAction actdef;
			int cnt=0;
			
			CCSprite sp = (CCSprite)getChildByTag( 40 );
			// The total is summed over the first TAKARAMAX entries, so treasures must have at
			// least that many.
			for (int i=0;i<TAKARAMAX;i++) {
				cnt +=  treasures[i];
			}
			updatenumber( cnt, 2, 41 );
			actscalex = CCScaleTo.action(0.1f,1.5f,0.8f);
			actdef = CCScaleTo.action(0.2f,1.0f,1.0f);
			actscaley = CCScaleTo.action(0.1f,0.9f,1.2f);
			sp.runAction(CCSequence.actions(actscalex,actscaley,actdef));
			
		}

		CCIntervalAction setDieAnime(CGPoint pos) {
            CCIntervalAction action;
			
			CCTintTo act_colo = CCTintTo.action(0.2f, ccColor3B.ccc3(0, 0, 0));
			CCFadeOut act_out = CCFadeOut.action(0.2f) ;
			action = CCSequence.actions(act_colo,act_out);

			return action;
		}

		void setLevelupAnime() {
			CCSprite lv[] = new CCSprite[2];   
            CCSprite flash;
			CCSpawn act;
			CCSpawn act_End;
			PGFC2DParticleSystem _ps = null;
			// The two halves start below and above the centre and meet at 320,480.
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
			
			// The level-up text waits 0.8 seconds in all, so it appears after both halves have
			// met.
			lvend.runAction(CCSequence.actions(act_hide,act_wait,act_wait3,act_show,act_End,end));
			flash.runAction(CCSequence.actions(act_wait3,act_show,flash_In,flash_wait,flash_fout,end));
		}
		public void execute_se_lvup_Sound() {
			questSoundManager.playSE( "se_lvup" );
		}
		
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
			// The cleared image is placed at y 1514 until CCPlace snaps it to the centre after its
			// delay.
			comp.setPosition(320,1514);
			addChild(comp, 26,2);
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

			CCSprite back = (CCSprite)getChildByTag(1);
			
			// The background is removed once the clear sequence has covered the screen.
			back.runAction(CCSequence.actions(act_wait,wait,end));

			// shake the whole layer
            act_fwait = CCDelayTime.action(0.8f);
            act_mwait = CCDelayTime.action(0.05f);
            // The shake points are read from the layer's position now, so the layer returns to
            // where it started.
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

		public void questcomplete_animeEnd() {
			// This bit records that the clear animation has finished before the finish request is
			// sent.
			quest_end_f |= 2;
			http_finish(0);
		
		}

void next_background(CCSprite enemy) {
	// The counter is decremented before the test, so a value of 1 or less moves straight to a
	// background change instead of the next enemy.
	if (--nextbackcnt > 0) {
		next_enemy(enemy,false);
	} else {
		tap_cnt = 0;
		CCSprite sp = (CCSprite) getChildByTag(1);
		
		// A roll in 0..999 is compared against raid_boss_rate * 10, so the rate reads as a
		// percentage: a rate of 5 gives 50 of 1000 rolls, a 5% chance, and a rate of 100 or more
		// always triggers once the three flags are clear.
		int num = arc4random() % 1000;
		if (	num < raid_boss_rate * 10 &&
				tutorial_f == false &&
				lv_f == false &&
				use_item_f == false ) {
			// Setting this bit and blocking taps keeps the player from acting while the raid
			// starts after the 0.5 second delay.
			quest_end_f |= 2;
			no_tap_f = true;
			tap_cnt = 0;
			CCDelayTime wait = CCDelayTime.action(0.5f);
			CCCallFunc call = CCCallFunc.action(this, "raid_start");
			sp.runAction( CCSequence.actions(wait,call) );
		} else {
			CGPoint pos = back_offset;
			int local_bpos_x = 0,local_bpos_y = 0;
			int backpos[][] = new int[][]{{150,0},{150,100},{-150,-100},{-150,0}};
			// The background snaps to the old offset first, so the move always starts from a known
			// point even if a shake left it elsewhere.
			CCPlace actp = CCPlace.action(pos);
			
			// Clamped before indexing because backpos holds only four offsets; a value of 4 or
			// more would otherwise throw.
			if (backposcnt >= 4) {
				backposcnt = 0;
			}
			local_bpos_x = backpos[backposcnt][0];
			local_bpos_y = backpos[backposcnt][1];
			// The new offset is always measured from global_pos[0], not from the previous offset,
			// so the background cycles through four fixed spots instead of drifting.
			back_offset = CGPoint.make(global_pos[0][0]+local_bpos_x, global_pos[0][1] + local_bpos_y);
			CCDelayTime actwait = CCDelayTime.action(0.5f);
			CCMoveTo actmove = CCMoveTo.action(0.8f, back_offset);
			// next_enemy reads its second argument as a Boolean, so the data passed here must stay
			// a Boolean; true means a fresh set of enemies.
			CCCallFuncND actfunc2 = CCCallFuncND.action(this, "next_enemy",new Boolean(true));
			CCSequence action = CCSequence.actions(actwait,actp,actmove,actfunc2);
			sp.runAction(action);
			
			background_move_f = true;
			
			// Advanced after use so the next background change takes the next offset, wrapping 3
			// back to 0.
			if (++backposcnt >= 4) {
				backposcnt = 0;
			}
		}
	}
}
		
public void next_enemy(Object sender,Object oupdate_f) {
	Boolean update_f = ((Boolean)oupdate_f).booleanValue();
	
	// Both the counter and the tap flag change only while playerparam[2] is still below
	// maxparam[2].
	if (maxparam[2] - playerparam[2] > 0) {
		enemy_count++;
	}
	if (update_f) {
		enemy_target  = 0;
		setAnimeEnemy(false);
		// The pattern table is read in rows of ten, one row per encounter, with the column taken
		// from the last digit of playerparam[2]; encounter 2 with playerparam[2] = 37 reads index
		// 27.
		int eid = enemy_pattern[enemy_encounter*10 + playerparam[2] %10];
		
		enemy_targetHP = enemyunit[eid][1];
		enemy_targetHP_max = enemy_targetHP;
	} else {
		// Without an update the target cycles through slots 0, 1, 2 and back to 0.
		enemy_target = (enemy_target+1) % 3;
		int eid = enemy_pattern[enemy_encounter*10 + playerparam[2] %10];
		enemy_targetHP = enemyunit[eid][1];	
		enemy_targetHP_max = enemy_targetHP;
	}
	// This is cleared before the tap flag is worked out below, so the background movement never
	// blocks taps here.
	background_move_f = false;

	if (		maxparam[2] - playerparam[2] > 0) {
		no_tap_f = (background_move_f||eff_recovery_f||lv_f);
	}

}



}

	static SoundManager questSoundManager;

}
