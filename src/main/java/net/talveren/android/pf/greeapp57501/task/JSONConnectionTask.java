/*
 * Runs one HTTP request per task on an AsyncTask background thread and turns the reply into a
 * JSONObject or JSONArray for subclass callbacks. Subclasses supply the client, the request and
 * its headers. doInBackground sends the request in a loop. On any failure it posts an AlertDialog
 * and sleeps until a dialog button sets allow_retry or has_canceled. These volatile flags are the
 * only link between the dialog's click handlers and the waiting thread. A 503 with JSON, or a
 * reply that cannot be read, ends in a dialog whose OK button calls onError and then
 * onReceivedHttp503. While a dialog is up, quest and boss owners are paused by preDialog and
 * resumed by postDialog.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import net.talveren.android.pf.greeapp57501.BossActivity;
import net.talveren.android.pf.greeapp57501.QuestActivity;
import net.talveren.android.pf.greeapp57501.R;
import net.talveren.android.pf.greeapp57501.USDragonActivity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback, whether success, cancel or error, is made from inside doInBackground or the
 * dialog handlers, not from onPostExecute.
 */
public abstract class JSONConnectionTask extends AsyncTask<Void, Integer, Void> {

	/** ログ出力用タグ */
	public final static String TAG = "JSONConnection";

	// エラー時の操作方法を指定する
	/** エラー時に確認ボタンのみ表示する */
	public static final int JSONERR_TERMINATE = 0;
	/** エラー時に再試行可能 */
	public static final int JSONERR_RETRYABLE = 1;
	/** エラー時にキャンセル可能 */
	public static final int JSONERR_CANCELABLE = 2;
	/** エラー時に再ログイン */
	public static final int JSONERR_RE_LOGIN = 4;
	/**
	 * The flags are combined with |. JSONERR_TERMINATE is 0, so it is tested by equality rather
	 * than by mask, and it excludes both retry and cancel.
	 */
	public int	errorBehaviour = JSONERR_RETRYABLE | JSONERR_CANCELABLE;

	public int errorMessageType  = 0;// 0: error_net_notconnected を使う 1: error_comquest を使う

	/** HTTPS を使うかどうかのフラグ */
	public boolean https_use = false;
	/** HTTPS 使用時の接続先ホスト */
	public String https_hostUrl = "";


	/** 接続・読み込みのタイムアウト時間(ミリ秒) */
	public final static int TIMEOUT = 30000;

	/**
	 * _owner is typed Object, so each callback checks its concrete type with instanceof before
	 * calling it.
	 */
	protected Context _context = null;
	protected Object _owner = null;
	/**
	 * Holds the parsed reply until delivery. The 503 OK handler also passes it to onError.
	 */
	private JSONObject m_jsondata = null;
	private JSONArray m_jsonarray = null;

	/**
	 * 0 parses the body as a JSONObject; any other value parses it as a JSONArray and delivers it
	 * through the array overload of onDidTask.
	 */
	protected int res_type = 0;
	/** 再試行を許可するフラグ */
	private volatile boolean allow_retry = false;
	/** タスクのキャンセルフラグ */
	private volatile boolean has_canceled = false;
	/** ゲームを一時停止中か否か */
	private boolean has_paused = false;
	/** 503エラー(または読めない応答)を受信したかどうか */
	protected boolean has_http_503 = false;

	/** 表示するエラーメッセージ */
	private String error_message = "";

	/**
	 * A Handler built without a Looper binds to the looper of the thread that first loads this
	 * class. That thread must have a looper, and the dialogs are shown on it.
	 */
	private static Handler dialogHandler = new Handler();

	/**
	 *
	 * @param context
	 * @param owner
	 */
	public JSONConnectionTask(Context context, Object owner) {
		_context = context;
		_owner = owner;
	}

	/**
	 * タスク完了時に実行される
	 *
	 * @param res
	 *            レスポンス
	 * @param jsonobj
	 *            受信したJSON
	 */
	protected abstract void onDidTask(HttpResponse res, JSONObject jsonobj);
	/**
	 * タスク完了時に実行される(JSON配列)
	 *
	 * @param res
	 *            レスポンス
	 * @param jsonarray
	 *            受信したJSON配列
	 */
	protected void onDidTask(HttpResponse res, JSONArray jsonarray) {
	}
	/**
	 * エラー時に実行される
	 *
	 * @param res
	 *            レスポンス
	 * @param jsonobj
	 *            受信したJSON
	 */
	protected void onError(HttpResponse res, JSONObject jsonobj) {
		// Default error handling only passes a note to putLogWithURL. A null response means no
		// HTTP reply was available, as in the 503 dialog path.
		if (res != null) {
			putLogWithURL("onError / status code=" + res.getStatusLine().getStatusCode());
		} else {
			putLogWithURL("onError / no response ");
		}
	}
	/**
	 * 503エラーのエラーメッセージを取得する
	 *
	 * @return 503エラーのエラーメッセージ
	 */
	protected String get503ErrorMessage() {
		// Used as the dialog text when a 503 or unreadable reply carries no usable message.
		return _context.getResources().getString(R.string.error_net_session_timeout);
	}
	/**
	 * 503エラー(または読めない応答)のダイアログで確認ボタンが押された時に実行される
	 */
	protected void onReceivedHttp503() {
		putLogWithURL("onReceivedHttp503");
		// The default action after a 503 is to log in again through a USDragonActivity owner. Any
		// other owner does nothing here.
		if (_owner instanceof USDragonActivity) {
			((USDragonActivity) _owner).loginToUSDragon();
		}
	}
	/**
	 * 通信タスクのキャンセル時に実行される
	 *
	 * @param res
	 *            レスポンス
	 */
	protected void onCanceled(HttpResponse res) {
		putLogWithURL("onCanceled");
	}

