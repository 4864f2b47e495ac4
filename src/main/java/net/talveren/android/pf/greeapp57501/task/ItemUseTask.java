/*
 * Sends an item-use request to a caller-supplied URL and routes the JSON result to the quest or
 * boss screen that started it. The owner's type decides three things: which error messages are
 * shown, which screen method gets the reply, and whether errors are reported at all. Successful
 * replies are posted to the main looper through resultHandler, because the base class calls
 * onDidTask from its background thread. onError runs from the base class's error-dialog button
 * handler.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.net.http.AndroidHttpClient;

import net.talveren.android.pf.greeapp57501.BossActivity;
import net.talveren.android.pf.greeapp57501.QuestActivity;
import net.talveren.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * クエスト移動画面・ボス画面 アイテム使用
 *
 *
 */
public class ItemUseTask extends JSONConnectionTask {

	/** The scene is driven on the main thread: its callbacks run there */
	private static Handler resultHandler = new Handler(Looper.getMainLooper());
	// URL
	private String _url = null;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param owner
	 * @param url
	 */
	public ItemUseTask(Context context, Object owner, String url) {
		// The owner is stored by the base class in _owner, and every branch below checks its type
		// again.
		super(context, owner);

		_url = url;

		// Retry only: the error dialog offers no cancel button for this request.
		this.errorBehaviour = JSONERR_RETRYABLE;

		// Both screen types set type 1, so connection failures show error_comquest instead of
		// error_net_notconnected. Any other owner keeps type 0.
		if (_owner instanceof QuestActivity.questClass) {
			this.errorMessageType  = 1;
		} else if(_owner instanceof BossActivity.BossScreen){
			this.errorMessageType  = 1;
		}


	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#getRequest()
	 */
	@Override
	protected HttpRequestBase getRequest() {
		// 接続先を指定
		return new HttpGet(_url);
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#getHttpClient()
	 */
	@Override
	protected HttpClient getHttpClient() {
		// A new client is created for each request and is closed by the base class afterwards.
		return AndroidHttpClient.newInstance("USDragon");
	}

	/*
	 *  (非 Javadoc)
	 * @see net.talveren.android.pf.greeapp57501.task.JSONConnectionTask#setAdditionalRequestParams(org.apache.http.client.methods.HttpRequestBase)
	 */
	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {
		// Session cookie and JSON headers; the request is a body-less GET.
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
	protected void onDidTask(HttpResponse response, final JSONObject jsonobj) {
		// resultHandler is bound to Looper.getMainLooper, so the screen callback runs on the main
		// thread whichever thread loaded this class.
		resultHandler.post(new Runnable() {
			public void run() {
				// Owners of any other type receive no result.
				if (_owner instanceof QuestActivity.questClass) {
					((QuestActivity.questClass)_owner).onDidItemUseTask(jsonobj);
				} else if (_owner instanceof BossActivity.BossScreen){
					((BossActivity.BossScreen)_owner).onDidItemUseTask(jsonobj);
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
		// Reached when the base class's OK button closes a 503 or unreadable-reply dialog. Only
		// the quest screen is notified.
		if (_owner instanceof QuestActivity.questClass) {
			((QuestActivity.questClass)_owner).onDidErrItemUseTask(jsonobj);
		} else if (_owner instanceof BossActivity.BossScreen) {
			// ボス画面ではエラー時の処理は行わない
		}
	}


}
