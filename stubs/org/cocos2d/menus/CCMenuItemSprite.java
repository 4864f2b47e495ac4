/* Stand-in for the cocos2d-android engine (org.cocos2d): a menu item made of sprites (the code only casts to it). */
package org.cocos2d.menus;

public class CCMenuItemSprite extends CCMenuItem {

	protected CCMenuItemSprite(Object target, String selector) {
		super(target, selector);
	}
}
