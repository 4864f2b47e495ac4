/* Stand-in for the cocos2d-android engine (org.cocos2d): runs an action again and again, never finishing. */
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private final CCIntervalAction other;

	protected CCRepeatForever(CCIntervalAction action) {
		other = action;
		duration = Float.POSITIVE_INFINITY;
	}

	public static CCRepeatForever action(CCIntervalAction action) {
		return new CCRepeatForever(action);
	}

	public Run newRun(final CCNode node) {
		return new Run(node) {
			Run cur;

			protected float advance(float dt) {
				if (cur == null) {
					cur = other.newRun(node);
				}
				float left = cur.step(dt);
				while (left >= 0) {
					cur = other.newRun(node);
					// a round that takes no time starts again on the next frame
					if (left == 0 || other.getDuration() <= 0) {
						break;
					}
					left = cur.step(left);
				}
				return -1;
			}
		};
	}
}
