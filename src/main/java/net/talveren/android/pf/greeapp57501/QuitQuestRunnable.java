/*
 * Shows a non-cancelable YES/NO dialog asking whether to quit the quest. YES goes to
 * QuitYesListener and NO to QuitNoListener, and both hold this runnable to reach the quest object.
 * The message mentions receiving acquired items only when get_treasures_f is set.
 */
package net.talveren.android.pf.greeapp57501;

import android.app.AlertDialog;

/**
 * クエスト終了
 *
 */
class QuitQuestRunnable implements Runnable
{
	final QuestActivity.questClass outer;
	QuitQuestRunnable(QuestActivity.questClass qc ) { 
    	outer  = qc; 
    }
	/**
	 * AlertDialog must be built and shown on a thread with a Looper, normally the UI thread, so
	 * run() has to execute there.
	 */
	public void run() 
	{
    	final String dialogtitle = "Quit Quest";
        String dialogMessage;
        if( outer.get_treasures_f == true ){
        	dialogMessage = "Are you sure?\nYou will receive all items acquired while questing.";
        }else{
        	dialogMessage = "Are you sure?";
        }
        
       
   
       

        //ダイアログの生成
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuestActivity._context);
        alertDialogBuilder.setTitle(dialogtitle);
        alertDialogBuilder.setMessage(dialogMessage);
        
        //YESNO
        alertDialogBuilder.setPositiveButton("YES",new QuitYesListener(this) );
        alertDialogBuilder.setNegativeButton("NO",new QuitNoListener(this) );
        alertDialogBuilder.setCancelable(false); //必ずボタンを押させる
        
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
       
	}
};
