/* Stand-in for the cocos2d-android engine (org.cocos2d): starts slowly, sine curve. */
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineIn extends CCEaseAction {

	protected CCEaseSineIn(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseSineIn action(CCIntervalAction action) {
		return new CCEaseSineIn(action);
	}

	protected float ease(float t) {
		return 1 - (float) Math.cos(t * Math.PI / 2);
	}
}