	/**
	 * サーバーエラーまたはセッションアウト時に実行される
	 *
	 * @param res
	 *            レスポンス
	 * @param jsonobj
	 *            受信したJSON
	 */
	protected void onServerErrorOrSessionOut(HttpResponse res, JSONObject jsonobj) {
		putLogWithURL("onServerErrorOrSessionOut");
	}


	/**
	 * エラーメッセージを取得する
	 *
	 * @param url
	 *            接続先URL
	 * @param error_code
	 *            エラーコード
	 * @return エラーメッセージ
	 */
	protected String getErrorMessage( String url , int error_code ) {
		// Only 503 gets error_net_server. A negative code or any other status gives the connection
		// message chosen by errorMessageType. For example, 404 with type 1 returns error_comquest.
		String ret = null;
		if ( error_code < 0 ){
			if (this.errorMessageType  == 0) {
				ret = _context.getResources().getString(R.string.error_net_notconnected);
			}else{
				ret = _context.getResources().getString(R.string.error_comquest);
			}
		}else if (error_code == HttpStatus.SC_SERVICE_UNAVAILABLE) {
			ret = _context.getResources().getString(R.string.error_net_server);
		}else{
			if (this.errorMessageType  == 0) {
				ret = _context.getResources().getString(R.string.error_net_notconnected);
			}else{
				ret = _context.getResources().getString(R.string.error_comquest);
			}
		}

		return ret;
	}

	/**
	 * リクエストを生成する
	 *
	 * @return リクエストオブジェクト
	 */
	protected abstract HttpRequestBase getRequest();

	/**
	 * HttpClientインスタンスを取得する
	 *
	 * @return HttpClientインスタンス
	 */
	protected abstract HttpClient getHttpClient();

	/**
	 * リクエストに追加のパラメータを設定する
	 *
	 * @param request
	 *            リクエストオブジェクト
	 * @return true:設定に成功した時 false:設定に失敗した時
	 */
	protected abstract boolean setAdditionalRequestParams(HttpRequestBase request);

