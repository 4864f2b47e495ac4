/*
 * Handles YES on the quit dialog. It marks the quest as ending with its end animation and blocks
 * further taps before reporting the result as a give-up through http_finish.
 */
package net.talveren.android.pf.greeapp57501;

import android.content.DialogInterface;

class QuitYesListener implements DialogInterface.OnClickListener{
	final QuitQuestRunnable outer;
	QuitYesListener( QuitQuestRunnable o) {
		outer = o;
	}
    public void onClick(DialogInterface dialog, int which) {
    	outer.outer.quest_end_f = QuestActivity.questClass.QUEST_END_ANIME_F;
    	outer.outer.no_tap_f = true;
    	outer.outer.http_finish( QuestActivity.questClass.RESULT_GIVEUP );
    	
    }
};
