/*
 * Handles the NO button of the quit-quest dialog by resuming the cocos2d director and leaving
 * quest state unchanged.
 */
package net.talveren.android.pf.greeapp57501;

import android.content.DialogInterface;

import org.cocos2d.nodes.CCDirector;

class QuitNoListener implements DialogInterface.OnClickListener{
	final QuitQuestRunnable outer;
	QuitNoListener( QuitQuestRunnable o) {
		outer = o;
	}
    public void onClick(DialogInterface dialog, int which) {
    	
    	CCDirector.sharedDirector().resume();
    }
};
