/* Stand-in for the cocos2d-android engine (org.cocos2d): shows the node. */
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCShow extends CCInstantAction {

	public static CCShow action() {
		return new CCShow();
	}

	protected void execute(CCNode node) {
		node.setVisible(true);
	}
}
