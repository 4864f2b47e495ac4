/* Stand-in for the cocos2d-android engine (org.cocos2d): the view the director is attached to. It draws nothing (black) and hands its touches to the director. */
package org.cocos2d.opengl;

import org.cocos2d.nodes.CCDirector;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class CCGLSurfaceView extends View {

	public CCGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCDirector.sharedDirector().touch(event);
		return true;
	}
}
