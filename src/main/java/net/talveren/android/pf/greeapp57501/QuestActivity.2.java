package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.talveren.android.pf.greeapp57501.sound.SoundManager;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestActivity extends Activity {
	static int dispW;
	static SoundManager questSoundManager;
	private static CCLayer game;
	static public class questClass extends CCLayer {
		static float DispscaleSize;
		static Activity ownActivity;
		static String backImagename;
		int playerunit[];
		int playereffect[];
		int playereffectLV[];
		int playerparam[] = new int[3];
		int maxparam[] = new int[3];
		int addpoint[] = new int[3];
		int enemyunit[][];
		float Manage_pro[][];
		int global_pos[][];
		int managecnt;
		int unit_max;
		int ItemStock;
		int backposcnt;
		int quest_end_f;
		int att_cnt;
		int enemy_encounter;
		boolean get_treasures_f;
		int coin_stock;
		int coin_get;
		int coin_min;
		int coin_max;
		int tap_cnt;
		boolean init_f;
		boolean use_item_f;
		boolean tutorial_f;
		boolean lv_f;
		int tutorial_cnt;
		int enemy_count;
		int exp_total;
		int sound_id;
		private JSONObject resultdata;
		String finishpath;
		String payment_callback_url;
		int raid_boss_rate;
		JSONObject shopinfo;
		boolean no_tap_f;
		int TAKARAMAX;
		int t_probability[];
		int treasures[];
		int treasures_max[];
		boolean eff_recovery_f;
		boolean background_move_f;
		boolean clear_f;
		long start_time;
		private static Handler dialogHandler = new Handler();
		static void show_heap(){
			Runtime runtime = Runtime.getRuntime();
			Log.v("Runtime","totalMemory[KB] = " + (int)(runtime.totalMemory()/1024L));
			Log.v("Runtime","freeMemory[KB] = " + (int)(runtime.freeMemory()/1024L));
			Log.v("Runtime","usedMemory[KB] = " + (int)((runtime.totalMemory()-runtime.freeMemory())/1024L));
			Log.v("Runtime","maxMemory[KB] = " + (int)(runtime.maxMemory()/1024L));
		}
		static public CCScene scene(Activity app) {
			ownActivity = app;
			CCScene scene = CCScene.node();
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
			float xpos=(dispSize.getWidth()-game.getContentSize().getWidth())/2;
			float ypos=(dispSize.getHeight()-game.getContentSize().getHeight())/2;
			game.setPosition(xpos, ypos);
			game.setScale(DispscaleSize);
			return scene;
		}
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
		public void onDidItemUseTask(JSONObject jsonobj){
			try {
				payment_callback_url = jsonobj.getString("payment_callback_url");
			} catch (Exception e) {
			}
			updateProgress(5,0,	maxparam[0] - playerparam[0]);
			ItemStock--;
			setLoadIcon(false);
			setAnimeCure();
			updatenumber2(ItemStock,2,51);
			tap_cnt=30;
			CCMenu menu = (CCMenu) getChildByTag(120);
			menu.setIsTouchEnabled(true);
			CCDirector.sharedDirector().resume();
			use_item_f=false;
		}
		public void onDidErrItemUseTask(JSONObject jsonobj){
			setLoadIcon(false);
			CCDirector.sharedDirector().resume();
			CCMenu menu = (CCMenu) getChildByTag(120);
			menu.setIsTouchEnabled(true);
		}
		public void onDidLevelUpTask(JSONObject jsonobj) {
			int addst = 0;
			try {
				maxparam[1] = jsonobj.getInt("next_exp");
				addst = jsonobj.getInt("stamina");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CCProgressTimer tim = (CCProgressTimer) getChildByTag(7);
			tim.setPercentage(0);
			for (int i = 0; i < 15; i++) {
				if (Manage_pro[i][0] == 7) Manage_pro[i][0] = 0;
			}
			updateProgress(5, 0, addst);
			updateProgress(7, 1, 0);
			setLoadIcon(false);
			setAnimeCure2();
			if(!tutorial_f){
				CCMenu menu = (CCMenu) getChildByTag(120);
				menu.setIsTouchEnabled(true);
			}
		}
		public void onErrLevelUpTask(JSONObject jsonobj){
			tap_cnt=30;
		}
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
			_ps.stopSystem();
			addChild(_ps, 22);
			_ps.setPosition(CGPoint.make(0, 256));
			CCCallFunc _particleAction = CCCallFunc.action(_ps, "resetSystem");
			CCSpawn act = CCSpawn.actions(color, _particleAction);
			CCSequence action = CCSequence.actions(act, end);
			cure.runAction(action);
		}
		public void onDidFinishTask(JSONObject jsonobj){
			resultdata = jsonobj;
			quest_end_f|=0x4;
			questEnd();
		}
		public void onDidErrFinishTask(JSONObject jsonobj){
			setLoadIcon(false);
			CCMenu menu = (CCMenu) getChildByTag(120);
			menu.setIsTouchEnabled(true);
			quest_end_f&=~0x5;
		}
		void set_questdata() {
			JSONObject json = USDragonApplication.getJson();
			int initexp=0;
			if(json != null) {
				try{
					JSONObject param = json.getJSONObject("param");
					JSONArray st = param.optJSONArray("st");
					JSONArray ex = param.optJSONArray("ex");
					JSONArray pr = param.optJSONArray("pr");
					playerparam[0] = st.getInt(0);
					playerparam[1] = ex.getInt(0);
					playerparam[2] = pr.getInt(0);
					maxparam[0] = st.getInt(1);
					maxparam[1] = ex.getInt(1);
					maxparam[2] = pr.getInt(1);
					addpoint[0]=-st.getInt(2);
					addpoint[1]=ex.getInt(2);
					addpoint[2]=pr.getInt(2);
					initexp=ex.getInt(3);
				}catch (Exception e) {}
				playerparam[1]-=initexp;
				maxparam[1]-=initexp;
				if(maxparam[2]==playerparam[2]){
					clear_f=true;
					playerparam[2]=0;
				}else{
					clear_f=false;
				}
				try {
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
						if(playereffect[i]==27||
							playereffect[i]==28||
							playereffect[i]==29||
							playereffect[i]==31){
							questSoundManager.loadSESet("se_effect18");
						}else{
							questSoundManager.loadSESet("se_effect"+playereffect[i]);
						}
					}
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
					unit_max=6;

					if(playerunit.length<6){
						unit_max=playerunit.length;
					}
					JSONArray enemy = json.getJSONArray("enemy");
					enemyunit = new int[enemy.length()][4];
					for (i = 0; i < enemy.length(); i++) {
						JSONObject zako = enemy.getJSONObject(i);
						enemyunit[i][0] = zako.getInt("id");
						enemyunit[i][1] = zako.getInt("hp");
						enemyunit[i][2] = zako.getInt("encounter_pattern_id");
						enemyunit[i][3] = zako.getInt("action_pattern_id");
					}
					enemy_count = 0;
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
					Log.d("quest_Err", "err = "+e);
				}
			}
		}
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
			CCSpriteSheet sheet = CCSpriteSheet.spriteSheet("quest/questparts.png");
			addChild(sheet);
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("quest/questparts.plist");
			CCSprite sp = CCSprite.sprite("waku.png", true);
			sp.setPosition(CGPoint.make(global_pos[10][0], global_pos[10][1]));
			addChild(sp, 17);
			makenumber2(maxparam[2] - playerparam[2], 2, false,	CGPoint.make(global_pos[11][0], global_pos[11][1]), 2, 25);
			sp = CCSprite.sprite("coin.png", true);
			sp.setPosition(CGPoint.make(global_pos[16][0], global_pos[16][1]));
			addChild(sp, 19);
			makenumber2(coin_stock, 6, false, CGPoint.make(global_pos[17][0], global_pos[17][1]), 1, 30);
			sp = CCSprite.sprite("takara.png", true);
			sp.setPosition(CGPoint.make(global_pos[14][0], global_pos[14][1]));
			addChild(sp, 19, 40);
			int cnt=0;
			for(int i=0;i<TAKARAMAX;i++){
				cnt+=treasures[i];
			}
			makenumber(cnt, 2, true, CGPoint.make(global_pos[15][0], global_pos[15][1]), 1, 41);
			sp = CCSprite.sprite("header_off.png", true);
			sp.setPosition(CGPoint.make(global_pos[18][0],global_pos[18][1]));
			addChild(sp, 25, 46);
			sp = CCSprite.sprite("footer_off.png", true);
			sp.setPosition(CGPoint.make(global_pos[19][0], global_pos[19][1]));
			addChild(sp, 25, 47);
			sp = CCSprite.sprite("progress.png", true);
			sp.setPosition(CGPoint.make(global_pos[4][0], global_pos[4][1]));
			addChild(sp, 21);
			if(clear_f){
				makeprogress("quest/quest_gauge1.png",CGPoint.make(global_pos[1][0], global_pos[1][1]), 9, 100);
			}else{
				makeprogress("quest/quest_gauge1.png",CGPoint.make(global_pos[1][0], global_pos[1][1]), 9, playerparam[2] * 100/ maxparam[2]);
			}
			sp = CCSprite.sprite("stamina.png", true);
			sp.setPosition(CGPoint.make(global_pos[5][0], global_pos[5][1]));
			addChild(sp, 21);
			makeprogress("quest/quest_gauge2.png",CGPoint.make(global_pos[2][0], global_pos[2][1]), 5,playerparam[0] * 100 / maxparam[0]);
			sp = CCSprite.sprite("exp.png", true);
			sp.setPosition(CGPoint.make(global_pos[6][0], global_pos[6][1]));
			addChild(sp, 21);
			makeprogress("quest/quest_gauge3.png",CGPoint.make(global_pos[3][0], global_pos[3][1]), 7,playerparam[1] * 100 / maxparam[1]);
			makenumber2(ItemStock, 2, true,	CGPoint.make(global_pos[9][0], global_pos[9][1]), 2, 51);
			CCSprite tap = CCSprite.sprite("quest/tap_here.png");
			tap.setPosition(CGPoint.make(320, 468));
			addChild(tap, 25,12);
			if(!tutorial_f){
				makebutton(CGPoint.make(global_pos[13][0], global_pos[13][1]));
			}
			if (sound_id != 0) {
				questSoundManager.playBGM("bgm_m"+sound_id);
			}
			scheduleUpdate();
			init_f=true;
			exp_total=0;
			for(int i=0;i<15;i++) for(int j=2;j<3;j++) Manage_pro[i][j]=0;
			managecnt=0;
			tap_Anime();
			show_heap();
		}
		void makebutton(CGPoint pos){
			CCSprite exit01 = CCSprite.sprite("exit01.png", true);
			CCSprite exit02 = CCSprite.sprite("exit02.png", true);
			CCMenuItem item = CCMenuItemImage.item(exit01, exit02, this,
					"funcBUttonPush");
			CCMenu menu = CCMenu.menu(item);
			menu.setPosition(pos);
			addChild(menu, 21, 120);
		}
		public void funcBUttonPush(Object sender) {
			CCDirector.sharedDirector().pause();
			dialogHandler.post(new Runnable() { 
				public void run() {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(ownActivity);
					
					alertDlg.setMessage(R.string.alert_exit);
					alertDlg.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CCDirector.sharedDirector().resume();
							questEnd();
						}
					});
					alertDlg.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CCDirector.sharedDirector().resume();
						}
					});
					alertDlg.setCancelable(false);
					alertDlg.show();

				} 
			});
			
		}
		void makenumber2(int num, int keta, boolean x_f, CGPoint pos, int type,	int tag_num) {
			String strnum=num+"";
			CCSpriteSheet bachnodetes = CCSpriteSheet.spriteSheet("quest/number0"+type+".png");
			addChild(bachnodetes,19,tag_num);
			bachnodetes.setPosition(pos);
			
			for(int i=0;i<strnum.length();i++){
				int no=Integer.parseInt(strnum.substring(i, i+1));
				CCSprite spriteB = CCSprite.sprite(bachnodetes, CGRect.make(no*19*2, 0, 38, 36));
				bachnodetes.addChild(spriteB);
				spriteB.setPosition(CGPoint.make(i*20, 0));
			}
		}
		void makenumber(int num, int keta, boolean x_f, CGPoint pos, int type, int tag_num) {
			CCSprite sp;
			int cnt, i, number = num;
			for (i = 0; i < keta; i++) {
				cnt = number % 10;
				sp = CCSprite.sprite("quest/number0"+type+".png", CGRect.make(cnt * 19 * 2, 0, 38, 36));
				sp.setPosition(CGPoint.make(pos.x - i * 20, pos.y));
				addChild(sp, 19, tag_num+i);
				number /= 10;
			}
			if(x_f){
				CCSprite x_fsp = CCSprite.sprite("quest/number0"+type+".png", CGRect.make(19*20, 0, 38,36));
				x_fsp.setPosition(CGPoint.make(pos.x-keta*20, pos.y));
				addChild(x_fsp, 19, tag_num-1);
			}

		}
		void makeprogress(String imgfile, CGPoint pos, int tag, int per) {
			Resources res;
			CCSprite back_progress = CCSprite.sprite("p_ber.png", true);
			back_progress.setPosition(pos);
			addChild(back_progress, 21, tag+1);
			Bitmap image = null;
			try {
				res = ownActivity.getResources();
				InputStream is = res.getAssets().open(imgfile);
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
		void makechara(int setid,int charaid){
			CCSprite chara = create_sprite("cd_"+charaid+"_s.png");
			chara.setPosition(CGPoint.make(global_pos[7][0] + setid * 128, global_pos[7][1]));
			addChild(chara, 21, setid+100);
		}
	}
}
