/* Stand-in for the cocos2d-android engine (org.cocos2d): a node holding one texture for the sprites made from it and added to it. */
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

/**
 * cocos2d's sheet asserts that each child is a sprite using its texture, but this stub accepts any
 * node.
 */
public class CCSpriteSheet extends CCNode {
	final CCTexture2D texture;

	private CCSpriteSheet(CCTexture2D texture) {
		this.texture = texture;
	}

	public static CCSpriteSheet spriteSheet(String path) {
		return new CCSpriteSheet(CCTextureCache.sharedTextureCache().addImage(path));
	}
}
