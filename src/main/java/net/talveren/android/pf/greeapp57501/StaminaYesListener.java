/*
 * Handles YES on the stamina dialog; eff_recovery_f is set before itemuse_chk(1), so that call
 * already sees it.
 */
package net.talveren.android.pf.greeapp57501;

import android.content.DialogInterface;

class StaminaYesListener implements DialogInterface.OnClickListener{
	final StaminaRunnable outer;
	StaminaYesListener( StaminaRunnable o) {
		outer = o;
	}
    public void onClick(DialogInterface dialog, int which) {
    	outer.outer.eff_recovery_f = true; //スタミナ回復する
    	outer.outer.itemuse_chk( 1 );    	
    }
};
