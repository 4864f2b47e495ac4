/* Stand-in for the cocos2d-android engine (org.cocos2d): calls target's public method name(Object sender) with the node. */
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCCallFuncN extends CCCallFunc {

	protected CCCallFuncN(Object target, String selector) {
		super(target, selector);
	}

	public static CCCallFuncN action(Object target, String selector) {
		return new CCCallFuncN(target, selector);
	}

	protected void execute(CCNode node) {
		call(node);
	}
}
