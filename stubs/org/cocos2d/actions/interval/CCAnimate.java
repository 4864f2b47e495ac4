/* Stand-in for the cocos2d-android engine (org.cocos2d): shows an animation's frames on a sprite, one per delay. */
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCIntervalAction {
	private final List<CCSpriteFrame> frames;

	protected CCAnimate(CCAnimation animation) {
		frames = animation.getFrames();
		duration = frames.size() * animation.getDelay();
	}

	public static CCAnimate action(CCAnimation animation) {
		return new CCAnimate(animation);
	}

	/**
	 * The sprite keeps the last frame when done; cocos2d puts back the frame it showed before.
	 */
	public Run newRun(final CCNode node) {
		return new Timed(node, duration) {
			public void update(float t) {
				int n = frames.size();
				if (n > 0 && node instanceof CCSprite) {
					((CCSprite) node).setDisplayFrame(frames.get(Math.min(n - 1, (int) (t * n))));
				}
			}
		};
	}
}
