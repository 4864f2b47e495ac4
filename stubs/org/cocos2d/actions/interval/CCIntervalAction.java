/* Stand-in for the cocos2d-android engine (org.cocos2d): base of the actions that take time. */
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction extends CCAction {

	/** A run that turns its elapsed time into progress t from 0 to 1 over length seconds. */
	public static abstract class Timed extends Run {
		private final float length;
		private float elapsed;

		protected Timed(CCNode node, float length) {
			super(node);
			this.length = length;
		}

		protected float advance(float dt) {
			elapsed += dt;
			update(length <= 0 ? 1 : Math.min(1, elapsed / length));
			return elapsed >= length ? elapsed - length : -1;
		}

		public abstract void update(float t);
	}
}
