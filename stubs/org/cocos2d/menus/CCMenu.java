/* Stand-in for the cocos2d-android engine (org.cocos2d): a touch-enabled layer holding menu items; its position is the origin of the items' positions. */
package org.cocos2d.menus;

import org.cocos2d.layers.CCLayer;

public class CCMenu extends CCLayer {

	/**
	 * No position is set here; cocos2d starts a new menu at the window's centre.
	 */
	protected CCMenu() {
		setIsTouchEnabled(true);
	}

	public static CCMenu menu(CCMenuItem... items) {
		CCMenu menu = new CCMenu();
		for (CCMenuItem item : items) {
			menu.addChild(item);
		}
		return menu;
	}
}
