/* Stand-in for the cocos2d-android engine (org.cocos2d): a bar showing part of a texture, kept as a percentage from 0 to 100 (nothing is drawn). */
package org.cocos2d.actions;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCProgressTimer extends CCNode {
	private final CCTexture2D texture;
	private volatile int type;
	private volatile float percentage;

	protected CCProgressTimer(CCTexture2D texture) {
		this.texture = texture;
		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		setContentSize(CGSize.make(texture.getWidth(), texture.getHeight()));
	}

	public static CCProgressTimer progress(CCTexture2D texture) {
		return new CCProgressTimer(texture);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPercentage(float p) {
		percentage = Math.max(0, Math.min(100, p));
	}

	public float getPercentage() {
		return percentage;
	}
}
