/*
 * Hosts the game's web pages in a WebView and drives the start-up chain and the native scenes
 * around it. On creation it loads the saved state, wires the page client and the JavaScript
 * bridge, and starts a version check. A current version leads to login, and myWebViewTop loads a
 * page and fires the common-variable, command and notice requests. Pages call back through the
 * bridge to pick a quest. That runs a mission request, then resource downloads, then the quest or
 * boss activity, whose result names the next page. The loading picture stays up until both the
 * layout and the first page report done.
 */
package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Gravity;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;

import jp.co.talveren.adtracking.android.permission.DialogType;
import jp.co.talveren.adtracking.android.permission.PermissionProxy;
import net.talveren.android.pf.greeapp57501.sound.SoundManager;
import net.talveren.android.pf.greeapp57501.task.CommonVariableTask;
import net.talveren.android.pf.greeapp57501.task.InviteIDsTask;
import net.talveren.android.pf.greeapp57501.task.LoginTask;
import net.talveren.android.pf.greeapp57501.task.MissionTask;
import net.talveren.android.pf.greeapp57501.task.NoticeTask;
import net.talveren.android.pf.greeapp57501.task.ResourceTask;
import net.talveren.android.pf.greeapp57501.task.ShareConnectTask;
import net.talveren.android.pf.greeapp57501.task.SharedConnectTask;
import net.talveren.android.pf.greeapp57501.task.VersionCheckTask;
import net.talveren.android.pf.greeapp57501.task.client_commandTask;
import net.talveren.android.pf.greeapp57501.utils.JavaScriptInterface;
import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.InviteRequest;
import net.talveren.asdk.api.auth.Authorizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher activity: the game's pages in a WebView under the header/footer of
 * USDMainViewController, the server tasks, and the quest and boss scenes.
 */
public class USDragonActivity extends Activity implements USDMainViewEventListener {

	/** Server of the quest data and art */
	private static final String GAME_SERVER = "http://game-server.example/";
	/** ResourceTask appends paths that start with "/" */
	private static final String RESOURCE_URL = "http://game-server.example";
	/**
	 * Compared as an exact string in onPageFinished; only a finished load of this very page asks
	 * for the preload script.
	 */
	private static final String QUEST_PAGE = "http://game.example/quest";
	/**
	 * Checked in this order in shouldOverrideUrlLoading. A link starting with one of them becomes
	 * a ShareConnectTask of type 0, 1 or 2 instead of being loaded.
	 */
	private static final String SHARE_URL = "http://game.example/share/";
	private static final String INVITE_URL = "http://game.example/invite/";
	private static final String MESSAGE_COPY_URL = "http://game.example/message_copy/";

	/** User-Agent of every request of the tasks */
	public static String UserAgent = "";
	/** Folder of the downloaded art when it is kept on the storage card */
	public static String resPath = "";

	private USDMainViewController controller;
	private WebView myWebView;
	private JavaScriptInterface jsInterface;
	private SoundManager soundManager;
	/**
	 * Stays empty when the package info can't be read, and is still passed to the version check
	 * and the command task.
	 */
	private String clientVersion = "";

	/** Requests under way */
	private int progressTaskCount = 0;
	/**
	 * Written from the bridge and read on the UI thread, hence volatile. invalidateBackButton
	 * clears it and every onPageFinished sets it again.
	 */
	private volatile boolean backEnabled = true;
	/**
	 * Off until a page turns pull-to-reload on through the bridge; onScrollMax reloads only while
	 * it is set.
	 */
	private volatile boolean reloadEnabled = false;
	/**
	 * Both flags must be true before hideLoadingPicture drops the loading picture, and the two
	 * events can arrive in either order.
	 */
	private boolean hasLayout = false;
	private boolean hasPage = false;
	/** Mode of the quest being fetched: 0 quest, 1 boss, 3 tutorial */
	private int questMode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// initControl gets this activity twice, as host and as the listener of header, footer and
		// button events.
		controller = USDMainViewController.getController();
		controller.initControl(this, this);

		// gameSave gets its owner before load, and load runs before the loading-picture check
		// below reads loadimg and Resource_path.
		gameSave.ownAct = this;
		gameSave.load();

		// LoginTask syncs the session cookie through it
		CookieSyncManager.createInstance(this);

