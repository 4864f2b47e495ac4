/* Stand-in for the cocos2d-android engine (org.cocos2d): a named rectangle of a texture, read by CCSpriteFrameCache. */
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

/**
 * This stub holds no offset, original size or rotated flag, which cocos2d's frames keep.
 */
public class CCSpriteFrame {
	final CCTexture2D texture;
	final CGRect rect;

	CCSpriteFrame(CCTexture2D texture, CGRect rect) {
		this.texture = texture;
		this.rect = rect;
	}
}
