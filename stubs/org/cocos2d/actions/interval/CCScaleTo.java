/* Stand-in for the cocos2d-android engine (org.cocos2d): scales the node to the given scale. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction {
	private final float sx;
	private final float sy;

	protected CCScaleTo(float d, float sx, float sy) {
		duration = d;
		this.sx = sx;
		this.sy = sy;
	}

	public static CCScaleTo action(float d, float s) {
		return new CCScaleTo(d, s, s);
	}

	public static CCScaleTo action(float d, float sx, float sy) {
		return new CCScaleTo(d, sx, sy);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			float fx, fy;

			protected void begin() {
				fx = node.getScaleX();
				fy = node.getScaleY();
			}

			public void update(float t) {
				node.setScaleX(fx + (sx - fx) * t);
				node.setScaleY(fy + (sy - fy) * t);
			}
		};
	}
}
