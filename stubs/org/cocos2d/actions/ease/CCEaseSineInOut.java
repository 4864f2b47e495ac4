/* Stand-in for the cocos2d-android engine (org.cocos2d): starts and ends slowly, sine curve. */
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineInOut extends CCEaseAction {

	protected CCEaseSineInOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseSineInOut action(CCIntervalAction action) {
		return new CCEaseSineInOut(action);
	}

	protected float ease(float t) {
		return (1 - (float) Math.cos(t * Math.PI)) / 2;
	}
}
