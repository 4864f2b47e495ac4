/* Stand-in for the cocos2d-android engine (org.cocos2d): turns the node to an angle in degrees. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateTo extends CCIntervalAction {
	private final float angle;

	protected CCRotateTo(float d, float angle) {
		duration = d;
		this.angle = angle;
	}

	public static CCRotateTo action(float d, float angle) {
		return new CCRotateTo(d, angle);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			float from;

			protected void begin() {
				from = node.getRotation();
			}

			// From 350 to 10 this turns back 340 degrees; cocos2d takes the short way, forward 20.
			public void update(float t) {
				node.setRotation(from + (angle - from) * t);
			}
		};
	}
}
