package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import java.util.ArrayList;

import net.talveren.android.pf.greeapp57501.sound.SoundManager;
import net.talveren.android.pf.greeapp57501.task.ItemUseTask;
import net.talveren.android.pf.greeapp57501.task.LevelUpTask;
import net.talveren.android.pf.greeapp57501.task.QuestFinishTask;
import net.talveren.asdk.api.wallet.AppPlatformRequest;
import net.talveren.asdk.api.wallet.Payment;
import net.talveren.asdk.api.wallet.PaymentItem;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseSineInOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestActivity extends Activity 
{	
	static Context _context;
	static SoundManager questSoundManager;
	static int dispW;
	static int dispH;
	
	public static class questClass extends CCLayer {
		static boolean questpaiment_use=false;
		static Activity ownActivity;
		private ArrayList<PaymentItem> mPaymentItems;
		String payment_callback_url;
		int[] t_probability;
		JSONObject shopinfo;

		static Handler questpaymentHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
		        case 9:
		        case 10:
		            // payment flow is over; allow a new purchase
		        	questpaiment_use=false;
		            break;
				}
		    }
		};
		void setAnimeEnemy(boolean e_init_f){
			int enemy_cnt[];
			int i,cnt,e_cnt,setpos;
			if(maxparam[2]-playerparam[2]<1){
				return;
			}
			
			// Nine slots as three groups of three: a group starts at 0, 3 or 6 (setpos*3) and
			// enemy i takes slot setpos+i, so three enemies never leave their group.
			int [][]endpos={
					{320,480},{220,540},{430,540},{120,480},{540,480},{220,540},{540,480},{120,480}	,{320,480}		
			};
			// Weights for 1, 2 or 3 enemies out of 100; for example setpos 15 gives one enemy, 45
			// gives two and 75 gives three.
			enemy_cnt=new int []{20,40,40};
			// Overwritten by the weighted loop below, since the weights add up to 100 and setpos
			// is below 100.
			e_cnt=arc4random()%3+1;
			
			setpos=arc4random()%100;
			for(i=0,cnt=0;i<3;i++){
				cnt+=enemy_cnt[i];
				if(setpos<cnt){
					e_cnt=i+1;
					break;
				}
			}
			// On the first wave with enemy_count of 3 or more, the roll is replaced by a full
			// group of three.
			if(e_init_f&&enemy_count>=3){
				e_cnt=3;
			}
			setpos=arc4random()%3;
			setpos*=3;
			int eid,act_type;
			
			// Capped so a wave never spawns more enemies than encounters remain; for example with
			// 2 left and a roll of 3, only 2 spawn.
			int last=maxparam[2]-playerparam[2];
			if(last>e_cnt){
				last=e_cnt;
			}
			// Kept as the count of enemies in this wave.
			nextbackcnt=last;
			for(i=0;i<last;i++){
				// Takes a row of 10 entries per enemy_encounter; the column wraps every 10 steps
				// of progress.
				eid=enemy_pattern[enemy_encounter*10+((playerparam[2]+i)%10)];
				int endid=setpos+i;
				// Enemies use the three sprite tags 60 to 62, so sprite slot i%3 is reused.
				makeenemy(i%3,0,eid);										
				CCSprite enemy=(CCSprite)getChildByTag(i%3+60);
				act_type=enemyunit[eid][3];
				CCIntervalAction act = null;
				
				
				// Staggers entries by 0.3 s per enemy.
				CCDelayTime actwait=CCDelayTime.action(0.3f*i);
				// The tens digit of enemyunit[eid][3] picks the entry style: 0 or 1 is a black
				// silhouette tinted in with particles, 2 is a fade and move, 3 is an effect sprite
				// with a horizontal stretch. Any other tens digit leaves act null.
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
							
				
				// Slots lower on screen (y 540) are drawn at 0.8 scale; the HP bar height below
				// uses the same factor.
				if(endpos[endid][1]>480){
					enemy.setScale(0.8f);
				}
				// Packs the slot and type into one Integer, e.g. endid 4 and type 12 give 4012;
				// enemy_action reads data%10 for the idle type.
				CCCallFuncND actcall=CCCallFuncND.action(this, "enemy_action",new Integer(endid*1000+act_type));				
				enemy.runAction(CCSequence.actions(actwait,act,actcall));
				float sc=1f;
				if(enemy.getPosition().y>480){
					sc=0.8f;
				}
				// HP bar tags 75 to 77 follow the enemy tags 60 to 62.
				makehpbar(CGPoint.make((float)endpos[endid][0],endpos[endid][1]+enemy.getTextureRect().size.height*sc),enemy.getTag()-60+75);
			}
		}
		/**
		 * Starts the idle loop picked by the ones digit of the packed value. Because data%10 is at
		 * most 9, the branch for type > 60 never runs.
		 */
		public void enemy_action(Object sender,Object odata) {			
			CCSprite enemy=(CCSprite)sender;
			int data=(Integer)odata;								
			CCIntervalAction action;
			int type=data%10;
			// Odd and even tags bob in opposite phase.
			int arund=enemy.getTag()%2;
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
				// The squash targets keep the 0.8 base scale of lower slots so the enemy does not
				// snap back to full size.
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
				if(arund==0){
					action=CCSequence.actions(emol,emor);
				}else{
					action=CCSequence.actions(emor,emol);
				}
				CCRepeatForever loop=CCRepeatForever.action(action);
				enemy.runAction(loop);
			}
		}
		
		
		@Override
		public boolean ccTouchesBegan(MotionEvent event) 
		{
			int i;

			// Converts touches to a 640 wide design space and flips y, taking off cocos2dheight
			// first.
			float tap_scale=640f/dispW;
			CGPoint touchLocation = CGPoint.make(event.getX()*tap_scale,(float)(dispH-event.getY()-cocos2dheight)*tap_scale);
			boolean hit_f=false;
			
			CCSprite sp;
			// The first tap removes the sprite with tag 12.
			if(init_f){
				((CCSprite)getChildByTag(12)).removeFromParentAndCleanup(true);
				init_f=false;
			}
			// Hit test against unit sprites tagged 100 and up, using the full texture size as the
			// half extent, so the hit box is twice the sprite size.
			for(i=0;i<unit_max;i++){
				sp=(CCSprite)getChildByTag(i+100);
				float px=sp.getPosition().x-touchLocation.x;
				float py=sp.getPosition().y-touchLocation.y;
				if((Math.abs((int)px)<sp.getTextureRect().size.width)&&(Math.abs((int)py)<sp.getTextureRect().size.height)){
					hit_f=true;
					break;
				}					
			}
			// A fixed 10 step cycle of targets for taps that miss every unit, limited to the first
			// five units.
			int []randam=new int []{0x2,0x3,0x4,0x1,0x0,0x4,0x2,0x0,0x1,0x3};
			if(!hit_f){
				if(unit_max<=5){
					i=randam[att_cnt]%unit_max;
				}else{
					i=randam[att_cnt]%5;
				}
				att_cnt++;
				if(att_cnt>=10){
					att_cnt=0;
				}
			}else{
				// Bit 0x10 marks a direct hit on unit i for quest_play.
				i=i|0x10;
			}
			if(!no_tap_f)
				quest_play(i);
			return true;
		}
		
		public void call_Stamina() {
			// Dialogs must be built on the thread that owns dialogHandler, not the cocos2d thread.
			dialogHandler.post(new Runnable() {
		        public void run() {
					new AlertDialog.Builder(QuestActivity.questClass.ownActivity).setTitle("体力回復").setMessage(
					"\n体力が足りません。\n回復（体力すべて） 5G").setPositiveButton(
					"OK", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int whichButton) {
							no_tap_f=true;
							((CCLabel)getChildByTag(103)).setString(""+playerparam[0]+"/"+maxparam[0]);
							((CCMenu)getChildByTag(120)).setIsTouchEnabled(false);
							// Bit 2 of quest_end_f marks that the quest was given up.
							quest_end_f|=2;
							removeChild(((CCMenuItemSprite)getChildByTag(117)),true);	
							http_finish(2);
						}
					}).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							removeChild(((CCMenuItemSprite)getChildByTag(117)),true);
							((CCMenu)getChildByTag(120)).setIsTouchEnabled(true);
						}
					}).show();
		        }
		    });
				
		}
		/**
		 * Blocks the menu while the item request is in flight.
		 */
		private void http_useitem() {
			this.setLoadIcon(true);
			CCMenu menu = (CCMenu) getChildByTag(120);
			menu.setIsTouchEnabled(false);
			itemTask = new ItemUseTask(QuestActivity._context, this, 
			    		 "http://game-server.example/quest/use_item");
			itemTask.execute();
		}	
		
		void itemuse_chk(int buttonIndex){
			switch (buttonIndex) {
			case 0:
				no_tap_f=true;
				((CCMenu)getChildByTag(120)).setIsTouchEnabled(false);
				quest_end_f|=2;
				http_finish(2);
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
		
		
	    public void onPayment(){
	    	// Only one payment flow at a time; the flag is cleared by handler messages 9 or 10 or
	    	// by a failed send.
	    	if(QuestActivity.questClass.questpaiment_use)
	    		return;
	    	QuestActivity.questClass.questpaiment_use=true;

	        int payitemid = 0;
	        String title = "";
	        int price=0;
	        int quantity=0;
	        String imageUrl="";
	        String description="";

			// If any field is missing, the rest keep their defaults and the payment still goes out
			// with them.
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
	        mPayment.request(QuestActivity._context, new AppPlatformRequest.RequestCallback() {
	            /**
	             * リクエストが送信された事が通知されます。
	             */
	            public void onSend(Message msg) {
	                switch (msg.what) {
	                case Payment.HANDLER_STATUS_SEND_OK:
	                    /* 送信成功 */
	                    break;
	                case Payment.HANDLER_STATUS_SEND_NG:
	                    /* 送信失敗 */
	                	questpaiment_use=false;
	                	break;
	                }
	            }
	        });
	    }
		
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
		
		final void http_finish(int result_id) {
			// The finish request is sent once; bits 1 and 4 block repeats, and bit 1 is set right
			// away.
			if((quest_end_f&0x5)==0){
				quest_end_f|=1;
				this.setLoadIcon(true);
				String finishURL;
				
			    if(!tutorial_f){
			        finishURL = "/quest/finish?" +
			        		finishpath;
			    }else{
			    	finishURL="/tutorial/quest_finish";
			    }
			    if(!tutorial_f){
			    	CCMenu menu = (CCMenu) getChildByTag(120);
				    menu.setIsTouchEnabled(false);
			    }
				String furl="http://game-server.example" + finishURL;
				finishTask = new QuestFinishTask(QuestActivity._context, this, furl);
	       		finishTask.setQuestResults(makeFinishParams(result_id));
	       		finishTask.execute();
			}
		}
		/**
		 * The returned string is not used in http_lvup.
		 */
		private String makeLevelUpParams(){
			JSONArray arr_treasure = new JSONArray();
			int i;
			for (i=0; i< TAKARAMAX; i++){
				arr_treasure.put(treasures[i]);
			}
			String param = "treasures=" + arr_treasure.toString();
		
			param += "&exp=" + playerparam[1];
			param += "&stamina=" + playerparam[0];
			// When cleared, the maximum progress is reported instead of the current one.
			if(clear_f){
				param += "&progress=" + maxparam[2];
			}else{
				param += "&progress=" + playerparam[2];
			}
			param += "&money=" + coin_stock;
			return param;
		}
		
		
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
				sendJson.put("stamina", "" + playerparam[0]);
				
				if(clear_f){
					sendJson.put("progress", "" + maxparam[2]);
				}else{
					sendJson.put("progress", "" + playerparam[2]);
				}
				
				sendJson.put("money", "" + coin_stock);
				sendJson.put("result", result_id);
				sendJson.put("raid_boss_encounter_rate", raid_boss_rate);
				sendJson.put("drop_box_rate", arr_rate);
				sendJson.put("quest_start_time",start_time);
			} catch (JSONException e) {
				e.printStackTrace();
				// On a JSON error null is returned and passed on to the task.
				sendJson = null;
			}
			
			return sendJson;
		}
		public void questEnd(){
			// Leaves only when all three bits 1, 2 and 4 of quest_end_f are set.
			if(quest_end_f==0x7){
				CCDirector.sharedDirector().purgeCachedData();			

				Intent intent = new Intent();
				
				try {
					intent.putExtra("next", resultdata.getString("next"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				questSoundManager.stopBGM();
				questSoundManager.soundEnd();
				// The static sound manager and the activity are set to null, so questEnd must not
				// run twice.
				questSoundManager = null;
				
				// The result is always RESULT_CANCELED; the caller reads the next screen from the
				// "next" extra.
				ownActivity.setResult(RESULT_CANCELED,intent);
				((QuestActivity)ownActivity).questDestroy();
				ownActivity.finish();
				ownActivity=null;	
			}
		}
		
		public void raid_start(){
			CCDelayTime back_wait=CCDelayTime.action(0.6f);
			CCSprite flash=CCSprite.sprite("quest/effct_white.png");
			addChild(flash,24,20);
			flash.setColor(ccColor3B.ccc3(0, 0, 0));
			flash.setOpacity(0);
			flash.setPosition(CGPoint.make(320f,480f));
			CCDelayTime call_wait=CCDelayTime.action(1.0f);
			CCDelayTime call_wait2=CCDelayTime.action(0.7f);
			// darken the screen step by step
			CCCallFuncND call_alpha=CCCallFuncND.action(this, "set_alpha",new Integer(40));
			CCCallFuncND call_alpha2=CCCallFuncND.action(this, "set_alpha",new Integer(120));
			CCCallFuncND call_alpha3=CCCallFuncND.action(this, "set_alpha",new Integer(200));
			// Darkens in three steps, to 40, 120 and 200, about one second apart.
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
			// The raid request is fired between the second and third shake.
			CCSequence Alljump=CCSequence.actions(back_wait,s_jump,s_jump2,s_jump3,back_wait,se_call,m_jump,
					m_jump2,m_jump3,http_call,back_wait,se_call,jump,jump2,jump3,se_endcall);
			runAction(Alljump);
		}
		
	    QuestFinishTask finishTask;
	    ItemUseTask itemTask;
	    LevelUpTask lvupTask;
	    private JSONObject resultdata;
	    int nextbackcnt;		
		int[]enemy_pattern;
		int coin_stock;
		int playerparam[]=new int[3];
		int maxparam[]=new int[3];
		int raid_boss_rate;
		int[][]enemyunit;
		int att_cnt;
		int quest_end_f;	
		int exp_total;
		boolean tutorial_f;
		int enemy_count;
		int enemy_encounter;
		int TAKARAMAX;
		int []treasures;
		int ItemStock;
		String finishpath;
		boolean clear_f;
		long start_time;
		int unit_max;
		boolean init_f;
		
		
		boolean no_tap_f;

		int cocos2dheight;

		private static Handler dialogHandler = new Handler();
	}
}
