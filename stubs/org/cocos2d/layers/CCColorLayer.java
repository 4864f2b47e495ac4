/* Stand-in for the cocos2d-android engine (org.cocos2d): a layer filled with one colour (nothing is drawn). */
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer {
	private final ccColor4B color;

	protected CCColorLayer(ccColor4B color, float w, float h) {
		this.color = ccColor4B.ccc4(color.r, color.g, color.b, color.a);
		setContentSize(CGSize.make(w, h));
	}

	/** As big as the window. */
	public static CCColorLayer node(ccColor4B color) {
		CGSize size = CCDirector.sharedDirector().winSize();
		return new CCColorLayer(color, size.width, size.height);
	}

	public static CCColorLayer node(ccColor4B color, float w, float h) {
		return new CCColorLayer(color, w, h);
	}
}
