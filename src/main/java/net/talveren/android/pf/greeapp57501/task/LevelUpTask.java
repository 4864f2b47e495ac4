/*
 * Sends a level-up request for the quest screen and passes the JSON reply to it on the main
 * thread. If setLevelUpParams is called before the task runs, getRequest builds a POST and
 * setAdditionalRequestParams attaches the parameters as a UTF-8 JSON body. Otherwise a plain GET
 * goes to the same URL. Results and errors reach only a QuestActivity.questClass owner.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.net.http.AndroidHttpClient;

import java.io.UnsupportedEncodingException;

import net.talveren.android.pf.greeapp57501.QuestActivity;
import net.talveren.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * クエスト移動画面 レベルアップ
 *
 *
 */
public class LevelUpTask extends JSONConnectionTask {

	/** The scene is driven on the main thread: its callbacks run there */
	private static Handler resultHandler = new Handler(Looper.getMainLooper());

	private String _url = null;
	/**
	 * Read by both getRequest and setAdditionalRequestParams, so it must be set before the task
	 * executes and left unchanged while it runs.
	 */
	private JSONObject json_params = null;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param owner
	 * @param url
	 */
	public LevelUpTask(Context context, Object owner, String url) {
		super(context, owner);

		this._url = url;

		// Retry only: the error dialog offers no cancel button.
		this.errorBehaviour = JSONERR_RETRYABLE;

		// Connection failures always show error_comquest for this task.
		this.errorMessageType  = 1;
	}

	/**
	 * 送信パラメーターを渡す
	 * @param params
	 */
	public void setLevelUpParams(JSONObject params) {
		// A non-null value switches the request from GET to POST.
		this.json_params = params;
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#getRequest()
	 */
	@Override
	protected HttpRequestBase getRequest() {

		// 接続先を指定(送信パラメーターがあれば POST で送る)
		return json_params != null ? new HttpPost(_url) : new HttpGet(_url);
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#getHttpClient()
	 */
	@Override
	protected HttpClient getHttpClient() {
		return AndroidHttpClient.newInstance("USDragon");
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#setAdditionalRequestParams(org.apache.http.client.methods.HttpRequestBase)
	 */
	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {
		request.setHeader("Cookie", USDragonApplication.cookiestr);
		request.setHeader("Accept", "application/json");
		// The charset in the header matches the UTF-8 encoding used for the body.
		request.setHeader("Content-Type", "application/json;charset=UTF-8");

		// 送信パラメーター
		if (json_params != null) {
			// The cast holds because a non-null json_params makes getRequest return an HttpPost.
			// On an encoding failure the method returns false and the body stays unset.
			try {
				((HttpPost) request).setEntity(new StringEntity(json_params.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#onDidTask(org.apache.http.HttpResponse, org.json.JSONObject)
	 */
	@Override
	protected void onDidTask(HttpResponse response, final JSONObject jsonobj) {
		// Posting to the main looper moves the screen update off the background thread that called
		// onDidTask.
		resultHandler.post(new Runnable() {
			public void run() {
				if (_owner instanceof QuestActivity.questClass) {
					//レベルアップ通信成功時の処理
					((QuestActivity.questClass)_owner).onDidLevelUpTask(jsonobj);
				}
			}
		});
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#onError(org.apache.http.HttpResponse, org.json.JSONObject)
	 */
	@Override
	protected void onError(HttpResponse response, JSONObject jsonobj) {
		// Called from the base class's error-dialog OK handler after a 503 or unreadable reply; it
		// is not posted to the main looper.
		if (_owner instanceof QuestActivity.questClass) {
			//レベルアップ通信失敗した時の処理
			((QuestActivity.questClass)_owner).onErrLevelUpTask(jsonobj);
		}
	}

}
