/* Stand-in for the cocos2d-android engine (org.cocos2d): a texture, here just the bitmap it was made from (may be none). */
package org.cocos2d.opengl;

import android.graphics.Bitmap;

public class CCTexture2D {
	private static volatile Bitmap.Config defaultFormat = Bitmap.Config.ARGB_8888;
	private final Bitmap bitmap;

	public CCTexture2D(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The pixel format images are read in from now on. */
	public static void setDefaultAlphaPixelFormat(Bitmap.Config format) {
		defaultFormat = format;
	}

	public static Bitmap.Config defaultAlphaPixelFormat() {
		return defaultFormat;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap != null ? bitmap.getWidth() : 0;
	}

	public int getHeight() {
		return bitmap != null ? bitmap.getHeight() : 0;
	}
}
