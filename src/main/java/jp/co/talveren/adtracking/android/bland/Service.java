/*
 * Enum of fixed service texts; metaData holds the prefix that MetaData puts in front of every key
 * suffix.
 */
package jp.co.talveren.adtracking.android.bland;

public enum Service {
	name("GREE AdTracking"),// サービス名
	domain("log.adtracking.adlantis.jp"),	// ドメイン
	metaData("GREE_ADTRACKING");//メタデータプレフィックス
	
	private String text= null;
	private Service(String txt){
		text = txt;
	}
	public final String getText(){
		return this.text;
	}
	
}
