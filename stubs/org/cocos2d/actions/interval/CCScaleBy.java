/* Stand-in for the cocos2d-android engine (org.cocos2d): multiplies the node's scale by a factor. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleBy extends CCIntervalAction {
	private final float s;

	protected CCScaleBy(float d, float s) {
		duration = d;
		this.s = s;
	}

	public static CCScaleBy action(float d, float s) {
		return new CCScaleBy(d, s);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			float fx, fy;

			protected void begin() {
				fx = node.getScaleX();
				fy = node.getScaleY();
			}

			public void update(float t) {
				node.setScaleX(fx + (fx * s - fx) * t);
				node.setScaleY(fy + (fy * s - fy) * t);
			}
		};
	}
}
