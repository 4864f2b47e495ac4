/* Stand-in for the cocos2d-android engine (org.cocos2d): moves the node in a straight line to a point. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
	private final float x;
	private final float y;

	protected CCMoveTo(float d, CGPoint pos) {
		duration = d;
		x = pos.x;
		y = pos.y;
	}

	public static CCMoveTo action(float d, CGPoint pos) {
		return new CCMoveTo(d, pos);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			CGPoint from;

			protected void begin() {
				from = node.getPosition();
			}

			public void update(float t) {
				node.setPosition(from.x + (x - from.x) * t, from.y + (y - from.y) * t);
			}
		};
	}
}
