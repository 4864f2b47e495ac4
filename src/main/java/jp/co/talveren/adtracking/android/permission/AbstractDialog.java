/*
 * Holds the two SharedPreferences key names that the dialogs write and Status reads.
 */
package jp.co.talveren.adtracking.android.permission;

public abstract class AbstractDialog {
	
	/** プリファレンスkey:ダイアログ表示判別*/
	public static final String SHOW_FLG = "showedDialog";
	
	/** プリファレンスkey:送信可否判別*/
	public static final String SEND_DATA = "sendData";
	
}
