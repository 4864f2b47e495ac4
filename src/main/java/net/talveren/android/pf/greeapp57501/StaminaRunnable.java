/*
 * Shows the out-of-stamina dialog offering a Stamina Potion. It cannot be dismissed without a
 * button: YES sets eff_recovery_f and calls itemuse_chk(1) through StaminaYesListener, and NO
 * calls itemuse_chk(0) through StaminaNoListener. Like any AlertDialog, it must be shown from the
 * UI thread.
 */
package net.talveren.android.pf.greeapp57501;

import android.app.AlertDialog;

/**
 * スタミナ切れの確認ダイアログ
 *
 */
class StaminaRunnable implements Runnable
{
	final QuestActivity.questClass outer;
	StaminaRunnable(QuestActivity.questClass qc ) { 
    	outer  = qc; 
    }
	public void run() 
	{
    	final String dialogtitle = "Stamina ran out";
        String dialogMessage;

        dialogMessage = "Want to use Stamina Potion?";
       
   
       

        //ダイアログの生成
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuestActivity._context);
        alertDialogBuilder.setTitle(dialogtitle);
        alertDialogBuilder.setMessage(dialogMessage);
        
        //YESNO
        alertDialogBuilder.setPositiveButton("YES",new StaminaYesListener(this) );
        alertDialogBuilder.setNegativeButton("NO",new StaminaNoListener(this) );
        alertDialogBuilder.setCancelable(false); //必ずボタンを押させる
        
        
        
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
       
	}
};
