/* Stand-in for the cocos2d-android engine (org.cocos2d): puts the node at a point. */
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCPlace extends CCInstantAction {
	private final float x;
	private final float y;

	protected CCPlace(CGPoint pos) {
		x = pos.x;
		y = pos.y;
	}

	public static CCPlace action(CGPoint pos) {
		return new CCPlace(pos);
	}

	protected void execute(CCNode node) {
		node.setPosition(x, y);
	}
}