		try {
			clientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		myWebView = (WebView) findViewById(R.id.main_webview);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Tasks read this static field for their requests, so it is set here before the first task
		// starts; it is the WebView's own agent with a suffix added.
		UserAgent = myWebView.getSettings().getUserAgentString() + " USDragon";
		jsInterface = new JavaScriptInterface(this);
		myWebView.addJavascriptInterface(jsInterface, JavaScriptInterface.objIFName);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				int type;
				if (url.startsWith(SHARE_URL)) {
					type = 0;
				} else if (url.startsWith(INVITE_URL)) {
					type = 1;
				} else if (url.startsWith(MESSAGE_COPY_URL)) {
					type = 2;
				} else {
					return false;
				}
				new ShareConnectTask(USDragonActivity.this, url, type).execute();
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				controller.showReload(false);
				controller.updateHeader();
				backEnabled = true;
				jsInterface.execJavascriptEnableHF(view);
				jsInterface.execJavascriptEnableBack(view);
				jsInterface.execJavascriptEnableReload(view);
				jsInterface.execJavascriptSetNotices(view);
				// Only paths under /quest/run/ ask the page for its quest info; a URL without a
				// path gives null and is skipped.
				String path = Uri.parse(url).getPath();
				if (path != null && path.startsWith("/quest/run/")) {
					jsInterface.execJavascriptSetQuest(view);
				}
				if (url.equals(QUEST_PAGE)) {
					jsInterface.execJavascriptPreLoad(view);
				}
				// The first finished page plus onDidLayout lets the loading picture go.
				hasPage = true;
				hideLoadingPicture();
			}
		});

		// Rebuilt on every start from the external storage root and the package name, e.g.
		// <root>/<package>/.
		resPath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/";

		// The loading picture a mission named last time (ResourceTask mode 2), where it was stored
		if (gameSave.loadimg != null) {
			// Resource_path 0 means the picture was written to internal storage; any other value
			// means the storage-card folder resPath. A missing file leaves the layout's default
			// picture.
			File loading = (gameSave.Resource_path == 0) ? getFileStreamPath(gameSave.loadimg) : new File(resPath + gameSave.loadimg);
			if (loading.exists()) {
				((ImageView) findViewById(R.id.loading_view)).setImageBitmap(BitmapFactory.decodeFile(loading.getPath()));
			}
		}

		soundManager = new SoundManager(this);
		soundManager.loadSESetlist(R.array.sound_effect_list);

		// Sets up the ad-tracking consent dialog with buttons; the interceptor takes the app back
		// to the front when tracking hands control back.
		new PermissionProxy().setup(DialogType.button, this, new SampleIntercepter());
		new SponsorPay(this);

		// Start of the chain: the answer comes to onDidVersionCheckTask, which either blocks the
		// app or logs in.
		new VersionCheckTask(this, clientVersion).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Music follows the activity's lifecycle: it is paused on leaving and resumed on return.
		soundManager.pauseBGM();
	}

	@Override
	protected void onResume() {
		super.onResume();
		soundManager.resumeBGM();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history only while the page allows it and there is history to go
		// back to; otherwise the default key handling takes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && backEnabled && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The scenes end with the page to show next in the extra "next". */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Scenes started by onResourcesDownloaded return here. Request and result codes are
		// ignored, and a result without a next page keeps the current page.
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getStringExtra("next") != null) {
			myWebView.loadUrl(data.getStringExtra("next"));
		}
	}

	public static void print(String str) {
		Log.d("USDragon", str);
	}

	/** Signature of the login request */
	public static String getHash() {
		// SHA-1 hex of the user id, access token and consumer secret joined in this order with no
		// separator; changing the order changes every signature.
		return sha1Hex(GreePlatform.getLocalUser().getId() + Authorizer.getOAuthAccessToken()
				+ (String) GreePlatform.getOption("consumerSecret"));
	}

	/** Signature of the posted quest results */
	public static String getHash2(JSONObject json) {
		// Signs the exact toString text of the JSON, so the body that is posted has to be that
		// same string.
		return sha1Hex(json.toString() + (String) GreePlatform.getOption("consumerSecret"));
	}

	private static String sha1Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0..255 and written as two lower-case hex digits, e.g. -1
				// (0xff) gives "ff"; the 20-byte digest gives 40 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// SHA-1 and UTF-8 are always there
			throw new RuntimeException(e);
		}
	}

	public void loginToUSDragon() {
		new LoginTask(this).execute();
	}

	public synchronized void increaseProgressTask() {
		// Counts overlapping requests: the dialog shows on the step from 0 to 1 and hides only on
		// the step from 1 to 0. Each increase needs one matching decrease or the dialog never
		// closes.
		if (progressTaskCount++ == 0) {
			controller.showProgressDialog();
		}
	}

	public synchronized void decreaseProgressTask() {
		if (--progressTaskCount == 0) {
			controller.dismissProgressDialog();
		}
	}

	/** No push service is registered, so there is no token. */
	public String getRegistrationID() {
		return "";
	}

	public String getAndroidID() {
		// Read from the system settings on every call, with no caching.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Loads the given page and starts three follow-up requests. client_command carries the count
	 * of commands already handled, which onDidclient_commandTask advances.
	 */
	public void myWebViewTop(String url) {
		myWebView.loadUrl(url);
		new CommonVariableTask(this).execute();
		new client_commandTask(this, gameSave.client_command, clientVersion).execute();
		new NoticeTask(this, this).execute();
	}

	/** notices: [{title}] */
	public void showNotice(JSONObject json) {
		JSONArray notices = json.optJSONArray("notices");
		// A missing array counts as zero notices, which empties the list, shows 0 and stops the
		// blinking.
		int count = (notices == null) ? 0 : notices.length();
		LinearLayout base = (LinearLayout) findViewById(R.id.notice_base);
		base.removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			JSONObject notice = notices.optJSONObject(i);
			TextView row = new TextView(this);
			row.setText(notice == null ? "" : notice.optString("title"));
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Each row is 64 dp high, scaled by density, e.g. 128 px at density 2.0.
			base.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (64 * density)));
		}
		controller.setNoticeViewSize(count);
		((TextView) findViewById(R.id.badge_notice)).setText(String.valueOf(count));
		// Badges stay hidden while the loading picture covers the screen.
		controller.showBadges(!controller.isLoadingPicShown());
		controller.blinkNotice(count > 0);
	}

	/** cardpack: count for the card-pack badge */
	public void onDidCommonVariableTask(final JSONObject json) {
		// Views are changed through runOnUiThread, since this callback is not assumed to run on
		// the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				((TextView) findViewById(R.id.badge_cardpack)).setText(String.valueOf(json.optInt("cardpack")));
				controller.showBadges(!controller.isLoadingPicShown());
			}
		});
	}

	/** outdated: true when this client version may no longer play */
	public void onDidVersionCheckTask(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Outdated gets a dialog that can't be dismissed, and its OK finishes the
				// activity. A missing flag counts as current and goes on to login.
				if (json.optBoolean("outdated")) {
					new AlertDialog.Builder(USDragonActivity.this)
						.setTitle(R.string.version_error1)
						.setMessage(R.string.version_error2)
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.show();
				} else {
					loginToUSDragon();
				}
			}
		});
	}

	/** The commands since gameSave.client_command */
	public void onDidclient_commandTask(JSONArray commands) {
		// Advances the saved count by the number of commands received, e.g. 12 + 3 gives 15, and
		// saves it so the next myWebViewTop sends the new count.
		gameSave.client_command += commands.length();
		gameSave.save();
	}

	/** message: what to share; callback_url: where to report it */
	public void onDidShareConnectTask(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// A missing message skips both the chooser and the report. A missing
					// callback_url still shows the chooser but sends no report.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, json.getString("message"));
					startActivity(Intent.createChooser(intent, null));
					// Reported as soon as the chooser opens, without waiting for the user to pick
					// a target.
					new SharedConnectTask(USDragonActivity.this, json.getString("callback_url")).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** message: the invitation; the ids of the friends invited go back to the server */
	public void onDidInviteConnectTask(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				InviteRequest.request(USDragonActivity.this, json.optString("message"), new InviteRequest.InviteListener() {
					public void onInvited(String[] userIds) {
						// An empty selection sends nothing; otherwise the ids go comma-joined,
						// e.g. 11,12.
						if (userIds.length > 0) {
							new InviteIDsTask(USDragonActivity.this, TextUtils.join(",", userIds)).execute();
						}
					}
				});
			}
		});
	}

	/** text: copied to the clipboard; message: shown */
	public void onDidMessageCopyConnectTask(final JSONObject json) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(json.getString("text"));
					Toast.makeText(USDragonActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onDidSharedConnectTask() {
		// The server has recorded the share; nothing to show.
	}

	/**
	 * A failed mission starts no download, so no scene opens.
	 */
	public void onDidMissionTask(int mode, boolean bError) {
		if (!bError) {
			// A mission naming a loading picture: fetch it (mode 2) for the next start, before its own art
			String image = USDragonApplication.getJson().optString("image_path");
			if (image.length() > 0) {
				// Only the file name after the last slash is kept, e.g. a/b/c.png gives c.png; a
				// path with no slash is kept whole.
				gameSave.loadimg = image.substring(image.lastIndexOf('/') + 1);
				gameSave.save();
				new ResourceTask(this, RESOURCE_URL, 2).execute();
			}
			// The quest's own art is fetched with the mission's mode.
			new ResourceTask(this, RESOURCE_URL, mode).execute();
		}
	}

	public void onResourcesDownloaded(Void result, boolean bError, int error_code) {
		if (bError) {
			// 1: storage card write failed, 2: internal write failed, 0: download failed
			String message = (error_code == 0) ? getString(R.string.error_comquest)
					: getString(R.string.error_unknown) + " (" + error_code + ")";
			new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_error)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_btn_ok, null)
				.show();
			return;
		}
		// The scenes build a new layer only when init_f is set
		gameSave.init_f = true;
		// questMode 1 opens the boss scene and any other mode the quest scene; the mode is also
		// the request code, which onActivityResult ignores.
		startActivityForResult(new Intent(this, questMode == 1 ? BossActivity.class : QuestActivity.class), questMode);
	}

	public void onScrollMax() {
		// Pulling past the end reloads only while the page has allowed it; the reload sign is
		// hidden again by onPageFinished.
		if (reloadEnabled) {
			controller.showReload(true);
			myWebView.reload();
		}
	}

	// JavaScript bridge (called on the WebView's own thread)

	public void playSE(String id) {
		// Bridge calls go straight to the sound manager without switching threads.
		soundManager.playSE(id);
	}

	public void playBGM(String id) {
		soundManager.playBGM(id);
	}

	public void stopBGM() {
		soundManager.stopBGM();
	}

	public void setHFvisibility(final String visibility) {
		// The controller changes views, so the call is moved onto the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				controller.setHFvisibility(visibility);
			}
		});
	}

	public void invalidateBackButton() {
		// Only turns Back off; the next onPageFinished turns it on again.
		backEnabled = false;
	}

	public void invalidateScrollReload(boolean enable) {
		// Stores the page's choice, which onScrollMax reads.
		reloadEnabled = enable;
	}

	/** The page's count of notices for the badge */
	public void invalidateSetNotices(final String data) {
		runOnUiThread(new Runnable() {
			public void run() {
				((TextView) findViewById(R.id.badge_notice)).setText(data);
				controller.showBadges(!controller.isLoadingPicShown());
			}
		});
	}

	/** chapter_info "kind/id": quest, tutorial or quest_boss */
	public void invalidateSetQuest(String data) {
		// Input like quest/12: the text before the first slash picks the mode and the text after
		// it is the id. No slash or an unknown kind does nothing.
		int slash = data.indexOf('/');
		if (slash < 0) {
			return;
		}
		String kind = data.substring(0, slash);
		final int mode;
		if (kind.equals("quest")) {
			mode = 0;
		} else if (kind.equals("tutorial")) {
			mode = 3;
		} else if (kind.equals("quest_boss")) {
			mode = 1;
		} else {
			return;
		}
		// e.g. quest_boss/7 gives GAME_SERVER + "quest_boss/mission/7" with mode 1.
		final String url = GAME_SERVER + kind + "/mission/" + data.substring(slash + 1);
		runOnUiThread(new Runnable() {
			public void run() {
				// questMode is set on the UI thread just as the task starts, so
				// onResourcesDownloaded opens the scene of the last quest asked for.
				questMode = mode;
				new MissionTask(USDragonActivity.this, USDragonActivity.this, url, mode).execute();
			}
		});
	}

	/** chapter_info "quest/id": fetch the art of the quests ahead */
	public void invalidatePreLoad(String data) {
		// The id is everything after the first slash, or the whole string when there is none:
		// indexOf gives -1 and plus 1 is 0.
		final String url = GAME_SERVER + "quest/preload/" + data.substring(data.indexOf('/') + 1);
		runOnUiThread(new Runnable() {
			public void run() {
				// Mode 4 tells MissionTask this is a preload rather than a quest to play.
				new MissionTask(USDragonActivity.this, USDragonActivity.this, url, 4).execute();
			}
		});
	}

	// USDMainViewEventListener

	public void onDidLayout() {
		// Layout half of the loading-picture condition; the first finished page is the other half.
		hasLayout = true;
		hideLoadingPicture();
	}

	public void onLoadingPicture(boolean status) {
		// status false means the loading picture has gone, so the header and footer appear.
		if (!status) {
			controller.showHeaderAndFooter();
		}
	}

	public void onButtonPushed(int buttonId) {
		switch (buttonId) {
		case USDMainViewController.BTN_MENU:
			// Menu and notice buttons toggle their panels, using the controller's current state to
			// choose show or hide.
			controller.showMenu(!controller.isMenuShown());
			break;
		case USDMainViewController.BTN_BACK:
			myWebView.goBack();
			break;
		case USDMainViewController.BTN_NEXT:
			myWebView.goForward();
			break;
		case USDMainViewController.BTN_NOTICE:
			controller.showNoticesList(!controller.isNoticeListShown(), 100);
			break;
		case USDMainViewController.BTN_GREE:
			GreePlatform.openDashboard(this);
			break;
		default:
			// Any other id indexes URL_ID_TABLE for a string resource holding the page to load,
			// and an open menu closes after the jump.
			myWebView.loadUrl(getString(USDMainViewController.URL_ID_TABLE[buttonId]));
			if (controller.isMenuShown()) {
				controller.showMenu(false);
			}
			break;
		}
	}

	/** Once the layout is fitted and the first page is up */
	private void hideLoadingPicture() {
		// Called from both events, so it acts only on the second of them.
		if (hasLayout && hasPage) {
			controller.showLoadingPic(false, true);
		}
	}
}
