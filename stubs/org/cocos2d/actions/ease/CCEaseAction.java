/* Stand-in for the cocos2d-android engine (org.cocos2d): base of the eases, which run another action on a curved time line. */
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCEaseAction extends CCIntervalAction {
	private final CCIntervalAction other;

	protected CCEaseAction(CCIntervalAction action) {
		other = action;
		duration = action.getDuration();
	}

	protected abstract float ease(float t);

	public Run newRun(CCNode node) {
		final Timed inner = (Timed) other.newRun(node);
		return new Timed(node, duration) {
			protected void begin() {
				inner.step(0);
			}

			public void update(float t) {
				inner.update(ease(t));
			}
		};
	}
}
