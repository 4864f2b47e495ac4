/* Stand-in for the cocos2d-android engine (org.cocos2d): changes a sprite's colour to the given one. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;

public class CCTintTo extends CCIntervalAction {
	private final ccColor3B to;

	protected CCTintTo(float d, ccColor3B color) {
		duration = d;
		to = ccColor3B.ccc3(color.r, color.g, color.b);
	}

	public static CCTintTo action(float d, ccColor3B color) {
		return new CCTintTo(d, color);
	}

	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			ccColor3B from;

			protected void begin() {
				if (node instanceof CCSprite) {
					from = ((CCSprite) node).getColor();
				}
			}

			// Each channel is rounded to the nearest value here, whereas cocos2d truncates the
			// blended value, so mid-tint colours can differ by one.
			public void update(float t) {
				if (from != null) {
					((CCSprite) node).setColor(ccColor3B.ccc3(
							Math.round(from.r + (to.r - from.r) * t),
							Math.round(from.g + (to.g - from.g) * t),
							Math.round(from.b + (to.b - from.b) * t)));
				}
			}
		};
	}
}
