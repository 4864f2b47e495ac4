/*
 * Stand-in for the cocos2d-android engine (org.cocos2d): a layer. Its position is its lower left
 * corner and it scales around its anchor point (its centre); its content size starts as the window
 * size. When touch-enabled it gets the touches that no menu item takes.
 */
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

import android.view.MotionEvent;

public class CCLayer extends CCNode {
	private volatile boolean touchEnabled;

	protected CCLayer() {
		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	public void setIsTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}
}
