/*
 * Builds the quest scene on the quest object it is given. It sizes the play area to the display,
 * adds a full-screen black background and a black bar, then runs a fixed sequence of setup stages.
 * The stages load quest data, create one character per player unit, initialise quest data, pick
 * the first enemy and its HP, and add the panel and scaled background sprites. After each stage it
 * requests garbage collection and sleeps 100 ms, so the sleeps alone block its thread for about
 * 0.7 s.
 */
package net.talveren.android.pf.greeapp57501;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

/**
 * クエストの初期化、データセット
 */
class QuestInitRunnable implements Runnable
{
	final QuestActivity.questClass outer;

	QuestInitRunnable(QuestActivity.questClass qc) {
		outer = qc;
	}

	public void run()
	{
		CGSize dispSize;
		float disBlack_w ;
		float disBlack_h;

		dispSize = CCDirector.sharedDirector().winSize();
		// The scale maps the 640-wide layout to the display width, and cocos2dheight is half the
		// height left over beside the 960-tall layout. Example: width 720 and height 1280 give
		// scale 1.125, 960*1.125 = 1080, and (1280 - 1080)/2 = 100; the int cast truncates before
		// the integer division.
		QuestActivity.questClass.DispscaleSize = QuestActivity.dispW / 640.0f;
		outer.cocos2dheight = (int)( dispSize.height - (960.0f * QuestActivity.questClass.DispscaleSize) )/2;
		// Converts back to layout units: the width comes out as 640, and a 100-pixel margin on a
		// 720-wide display becomes 100*640/720, about 88.9.
		disBlack_w = QuestActivity.dispW * ( 640f / QuestActivity.dispW );
		disBlack_h = outer.cocos2dheight * ( 640f / QuestActivity.dispW );

		CCColorLayer background = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255));
		outer.addChild(background,-1);

		//上下黒塗り
		CCColorLayer blackBar = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 255) , disBlack_w , disBlack_h );
		blackBar.setPosition(  0.0f , 960.0f);
		outer.addChild(blackBar,1000);

		int init_step = 0;
		// Each pass runs one stage. Stage 7 reaches default, sets -1 and leaves the loop, so
		// stages 0 to 6 run once each, in order. Stage 2 does nothing but still costs a gc and a
		// sleep.
		while( init_step >= 0 ){						//初期化ステップ


			switch( init_step ){							//初期化ステップ
				case 0:
					outer.set_questdata();
					break;

				case 1:										//キャラ作成
				{
					for(int i=0; i<outer.unit_max;i++){
						outer.makechara( i ,outer.playerunit[i] );
					}
				}
					break;

				case 2:
				break;



				case 3:
					outer.init_questdata();
					break;


				case 4:										//敵の初期化
				{
					outer.enemy_target =0;
					outer.setAnimeEnemy(true);
					// Row is encounter*10 and column is the last digit of PLAYER_PRO: encounter 2
					// with PLAYER_PRO 37 picks index 27. The target's current and max HP both
					// start at that enemy's ENEMY_HP.
					int eid = outer.enemy_pattern[outer.enemy_encounter*10 + outer.playerparam[QuestActivity.questClass.PLAYER_PRO] % 10 ];
					outer.enemy_targetHP = outer.enemyunit[eid][QuestActivity.questClass.ENEMY_HP];
					outer.enemy_targetHP_max = outer.enemy_targetHP ;

				}
					break;

				case 5:										//パネルの背景
					// Only textures created while RGB_565 is the default lack alpha. The default
					// goes back to ARGB_4444 right after the opaque JPEG panel is loaded.
					CCTexture2D.setDefaultAlphaPixelFormat( android.graphics.Bitmap.Config.RGB_565 );
					CCSprite bsp = CCSprite.sprite("quest/panelback.jpg" , CGRect.make( 0,   0, 640, 406 ) );
					bsp.setPosition(CGPoint.make( outer.global_pos[0][0]  ,202));
					outer.addChild(bsp,QuestActivity.questClass.ORDER_PANELBACK,QuestActivity.questClass.TAG_PANELBACK);
					CCTexture2D.setDefaultAlphaPixelFormat( android.graphics.Bitmap.Config.ARGB_4444 );
					break;


				case 6:										//背景画像
				{

					CCSprite backimg ;
					backimg = outer.create_sprite( QuestActivity.questClass.backImagename );
					backimg.setScale( 2.0f );
					backimg.setPosition(CGPoint.make(outer.global_pos[0][0]  ,outer.global_pos[0][1]  ));
					// back_offset keeps the background's starting position, the same point set
					// just above.
					outer.back_offset = CGPoint.make(outer.global_pos[0][0] , outer.global_pos[0][1]  );
					outer.addChild( backimg,QuestActivity.questClass.ORDER_BACK,QuestActivity.questClass.TAG_BACK );
				}

					break;

				default:
					init_step = -1;
					break;
			}

			if( init_step >= 0 ){
				init_step++;

				//メモリ開放指令
				try{
					// An interrupted sleep is ignored and the next stage still runs.
					System.gc();
					//スリープ入れる
					Thread.sleep( 100 );
				} catch( InterruptedException e) {

				}

			}else{
				break;
			}
		}


	}
}
