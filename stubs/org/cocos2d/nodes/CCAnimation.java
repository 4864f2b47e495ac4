/* Stand-in for the cocos2d-android engine (org.cocos2d): a list of frames shown one per delay (by CCAnimate). */
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

public class CCAnimation {
	private final float delay;
	private final List<CCSpriteFrame> frames;

	private CCAnimation(float delay, List<CCSpriteFrame> frames) {
		this.delay = delay;
		this.frames = frames;
	}

	/**
	 * The name is dropped here; cocos2d keeps it on the animation.
	 */
	public static CCAnimation animation(String name, float delay, ArrayList<CCSpriteFrame> frames) {
		return new CCAnimation(delay, new ArrayList<CCSpriteFrame>(frames));
	}

	public float getDelay() {
		return delay;
	}

	public List<CCSpriteFrame> getFrames() {
		return frames;
	}
}
