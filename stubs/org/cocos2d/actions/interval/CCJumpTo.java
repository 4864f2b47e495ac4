/* Stand-in for the cocos2d-android engine (org.cocos2d): moves the node to a point in a number of parabolic hops. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCJumpTo extends CCIntervalAction {
	private final float x;
	private final float y;
	private final float height;
	private final int jumps;

	protected CCJumpTo(float d, CGPoint pos, float height, int jumps) {
		duration = d;
		x = pos.x;
		y = pos.y;
		this.height = height;
		this.jumps = jumps;
	}

	public static CCJumpTo action(float d, CGPoint pos, float height, int jumps) {
		return new CCJumpTo(d, pos, height, jumps);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			CGPoint from;

			protected void begin() {
				from = node.getPosition();
			}

			public void update(float t) {
				float hop = (t * jumps) % 1f;
				node.setPosition(from.x + (x - from.x) * t,
						from.y + (y - from.y) * t + height * 4 * hop * (1 - hop));
			}
		};
	}
}
