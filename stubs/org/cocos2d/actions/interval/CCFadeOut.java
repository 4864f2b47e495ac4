/* Stand-in for the cocos2d-android engine (org.cocos2d): lowers a sprite's opacity from 255 to 0. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCFadeOut extends CCIntervalAction {

	protected CCFadeOut(float d) {
		duration = d;
	}

	public static CCFadeOut action(float d) {
		return new CCFadeOut(d);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			public void update(float t) {
				if (node instanceof CCSprite) {
					((CCSprite) node).setOpacity(Math.round(255 * (1 - t)));
				}
			}
		};
	}
}
