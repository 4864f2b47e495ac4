/*
 * Stand-in for the cocos2d-android engine (org.cocos2d): a node of the scene graph. Nothing is
 * drawn; the node keeps its children (ordered by z, then by insertion), tag, position, scale,
 * rotation, anchor point, visibility and content size, and its running actions. Each frame
 * CCDirector walks the running scene: a node there calls update(dt) if scheduleUpdate was called
 * and advances its actions, so actions on a node outside the running scene wait until it is in it.
 * Children and actions may be changed from any thread.
 */
package org.cocos2d.nodes;

import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCNode {
	private static final Object GRAPH = new Object();

	volatile CCNode parent;
	final CopyOnWriteArrayList<CCNode> children = new CopyOnWriteArrayList<CCNode>();
	private final CopyOnWriteArrayList<CCAction.Run> runs = new CopyOnWriteArrayList<CCAction.Run>();
	private int tag = -1;
	private int zOrder;
	private volatile float x, y;
	float anchorX, anchorY;
	private volatile float scaleX = 1, scaleY = 1;
	private volatile float rotation;
	volatile boolean visible = true;
	volatile float width, height;
	private volatile boolean updateScheduled;

	public void addChild(CCNode child) {
		addChild(child, child.zOrder, child.tag);
	}

	public void addChild(CCNode child, int z) {
		addChild(child, z, child.tag);
	}

	/** A node that already has a parent is moved here. */
	public void addChild(CCNode child, int z, int tag) {
		// cocos2d asserts that a child being added has no parent; this stub instead takes it away
		// from its old parent.
		synchronized (GRAPH) {
			if (child.parent != null) {
				child.parent.children.remove(child);
			}
			child.zOrder = z;
			child.tag = tag;
			child.parent = this;
			int i = 0;
			while (i < children.size() && children.get(i).zOrder <= z) {
				i++;
			}
			children.add(i, child);
		}
	}

	public CCNode getChildByTag(int tag) {
		for (CCNode c : children) {
			if (c.tag == tag) {
				return c;
			}
		}
		return null;
	}

	/** With cleanup the child and all below it lose their actions and scheduled update. */
	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null) {
			return;
		}
		synchronized (GRAPH) {
			if (child.parent != this) {
				return;
			}
			children.remove(child);
			child.parent = null;
		}
		if (cleanup) {
			child.cleanup();
		}
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode c : children) {
			removeChild(c, cleanup);
		}
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		CCNode p = parent;
		if (p != null) {
			p.removeChild(this, cleanup);
		}
	}

	private void cleanup() {
		stopAllActions();
		updateScheduled = false;
		for (CCNode c : children) {
			c.cleanup();
		}
	}

	public void setPosition(CGPoint pos) {
		setPosition(pos.x, pos.y);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public CGPoint getPosition() {
		return CGPoint.make(x, y);
	}

	public void setScale(float s) {
		scaleX = s;
		scaleY = s;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public float getRotation() {
		return rotation;
	}

	public void setAnchorPoint(CGPoint p) {
		anchorX = p.x;
		anchorY = p.y;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public void setContentSize(CGSize size) {
		width = size.width;
		height = size.height;
	}

	public CGSize getContentSize() {
		return CGSize.make(width, height);
	}

	public void runAction(CCAction action) {
		runs.add(action.newRun(this));
	}

	public void stopAllActions() {
		runs.clear();
	}

	/** From now on update(dt) is called once a frame while the node is in the running scene. */
	public void scheduleUpdate() {
		updateScheduled = true;
	}

	public void update(float dt) {
	}

	/** One frame for this node and those below it. */
	void tick(float dt) {
		if (updateScheduled) {
			update(dt);
		}
		for (CCAction.Run r : runs) {
			if (runs.contains(r) && r.step(dt) >= 0) {
				runs.remove(r);
			}
		}
		for (CCNode c : children) {
			if (c.parent == this) {
				c.tick(dt);
			}
		}
	}

	/**
	 * The point p, given in the parent's space, in this node's own space (origin at the lower left
	 * of its content). A sprite's position is where its anchor point is; a layer's is its lower left
	 * corner, and it scales around its anchor point. Rotation is left out.
	 */
	CGPoint toLocal(CGPoint p) {
		float ax = anchorX * width;
		float ay = anchorY * height;
		float px = this instanceof CCLayer ? x + ax : x;
		float py = this instanceof CCLayer ? y + ay : y;
		return CGPoint.make(ax + (p.x - px) / scaleX, ay + (p.y - py) / scaleY);
	}
}
