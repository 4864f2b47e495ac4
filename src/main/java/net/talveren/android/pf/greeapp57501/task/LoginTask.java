/*
 * Sends the login POST for the current platform user, then stores the session cookies from the
 * reply and opens the URL the server returns. The base task drives the exchange. It takes the
 * request from getRequest and the client from getHttpClient, fills headers and body through
 * setAdditionalRequestParams, and reports back through onDidTask, onError or onReceivedHttp503.
 * The same user id and OAuth values go both into the JSON body and into headers. The cookies
 * parsed here are written to the WebView CookieManager and to USDragonApplication.cookiestr, which
 * the other tasks send as their Cookie header.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.Locale;

import net.talveren.android.pf.greeapp57501.R;
import net.talveren.android.pf.greeapp57501.USDragonActivity;
import net.talveren.android.pf.greeapp57501.USDragonApplication;
import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.auth.Authorizer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * ログイン用タスク
 *
 */
public class LoginTask extends JSONConnectionTask {
	
	/**
	 * Built with no looper argument, so it binds to the looper of the thread that first
	 * initialises this class; onDidTaskBody runs on that thread.
	 */
	private static Handler		resultHandler = new Handler();
	
	private final static String	servername			= "http://app-server.example";	

	public LoginTask(USDragonActivity activity) {
		super(activity, activity);
		// Errors are offered to the user as retryable only, without the cancel flag that
		// MissionTask adds.
		errorBehaviour = JSONERR_RETRYABLE;
		https_use = servername.endsWith(servername);
		https_hostUrl = servername.substring(7); // http:// を除いた文字列
	}

	@Override
	protected HttpRequestBase getRequest() {
		if (https_use) {
			return new HttpPost("https://" + servername.substring(7) + "/login.json");
		} else {
			return new HttpPost(servername + "/login.json");
		}
	}

	@Override
	protected HttpClient getHttpClient() {
		if (https_use) {
			// The https path uses MyHttpClient, while plain http gets a DefaultHttpClient.
			return new MyHttpClient();
			
		} else {
			return new DefaultHttpClient();
		}
	}
	
	@Override
	protected String get503ErrorMessage() {
		// 503エラーの場合に表示する文言を返す
		return _context.getResources().getString(R.string.error_net_server);
	}


	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase requestBase) {
		StringEntity entity = null;
		GreeUser user = null;
		final JSONObject jsonobj = new JSONObject();
		// 送信パラメーター
		try {
			user = GreePlatform.getLocalUser();
			jsonobj.put("opensocial_app_id", "applicationId");
			jsonobj.put("opensocial_viewer_id", user.getId());
			jsonobj.put("opensocial_owner_id", user.getId());
			jsonobj.put("oauth_token", Authorizer.getOAuthAccessToken());
			jsonobj.put("oauth_token_secret", Authorizer.getOAuthAccessTokenSecret());
			// The cast holds because the constructor passes the same USDragonActivity as both
			// context and owner.
			jsonobj.put("push_notification_token", ((USDragonActivity) _owner).getRegistrationID());
			jsonobj.put("platform", "android");
			jsonobj.put("country_code", Locale.getDefault().toString());
			jsonobj.put("openUDID", ((USDragonActivity) _owner).getAndroidID() );
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
		try {
			// Sends whatever cookie string an earlier login left in cookiestr.
			requestBase.setHeader("Cookie", USDragonApplication.cookiestr);

			user = GreePlatform.getLocalUser();
			
			requestBase.setHeader("Accept", "application/json");
			requestBase.setHeader("Content-Type",
					"application/json;charset=UTF-8");
			requestBase.setHeader("X-DRECOM-OPENSOCIAL-APP-ID",
					"applicationId");
			requestBase.setHeader("X-DRECOM-OPENSOCIAL-VIEWER-ID", user.getId());
			requestBase.setHeader("X-DRECOM-OPENSOCIAL-OWNER-ID", user.getId());
			requestBase.setHeader("X-DRECOM-OAUTH-TOKEN",
					Authorizer.getOAuthAccessToken());
			requestBase.setHeader("X-DRECOM-OAUTH-TOKEN-SECRET",
					Authorizer.getOAuthAccessTokenSecret());
			requestBase.setHeader("X-DRECOM-DXD-CLIANT-APPVERSION", "");
			requestBase.setHeader("X-DRECOM-SIGNATURE",USDragonActivity.getHash());
			// Only this constructor can throw the caught IOException, which is an
			// UnsupportedEncodingException; in that case the method falls through and returns
			// false.
			entity = new StringEntity(jsonobj.toString(), "UTF-8");

			((HttpPost) requestBase).setEntity(entity);
			return true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	protected void onDidTask(final HttpResponse response,final JSONObject jsonobj) {
		// The new thread does nothing but post the body. The body itself runs on resultHandler's
		// thread.
		new Thread(new Runnable() {
			public void run() {
				resultHandler.post(new Runnable() {
					public void run() {
						onDidTaskBody(response, jsonobj);
					}
				});
			}
		}).start();
	}
	
	private final void onDidTaskBody(final HttpResponse response,final JSONObject jsonobj) {
		final Header[] headers = response.getAllHeaders();
		String cookies = "";
		int index;
		for (Header h : headers) {
			// Any header whose name contains "Set-Cookie" is used. Only the text before the first
			// ";" is kept, so "sid=abc; path=/" gives "sid=abc". A value without ";" or starting
			// with one is skipped.
			if (h.getName().indexOf("Set-Cookie") != -1) {
				index = h.getValue().indexOf(";");
				if (index > 0) {
					String val = h.getValue().substring(0, index);
					// Pairs are joined with "; ", so two cookies give "sid=abc; lang=en". Each
					// pair is also passed to CookieManager one by one for the server URL.
					cookies += cookies != "" ? "; " + val : val;
					// setCookie は1度に1つのクッキーしか受け付けない
					CookieManager.getInstance().setCookie(servername, val);
				}
			}
		}
		USDragonActivity.print("cookie set");
		// Flushes the CookieManager store so that WebView requests see the new cookies.
		CookieSyncManager.getInstance().sync();
		
		// This replaces the old value rather than merging it, so a reply with no usable cookies
		// leaves cookiestr empty.
		USDragonApplication.cookiestr = cookies;
		
		try {			
			if(_owner instanceof USDragonActivity){
				// A reply without "url" throws here. The catch only prints the trace, so no page
				// is opened.
				String nextUrl = jsonobj.getString("url");
				((USDragonActivity)_owner).myWebViewTop(nextUrl);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onError(HttpResponse response, JSONObject result) {

	}

	/**
	 * A 503 at login ends the owning activity instead of retrying.
	 */
	@Override
	protected void onReceivedHttp503() {
		// ログイン時に503だったら終了
		if (_owner instanceof USDragonActivity) {
			((USDragonActivity)_owner).finish();
		}
	}
	
	
}
