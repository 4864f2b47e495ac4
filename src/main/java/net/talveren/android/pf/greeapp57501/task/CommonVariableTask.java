/*
 * Fetches the server's list of common variables as JSON and hands the parsed object to the owning
 * USDragonActivity. JSONConnectionTask drives the request: its doInBackground calls getHttpClient,
 * getRequest and setAdditionalRequestParams, then onDidTask once a JSON reply is read. On a failed
 * request the error dialog offers only retry.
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

/**
 * 共通変数の一覧を取得するクラス
 *
 *
 */
public class CommonVariableTask extends JSONConnectionTask {


	/**
	 * コンストラクタ
	 *
	 * @param activity
	 */
	public CommonVariableTask(USDragonActivity activity) {
		// The activity serves both as the context for dialogs and resources and as the owner that
		// receives the result.
		super(activity, activity);

		// With only the retry flag set, the error dialog has no cancel button, so the user cannot
		// abandon this request from it.
		this.errorBehaviour = JSONERR_RETRYABLE;
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#getRequest()
	 */
	@Override
	protected HttpRequestBase getRequest() {
		// 接続先を指定
		return new HttpGet("http://game-api.example/common_variable/list");
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#getHttpClient()
	 */
	@Override
	protected HttpClient getHttpClient() {
		// A new client is created for each task; the base class closes it and shuts down its
		// connection manager when the task ends.
		return AndroidHttpClient.newInstance("USDragon");
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#setAdditionalRequestParams(org.apache.http.client.methods.HttpRequestBase)
	 */
	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {
		// The session cookie held in the application's static field is attached, along with JSON
		// accept and content-type headers.
		request.setHeader("Cookie", USDragonApplication.cookiestr);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		return true;
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#onDidTask(org.apache.http.HttpResponse, org.json.JSONObject)
	 */
	@Override
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
		// The base class calls onDidTask directly from doInBackground, so onDidCommonVariableTask
		// runs on the background thread.
		if (_owner instanceof USDragonActivity) {
			((USDragonActivity)_owner).onDidCommonVariableTask(jsonobj);
		}
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#onError(org.apache.http.HttpResponse, org.json.JSONObject)
	 */
	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {

	}

}