	/*
	 *  (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// Logged at error level so the start of every task shows up in logs.
		Log.e(TAG, "connection started for " + this.getClass().getName());
		// The activity's progress count goes up once here. It goes down once on either exit path
		// below.
		if (_owner instanceof USDragonActivity) {
			((USDragonActivity) _owner).increaseProgressTask();
		}

		// 接続設定
		HttpClient client = getHttpClient();
		HttpRequestBase request = getRequest();
		setAdditionalRequestParams(request);
		// The 30-second connect and read timeouts are written into the client's own params, which
		// are then attached to the request, so both use the same values.
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);

		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, USDragonActivity.UserAgent);

		request.setParams(httpParams);

		HttpResponse response = null;

		// Each pass clears the flags and sends the same request object once.
		do {
			// 初期化
			allow_retry = false;
			has_canceled = false;
			has_http_503 = false;

			// 接続結果の取得
			if ((response = this.connect(client, request)) != null) {
				// The loop ends only on 200 or 503 with a streaming entity. Anything else falls
				// through to the dialog. For example, a non-streaming 200 shows "HTTP 200"
				// followed by error_unknown, the message connect set.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if (response.getEntity().isStreaming()) {
						break;
					}
				}else if( response.getStatusLine().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE ){
					// A 503 with a body leaves the loop so that its JSON message can be read
					// below.
					if (response.getEntity().isStreaming()) {
						has_http_503 = true;
						break;
					}
				} else {
					Log.d(TAG, "Unexpected HTTP status code  =" + response.getStatusLine().getStatusCode());
				}
				// 再試行の前に接続を解放する
				try {
					// The body is consumed so the connection is freed before the request is sent
					// again.
					if (response.getEntity() != null) response.getEntity().consumeContent();
				} catch (IOException e) {
				}
			}

			// エラーメッセージ表示、再試行かキャンセルが選ばれるまで待つ
			showErrorDialog(_context.getResources().getString(R.string.dialog_title_error));
			// Polls every 500 ms. Retry ends this wait and the outer loop sends the request again;
			// cancel breaks this wait and ends the outer loop.
			while (allow_retry == false) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
				}

				if (has_canceled)
					break;
			}
		} while (has_canceled == false);

		// Cancel path: the client is closed, progress is decreased, onCanceled gets the last
		// response (null if nothing was received), and the game is resumed if a dialog paused it.
		if (has_canceled) {
			if (client instanceof AndroidHttpClient) {
				((AndroidHttpClient) client).close();
			}

			client.getConnectionManager().shutdown();

			if (_owner instanceof USDragonActivity) {
				((USDragonActivity) _owner).decreaseProgressTask();
			}
			onCanceled(response);
			if (has_paused)
				postDialog();
		}else{
			// Content-Type の確認
			boolean hasComplete = false;
			// Only a Content-Type containing application/json is read. A missing header or any
			// other type goes to the unreadable branch below.
			Header contentType = response.getFirstHeader("Content-Type");
			USDragonActivity.print("content:" + contentType);
			USDragonActivity.print("code:" + response.getStatusLine().getStatusCode());
			if ((contentType != null) && contentType.getValue().indexOf("application/json") >= 0) {
				StringBuilder json = new StringBuilder();
				try {
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					InputStreamReader reader = new InputStreamReader(is);
					BufferedReader bufreader = new BufferedReader(reader);
					// Lines are joined without separators. JSON treats the newlines between tokens
					// as whitespace, so they can be dropped.
					while (true) {
						String line = bufreader.readLine();
						if (line == null)
							break;
						json.append(line);
					}
					USDragonActivity.print("JSON:" + json.toString());
					if (this.res_type == 0) {
						m_jsondata = new JSONObject(json.toString());
						m_jsonarray = null;
					} else {
						m_jsondata = null;
						m_jsonarray = new JSONArray(json.toString());
					}
					hasComplete = true;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// hasComplete is true only when both reading and parsing succeeded.
			if (hasComplete) {

				// ステータスコードが503
				if (has_http_503) {
					String dialog_title = "";
					// メッセージを取得
					try {
						// If a 503 body has a "message" value, that text is shown under the
						// attention title; otherwise the default message is shown under the error
						// title. Either way only OK is offered, and its handler sees has_http_503.
						error_message = (String) m_jsondata.get("message");
						// メッセージ表示のみ
						dialog_title = _context.getResources().getString(R.string.dialog_title_attention);
						errorBehaviour = JSONERR_TERMINATE;
					} catch (JSONException e) {

						// メッセージが取得できない時は既定のエラーメッセージ
						error_message = get503ErrorMessage();
						dialog_title = _context.getResources().getString(R.string.dialog_title_error);
						errorBehaviour = JSONERR_TERMINATE;
					}
					showErrorDialog(dialog_title);
				}
				// 正常処理
				else {
					// The game resumes before the result is delivered, because only a previous
					// failed attempt could have paused it.
					if(has_paused) postDialog();
					if (this.res_type == 0) {
						onDidTask(response, m_jsondata);
					} else {
						onDidTask(response, m_jsonarray);
					}
					// The parsed object is cleared after delivery.
					m_jsondata = null;
				}
			} else {
				// 読めない応答も503と同じく確認ボタンのみとし、押された時に onError と onReceivedHttp503 を呼ぶ
				error_message = get503ErrorMessage();
				// Setting the 503 flag makes the OK button end the task through onError and
				// onReceivedHttp503 instead of retrying.
				has_http_503 = true;
				errorBehaviour = JSONERR_TERMINATE;
				showErrorDialog(_context.getResources().getString(R.string.dialog_title_error));

			}

			// Progress is decreased right after the dialog is posted, not after it is dismissed.
			if (_owner instanceof USDragonActivity) {
				((USDragonActivity) _owner).decreaseProgressTask();
			}


			if (client instanceof AndroidHttpClient) {
				((AndroidHttpClient) client).close();
			}

			// Each task gets its own client, so its connection manager is shut down with it.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * http(s)で接続する
	 * @param client 接続に使うクライアント
	 * @param request 接続情報
	 * @return レスポンス(接続に失敗した時は null)
	 */
	private HttpResponse connect(HttpClient client , HttpRequestBase request){
		boolean has_success = false;
		HttpResponse response = null;
		try {
			// With https_use, the request goes to https_hostUrl on port 443 over https instead of
			// to the host in the request URI.
			if (this.https_use){
				response = client.execute(new HttpHost(this.https_hostUrl , 443,"https"),
						request);
			}else{
				response = client.execute(request);
			}
			// The message is set even on success. It is shown only if the status turns out not to
			// be 200 or 503, for example "HTTP 404" followed by error_unknown.
			has_success = true;
			// ステータスコードが200以外の時に表示するエラーメッセージ
			error_message = "HTTP " + response.getStatusLine().getStatusCode() + "\n"
					+ _context.getResources().getString(R.string.error_unknown);
		} catch (HttpHostConnectException e) {
			// A refused host connection uses the message set chosen by errorMessageType. Both
			// timeout kinds share one message, and other I/O failures use error_unknown. After any
			// exception, response stays null.
			if (this.errorMessageType == 0) {
				error_message = _context.getResources().getString(R.string.error_net_notconnected);
			} else {
				error_message = _context.getResources().getString(R.string.error_comquest);
			}
		} catch (ConnectTimeoutException e) {
			error_message = _context.getResources().getString(R.string.error_net_connect_timeout);
		} catch (SocketTimeoutException e) {
			error_message = _context.getResources().getString(R.string.error_net_connect_timeout);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			error_message = _context.getResources().getString(R.string.error_unknown);
		} catch (IOException e) {
			e.printStackTrace();
			error_message = _context.getResources().getString(R.string.error_unknown);
		}
		return response;
	}

