/* Stand-in for the cocos2d-android engine (org.cocos2d): hides the node. */
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCHide extends CCInstantAction {

	public static CCHide action() {
		return new CCHide();
	}

	protected void execute(CCNode node) {
		node.setVisible(false);
	}
}
