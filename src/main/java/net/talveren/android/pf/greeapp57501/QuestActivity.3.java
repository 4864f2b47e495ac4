package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.InputStream;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.ease.CCEaseSineIn;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class QuestActivity extends Activity {

	public static class questClass extends CCLayer {
		int unit_max;
		int TAKARAMAX;


		int enemy_target;
		int coin_min;
		int coin_max;
		int coin_get;
		int coin_stock;
		int exp_total;
		static Activity ownActivity;
		int enemy_targetHP;
		int enemy_targetHP_max;
		int[][] enemyunit;
		int[][] global_pos;
		boolean no_tap_f;
		boolean eff_recovery_f;
		boolean lv_f;
		boolean tutorial_f;
		int quest_end_f;
		boolean clear_f;
		boolean use_item_f;
		int enemy_encounter;
		int enemy_count;
		int tap_cnt;

		int[] treasures;
		int[] treasures_max;
		int[] t_probability;

		int[] playerunit;
		int[] playereffect;
		int[] playereffectLV;
		int tutorial_cnt;
		int attackplayerid;
		boolean background_move_f;
		int[] enemy_pattern;
		int[] playerparam = new int[3];
		int[] maxparam = new int[3];
		int[] addpoint = new int[3];

		float[][] Manage_pro;
		int managecnt;

		void makeenemy(int charaid, int posid, int eid) {
			int[][] pos = { { 640, 960 }, { 0, 960 }, { 640, 640 },
					{ 0, 640 }, { 320, 0 }, };
			int cid = enemyunit[eid][0];

			CCSprite enemy = create_sprite("ey_" + cid + "_s.png");
			enemy.setAnchorPoint(CGPoint.make(0.5f, 0));
			// The enemy starts at one of five screen corners or edges and is left fully
			// transparent.
			int posrnd = arc4random() % 5;
			enemy.setPosition(CGPoint.make(pos[posrnd][0], pos[posrnd][1]));
			// Enemy slot 0 draws on top (z 5) and slot 2 lowest (z 3). Tags are 60 + slot, which
			// quest_play reaches through enemy_target % 3.
			addChild(enemy, 2 - charaid + 3, charaid + 60);
			enemy.setOpacity(0);
		}

		void makehpbar(CGPoint pos, int tag) {
			CCSprite sp = CCSprite.sprite("sub_ber_bg.png", true);
			sp.setPosition(pos);
			// The background sprite gets tag + 5 (tag - 75 + 80). cleanhpbar therefore takes the
			// bar index (0 to 3) and uses index + 80 and index + 75.
			addChild(sp, 5, tag - 75 + 80);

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
			// The texture is cached under the asset path. If loading failed, image is still null
			// here.
			CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(
					image, "quest/zako_ber.png");

			CCProgressTimer life = CCProgressTimer.progress(tex);
			life.setPosition(pos);
			life.setType(2);

			addChild(life, 5, tag);
			life.setPercentage(100);
		}

		void cleanhpbar(int tag) {
			CCSprite sp = (CCSprite) getChildByTag(tag + 80);
			if (sp != null) {
				sp.removeFromParentAndCleanup(true);
			}
			CCProgressTimer tim = (CCProgressTimer) getChildByTag(tag + 75);
			if (tim != null) {
				tim.removeFromParentAndCleanup(true);
			}
		}

		/**
		 * Runs every frame. It steps each active bar animation and clamps it at its target. A
		 * finished enemy bar (tags 75 to 78) at 0% is removed together with its background.
		 */
		public void update(float dt) {
			for (int i = 0; i < 15; i++) {
				if (Manage_pro[i][0] != 0) {
					CCProgressTimer tim = (CCProgressTimer) getChildByTag((int) Manage_pro[i][0]);
					if (tim == null) {
						Manage_pro[i][0] = 0;
					} else {
						float parcent = tim.getPercentage();
						tim.setPercentage(parcent + Manage_pro[i][2]);

						if (Manage_pro[i][2] > 0) {
							if (tim.getPercentage() >= Manage_pro[i][1]) {
								tim.setPercentage(Manage_pro[i][1]);
								if (tim.getTag() >= 75 && tim.getTag() <= 78) {
									if (tim.getPercentage() <= 0) {
										cleanhpbar(tim.getTag() - 75);
									}
								} else if (tim.getTag() == 5) {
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
								if (tim.getTag() >= 75 && tim.getTag() <= 78) {
									if (tim.getPercentage() <= 0) {
										cleanhpbar(tim.getTag() - 75);
									}
								}
								Manage_pro[i][0] = 0;
							}
						}
					}
				}
			}

			// tap_cnt is a frame countdown. At zero, taps are allowed again only if no background
			// move, recovery or level-up is running. While taps stay allowed it re-arms every 10
			// frames to keep checking. While they stay blocked it stops at 0 until some code sets
			// it again.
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

		boolean updateProgress(int tag, int pid, int point) {
			boolean up_f = false;
			int exp_ex = 0;
			CCProgressTimer timer = (CCProgressTimer) getChildByTag(tag);

			playerparam[pid] += point;
			// Only pid 1 adds to exp_total, including the part that later carries over.
			if (pid == 1) {
				exp_total += point;
			}
			
			if (point > 0) {
				if (playerparam[pid] >= maxparam[pid]) {
					if (pid == 0 || pid == 2) {
						playerparam[pid] = maxparam[pid];
					} else {
						// Experience carries over on level-up. With max 100, value 90 and +30, the
						// value becomes 20 and exp_ex is 100, so the bar first animates to 100%.
						// Stamina (pid 0) and the kill count (pid 2) clamp at max instead.
						playerparam[pid] -= maxparam[pid];
						exp_ex = maxparam[pid];
					}
					up_f = true;
				}
			} else {
				if (playerparam[pid] < 0) {
					playerparam[pid] = 0;
				}
			}

			float add;
			if (exp_ex != 0) {
				// add holds only the direction (+1 or -1) of the coming animation. It is compared
				// with running entries to detect a reversal.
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

			// An older animation on the same bar that runs the opposite way is snapped to its own
			// target and freed, so two entries never pull one bar in both directions.
			for (int i = 0; i < 15; i++) {
				if (Manage_pro[i][0] == timer.getTag()) {
					if (Manage_pro[i][2] > 0 && add < 0
							|| (Manage_pro[i][2] < 0 && add > 0)) {
						timer.setPercentage(Manage_pro[i][1]);
						Manage_pro[i][0] = 0;
					}
				}
			}

			// Manage_pro is a 15-slot ring of bar animations: [0] is the bar's tag (0 means a free
			// slot), [1] is the target percent and [2] is the step per frame. managecnt overwrites
			// the oldest slot once all 15 are in use.
			Manage_pro[managecnt][0] = timer.getTag();
			if (exp_ex != 0) {
				Manage_pro[managecnt][1] = exp_ex * 100 / maxparam[pid];
			} else {
				Manage_pro[managecnt][1] = playerparam[pid] * 100
						/ maxparam[pid];
			}
			// The step is one tenth of the distance, so a bar reaches its target in about 10
			// frames. For example, from 40% to 90% it moves 5 per frame.
			Manage_pro[managecnt][2] = (Manage_pro[managecnt][1] - timer
					.getPercentage()) / 10;

			managecnt++;
			if (managecnt >= 15) {
				managecnt = 0;
			}
			return up_f;
		}

		void update_hpber(int tag, int per) {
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

		void updatenumber2(int num, int keta, int tag_num) {
			CCSpriteSheet sb = (CCSpriteSheet) getChildByTag(tag_num);

			String strnum = "" + num;
			sb.removeAllChildren(true);

			for (int i = 0; i < strnum.length(); i++) {
				int no = Integer.parseInt(strnum.substring(i, i + 1));
				// Each digit glyph is 38 px wide in the sheet (digit × 19 × 2), so digit 3 starts
				// at x 114. Glyphs are placed 20 px apart. keta does not limit the digit count
				// here.
				CCSprite spriteB = CCSprite.sprite(sb, CGRect.make(no * 19 * 2,
						0.0f, 38.0f, 36.0f));
				sb.addChild(spriteB);
				spriteB.setPosition(CGPoint.make(i * 20, 0));
			}
		}

		void updatenumber(int num, int keta, int tag_num) {
			int number = num;
			// The least significant digit goes to tag_num and higher digits to tag_num + i.
			// Counter 25 turns red at 3 or less.
			for (int i = 0; i < keta; i++) {
				int cnt = number % 10;
				CCSprite sp = (CCSprite) getChildByTag(tag_num + i);
				sp.setTextureRect(CGRect.make(cnt * 19 * 2, 0.0f, 38.0f, 36.0f));
				number /= 10;

				if (tag_num == 25 && num <= 3) {
					sp.setColor(ccColor3B.ccc3(255, 100, 100));
				}
			}
		}

		/**
		 * playID packs two values: the low 4 bits are the unit slot (sprite tag 100 + slot), and
		 * any bit in 0xf0 marks a tapped character, which adds the ghost attack toward the enemy.
		 */
		void quest_play(int playID) {
			no_tap_f = true;
			tap_cnt = 40;
			int chk_tap_chara = playID & 0xf0;
			int i = playID & 0xf;
			CGPoint attack_chara = CGPoint.zero();
			int attack_chara_tag = 0;
			boolean end_f = false;

			lv_f = false;
			attackplayerid = i;

			CCSprite sp = (CCSprite) getChildByTag(100 + i);
			CCIntervalAction attack_action = setAttackAnime(sp.getPosition());
			sp.runAction(attack_action);

			if (chk_tap_chara != 0) {
				attack_chara = sp.getPosition();
				attack_chara_tag = sp.getTag();
			}

			CCSprite sp1 = (CCSprite) getChildByTag(60 + enemy_target % 3);
			CCIntervalAction damage_action = setDamageAnime(sp1.getPosition());
			effect_anime(CGRect.make(sp1.getPosition().x, sp1.getPosition().y,
					sp1.getTextureRect().size.width, sp1.getTextureRect().size.height));

			if (chk_tap_chara != 0) {
				CGPoint t_pos = CGPoint.make(sp1.getPosition().x, 
						sp1.getPosition().y + sp1.getTextureRect().size.height/2);
				setMainAttackAnime(attack_chara, attack_chara_tag, t_pos);				
			}

			CCIntervalAction die_action = setDieAnime(sp1.getPosition());
			sp1.stopAllActions();
			CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");
			
			enemy_targetHP -= addpoint[2];
			update_hpber(sp1.getTag() - 60 + 75, enemy_targetHP * 100
					/ enemy_targetHP_max);
						
			CCIntervalAction enemyact;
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
				if (clear_f == false) {
					if (updateProgress(9, 2, 1)) {
						end_f = true;
					}
				} else {
					playerparam[2]++;
					if (maxparam[2] == playerparam[2]) {
						end_f = true;
					}
				}
				updatenumber2(maxparam[2] - playerparam[2], 2, 25);

				if (updateProgress(7, 1, addpoint[1])) {
					lv_f = true;
					setLevelupAnime();
					no_tap_f = true;
					tap_cnt = 0;
					if (end_f == false) {
						http_lvup();
					}
				}

				if (enemy_count >= maxparam[2]) {
					enemy_count = 0;
				}

				// tresult is 0 to 9999, and t_probability entries add up as chances per ten
				// thousand. The first item whose running sum reaches tresult is picked. A negative
				// treasures_max means no limit.
				int tresult = arc4random() % 10000;

				if (tutorial_f == false) {
					int cnt = 0;
					for (int i1 = 0; i1 < TAKARAMAX; i1++) {
						if (t_probability.length <= i1) {
							break;
						}
						cnt += t_probability[i1];
						if (cnt >= tresult) {

							if (treasures[i1] < treasures_max[i1]
									|| treasures_max[i1] < 0) {
								treasure_app(sp1.getTag() - 60, i1 + 1);
								treasures[i1]++;
							}
							break;
						}
					}
				} else {
					if (tutorial_cnt > 0) {
						// In the tutorial, items drop with even odds while more kills remain than
						// items still owed, and always once they do not, so tutorial_cnt items
						// appear before the end.
						if (tutorial_cnt < playerparam[2]) {
							if (tresult % 2 == 0) {
								treasure_app(sp1.getTag() - 60, 1);
								treasures[0]++;
								tutorial_cnt--;
							}
						} else {
							treasure_app(sp1.getTag() - 60, 1);
							tutorial_cnt--;
							treasures[0]++;
						}
					}
				}

				if (end_f == false) {
					next_background(sp1);
				}

				// Coins fall in coin_min to coin_max - 1.
				coin_get = coin_min + arc4random()
						% (coin_max - coin_min);
				coin_stock += coin_get;
				CGPoint coinpos = CGPoint.make(sp1.getPosition().x,
						sp1.getPosition().y + 20);
				coin_anime(coinpos);
				updatenumber2(coin_stock, 6, 30);
								
			} else {
				// The enemy pattern is chosen by encounter row and the last digit of the kill
				// count.
				int eid = enemy_pattern[enemy_encounter * 10
						+ (playerparam[2] % 10)];
				int act_type = enemyunit[eid][3];
				CCCallFuncND actcall = CCCallFuncND.action(this, "enemy_action",
						new Integer(act_type));
				sp1.setOpacity(255);
				enemyact = CCSequence.actions(damage_action, actcall);
			}
			sp1.runAction(enemyact);

			updateProgress(5, 0, addpoint[0]);

			if (end_f) {
				no_tap_f = true;
				tap_cnt = 0;
				if (tutorial_f == false) {
					CCMenu menu = (CCMenu) getChildByTag(120);
					menu.setIsTouchEnabled(false);
				}

				// The level-up already refilled stamina, so the final screen shows it full.
				if (lv_f) {
					playerparam[0] = maxparam[0];
				}

				questcomplete_anime();
			} else {
				// スタミナ使い果たした時
				if (playerparam[0] + addpoint[0] < 0 && lv_f == false
						&& tutorial_f == false) {
					if (quest_end_f == 0) {
						CCDelayTime actwait = CCDelayTime.action_2(1.0f);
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

		CCIntervalAction setDamageAnime(CGPoint pos) {
			CCTintTo act_colorRed = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 0,0));
			CCTintTo act_colorBase = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 255,255));
			CCSequence actcolor = CCSequence.actions(act_colorRed, act_colorBase,
					act_colorRed, act_colorBase);

			// The shake offsets are 0 to 9 px for each of three 0.1 s moves, and the sprite ends
			// back at pos. The red flash runs twice over the same 0.4 s.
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

			CCIntervalAction action = CCSpawn.actions(actcolor, actpos);
			return action;
		}

		CCIntervalAction setAttackAnime(CGPoint pos) {
			
			PGFC2DParticleSystem _ps;
			_ps = new PGFC2DParticleSystem("quest/particle_pushButton.plist");
			_ps.stopSystem();
			addChild(_ps, 25);
			_ps.setPosition(CGPoint.make(pos.x, global_pos[7][1]));
			CCCallFunc _particleAction = CCCallFunc.action(_ps, "resetSystem");
			
			CCCallFunc _particleActionStop = CCCallFunc.action(_ps, "stopSystem");

			CCPlace act_init = CCPlace.action(CGPoint.make(pos.x,
					global_pos[7][1]));
			CCMoveTo act_atpos = CCMoveTo.action(0.1f, CGPoint.make(pos.x,
					global_pos[7][1] + 30));
			CCDelayTime act_wait = CCDelayTime.action_2(0.4f);
			CCMoveTo act_move = CCMoveTo.action(0.1f, CGPoint.make(pos.x,
					global_pos[7][1]));
			CCEaseSineIn act_se = CCEaseSineIn.action_2(act_move);

			// attackplayerid is read when the action is built, so playUpdate gets the unit that
			// started this attack.
			CCCallFuncND act_call = CCCallFuncND.action(this, "playUpdate",
					new Integer(attackplayerid));

			CCIntervalAction action = CCSequence.actions(act_init,
					_particleAction, act_atpos, act_wait, act_se,
					_particleActionStop, act_call);

			return action;
		}

		public void playUpdate(Object sender, Object oat) {
			int at = (Integer) oat;

			// The list only rotates when there are more than 5 units. The used unit shrinks and
			// hides, and every unit after it slides one 64 px slot left.
			if (playerunit.length > 5) {
				for (int j = at; j < unit_max; j++) {
					CCSprite sp2 = (CCSprite) getChildByTag(100 + j);

					if (j == at) {
						sp2.setColor(ccColor3B.ccc3(100, 100, 100));
						CCScaleTo scale = CCScaleTo.action(0.1f, 0.1f);
						CCHide hide = CCHide.action_2();

						CCDelayTime wait = CCDelayTime.action_2(0.1f);
						CCCallFuncND updata = CCCallFuncND.action(this,
								"updata_playerlist",
								new Integer(at));
						CCSequence action2 = CCSequence.actions(scale, hide,
								wait, updata);
						sp2.runAction(action2);
					} else {
						CCMoveTo moveplayer = CCMoveTo.action(0.1f,
								CGPoint.make(sp2.getPosition().x - 64,
										sp2.getPosition().y));
						sp2.runAction(moveplayer);
					}
				}
			}
		}

		public void updata_playerlist(Object sender, Object oat_id) {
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
				CCSprite sp2 = (CCSprite) getChildByTag(100 + i);
				sp2.removeFromParentAndCleanup(true);
				makechara(i, playerunit[i]);
			}
		}

		void setMainAttackAnime(CGPoint pos, int player_tag, CGPoint enemypos) {
			CCSprite mainsp = (CCSprite) getChildByTag(player_tag);
			// A translucent, enlarged copy of the attacker flies to the enemy while tinting red,
			// then removes itself.
			CCSprite sp = CCSprite.sprite(mainsp.getTexture());

			sp.setPosition(mainsp.getPosition());
			sp.setScale(1.2f);
			sp.setOpacity(120);

			addChild(sp, 21);
			
			CCPlace act_init = CCPlace.action(CGPoint.make(pos.x,
					global_pos[7][1]));
			CCMoveTo act_move = CCMoveTo.action(0.1f, enemypos);
			CCTintTo act_color = CCTintTo.action(0.1f, ccColor3B.ccc3(255, 0, 0));
			CCSpawn actmove = CCSpawn.actions(act_move, act_color);
			
			CCCallFuncN end = CCCallFuncN.action_2(this, "removeSprite");
			CCSequence action = CCSequence.actions(act_init, actmove, end);
			sp.runAction(action);
		}

		public void removeSprite(Object sender) {
			((CCSprite) sender).removeFromParentAndCleanup(true);
		}
	}
}