	/**
	 * エラーメッセージ表示
	 *
	 * @param dialog_title
	 *            ダイアログタイトル
	 */
    private void showErrorDialog(final String dialog_title) {
    	// The game is paused only for the first dialog. has_paused then stays true through
    	// retries, so postDialog undoes the pause once when the task ends.
    	if (has_paused == false) preDialog();
    	has_paused = true;
		// The dialog is built on dialogHandler's thread while the background thread moves on to
		// its polling loop.
		dialogHandler.post(new Runnable() {
			public void run() {
				// error_message and errorBehaviour are read when this Runnable runs, not when it
				// is posted.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);

				// アラートダイアログのタイトルを設定
				alertDialogBuilder.setTitle(dialog_title);
				// アラートダイアログのメッセージを設定
				alertDialogBuilder.setMessage(error_message);
				// 確認ボタンを追加
				if (errorBehaviour == JSONERR_TERMINATE) {
					// TERMINATE gives a single OK button and no retry or cancel.
					alertDialogBuilder.setPositiveButton(_context.getResources().getString(R.string.dialog_btn_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// In 503 mode OK ends the task through the error callbacks.
									// Otherwise OK acts like retry and releases the waiting loop.
									if (has_http_503) {
										if (has_paused)
											postDialog();
										onError(null, m_jsondata);
										onReceivedHttp503();
									} else {
										allow_retry = true;
									}
								}
							});
				}

				// 再試行ボタンを追加
				if ((errorBehaviour & JSONERR_RETRYABLE) != 0) {
					// Retry and OK share the positive button. They never occur together, because
					// TERMINATE has no retry bit.
					alertDialogBuilder.setPositiveButton(_context.getResources().getString(R.string.dialog_btn_retry),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									allow_retry = true;
								}
							});
				}
				// キャンセルボタンを追加
				if ((errorBehaviour & JSONERR_CANCELABLE) != 0) {
					alertDialogBuilder.setNegativeButton(_context.getResources().getString(R.string.dialog_btn_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The waiting loop sees this flag on its next 500 ms check.
									has_canceled = true;
								}
							});
				}
				// ダイアログのキャンセルを抑制
				alertDialogBuilder.setCancelable(false);

				// ダイアログを表示
				AlertDialog alertDialog = alertDialogBuilder.create();

				// タイトルが空ならタイトル欄を表示しない
				 if( dialog_title == "" || dialog_title.equals("") ){
					// The no-title feature is requested before show, when window features can
					// still be set.
					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				}


				alertDialog.show();
			}
		});

	}
    /**
     * ダイアログ表示前にゲームを一時停止する
     */
	private void preDialog(){
		// Only QuestActivity and BossActivity owners are paused; other owners are left as they
		// are.
		if(this._owner instanceof QuestActivity) ((QuestActivity)_owner).pauseGame();
		if(this._owner instanceof BossActivity) ((BossActivity)_owner).pauseGame();
	}
	/**
	 * ダイアログ表示後にゲームの一時停止を解除する
	 */
	private void postDialog(){
		// Mirrors preDialog for the same two owner types.
		if(this._owner instanceof QuestActivity) ((QuestActivity)_owner).resumeGame();
		if(this._owner instanceof BossActivity) ((BossActivity)_owner).resumeGame();
	}
	/**
	 * URL が取得できない時にログを出力する
	 *
	 */
	private void putLogWithURL(String message) {
		// Builds a fresh request through getRequest to read its URI, and writes the message only
		// when that string is null.
		String url = getRequest().getURI().toString();
		if (url == null) {
			Log.e(TAG, message + "- no URL");
		}
	}
}
