/* Stand-in for the cocos2d-android engine (org.cocos2d): runs actions one after the other (null items are skipped). */
package org.cocos2d.actions.interval;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
	private final CCAction[] list;

	protected CCSequence(CCAction[] list) {
		this.list = list;
		for (CCAction a : list) {
			duration += a.getDuration();
		}
	}

	public static CCSequence actions(CCAction first, CCAction... rest) {
		ArrayList<CCAction> all = new ArrayList<CCAction>();
		if (first != null) {
			all.add(first);
		}
		for (CCAction a : rest) {
			if (a != null) {
				all.add(a);
			}
		}
		return new CCSequence(all.toArray(new CCAction[all.size()]));
	}

	public Run newRun(final CCNode node) {
		return new Run(node) {
			int index;
			Run cur;

			protected float advance(float dt) {
				while (index < list.length) {
					if (cur == null) {
						cur = list[index].newRun(node);
					}
					float left = cur.step(dt);
					if (left < 0) {
						return -1;
					}
					cur = null;
					index++;
					dt = left;
				}
				return dt;
			}
		};
	}
}
