/* Stand-in for the cocos2d-android engine (org.cocos2d): turns the node by an angle in degrees. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateBy extends CCIntervalAction {
	private final float angle;

	protected CCRotateBy(float d, float angle) {
		duration = d;
		this.angle = angle;
	}

	public static CCRotateBy action(float d, float angle) {
		return new CCRotateBy(d, angle);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			float from;

			protected void begin() {
				from = node.getRotation();
			}

			public void update(float t) {
				node.setRotation(from + angle * t);
			}
		};
	}
}
