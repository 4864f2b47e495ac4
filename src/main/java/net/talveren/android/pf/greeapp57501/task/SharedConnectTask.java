/*
 * Sends a GET with the session cookie and JSON headers to a caller-given URL. On success it tells
 * the owning USDragonActivity through onDidSharedConnectTask, passing no response data and
 * signalling only completion.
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

public class SharedConnectTask extends JSONConnectionTask
{
	private String url;

	public SharedConnectTask(USDragonActivity owner, String url){
		super(owner, owner);
		this.url = url;
		// Retry and cancel are both allowed on error, and onError below adds nothing, so failures
		// reach the user only through what the base class does with these flags.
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
		request.setHeader("Cookie", USDragonApplication.cookiestr);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		return true;
	}

	@Override
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
		// instanceof also guards against a null _owner, in which case no callback is made.
		if ( this._owner instanceof USDragonActivity ) {
			((USDragonActivity)this._owner).onDidSharedConnectTask();
		}
	}
	
	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
	}
}
