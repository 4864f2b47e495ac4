/*
 * Reports invited member IDs to the server with a GET request whose query carries the given ids
 * string, and ignores the reply. It uses the same client, headers and error-dialog handling as the
 * other JSONConnectionTask subclasses. Its only state of its own is invite_ids, set in the
 * constructor and read when getRequest builds the URL.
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
 * 招待したメンバーのIDをサーバーへ通知するクラス
 *
 *
 */
public class InviteIDsTask extends JSONConnectionTask {

	/**
	 * The string is appended to the query exactly as given, so callers must pass it in the form
	 * the server expects.
	 */
	private String invite_ids;

	/**
	 * コンストラクタ
	 *
	 * @param activity
	 * @param ids 招待したメンバーのID
	 */
	public InviteIDsTask(USDragonActivity activity,String ids) {
		super(activity, activity);

		invite_ids = ids;
		// With both flags set, the error dialog shows retry and cancel. Cancel ends the background
		// loop and calls onCanceled.
		this.errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#getRequest()
	 */
	@Override
	protected HttpRequestBase getRequest() {
		// 接続先を指定
		return new HttpGet("http://game-api.example/invite/callback?invite_member=" + invite_ids);
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#getHttpClient()
	 */
	@Override
	protected HttpClient getHttpClient() {
		// A new client is created for each task and is closed by the base class when the task
		// finishes.
		return AndroidHttpClient.newInstance("USDragon");
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#setAdditionalRequestParams(org.apache.http.client.methods.HttpRequestBase)
	 */
	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {
		// The same session cookie and JSON headers as the other tasks are sent with the request.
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
		// The branch is empty, so a successful reply is parsed by the base class and then dropped.
		if (_owner instanceof USDragonActivity) {
			// 結果はこのクラスでは使用しない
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
