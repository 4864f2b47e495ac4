/*
 * Stand-in for the cocos2d-android engine (org.cocos2d): a sprite, a node showing a rectangle of a
 * texture (nothing is drawn). Its content size is the rectangle's size; made from a whole image it
 * is the image's size. An image or frame that cannot be found gives an empty sprite (size 0, no
 * texture) rather than an error, so the code goes on as if it had been drawn.
 */
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
	private volatile CCTexture2D texture;
	private volatile CGRect rect;
	private volatile int opacity = 255;
	private volatile ccColor3B color = ccColor3B.ccc3(255, 255, 255);
	private volatile boolean flipX, flipY;

	private CCSprite(CCTexture2D texture, CGRect rect) {
		this.texture = texture;
		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		setTextureRect(rect);
	}

	/** The image at path: an asset path, or a file path when it starts with "/". */
	public static CCSprite sprite(String path) {
		return sprite(CCTextureCache.sharedTextureCache().addImage(path));
	}

	/** With isFrame, the frame of that name in CCSpriteFrameCache; else as sprite(String). */
	public static CCSprite sprite(String name, boolean isFrame) {
		if (!isFrame) {
			return sprite(name);
		}
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
		return frame != null ? sprite(frame) : sprite((CCTexture2D) null);
	}

	public static CCSprite sprite(String path, CGRect rect) {
		return new CCSprite(CCTextureCache.sharedTextureCache().addImage(path), rect);
	}

	public static CCSprite sprite(CCSpriteSheet sheet, CGRect rect) {
		return new CCSprite(sheet.texture, rect);
	}

	public static CCSprite sprite(CCTexture2D texture) {
		int w = texture != null ? texture.getWidth() : 0;
		int h = texture != null ? texture.getHeight() : 0;
		return new CCSprite(texture, CGRect.make(0, 0, w, h));
	}

	public static CCSprite sprite(CCSpriteFrame frame) {
		return new CCSprite(frame.texture, frame.rect);
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public void setColor(ccColor3B c) {
		color = ccColor3B.ccc3(c.r, c.g, c.b);
	}

	public ccColor3B getColor() {
		ccColor3B c = color;
		return ccColor3B.ccc3(c.r, c.g, c.b);
	}

	public void setFlipX(boolean flip) {
		flipX = flip;
	}

	public void setFlipY(boolean flip) {
		flipY = flip;
	}

	public void setTextureRect(CGRect r) {
		rect = CGRect.make(r.origin.x, r.origin.y, r.size.width, r.size.height);
		width = r.size.width;
		height = r.size.height;
	}

	public CGRect getTextureRect() {
		CGRect r = rect;
		return CGRect.make(r.origin.x, r.origin.y, r.size.width, r.size.height);
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	/** Shows another frame (used by CCAnimate). */
	public void setDisplayFrame(CCSpriteFrame frame) {
		texture = frame.texture;
		setTextureRect(frame.rect);
	}
}
