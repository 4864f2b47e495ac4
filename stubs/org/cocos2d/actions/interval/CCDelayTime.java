/* Stand-in for the cocos2d-android engine (org.cocos2d): waits. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCDelayTime extends CCIntervalAction {

	protected CCDelayTime(float d) {
		duration = d;
	}

	public static CCDelayTime action(float d) {
		return new CCDelayTime(d);
	}

	public Run newRun(CCNode node) {
		return new Timed(node, duration) {
			public void update(float t) {
			}
		};
	}
}
