/*
 * Posts the result JSON of a finished quest or boss fight to a URL supplied by the caller, and
 * hands the server's reply back to the scene that started it. Callers must call setQuestResults
 * before the task runs. Without it, setAdditionalRequestParams logs an error and returns false, so
 * no body is attached. The signature header is computed by USDragonActivity.getHash2 over the same
 * object that is sent as the body. Success reaches a QuestActivity.questClass or
 * BossActivity.BossScreen owner on the main thread, while errors reach only questClass owners.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import net.talveren.android.pf.greeapp57501.BossActivity;
import net.talveren.android.pf.greeapp57501.QuestActivity;
import net.talveren.android.pf.greeapp57501.USDragonActivity;
import net.talveren.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * クエスト終了時用タスク
 */
public class QuestFinishTask extends JSONConnectionTask {

	/** The scene is driven on the main thread: its callbacks run there */
	private static Handler resultHandler = new Handler(Looper.getMainLooper());

	private final static String servername = "http://app-server.example";

	/**
	 * Holds the full URL including its scheme; the https branch of getRequest cuts off the first
	 * seven characters.
	 */
	private String _url = null;
	private JSONObject quest_results = null;
	
	public QuestFinishTask(Context context, Object owner, String url) {
		super(context, owner);
		_url = url;
		errorMessageType = 1;
		https_use = servername.endsWith(servername);
		https_hostUrl = servername.substring(7); // http:// を除いた文字列
	}
	
	// 送信する終了結果の JSON を設定しておく
	public void setQuestResults(JSONObject resultjson) {
		quest_results = resultjson;
		// Retry on error is switched on only once results have been set.
		errorBehaviour = JSONERR_RETRYABLE;
	}
	
	@Override
	protected HttpRequestBase getRequest() {
		if (https_use) {
			return new HttpPost("https://" + _url.substring(7));
		} else {
			return new HttpPost(_url);
		}
	}

	@Override
	protected HttpClient getHttpClient() {
		if (https_use) {
			return new MyHttpClient();
		} else {
			return new DefaultHttpClient();
		}
	}

	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase requestBase) {

		if (quest_results == null) {
			Log.e("QuestFinishTask", "JSON object for results is NULL ! QuestFinishTask#setQuestResults() must be called before QuestFinishTask#execute().");
			return false;
		} 

		requestBase.setHeader("Cookie", USDragonApplication.cookiestr);
		requestBase.setHeader("Accept", "application/json");
		requestBase.setHeader("Content-Type", "application/json;charset=UTF-8");
		// The signature comes from quest_results as it is at this moment. The body built below
		// serialises the same object, so the two match.
		requestBase.setHeader("X-DRECOM-SIGNATURE",USDragonActivity.getHash2(quest_results));

		// result
		StringEntity entity = null;
		try {
			entity = new StringEntity(quest_results.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		((HttpPost) requestBase).setEntity(entity);
		return true;
	}

	@Override
	protected void onDidTask(final HttpResponse response, final JSONObject jsonobj) {
		// The handler is bound to the main looper, so a direct post is enough; no extra thread is
		// started.
		resultHandler.post(new Runnable() {
			public void run() {
				if (_owner instanceof QuestActivity.questClass) {
					((QuestActivity.questClass)_owner).onDidFinishTask(jsonobj);
				} else if (_owner instanceof BossActivity.BossScreen) {
					((BossActivity.BossScreen)_owner).onDidFinishTask(jsonobj);
				}
			}
		});
	}

	@Override
	protected void onError(HttpResponse response, JSONObject result) {
		// BossScreen owners are not notified of errors.
		if (_owner instanceof QuestActivity.questClass) {
			((QuestActivity.questClass)_owner).onDidErrFinishTask(result);
		}
	}
}
