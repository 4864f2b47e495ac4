/* Stand-in for the cocos2d-android engine (org.cocos2d): a menu item; activating it calls target's public method selector(Object sender) with the item. */
package org.cocos2d.menus;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMenuItem extends CCNode {
	private final Object target;
	private final String selector;

	protected CCMenuItem(Object target, String selector) {
		this.target = target;
		this.selector = selector;
		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
	}

	/** Called by the director when the item is tapped. */
	public void activate() {
		if (target != null) {
			CCCallFuncN.action(target, selector).newRun(this).step(0);
		}
	}
}
