/*
 * Stand-in for the cocos2d-android engine (org.cocos2d): textures by name. An image is read with
 * BitmapFactory in CCTexture2D's default pixel format, from the assets of the activity the director
 * is attached to, or from the file system when the path starts with "/". An image that cannot be
 * read gives a texture without a bitmap (size 0).
 */
package org.cocos2d.nodes;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class CCTextureCache {
	private static final CCTextureCache shared = new CCTextureCache();
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return shared;
	}

	/** The texture cached under key, or a new one of image (which may be null) cached under it. */
	public synchronized CCTexture2D addImage(Bitmap image, String key) {
		CCTexture2D tex = textures.get(key);
		if (tex == null || (tex.getBitmap() == null && image != null)) {
			tex = new CCTexture2D(image);
			textures.put(key, tex);
		}
		return tex;
	}

	synchronized CCTexture2D addImage(String path) {
		CCTexture2D tex = textures.get(path);
		if (tex == null) {
			Bitmap image = load(path);
			if (image == null) {
				Log.w("cocos2d", "image not found: " + path);
			}
			tex = new CCTexture2D(image);
			textures.put(path, tex);
		}
		return tex;
	}

	public synchronized void removeAllTextures() {
		textures.clear();
	}

	private static Bitmap load(String path) {
		InputStream in = null;
		try {
			if (path.startsWith("/")) {
				in = new FileInputStream(path);
			} else {
				Activity activity = CCDirector.sharedDirector().getActivity();
				if (activity == null) {
					return null;
				}
				in = activity.getAssets().open(path);
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = CCTexture2D.defaultAlphaPixelFormat();
			return BitmapFactory.decodeStream(in, null, opt);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
