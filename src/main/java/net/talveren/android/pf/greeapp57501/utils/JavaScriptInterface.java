/*
 * Bridges a game WebView and USDragonActivity in both directions. The string-taking public methods
 * are called from page JavaScript under the name in objIFName and forward to the activity after
 * checking for empty or flag values. The execJavascript methods load javascript: URLs that scan
 * the page's meta tags and call those same methods back with the matching tag's content, so page
 * settings reach the activity asynchronously. Each exec method first stores the WebView's current
 * URL in lastURL.
 */
package net.talveren.android.pf.greeapp57501.utils;

import android.content.Context;
import android.webkit.WebView;

import net.talveren.android.pf.greeapp57501.USDragonActivity;

public class JavaScriptInterface {
	/**
	 * Page scripts reach this object as window.Android, and the injected scripts below build their
	 * callbacks from this name, so both sides must use it.
	 */
	public static final String objIFName = "Android";
	
	private Context context;
	private String lastURL = "";
	//コンストラクタ
	public JavaScriptInterface(Context context) {
		// context must be a USDragonActivity, because every forwarding method casts it and would
		// throw ClassCastException otherwise.
		this.context = context;
	}

	//SE再生
	public void playSE(String id) {
		((USDragonActivity) this.context).playSE(id);
	}
	//BGM再生
	public void playBGM(String id) {
		((USDragonActivity) this.context).playBGM(id);
	}
	public void stopBGM() {
		((USDragonActivity) this.context).stopBGM();
	}

	
	//HF表示
	public void setHFvisibility(String visibility) {
		((USDragonActivity) this.context).setHFvisibility(visibility);
	}
	
	//BACKキー
	public void setBackEnable(String value) {
		// Only the exact string FALSE invalidates the back button; TRUE, lower-case false or any
		// other value leaves it as it is.
		if ( value.equals("FALSE") ) {
			((USDragonActivity) this.context).invalidateBackButton();
		}
	}
	//更新可否
	public void setReloadEnable(String value) {
		// Anything other than exactly TRUE, including lower-case true, turns reload off.
		if ( value.equals("TRUE") ) {
			((USDragonActivity) this.context).invalidateScrollReload(true);
		} else {
			((USDragonActivity) this.context).invalidateScrollReload(false);
		}
		
	}
	//お知らせデータ
	public void setNoticeData(String data) {
		// An empty content string leaves the activity uncalled; the quest and preload methods
		// below follow the same rule.
		if ( data.length() != 0 ) {
			((USDragonActivity) this.context).invalidateSetNotices(data);
		}
	}
	//クエストデータ
	public void setQuestData(String data) {
		if ( data.length() != 0 ) {
			((USDragonActivity) this.context).invalidateSetQuest(data);
		}
	}
	
	//プリロード
	public void setPreLoad(String data) {
		if ( data.length() != 0 ) {
			((USDragonActivity) this.context).invalidatePreLoad(data);
		}
	}
	
	//デバッグログ
	public void printLog(String str) {
	}
	
	//JavaScriptの単一引用符文字列用にエスケープ
	private static String escapeJsString(String str) {
		if (str == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, it's becomes it\'s and a line break becomes backslash-n,
		// which keeps the text inside one single-quoted literal.
		return str.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	public void execJavascriptSetDeviceName(WebView webview, String str) {
		//最後に呼び出したURLを記録
		lastURL = webview.getUrl();
		
		// A quote in the name therefore cannot end the literal early, and a null name becomes the
		// text null through string concatenation.
		webview.loadUrl("javascript:util.setDeviceName('" + escapeJsString(str) + "');");
	}
	public void execJavascriptEnableHF(WebView webview) {
		//最後に呼び出したURLを記録
		lastURL = webview.getUrl();
		
		// This loop runs from the last meta tag backward, so the last hfview tag wins, while the
		// other scans run forward and take the first match.
		webview.loadUrl("javascript:doc=document.getElementsByTagName('meta');for(i=doc.length-1;i>=0;i--){if(doc[i].name=='hfview'){window."+objIFName+".setHFvisibility(doc[i].content);break;}}");
	}
	public void execJavascriptEnableBack(WebView webview) {
		//最後に呼び出したURLを記録
		lastURL = webview.getUrl();
		
		webview.loadUrl("javascript:doc=document.getElementsByTagName('meta');for(i=0;i<doc.length;i++){if(doc[i].name=='BACK'){window."+objIFName+".setBackEnable(doc[i].content);break;}}");
	}
	/**
	 * Reload is switched off first, so a page without a RELOAD meta tag stays off, and the script
	 * turns it back on only if the tag says TRUE.
	 */
	public void execJavascriptEnableReload(WebView webview) {
		((USDragonActivity) this.context).invalidateScrollReload(false);
		//最後に呼び出したURLを記録
		lastURL = webview.getUrl();
		webview.loadUrl("javascript:doc=document.getElementsByTagName('meta');for(i=0;i<doc.length;i++){if(doc[i].name=='RELOAD'){window."+objIFName+".setReloadEnable(doc[i].content);break;}}");
	}
	public void execJavascriptSetNotices(WebView webview) {
		//最後に呼び出したURLを記録
		lastURL = webview.getUrl();
		webview.loadUrl("javascript:doc=document.getElementsByTagName('meta');for(i=0;i<doc.length;i++){if(doc[i].name=='notice'){window."+objIFName+".setNoticeData(doc[i].content);break;}}");
	}
	//クエストデータ取得
	public void execJavascriptSetQuest(WebView webview) {
		//最後に呼び出したURLを記録
		lastURL = webview.getUrl();
		webview.loadUrl("javascript:doc=document.getElementsByTagName('meta');for(i=0;i<doc.length;i++){if(doc[i].name=='chapter_info'){window."+objIFName+".setQuestData(doc[i].content);break;}}");
	}
	//プリロード
	public void execJavascriptPreLoad(WebView webview) {
		//最後に呼び出したURLを記録
		lastURL = webview.getUrl();
		// Reads the same chapter_info tag as execJavascriptSetQuest but hands its content to
		// setPreLoad instead.
		webview.loadUrl("javascript:doc=document.getElementsByTagName('meta');for(i=0;i<doc.length;i++){if(doc[i].name=='chapter_info'){window."+objIFName+".setPreLoad(doc[i].content);break;}}");

	}
	public void execJavascriptCallReview(WebView webview) {
		//最後に呼び出したURLを記録
		lastURL = webview.getUrl();
		// Relies on the page providing $ with a dialog method and an element with id dialog;
		// without them the script fails inside the page.
		webview.loadUrl("javascript:$('#dialog').dialog('open');");
	}
	
	public void execJavascriptGetHTMLSource(WebView webview) {
		//最後に呼び出したURLを記録
		lastURL = webview.getUrl();
		webview.loadUrl("javascript:window."+objIFName+".printLog(document.documentElement.outerHTML);");
	}
}
