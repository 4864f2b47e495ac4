/*
 * Fetches mission data with a GET to a URL supplied by the caller, sending the login cookie. The
 * reply is stored globally with USDragonApplication.setJson, where ResourceTask later reads it.
 * The owner is then told through onDidMissionTask, with the mode given at construction, on
 * resultHandler's thread.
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
 * ミッションを取得するタスク
 */
public class MissionTask extends JSONConnectionTask {
	/**
	 * Bound to the looper of the thread that first initialises this class.
	 */
	private static Handler		resultHandler = new Handler();
	private String url = "";
	private int mode = -1;

	public MissionTask(Context context, USDragonActivity owner, String url, int mode) {
		super(context, owner);
		this.url = url;
		this.mode = mode;
		// Errors can be either retried or cancelled.
		errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
	}

	@Override
	protected HttpRequestBase getRequest() {
		return new HttpGet(url);
	}

	@Override
	protected HttpClient getHttpClient() {
		// The string passed here is the User-Agent for the request.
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
		// The JSON is stored on the calling thread before the callback is posted, so it is already
		// in place when onDidMissionTask runs.
		USDragonApplication.setJson(jsonobj);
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
		// Owners of any other type get no callback, although the JSON has already been stored.
		if(_owner instanceof USDragonActivity){
            ((USDragonActivity)_owner).onDidMissionTask(mode, false);
        }
	}

    @Override
    protected void onError(HttpResponse response, JSONObject result) {
    	
    }
}
