/*
 * Stand-in for the cocos2d-android engine (org.cocos2d): sprite frames by name, read from sprite
 * sheet plists in the assets. A plist is a dict whose "frames" dict maps each frame name to a dict
 * with "frame" (or "textureRect") = "{{x,y},{w,h}}", or with x, y, width and height numbers. The
 * texture is metadata's textureFileName next to the plist, else the plist's name ending in .png.
 * A missing plist adds no frames.
 */
package org.cocos2d.nodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.app.Activity;
import android.util.Xml;

public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache shared = new CCSpriteFrameCache();
	private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
	private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();
	private final HashSet<String> loaded = new HashSet<String>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return shared;
	}

	public synchronized void addSpriteFrames(String plist) {
		Activity activity = CCDirector.sharedDirector().getActivity();
		if (activity == null || loaded.contains(plist)) {
			return;
		}
		loaded.add(plist);
		Map<?, ?> root;
		InputStream in = null;
		try {
			in = activity.getAssets().open(plist);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			while (p.next() != XmlPullParser.START_TAG || !p.getName().equals("dict")) {
				if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
					return;
				}
			}
			root = (Map<?, ?>) readValue(p);
		} catch (IOException e) {
			return;
		} catch (XmlPullParserException e) {
			return;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (!(root.get("frames") instanceof Map)) {
			return;
		}
		String dir = plist.lastIndexOf('/') >= 0 ? plist.substring(0, plist.lastIndexOf('/') + 1) : "";
		String texName = null;
		if (root.get("metadata") instanceof Map) {
			Object name = ((Map<?, ?>) root.get("metadata")).get("textureFileName");
			texName = name instanceof String ? dir + name : null;
		}
		if (texName == null) {
			texName = plist.replaceAll("\\.plist$", "") + ".png";
		}
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(texName);
		for (Map.Entry<?, ?> e : ((Map<?, ?>) root.get("frames")).entrySet()) {
			if (e.getValue() instanceof Map) {
				CGRect rect = rectOf((Map<?, ?>) e.getValue());
				if (rect != null) {
					frames.put((String) e.getKey(), new CCSpriteFrame(tex, rect));
				}
			}
		}
	}

	/** The frame of that name, or null when there is none. */
	public synchronized CCSpriteFrame spriteFrameByName(String name) {
		return frames.get(name);
	}

	synchronized void removeAll() {
		frames.clear();
		loaded.clear();
	}

	/**
	 * Only the rectangle is read here, while cocos2d's cache also reads each frame's offset,
	 * original size and rotated flag.
	 */
	private static CGRect rectOf(Map<?, ?> f) {
		Object s = f.get("frame") != null ? f.get("frame") : f.get("textureRect");
		if (s instanceof String) {
			ArrayList<Float> n = new ArrayList<Float>();
			Matcher m = NUMBER.matcher((String) s);
			while (m.find()) {
				n.add(Float.valueOf(m.group()));
			}
			return n.size() >= 4 ? CGRect.make(n.get(0), n.get(1), n.get(2), n.get(3)) : null;
		}
		try {
			return CGRect.make(Float.parseFloat((String) f.get("x")), Float.parseFloat((String) f.get("y")),
					Float.parseFloat((String) f.get("width")), Float.parseFloat((String) f.get("height")));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The plist value whose start tag the parser is on; the parser ends on its end tag. */
	private static Object readValue(XmlPullParser p) throws XmlPullParserException, IOException {
		String tag = p.getName();
		if (tag.equals("dict")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String key = null;
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if (p.getName().equals("key")) {
					key = p.nextText();
				} else {
					map.put(key, readValue(p));
				}
			}
			return map;
		}
		if (tag.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				list.add(readValue(p));
			}
			return list;
		}
		if (tag.equals("true") || tag.equals("false")) {
			p.nextTag();
			return Boolean.valueOf(tag.equals("true"));
		}
		return p.nextText();
	}
}
