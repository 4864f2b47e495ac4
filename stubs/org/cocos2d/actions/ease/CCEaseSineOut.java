/* Stand-in for the cocos2d-android engine (org.cocos2d): ends slowly, sine curve. */
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineOut extends CCEaseAction {

	protected CCEaseSineOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseSineOut action(CCIntervalAction action) {
		return new CCEaseSineOut(action);
	}

	protected float ease(float t) {
		return (float) Math.sin(t * Math.PI / 2);
	}
}
