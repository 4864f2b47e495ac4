/* Stand-in for the cocos2d-android engine (org.cocos2d): base of the actions done at once. */
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCInstantAction extends CCAction {

	protected abstract void execute(CCNode node);

	public Run newRun(CCNode node) {
		return new Run(node) {
			protected float advance(float dt) {
				execute(this.node);
				return dt;
			}
		};
	}
}
