/*
 * Fetches JSON by GET from a caller-given URL and hands the parsed object to one of three
 * USDragonActivity callbacks, chosen by the type fixed at construction. The overrides give
 * JSONConnectionTask its request, client and headers, and onDidTask routes the result.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.net.http.AndroidHttpClient;

import net.talveren.android.pf.greeapp57501.USDragonActivity;
import net.talveren.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class ShareConnectTask extends JSONConnectionTask
{
	private String url;
	//0:share 1:invite other:message copy
	private int type;

	public ShareConnectTask(USDragonActivity owner, String url, int type){
		super(owner, owner);
		this.url = url;
		this.type = type;

		// Both flags are set, so the base class may offer retry and cancel on failure; onError
		// below adds no handling of its own.
		errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
	}

	@Override
	protected HttpRequestBase getRequest() {
		return new HttpGet(url);
	}
	@Override
	protected HttpClient getHttpClient() {
		return AndroidHttpClient.newInstance("USDragon");
	}
	
	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {
		// The cookie is read from the static application field each time headers are set, so the
		// session current at that moment is sent.
		request.setHeader("Cookie", USDragonApplication.cookiestr);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		return true;
	}

	@Override
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
		if ( this._owner instanceof USDragonActivity ) {
			// type 0 goes to share, 1 to invite, and any other value, such as 2 or -1, to message
			// copy.
			if(type == 0){
				((USDragonActivity)this._owner).onDidShareConnectTask(jsonobj);
			} else if (type == 1) {
				((USDragonActivity)this._owner).onDidInviteConnectTask(jsonobj);
			} else {
				((USDragonActivity)this._owner).onDidMessageCopyConnectTask(jsonobj);
			}
		}
	}
	
	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
	}
}
