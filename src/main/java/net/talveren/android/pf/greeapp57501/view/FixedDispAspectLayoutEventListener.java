package net.talveren.android.pf.greeapp57501.view;

/**
 * FixedDispAspectLayout event listener
 */

public interface FixedDispAspectLayoutEventListener {

	/**
	 * fitToScreen終了
	 */
	public void onDidLayout();

}
