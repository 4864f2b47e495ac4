/* Stand-in for the cocos2d-android engine (org.cocos2d): a menu item showing a sprite (another one while pressed); its size is the normal sprite's. */
package org.cocos2d.menus;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class CCMenuItemImage extends CCMenuItem {

	protected CCMenuItemImage(CCSprite normal, CCSprite selected, Object target, String selector) {
		super(target, selector);
		setContentSize(normal.getContentSize());
		CGPoint centre = CGPoint.make(normal.getContentSize().width / 2, normal.getContentSize().height / 2);
		normal.setPosition(centre);
		addChild(normal);
		selected.setPosition(centre);
		// Nothing here ever shows the selected sprite; cocos2d shows it while the item is pressed.
		selected.setVisible(false);
		addChild(selected);
	}

	public static CCMenuItemImage item(CCSprite normal, CCSprite selected, Object target, String selector) {
		return new CCMenuItemImage(normal, selected, target, selector);
	}
}
