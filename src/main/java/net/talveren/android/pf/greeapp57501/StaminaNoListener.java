/*
 * Handles NO on the stamina dialog by calling itemuse_chk with 0; the YES path passes 1.
 */
package net.talveren.android.pf.greeapp57501;

import android.content.DialogInterface;

class StaminaNoListener implements DialogInterface.OnClickListener{
	final StaminaRunnable outer;
	StaminaNoListener( StaminaRunnable o) {
		outer = o;
	}
    public void onClick(DialogInterface dialog, int which) {
    	outer.outer.itemuse_chk( 0 );    	
    }
};
