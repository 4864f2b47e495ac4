package net.talveren.android.pf.greeapp57501;

import android.app.Activity;

import net.talveren.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCShow;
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
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class QuestActivity extends Activity{
	
    public static class questClass extends CCLayer { 
    	boolean dispLoadIcon;
    	CCSprite spLoadIcon;
    	
		void raid_start_s() {
			CCSprite flash = CCSprite.sprite("flash.png");
			addChild(flash, 24, 20);
			flash.setColor(ccColor3B.ccc3(0, 0, 0));
			// Opacity starts at 0 so the fade-in rises from fully transparent.
			flash.setOpacity(0);
			flash.setPosition(CGPoint.make(160, 240));
			
			CCFadeIn act_fin   = CCFadeIn.action_2(0.3f);
			CCScaleTo act_sc   = CCScaleTo.action(  1.0f,  3.0f );
			CCDelayTime act_wait = CCDelayTime.action_2(0.5f);
			CCSpawn action = CCSpawn.actions(act_fin, act_sc);
			// Callbacks are resolved by name when the sequence runs
			CCCallFunc se_call = CCCallFunc.action(this, "se_raidplay_s");
			CCCallFunc http_call = CCCallFunc.action(this, "raid_http");
			
			// Timeline: the sound plays at 0 s, then a 0.5 s wait, then the fade and scale
			// together take 1.0 s (the longer of 0.3 and 1.0), so raid_http runs at 1.5 s.
			flash.runAction(CCSequence.actions(se_call, act_wait, action, http_call));
			
			CCSprite bg = CCSprite.sprite("quest/effct_white.png");
			addChild(bg, 24);
			bg.setColor(ccColor3B.ccc3(0, 0, 0));
			bg.setVisible(false);
			bg.setPosition(CGPoint.make(320, 480));
			
			// A 1.5 s delay makes the cover appear when the flash sequence reaches raid_http.
			CCDelayTime wait = CCDelayTime.action_2(1.5f);
			CCShow show = CCShow.action_2();
			bg.runAction(CCSequence.actions(wait, show));
		}
		
		public void raid_http() {
			http_finish(3);
		}

        /**
         * sender must be a CCSprite and oalpha an Integer, or the casts throw ClassCastException.
         */
        public void set_alpha(Object sender, Object oalpha) {
        	int alpha = ((Integer) oalpha).intValue();
        	CCSprite flash = (CCSprite) sender;
        	flash.setOpacity(alpha);        	
        }
        
        public void se_raidplay_s() {
        	questSoundManager.playSE("evse03");
        }
        
        public void se_raidplay(){
        	questSoundManager.playSE("se_raidapp");
        }
        
        public void se_raidplay_end() {
        	questSoundManager.playSE("se_raidboss");
        }
        
        void setAnimeCure() {
        	questSoundManager.playSE("se_hpmax");
        	CCSprite cure = CCSprite.sprite("quest/effect_cure.png");
        	cure.setPosition(CGPoint.make(320, 200));
        	addChild(cure, 21);
        	
        	CCFadeOut act_fout = CCFadeOut.action_2(0.5f);
        	CCFadeIn act_fin = CCFadeIn.action_2(0.5f);
        	CCTintTo act_color = CCTintTo.action(0.7f, ccColor3B.ccc3(0x00, 0x00, 0xff));
        	CCTintTo act_color2 = CCTintTo.action(0.3f, ccColor3B.ccc3(0xff, 0xff, 0xff));
        	CCSequence color = CCSequence.actions(act_color, act_color2);
        	CCSequence faed = CCSequence.actions(act_fout, act_fin);
        	// Both branches last 1.0 s (0.7 + 0.3 tint, 0.5 + 0.5 fade), so the sprite is removed
        	// once both finish.
        	CCSpawn act = CCSpawn.actions(color, faed);
        	// CCCallFuncN passes the cure sprite itself to removeSprite.
        	CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");
        	CCSequence action = CCSequence.actions(act, end);
        	
        	cure.runAction(action);
        }
    	
    	/**
    	 * One cycle lasts 0.5 + 0.1 + 0.5 + 0.5 = 1.6 s. The hand swings between pos + (-5, 10) at
    	 * 0.8 scale and pos + (5, -10) at full scale.
    	 */
    	CCIntervalAction hand_tap(CGPoint pos) {
    		CCMoveTo move_up = CCMoveTo.action(0.5f, CGPoint.make(pos.x - 5, pos.y + 10));
    		CCScaleTo scale_up = CCScaleTo.action(0.5f, 0.8f);
    		CCSpawn act_up = CCSpawn.actions(move_up, scale_up);
    		
    		CCMoveTo move_down = CCMoveTo.action(0.5f, CGPoint.make(pos.x + 5, pos.y - 10));
    		CCScaleTo scale_down = CCScaleTo.action(0.5f, 1.0f);
    		CCSpawn act_dow = CCSpawn.actions(move_down, scale_down);
    		
    		CCDelayTime wait_up = CCDelayTime.action_2(0.1f);
    		CCDelayTime wait_down = CCDelayTime.action_2(0.5f);
    		
    		CCIntervalAction act = CCSequence.actions(act_up, wait_up, act_dow, wait_down);
    		return act;
    	}
    	
    	/**
    	 * pos is not used. One cycle lasts 0.1 + 0.5 + 0.5 + 0.5 = 1.6 s after the instant hide
    	 * and show. The mark shrinks to 0.5 while hidden, then grows to 1.5 while fading out.
    	 */
    	CCIntervalAction maru_tap(CGPoint pos) {
    		CCDelayTime wait_down = CCDelayTime.action_2(0.5f);
    		
    		CCHide hide = CCHide.action_2();
    		CCShow show = CCShow.action_2();
    		
    		CCScaleTo scale_s = CCScaleTo.action(0.1f, 0.5f);
    		CCScaleTo scale = CCScaleTo.action(0.5f, 1.5f);
    		CCFadeOut fout = CCFadeOut.action_2(0.5f);
    		CCSpawn actfout = CCSpawn.actions(scale, fout);
    		CCDelayTime h_wait = CCDelayTime.action_2(0.5f);
    		
    		CCSequence act_maru = CCSequence.actions(hide, scale_s, h_wait, show, actfout, wait_down);
    		return act_maru;
    	}
    	    	
    	void tap_Anime() {
    		CGPoint pos = CGPoint.make(600, 360);
        	CCSprite hand = CCSprite.sprite("quest/hand.png");
        	CCSprite maru = CCSprite.sprite("quest/maru.png");
        	hand.setPosition(pos);
        	maru.setPosition(CGPoint.make(pos.x - 10, pos.y + 18));
        	addChild(hand, 23);
        	addChild(maru, 23);
        	
        	// Both loops repeat forever. They stop only when their sprites' actions are stopped or
        	// the sprites are removed.
        	CCRepeatForever act = CCRepeatForever.action(hand_tap(pos));
        	hand.runAction(act);
        	CCRepeatForever act_maru = CCRepeatForever.action(maru_tap(pos));
        	maru.runAction(act_maru);
    	}
    	
    	void setLoadIcon(boolean disp) {
    		// Only a change of state acts. Calling with true while the icon is already up, or
    		// false while it is down, does nothing, so only one icon sprite exists at a time.
    		if(dispLoadIcon == false && disp == true) {
    			spLoadIcon = CCSprite.sprite("quest/nowloading.png");
    			spLoadIcon.setPosition(CGPoint.make(320, 480));
    			spLoadIcon.setOpacity(128);
    			spLoadIcon.setVisible(false);
    			addChild(spLoadIcon, 27);
    			
    			// Show the icon only if loading lasts longer than a second
    			CCDelayTime wait = CCDelayTime.action_2(1.0f);
    			CCShow show = CCShow.action_2();
    			CCCallFunc loop = CCCallFunc.action(this, "loadIcon_anime");
    			
    			spLoadIcon.runAction(CCSequence.actions(wait, show, loop));
    		}
    		else if(dispLoadIcon == true && disp == false) {
    			// Actions are stopped before removal so the pending delayed show and loop callback
    			// cannot run on a removed sprite.
    			spLoadIcon.stopAllActions();
    			removeChild(spLoadIcon, true);
    			spLoadIcon = null;
    		}
    		
    		// This is set after both branches so they test the state from before this call.
    		dispLoadIcon = disp;
    	}
    	
    	void loadIcon_anime() {
    		// This guard skips the spin if the icon was already cleared when the callback fires.
    		if( spLoadIcon != null) {
	    		CCRotateBy rotation = CCRotateBy.action(2.0f, 360);
	    		CCRepeatForever repeat = CCRepeatForever.action(rotation);
	    		
	    		spLoadIcon.runAction(repeat);
    		}
    	}
     }
    
    /**
     * This must be set before any sound method here runs. Those methods call it without a null
     * check.
     */
    static SoundManager questSoundManager;

}
