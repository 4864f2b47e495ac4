/* Stand-in for the cocos2d-android engine (org.cocos2d): raises a sprite's opacity from 0 to 255. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCFadeIn extends CCIntervalAction {

	protected CCFadeIn(float d) {
		duration = d;
	}

	public static CCFadeIn action(float d) {
		return new CCFadeIn(d);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			public void update(float t) {
				if (node instanceof CCSprite) {
					((CCSprite) node).setOpacity(Math.round(255 * t));
				}
			}
		};
	}
}
