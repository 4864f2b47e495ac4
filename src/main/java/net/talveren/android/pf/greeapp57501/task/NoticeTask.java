/*
 * Fetches the notices as JSON with a GET to a fixed server address, sending the login cookie. The
 * parsed object goes to the owning activity's showNotice on the thread bound to resultHandler.
 * Errors offer only a retry, and onError does nothing further.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Handler;

import net.talveren.android.pf.greeapp57501.USDragonActivity;
import net.talveren.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * お知らせ取得用タスク
 *
 */
public class NoticeTask extends JSONConnectionTask {
	/**
	 * Bound to the looper of the thread that first initialises this class.
	 */
	private static Handler		resultHandler = new Handler();

	public NoticeTask(Context context, USDragonActivity owner) {
		super(context, owner);
		errorBehaviour = JSONERR_RETRYABLE;
	}

	@Override
	protected HttpRequestBase getRequest() {
		// The address is written out here in full, not built from a servername field as in
		// LoginTask.
		return new HttpGet("http://app-server.example/notices");
	}

	@Override
	protected HttpClient getHttpClient() {
		return AndroidHttpClient.newInstance("USDragon");
	}

	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase requestBase) {
		requestBase.setHeader("Cookie", USDragonApplication.cookiestr);
		requestBase.setHeader("Accept", "application/json");
		return true;

	}

	@Override
	protected void onDidTask(final HttpResponse response,final JSONObject jsonobj) {
		// The extra thread only posts; showNotice runs on resultHandler's thread.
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
		// For an owner of any other type, the notice JSON is dropped.
		if(_owner instanceof USDragonActivity){
            ((USDragonActivity)_owner).showNotice(jsonobj);
        }
	}

	@Override
	protected void onError(HttpResponse response, JSONObject result) {

	}

}
