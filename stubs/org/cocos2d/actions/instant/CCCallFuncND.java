/* Stand-in for the cocos2d-android engine (org.cocos2d): calls target's public method name(Object sender, Object data). */
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCCallFuncND extends CCCallFunc {
	private final Object data;

	protected CCCallFuncND(Object target, String selector, Object data) {
		super(target, selector);
		this.data = data;
	}

	public static CCCallFuncND action(Object target, String selector, Object data) {
		return new CCCallFuncND(target, selector, data);
	}

	protected void execute(CCNode node) {
		call(node, data);
	}
}
