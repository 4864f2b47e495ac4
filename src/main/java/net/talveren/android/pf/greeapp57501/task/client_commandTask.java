/*
 * Fetches client commands as a JSON array from the game API and delivers them to
 * USDragonActivity.onDidclient_commandTask on the Looper bound to the shared Handler. res_type is
 * set to 1 while the request is pending and goes back to 0 once either the array arrives or an
 * error is reported. The JSONObject result hook stays empty, because results arrive through the
 * JSONArray overload.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.net.http.AndroidHttpClient;
import android.os.Handler;

import net.talveren.android.pf.greeapp57501.USDragonActivity;
import net.talveren.android.pf.greeapp57501.USDragonApplication;
import net.talveren.android.pf.greeapp57501.gameSave;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class client_commandTask extends JSONConnectionTask
{
	//リソースURL
	private String url = "";
	//Handler
	private static Handler resultHandler = new Handler();

	/**
	 * The URL is built once, here, from the static gameSave.client_command and ver, so later
	 * changes to that field do not reach this task.
	 */
	public client_commandTask(USDragonActivity owner, int command, String ver){
		super(owner, owner);
		
		//リソースURL作成
		url = "https://api.game.example/client_command/" + 
				gameSave.client_command + "?version=" + ver;
		
		errorBehaviour = JSONERR_RETRYABLE;
		res_type = 1;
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
		return true;
	}

	@Override
	protected void onDidTask(final HttpResponse response, final JSONArray jsonarray) {
		// A new thread is started only to post onDidTaskBody to resultHandler, so the body runs on
		// the thread whose Looper the static Handler captured when this class was first
		// initialized, not on the calling thread.
		new Thread(new Runnable() {
			public void run() {
				resultHandler.post(new Runnable() {
					public void run() {
						onDidTaskBody(response, jsonarray);
					}
				});
			}
		}).start();
	}
	// ここで追加処理
	private final void onDidTaskBody(HttpResponse response, JSONArray jsonarray)
	{
		// res_type is cleared before the owner is called, so code run from the callback already
		// sees 0.
		res_type = 0;
		if ( this._owner instanceof USDragonActivity ) {
			((USDragonActivity)this._owner).onDidclient_commandTask(jsonarray);
		}
	}
	
	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
		// Failures reported here also clear res_type, matching the success path.
		res_type = 0;
	}

	@Override
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
	}
}
