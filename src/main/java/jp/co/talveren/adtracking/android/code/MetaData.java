/*
 * Builds the full application meta-data key names that the dialog, item and Status classes read.
 */
package jp.co.talveren.adtracking.android.code;

import jp.co.talveren.adtracking.android.bland.Service;

public enum MetaData {
	RedirectUrl("_REDIRECT_URL"),	 // リダイレクトURL
	AccessCode("_ACCESS_CODE"),	// アクセスコード
	Log("_LOG"),				// ログ出力 
	
	 //設定ファイル用メタタグ
	refferrer("_REFERRER"),
	blowser("_BROWSER"),
	deviceId("_DEVICE_ID"),
	hash("_DEVICE_ID_HASH"),
	
	//送信メッセージタグ
	alertTitle("_ALERT_TITLE"),
	alertDescription("_ALERT_DESCRIPTION"),
	alertDenySelection("_ALERT_DENY_MSG"),
	alertButtonClose("_ALERT_BUTTON_CLOSE"),
	alertButtonYes("_ALERT_BUTTON_YES"),
	alertButtonNo("_ALERT_BUTTON_NO");
	
	private String text = null;
	private MetaData(String txt){
		// Each key is the Service.metaData text followed by the suffix, so alertTitle becomes that
		// prefix plus _ALERT_TITLE.
		text = Service.metaData.getText() + txt;
	}
	public final String getText(){
		return text;
	}
}
