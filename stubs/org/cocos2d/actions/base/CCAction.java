/*
 * Stand-in for the cocos2d-android engine (org.cocos2d): base of all actions. An action only
 * describes what to do; every runAction makes a new Run that keeps the state of that one run, so
 * one action object can run on several nodes and inside several sequences at once.
 */
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected float duration;

	public float getDuration() {
		return duration;
	}

	/** A new run of this action on node. */
	public abstract Run newRun(CCNode node);

	/** The state of one run of an action on one node. */
	public static abstract class Run {
		protected final CCNode node;
		private boolean begun;

		protected Run(CCNode node) {
			this.node = node;
		}

		/**
		 * Advances the run by dt seconds (it begins on its first step). Returns the part of dt left
		 * over once the run has finished, or -1 while it is still running.
		 */
		public final float step(float dt) {
			if (!begun) {
				begun = true;
				begin();
			}
			return advance(dt);
		}

		protected void begin() {
		}

		protected abstract float advance(float dt);
	}
}
