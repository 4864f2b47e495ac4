/* Stand-in for the cocos2d-android engine (org.cocos2d): runs actions side by side; done when all are done. */
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSpawn extends CCIntervalAction {
	private final CCAction[] list;

	protected CCSpawn(CCAction[] list) {
		this.list = list;
		for (CCAction a : list) {
			duration = Math.max(duration, a.getDuration());
		}
	}

	public static CCSpawn actions(CCAction first, CCAction... rest) {
		CCAction[] all = new CCAction[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return new CCSpawn(all);
	}

	public Run newRun(final CCNode node) {
		return new Run(node) {
			Run[] runs;
			boolean[] done;

			protected void begin() {
				runs = new Run[list.length];
				done = new boolean[list.length];
				for (int i = 0; i < list.length; i++) {
					runs[i] = list[i].newRun(node);
				}
			}

			protected float advance(float dt) {
				boolean running = false;
				float left = dt;
				for (int i = 0; i < runs.length; i++) {
					if (done[i]) {
						continue;
					}
					float l = runs[i].step(dt);
					if (l < 0) {
						running = true;
					} else {
						done[i] = true;
						left = Math.min(left, l);
					}
				}
				return running ? -1 : left;
			}
		};
	}
}
