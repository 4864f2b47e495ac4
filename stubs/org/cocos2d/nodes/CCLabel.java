/* Stand-in for the cocos2d-android engine (org.cocos2d): a text node (nothing is drawn). */
package org.cocos2d.nodes;

public class CCLabel extends CCNode {
	private volatile String string = "";

	public void setString(String s) {
		string = s;
	}
}
