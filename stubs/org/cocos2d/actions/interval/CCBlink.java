/* Stand-in for the cocos2d-android engine (org.cocos2d): hides and shows the node a number of times, then leaves it as it was. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCBlink extends CCIntervalAction {
	private final int times;

	protected CCBlink(float d, int times) {
		duration = d;
		this.times = times;
	}

	public static CCBlink action(float d, int times) {
		return new CCBlink(d, times);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			boolean wasVisible;

			protected void begin() {
				wasVisible = node.isVisible();
			}

			public void update(float t) {
				if (t >= 1 || times <= 0) {
					node.setVisible(wasVisible);
				} else {
					node.setVisible((t * times) % 1f >= 0.5f);
				}
			}
		};
	}
}
