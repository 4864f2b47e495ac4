/*
 * Stand-in for the cocos2d-android engine (org.cocos2d): the director. Nothing is drawn. The
 * running scene gets a frame every animation interval on the main thread's Looper: each node in it
 * runs its scheduled update(dt) and advances its actions (dt is the time since the last frame).
 * pause() stops the frames, resume() starts them again, end() drops the scene. Touches on the
 * attached CCGLSurfaceView go first to a touch-enabled CCMenu item under the finger (its selector
 * is called when the finger is lifted on it), else to every touch-enabled layer's
 * ccTouchesBegan/Ended/Cancelled.
 */
package org.cocos2d.nodes;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class CCDirector {
	public static final int kCCDeviceOrientationPortrait = 1;

	private static final CCDirector shared = new CCDirector();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CCGLSurfaceView view;
	private CCScene runningScene;
	private int orientation;
	private boolean displayFPS;
	private double interval = 1 / 60.0;
	private boolean paused;
	private Runnable loop;
	private long lastTime;
	private CCMenuItem pressedItem;

	public static CCDirector sharedDirector() {
		return shared;
	}

	public synchronized void attachInView(CCGLSurfaceView v) {
		view = v;
	}

	public synchronized void setDeviceOrientation(int o) {
		orientation = o;
	}

	/** Kept only: nothing is drawn, so no frame rate is shown. */
	public synchronized void setDisplayFPS(boolean show) {
		displayFPS = show;
	}

	/** Seconds between frames. */
	public synchronized void setAnimationInterval(double seconds) {
		interval = seconds;
		if (loop != null) {
			startLoop();
		}
	}

	public synchronized void runWithScene(CCScene scene) {
		runningScene = scene;
		pressedItem = null;
		startLoop();
	}

	public synchronized void pause() {
		paused = true;
		stopLoop();
	}

	public synchronized void resume() {
		if (paused) {
			paused = false;
			startLoop();
		}
	}

	public synchronized void end() {
		stopLoop();
		runningScene = null;
		pressedItem = null;
		view = null;
		paused = false;
	}

	/** The attached view's size once it is laid out, before that the display's size. */
	public synchronized CGSize winSize() {
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			return CGSize.make(view.getWidth(), view.getHeight());
		}
		DisplayMetrics dm = (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics();
		return CGSize.make(dm.widthPixels, dm.heightPixels);
	}

	/** Drops the cached sprite frames and textures. */
	public void purgeCachedData() {
		CCSpriteFrameCache.sharedSpriteFrameCache().removeAll();
		CCTextureCache.sharedTextureCache().removeAllTextures();
	}

	/** The activity of the attached view, or null. */
	public synchronized Activity getActivity() {
		return view != null && view.getContext() instanceof Activity ? (Activity) view.getContext() : null;
	}

	private void startLoop() {
		stopLoop();
		if (runningScene == null || paused) {
			return;
		}
		lastTime = SystemClock.uptimeMillis();
		loop = new Runnable() {
			public void run() {
				frame(this);
			}
		};
		handler.postDelayed(loop, intervalMillis());
	}

	private void stopLoop() {
		if (loop != null) {
			handler.removeCallbacks(loop);
			loop = null;
		}
	}

	private long intervalMillis() {
		return Math.max(1, Math.round(interval * 1000));
	}

	private void frame(Runnable self) {
		CCNode scene;
		float dt;
		synchronized (this) {
			if (loop != self) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			dt = (now - lastTime) / 1000f;
			lastTime = now;
			scene = runningScene;
			handler.postDelayed(self, intervalMillis());
		}
		scene.tick(dt);
	}

	/** A touch on the attached view (called by CCGLSurfaceView on the main thread). */
	public void touch(MotionEvent event) {
		CCNode scene;
		synchronized (this) {
			scene = runningScene;
		}
		if (scene == null) {
			return;
		}
		int action = event.getActionMasked();
		CGPoint p = CGPoint.make(event.getX(), winSize().height - event.getY());
		if (action == MotionEvent.ACTION_DOWN) {
			pressedItem = findItem(scene, p);
			if (pressedItem != null) {
				return;
			}
		} else if (pressedItem != null) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				CCMenuItem item = pressedItem;
				pressedItem = null;
				if (action == MotionEvent.ACTION_UP && findItem(scene, p) == item) {
					item.activate();
				}
			}
			return;
		}
		ArrayList<CCLayer> layers = new ArrayList<CCLayer>();
		findLayers(scene, layers);
		for (CCLayer layer : layers) {
			if (action == MotionEvent.ACTION_DOWN) {
				layer.ccTouchesBegan(event);
			} else if (action == MotionEvent.ACTION_UP) {
				layer.ccTouchesEnded(event);
			} else if (action == MotionEvent.ACTION_CANCEL) {
				layer.ccTouchesCancelled(event);
			}
		}
	}

	/** The item of a touch-enabled menu under p (given in node's parent's space), top first. */
	private static CCMenuItem findItem(CCNode node, CGPoint p) {
		if (!node.visible) {
			return null;
		}
		CGPoint local = node.toLocal(p);
		boolean menu = node instanceof CCMenu && ((CCMenu) node).isTouchEnabled();
		CCNode[] kids = node.children.toArray(new CCNode[0]);
		for (int i = kids.length - 1; i >= 0; i--) {
			CCNode c = kids[i];
			if (menu && c instanceof CCMenuItem) {
				CGPoint q = c.toLocal(local);
				if (c.visible && q.x >= 0 && q.y >= 0 && q.x < c.width && q.y < c.height) {
					return (CCMenuItem) c;
				}
			} else {
				CCMenuItem hit = findItem(c, local);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** The visible touch-enabled layers (menus aside) under node, top first. */
	private static void findLayers(CCNode node, ArrayList<CCLayer> found) {
		if (!node.visible) {
			return;
		}
		CCNode[] kids = node.children.toArray(new CCNode[0]);
		for (int i = kids.length - 1; i >= 0; i--) {
			findLayers(kids[i], found);
		}
		if (node instanceof CCLayer && !(node instanceof CCMenu) && ((CCLayer) node).isTouchEnabled()) {
			found.add((CCLayer) node);
		}
	}
}
