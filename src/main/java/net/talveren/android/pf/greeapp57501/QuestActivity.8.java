package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import java.util.Random;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGPoint;

/**
 * Layer for the quest scene. It owns the particle systems it adds and the random source used for
 * its effects.
 */
public class QuestActivity extends Activity {
public static class questClass extends CCLayer {
	/**
	 * One generator per layer. Every arc4random call on this layer draws from it.
	 */
	Random rand = new Random();

	/**
	 * Starts the particle effect for an attack id at pos plus that attack's offset. If no entry in
	 * list has this id, nothing is added. If an entry's tag is not in p (tag 270, for example),
	 * nothing is added either.
	 */
	void setAttackEffectParticles(CGPoint pos, int particleID) {
		// particle plist, particle tag and z-order
		class particleDataTable {
			String _plist;
			int _tag;
			int _zorder;

			particleDataTable(String plist, int tag, int zorder) {
				_plist = plist;
				_tag = tag;
				_zorder = zorder;
			}
		}

		// attack id, particle tag, offset from the target position and start delay
		class particleSettings {
			int _pid;
			int _tag;
			CGPoint _offset;
			float _delay;

			particleSettings(int pid, int tag, CGPoint offset, float delay) {
				_pid = pid;
				_tag = tag;
				_offset = offset;
				_delay = delay;
			}
		}
		
		// Tags are the lookup key, and the search takes the first match. Some tags appear twice
		// (241, 225, 226, 227, 243, 244, 246), so only the earlier entry is ever used. Editing the
		// later copy changes nothing. Several plist files are listed under different tags, which
		// gives each tag its own z-order slot.
		particleDataTable p[] = {
				new particleDataTable("quest/particle_16.plist", 222, 19),
				new particleDataTable("quest/particle_17.plist", 223, 19),
				new particleDataTable("quest/particle_18.plist", 224, 19),
				new particleDataTable("quest/particle_19.plist", 225, 19),
				new particleDataTable("quest/particle_20.plist", 226, 19),
				new particleDataTable("quest/particle_21.plist", 227, 19),
				new particleDataTable("quest/particle_22.plist", 228, 19),
				new particleDataTable("quest/particle_23.plist", 229, 19),
				new particleDataTable("quest/particle_24.plist", 230, 19),
				new particleDataTable("quest/particle_25.plist", 231, 19),
				
				new particleDataTable("quest/particle_killNormalEnemy.plist", 232, 21),
				new particleDataTable("quest/particle_levelUp.plist", 233, 19),
				new particleDataTable("quest/particle_showUpEnemy1.plist", 234, 19),
				new particleDataTable("quest/particle_showUpEnemy1.plist", 235, 19),
				new particleDataTable("quest/particle_showUpEnemy1.plist", 236, 19),
				new particleDataTable("quest/particle_showUpEnemy2.plist", 237, 19),
				new particleDataTable("quest/particle_showUpEnemy2.plist", 238, 19),
				new particleDataTable("quest/particle_showUpEnemy2.plist", 239, 19),
				
				new particleDataTable("quest/particle_pushButton.plist", 240, 25),
				new particleDataTable("quest/particle_blood.plist", 241, 19),
				new particleDataTable("quest/particle_sonic_punch.plist", 242, 19),
				new particleDataTable("quest/particle_2.plist", 243, 19),
				new particleDataTable("quest/particle_4.plist", 244, 19),
				new particleDataTable("quest/particle_8.plist", 245, 19),
				new particleDataTable("quest/particle_10.plist", 246, 19),
				new particleDataTable("quest/particle_Gun_dust.plist", 260, 19),
				new particleDataTable("quest/particle_halfSoinc_90deg.plist", 422, 19),

				
				new particleDataTable("quest/particle_blood.plist", 241, 19),
				new particleDataTable("quest/particle_19.plist", 225, 19),
				new particleDataTable("quest/particle_20.plist", 226, 19),
				new particleDataTable("quest/particle_21.plist", 227, 19),
				new particleDataTable("quest/particle_2.plist", 243, 19),
				new particleDataTable("quest/particle_4.plist", 244, 19),
				new particleDataTable("quest/particle_10.plist", 246, 19),

				new particleDataTable("quest/particle_e16_l1.plist", 264, 19),
				new particleDataTable("quest/particle_e16_l3.plist", 265, 19),
				new particleDataTable("quest/particle_e16_l4.plist", 266, 19),
				new particleDataTable("quest/particle_e16_l5.plist", 267, 19),
				
				new particleDataTable("quest/particle_e1_l5.plist", 247, 19),
				new particleDataTable("quest/particle_e2l_l5.plist", 248, 19),
				new particleDataTable("quest/particle_e2r_l5.plist", 249, 19),
				new particleDataTable("quest/particle_e3_l5.plist", 250, 19),
				new particleDataTable("quest/particle_e4_l5.plist", 251, 19),
				new particleDataTable("quest/particle_e5_l5.plist", 252, 19),
				new particleDataTable("quest/particle_e6f_l5.plist", 254, 19),
				new particleDataTable("quest/particle_e6l_l5.plist", 255, 19),
				new particleDataTable("quest/particle_e8_l5.plist", 253, 19),
				new particleDataTable("quest/particle_e10_l5.plist", 256, 18),
				new particleDataTable("quest/particle_e11_l5.plist", 257, 19),
				new particleDataTable("quest/particle_e12_gunSonic.plist", 258, 19),
				new particleDataTable("quest/particle_e12_gunSonic2.plist", 259, 19),
				new particleDataTable("quest/particle_e13_l5.plist", 261, 19),
				new particleDataTable("quest/particle_e14_l5.plist", 262, 19),
				new particleDataTable("quest/particle_e15_l5.plist", 263, 19),
				new particleDataTable("quest/particle_e20_l5.plist", 268, 19),
				new particleDataTable("quest/particle_e21c_l5.plist", 269, 19),
				new particleDataTable("quest/particle_e24_l5p.plist", 271, 19),
				new particleDataTable("quest/particle_e12_l1.plist", 272, 19),
				new particleDataTable("quest/particle_e12_l2.plist", 273, 19),
				new particleDataTable("quest/particle_e12_l3.plist", 274, 19),
				new particleDataTable("quest/particle_e12_l4.plist", 275, 19),
				new particleDataTable("quest/particle_e12_l5.plist", 276, 19),
				new particleDataTable("quest/particle_e18_l1.plist", 277, 19),
				new particleDataTable("quest/particle_e18_l2.plist", 278, 19),
				new particleDataTable("quest/particle_e18_l3.plist", 279, 19),
				new particleDataTable("quest/particle_e18_l4.plist", 280, 19),
				new particleDataTable("quest/particle_e18_l5.plist", 281, 19),
				new particleDataTable("quest/particle_e22_l1.plist", 282, 19),
				new particleDataTable("quest/particle_e22_l2.plist", 283, 19),
				new particleDataTable("quest/particle_e22_l3.plist", 284, 19),
				new particleDataTable("quest/particle_e22_l4.plist", 285, 19),
				new particleDataTable("quest/particle_e22_l5.plist", 286, 19),
				new particleDataTable("quest/particle_e23_l1.plist", 287, 19),
				new particleDataTable("quest/particle_e23_l2.plist", 288, 19),
				new particleDataTable("quest/particle_e23_l3.plist", 289, 19),
				new particleDataTable("quest/particle_e23_l4.plist", 290, 19),
				new particleDataTable("quest/particle_e23_l5.plist", 291, 19),
				new particleDataTable("quest/particle_e24_l1.plist", 292, 19),
				new particleDataTable("quest/particle_e24_l2.plist", 293, 19),
				new particleDataTable("quest/particle_e24_l3.plist", 294, 19),
				new particleDataTable("quest/particle_e24_l4.plist", 295, 19),
				new particleDataTable("quest/particle_e24_l5.plist", 296, 19),
				new particleDataTable("quest/particle_e25_l1.plist", 297, 19),
				new particleDataTable("quest/particle_e25_l2.plist", 298, 19),
				new particleDataTable("quest/particle_e25_l3.plist", 299, 19),
				new particleDataTable("quest/particle_e25_l4.plist", 300, 19),
				new particleDataTable("quest/particle_e25_l5.plist", 301, 19),
				new particleDataTable("quest/particle_e26_l1.plist", 302, 19),
				new particleDataTable("quest/particle_e26_l2.plist", 303, 19),
				new particleDataTable("quest/particle_e26_l3.plist", 304, 19),
				new particleDataTable("quest/particle_e26_l4.plist", 305, 19),
				new particleDataTable("quest/particle_e26_l5.plist", 306, 19),
				new particleDataTable("quest/particle_e27_l1.plist", 307, 19),
				new particleDataTable("quest/particle_e27_l2.plist", 308, 19),
				new particleDataTable("quest/particle_e27_l3.plist", 309, 19),
				new particleDataTable("quest/particle_e27_l4.plist", 310, 19),
				new particleDataTable("quest/particle_e27_l5.plist", 311, 19),
				new particleDataTable("quest/particle_e28_l1.plist", 312, 19),
				new particleDataTable("quest/particle_e28_l2.plist", 313, 19),
				new particleDataTable("quest/particle_e28_l3.plist", 314, 19),
				new particleDataTable("quest/particle_e28_l4.plist", 315, 19),
				new particleDataTable("quest/particle_e28_l5.plist", 316, 19),
				new particleDataTable("quest/particle_e29_l1.plist", 317, 19),
				new particleDataTable("quest/particle_e29_l2.plist", 318, 19),
				new particleDataTable("quest/particle_e29_l3.plist", 319, 19),
				new particleDataTable("quest/particle_e29_l4.plist", 410, 19),
				new particleDataTable("quest/particle_e29_l5.plist", 411, 19),
				new particleDataTable("quest/particle_e30_l1.plist", 412, 19),
				new particleDataTable("quest/particle_e30_l2.plist", 413, 19),
				new particleDataTable("quest/particle_e30_l3.plist", 414, 19),
				new particleDataTable("quest/particle_e30_l4.plist", 415, 19),
				new particleDataTable("quest/particle_e30_l5.plist", 416, 19),
				new particleDataTable("quest/particle_e31_l1.plist", 417, 19),
				new particleDataTable("quest/particle_e31_l2.plist", 418, 19),
				new particleDataTable("quest/particle_e31_l3.plist", 419, 19),
				new particleDataTable("quest/particle_e31_l4.plist", 420, 19),
				new particleDataTable("quest/particle_e31_l5.plist", 421, 19),

				new particleDataTable("quest/getCoin.plist", 68, 20),
				new particleDataTable("quest/particle_levelup_onStamina.plist", 423, 19),
		};
		
		// Both tables are rebuilt on every call. The order matters because the search stops at the
		// first entry with a matching _pid. Id 1012 is listed twice, so the second line is never
		// reached. Several ids can share one tag, for example 6 and 7 both use 242. Offsets are in
		// layer units and are added to pos. The delay is in seconds, and 0 means the effect starts
		// at once.
		particleSettings list[] = {
				new particleSettings(19, 225, CGPoint.make(0, 0), 0.1f),
				new particleSettings(20, 226, CGPoint.make(0, -20), 0.2f),
				new particleSettings(21, 227, CGPoint.make(0, 0), 0.15f),
				new particleSettings(1, 241, CGPoint.make(40, 40), 0.06f),
				new particleSettings(6, 242, CGPoint.make(0, 25), 0.1f),
				new particleSettings(7, 242, CGPoint.make(0, 25), 0.1f),
				new particleSettings(2, 243, CGPoint.make(0, 10), 0.06f),
				new particleSettings(4, 244, CGPoint.make(0, 30), 0.06f),
				new particleSettings(9, 241, CGPoint.make(20, 20), 0.06f),
				new particleSettings(10, 246, CGPoint.make(0, 0), 0.06f),
				new particleSettings(10001, 248, CGPoint.make(-40, -30), 0.07f),
				new particleSettings(10002, 249, CGPoint.make(80, -60), 0.07f),
				new particleSettings(10006, 254, CGPoint.make(0, 0), 0.01f),
				new particleSettings(10007, 255, CGPoint.make(80, -110), 0.05f),
				new particleSettings(10012, 258, CGPoint.make(0, 0), 0.05f),
				new particleSettings(10020, 226, CGPoint.make(0, 20), 0.2f),
				new particleSettings(10021, 270, CGPoint.make(0, -50), 0.16f),
				new particleSettings(10024, 271, CGPoint.make(0, 0), 0.0f),
				
				new particleSettings(5001, 247, CGPoint.make(-40, -40), 0.07f),
				new particleSettings(5003, 250, CGPoint.make(0, 400), 0.07f),
				new particleSettings(5004, 251, CGPoint.make(-60, 0), 0.1f),
				new particleSettings(5005, 422, CGPoint.make(0, 200), 0.1f),
				new particleSettings(5006, 255, CGPoint.make(0, 25), 0.1f),
				new particleSettings(5007, 255, CGPoint.make(-30, 135), 0.05f),
				new particleSettings(5008, 253, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5010, 256, CGPoint.make(14, 0), 0.1f),
				new particleSettings(5011, 257, CGPoint.make(0, 20), 0.05f),
				new particleSettings(5013, 261, CGPoint.make(120, 0), 0.05f),
				new particleSettings(5014, 262, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5015, 263, CGPoint.make(0, 10), 0.05f),
				new particleSettings(5020, 268, CGPoint.make(0, 10), 0.1f),
				new particleSettings(5021, 269, CGPoint.make(0, -180), 0.03f),

				new particleSettings(20012, 259, CGPoint.make(0, 0), 0.05f),
				
				new particleSettings(1012, 272, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1012, 272, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1016, 264, CGPoint.make(0, -130), 0.05f),
				new particleSettings(1018, 277, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1022, 282, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1023, 287, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1024, 292, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1025, 297, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1026, 302, CGPoint.make(0, -40), 0.05f),
				new particleSettings(1027, 307, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1028, 312, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1029, 317, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1030, 412, CGPoint.make(0, 0), 0.05f),
				new particleSettings(1031, 417, CGPoint.make(0, 0), 0.05f),

				new particleSettings(2012, 273, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2016, 264, CGPoint.make(0, -150), 0.05f),
				new particleSettings(2018, 278, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2022, 283, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2023, 288, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2024, 293, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2025, 298, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2026, 303, CGPoint.make(0, -40), 0),
				new particleSettings(2027, 308, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2028, 313, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2029, 318, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2030, 413, CGPoint.make(0, 0), 0.05f),
				new particleSettings(2031, 418, CGPoint.make(0, 0), 0.05f),

				new particleSettings(3012, 274, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3016, 265, CGPoint.make(0, -160), 0.05f),
				new particleSettings(3018, 279, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3022, 284, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3023, 289, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3024, 294, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3025, 299, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3026, 304, CGPoint.make(0, -40), 0.05f),
				new particleSettings(3027, 309, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3028, 314, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3029, 319, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3030, 414, CGPoint.make(0, 0), 0.05f),
				new particleSettings(3031, 419, CGPoint.make(0, 0), 0.05f),

				new particleSettings(4012, 275, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4018, 280, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4016, 266, CGPoint.make(0, -155), 0.05f),
				new particleSettings(4022, 285, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4023, 290, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4024, 295, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4025, 300, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4026, 305, CGPoint.make(0, -40), 0.05f),
				new particleSettings(4027, 310, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4028, 315, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4029, 410, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4030, 415, CGPoint.make(0, 0), 0.05f),
				new particleSettings(4031, 420, CGPoint.make(0, 0), 0.05f),

				new particleSettings(5012, 276, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5016, 267, CGPoint.make(0, -165), 0.05f),
				new particleSettings(5018, 281, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5022, 286, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5023, 291, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5024, 295, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5025, 301, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5026, 306, CGPoint.make(0, -40), 0.05f),
				new particleSettings(5027, 311, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5028, 316, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5029, 411, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5030, 416, CGPoint.make(0, 0), 0.05f),
				new particleSettings(5031, 421, CGPoint.make(0, 0), 0.05f),
		};
		// first setting for the attack id, then the first particle with its tag
		for (int i=0; i<list.length; i++) {
			// Only the first setting for this id is used; the break on 302 ends the outer search
			// even when no tag matched.
			if (particleID == list[i]._pid) {
				// Linear scan of p. The first entry with the tag wins, so a duplicate tag placed
				// earlier would shadow the intended file.
				for (int j=0; j<p.length; j++) {
					if (list[i]._tag == p[j]._tag) {
						// A new system is created on every call. Repeated attacks stack extra
						// children on the layer instead of reusing one.
						PGFC2DParticleSystem _ps = new PGFC2DParticleSystem(p[j]._plist);
						// Stopped before it is added so it emits nothing until resetSystem runs.
						// Without this it would start on addChild and ignore the delay.
						_ps.stopSystem();
						addChild(_ps, p[j]._zorder);
						// Example: with pos (100, 200) and id 20 (offset 0, -20), the system is
						// placed at (100, 180).
						_ps.setPosition(CGPoint.make(pos.x + list[i]._offset.x, pos.y + list[i]._offset.y));
						// The delay is compared exactly against 0. Only literal 0 entries, such as
						// 10024 and 2026, take the immediate branch. Every other value, however
						// small, goes through a scheduled action.
						if (list[i]._delay != 0) {
							// Waits the delay in seconds, then runs resetSystem on the particle
							// system, which starts emission.
							CCDelayTime wait = CCDelayTime.action_2(list[i]._delay);
							// The method is looked up by its name string, so renaming resetSystem
							// on the particle class breaks this without any compile error.
							CCCallFunc end = CCCallFunc.action(_ps, "resetSystem");
							CCSequence mSeq = CCSequence.actions(wait, end);
							// The sequence runs on the layer, not on _ps, so it keeps the layer's
							// action timing while _ps is the call target.
							runAction(mSeq);
						} else {
							// No delay, so emission starts now at the position already set.
							_ps.resetSystem();
						}
						// Stop after the first p entry with this tag, so only one system is
						// created per call.
						break;
					}
				}
				// Leave after the first setting with this id. Later settings with the same id
				// never play.
				break;
			}
		}
	}
	
    // random value in [0, 65535)
    public int arc4random() {
    	// The bound must stay positive or nextInt throws IllegalArgumentException.
    	int r = rand.nextInt(0xffff);
    	if (r < 0) {
    		r = -r;
    	}
    	return r;
    }
}
}
