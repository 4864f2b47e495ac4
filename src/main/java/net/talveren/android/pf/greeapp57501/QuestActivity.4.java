package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.util.Log;

import net.talveren.android.pf.greeapp57501.sound.SoundManager;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class QuestActivity extends Activity {
	//音楽関係
	static SoundManager questSoundManager;

	public static class questClass extends CCLayer {

		boolean tutorial_f = false;
		int attackplayerid;
		int[] playereffect, playereffectLV;

		//効果アニメーション
		void effect_anime(CGRect sprect) {
			// The effect anchor is the left edge of sprect at its vertical middle. With origin
			// (100, 200) and height 80 it is (100, 240). Cases 3 and 5 move this point later, and
			// that changed point is also where the particles are placed.
			CGPoint eff_pos = CGPoint.make(sprect.origin.x, sprect.origin.y
					+ sprect.size.height / 2);

			//背景を光らせる
			CCSprite sp_atk = (CCSprite) CCSprite
					.sprite("quest/effct_white.png");
			// The flash is a fixed full-screen overlay centred at (320, 480), not at the target.
			// It sits at z 15, so every weapon sprite added at z 20 draws above it.
			sp_atk.setPosition(CGPoint.make(320, 480));
			sp_atk.setOpacity(120);
			addChild(sp_atk, 15);
			CCBlink act_b = CCBlink.action(0.3f, 2);
			// CCCallFuncN finds the callback by its name, so this layer must keep a method called
			// "removeSprite" that takes the node. If it is renamed, the flash sprite is never
			// removed.
			CCCallFuncN call_delsp = CCCallFuncN.action(this, "removeSprite");
			sp_atk.runAction(CCSequence.actions(act_b, call_delsp));

			boolean effect_err_f = false;
			// playereffect must be non-null and attackplayerid must be a valid index into it. The
			// same index is used for playereffectLV.
			int eid = playereffect[attackplayerid];
			int pid = 0, pid2 = 0;
			// The level defaults to 3 when there is no level array. The tutorial then overrides
			// any level with 1.
			int unit_attack = 3;
			if (playereffectLV != null) {
				unit_attack = playereffectLV[attackplayerid];
			}

			if (tutorial_f) {
				unit_attack = 1;
			}

			// sid is set from the raw eid here, before the weapon switch can change eid. An
			// unknown id therefore still plays the sound for its own number.
			int chara_m = 1, sid = eid, gid = 0;
			float ws = 0, ws2 = 0;
			//武器の種類を分ける
			switch (eid) {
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
					// An eid below 22 with no case of its own (for example 0 or a negative value)
					// is redrawn as weapon 1. chara_m is still 1 at this point because the level
					// switch has not run yet. gid stays 0, so it takes the weapon path.
					eid = chara_m;
				}
				break;
			}

			//レ.ベ.ル.別にエフェクト変更
			switch (unit_attack) {
			case 1:
				// ws is the base scale for most weapons. ws2 is a slightly larger scale, used only
				// by cases 4 and 5.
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
				// Only ids 1 to 21, other than 12 and 18, reach this switch. Ids 12, 18 and 22 and
				// above were moved to gid 3 above.
				switch (eid) {
				case 1:
					CCSprite sp = load_effect(eid, eff_pos);
					sp.setScale(ws);
					addChild(sp, 20);
					pid = eid;
					sid = 1;
					pid2 = 0;
					if (chara_m == 5) {
						// At level 5, pid2 becomes eid + 5000, here 5001. It is only read by the
						// particle call at the end, which runs only when chara_m is 5.
						pid2 = eid + 5000;
					}
					break;
				case 2:
					// This case reuses effect image 1, twice. The second copy is mirrored so the
					// pair forms a cross.
					CCSprite sp2 = load_effect(1, eff_pos);
					CCSprite sp3 = load_effect(1, eff_pos);
					addChild(sp2, 20);
					addChild(sp3, 20);
					sp2.setScale(ws * 0.8f);
					sp3.setScale(ws * 0.8f);
					sp3.setFlipX(true);
					pid = eid;
					sid = 2;
					pid2 = 0;
					if (chara_m == 5) {
						// At level 5, weapon 2 gets particle id 10002 in pid2. It also gets an
						// extra 10001 call in the particle section below.
						pid2 = 10002;
					}
					break;
				case 3:
					// The effect is lowered by 60 per level and anchored at its bottom edge, so it
					// reaches upward from below. At level 3 it starts 180 below origin.y.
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
					addChild(sp4, 20);
					break;
				case 4:
					// This case reuses effect image 3, rotated 90 degrees. It is scaled by ws2,
					// not ws.
					CCSprite sp5 = load_effect(3, eff_pos);
					addChild(sp5, 20);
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
					// The y position is origin.y + 40 - 40 × level. Level 1 gives origin.y and
					// level 5 gives origin.y - 160. With the bottom anchor, the effect grows up
					// from there.
					eff_pos = CGPoint.make(sprect.origin.x, sprect.origin.y
							+ 40 - (chara_m * 40));
					CCSprite sp6 = load_effect(eid, eff_pos);
					addChild(sp6, 20);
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
					addChild(sp7, 20);
					sp7.setScale(ws);
					pid2 = 0;
					if (chara_m == 5) {
						pid2 = 5006;
						// At level 5 this break comes before pid = eid, so pid stays 0 for this
						// case.
						break;
					}
					pid = eid;
					break;
				case 7:
					// All levels use image 6 in a mirrored pair, rotated -90 and 90 degrees. Only
					// the offsets widen with the level, from ±5/±40 up to ±60/±110.
					if (chara_m == 1) {
						CCSprite sp8 = load_effect(
								6,
								CGPoint.make(eff_pos.x - 5, eff_pos.y + 40));
						CCSprite sp9 = load_effect(
								6,
								CGPoint.make(eff_pos.x + 5, eff_pos.y - 40));
						addChild(sp8, 20);
						addChild(sp9, 20);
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
						addChild(sp8, 20);
						addChild(sp9, 20);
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
						addChild(sp8, 20);
						addChild(sp9, 20);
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
						addChild(sp8, 20);
						addChild(sp9, 20);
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
						addChild(sp8, 20);
						addChild(sp9, 20);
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
				case 8://片手銃
					// The sound id is forced to 8 after this branch. pid is only set at level 5
					// (5008); at other levels it stays 0.
					if (chara_m == 1
							|| chara_m == 2
							|| chara_m == 3) {

						CCSprite sp10 = load_effect(eid, eff_pos);
						addChild(sp10, 20);
						sp10.setScale(ws);
					} else if (chara_m == 4) {

						CCSprite sp10 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y));
						CCSprite sp11 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 30, eff_pos.y));
						addChild(sp10, 20);
						addChild(sp11, 20);
						sp11.setFlipX(true);
						// Levels 4 and 5 use a fixed scale of 1.7 instead of ws.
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
						addChild(sp10, 20);
						addChild(sp11, 20);
						addChild(sp12, 20);
						addChild(sp13, 20);
						sp12.setFlipX(true);
						sp13.setFlipX(true);
						sp10.setScale(1.7f);
						sp11.setScale(1.7f);
						sp12.setScale(1.7f);
						sp13.setScale(1.7f);

						// A red, semi-transparent copy is stacked behind each plain copy at a
						// nearby point to give a tinted double image.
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
				// The braces give this case its own scope, so the names sp10 to sp12 can be reused
				// in later cases.
				case 9: {
					CCSprite sp10 = load_effect(1,
							CGPoint.make(eff_pos.x - 20, eff_pos.y));
					CCSprite sp11 = load_effect(1,
							CGPoint.make(eff_pos.x - 10, eff_pos.y - 10));
					CCSprite sp12 = load_effect(1,
							CGPoint.make(eff_pos.x + 20, eff_pos.y));
					addChild(sp10, 20);
					addChild(sp11, 20);
					addChild(sp12, 20);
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
						addChild(sp13, 20);
						sp13.setScale(0.7f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, 20);
						sp13.setScale(1.2f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, 20);
						addChild(sp12, 20);
						sp13.setColor(ccColor3B.ccc3(255, 0, 0));
						sp13.setOpacity(100);
						sp13.setScale(1.3f);
						sp12.setScale(1.2f);
					} else if (chara_m >= 4) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, 20);
						addChild(sp12, 20);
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
				// pid is never set in this case, so the first particle call gets 0. Particles for
				// this weapon come only from pid2 at level 5.
				case 11://鞭
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, 20);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 50));
						addChild(sp13, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
						addChild(sp10, 20);
						addChild(sp9, 20);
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
						addChild(sp13, 20);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, 20);
						sp13.setScale(1.4f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, 20);
						sp13.setScale(1.8f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 40, eff_pos.y));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 60, eff_pos.y));
						addChild(sp13, 20);
						addChild(sp12, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						sp13.setColor(ccColor3B.ccc3(255, 0, 0));
						sp13.setOpacity(100);
						sp13.setScale(2.8f);
						sp12.setScale(2.9f);
						// At level 5, pid is set to 5013 directly. At lower levels it stays 0.
						pid = 5013;
					} else {
						effect_err_f = true;
					}
					break;
				case 14://高級な十字架
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid, eff_pos);
						addChild(sp13, 20);
						sp13.setScale(0.7f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 50));
						addChild(sp13, 20);
						sp13.setScale(1.2f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 50));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 30));
						sp12.setFlipX(true);
						addChild(sp13, 20);
						addChild(sp12, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
						addChild(sp10, 20);
						addChild(sp9, 20);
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
						addChild(sp13, 20);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 40, eff_pos.y + 50));
						addChild(sp13, 20);
						sp13.setScale(1.5f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(
								eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y + 50));
						CCSprite sp12 = load_effect(
								eid,
								CGPoint.make(eff_pos.x + 20, eff_pos.y + 40));
						sp12.setFlipX(true);
						addChild(sp13, 20);
						addChild(sp12, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
						addChild(sp10, 20);
						addChild(sp9, 20);
						addChild(sp8, 20);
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
				case 16://時計
					// Here pid encodes level × 1000 + 16 (1016 to 5016), the same form that gid 3
					// uses for magic.
					if (chara_m == 1) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 45));
						addChild(sp13, 20);
						sp13.setScaleX(0.8f);
						pid = 1016;
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 65));
						addChild(sp13, 20);
						sp13.setScaleY(1.5f);
						sp13.setScaleX(0.8f);
						pid = 2016;
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x + 30, eff_pos.y + 95));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y + 95));
						addChild(sp13, 20);
						addChild(sp12, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						sp13.setScale(0.8f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y));
						addChild(sp13, 20);
						sp13.setScale(1.0f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 60));
						addChild(sp13, 20);
						sp13.setScale(1.3f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 50));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 80, eff_pos.y - 30));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x - 80, eff_pos.y - 30));
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
						addChild(sp10, 20);
						addChild(sp9, 20);
						addChild(sp8, 20);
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
						addChild(sp13, 20);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 70));
						addChild(sp13, 20);
						sp13.setScale(1.5f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 90));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 60, eff_pos.y + 90));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x - 60, eff_pos.y + 90));
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
						addChild(sp10, 20);
						addChild(sp9, 20);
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
						addChild(sp13, 20);
						sp13.setScale(1.2f);
						sp13.setAnchorPoint(CGPoint.make(0.5f, 0));
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y - 140));
						addChild(sp13, 20);
						sp13.setScale(1.5f);
						sp13.setAnchorPoint(CGPoint.make(0.5f, 0));
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y - 60));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x - 15, eff_pos.y - 140));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x + 15, eff_pos.y - 140));
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
						addChild(sp10, 20);
						addChild(sp9, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
						addChild(sp10, 20);
						addChild(sp9, 20);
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
						addChild(sp13, 20);
						sp13.setScale(1.0f);
					} else if (chara_m == 2) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 40));
						addChild(sp13, 20);
						sp13.setScale(1.3f);
					} else if (chara_m == 3) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x - 30, eff_pos.y + 40));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 30, eff_pos.y + 40));
						addChild(sp13, 20);
						addChild(sp12, 20);
						sp13.setScale(1.5f);
						sp12.setScale(1.5f);
					} else if (chara_m == 4) {
						CCSprite sp13 = load_effect(eid,
								CGPoint.make(eff_pos.x - 60, eff_pos.y + 40));
						CCSprite sp12 = load_effect(eid,
								CGPoint.make(eff_pos.x + 60, eff_pos.y + 40));
						CCSprite sp11 = load_effect(eid,
								CGPoint.make(eff_pos.x, eff_pos.y + 120));
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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
						addChild(sp13, 20);
						addChild(sp12, 20);
						addChild(sp11, 20);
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

			// Drawn at scale 1.5 with the current eid when a branch sets effect_err_f.
			if (effect_err_f) {
				CCSprite sp = load_effect(eid, eff_pos);
				addChild(sp, 20);
				sp.setScale(1.5f);
			}

			if (gid == 3) {//魔法
				// The magic particle id is level × 1000 + eid. For example, eid 27 at level 2
				// gives 2027.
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
					// Ids 27, 28, 29 and 31 share sound 18 instead of their own number.
					sid = 18;
					Log.d("game", "ファイアーー！！");
					break;
				default:
					// Ids 32 and above get a plain weapon-1 sprite and sound 1. Ids 12, 18, 25 and
					// 30 keep sid equal to eid.
					if (eid >= 32) {
						CCSprite sp = load_effect(1, eff_pos);
						sp.setScale(1.5f);
						addChild(sp, 20);
						sid = 1;
					} else {
						sid = eid;
					}
					break;
				}
			}

			//パーティクル
			setAttackEffectParticles(eff_pos, pid);
			// pid2 and the extra 10001, 10007 and 10024 ids are only used at level 5. At lower
			// levels pid2 is ignored even when a case has set it.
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
			// Id 12 always gets an extra particle: 10012 at levels 1 and 2, and 20012 from level 3
			// up.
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
			// questSoundManager is static and must be assigned before any attack effect runs.
			questSoundManager.playSE(spl_sename);
			Log.d("game", "サウンドのファイルID : " + sid);
		}

	}

}
