/*
 * Sends the client version to the game API's version endpoint and passes the JSON reply to
 * USDragonActivity.onDidVersionCheckTask. An HTTP 503 is handled apart from that: the base class
 * gets a server error message, and the owning activity is closed.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.net.http.AndroidHttpClient;

import net.talveren.android.pf.greeapp57501.R;
import net.talveren.android.pf.greeapp57501.USDragonActivity;
import net.talveren.android.pf.greeapp57501.USDragonApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class VersionCheckTask extends JSONConnectionTask
{
	final String version;

	public VersionCheckTask(USDragonActivity owner, String ver){
		super(owner, owner);
		version = ver;
		// Retry only: unlike the share tasks, an error here offers no cancel.
		errorBehaviour = JSONERR_RETRYABLE;
	}

	@Override
	protected HttpRequestBase getRequest() {
		// The version string is appended to the query as is, without URL encoding, so it must hold
		// only URL-safe characters.
		return new HttpGet("https://api.game.example" + "/version?clientversion=" + version);
	}
	@Override
	protected HttpClient getHttpClient() {
		return AndroidHttpClient.newInstance("USDragon");
	}
	
	@Override
	protected boolean setAdditionalRequestParams(HttpRequestBase request) {
		// Only Accept is set, because this GET sends no body, unlike the share tasks, which also
		// send a Content-Type.
		request.setHeader("Cookie", USDragonApplication.cookiestr);
		request.setHeader("Accept", "application/json");
		return true;
	}

	@Override
	protected void onDidTask(HttpResponse response, JSONObject jsonobj) {
		if ( this._owner instanceof USDragonActivity ) {
			((USDragonActivity)this._owner).onDidVersionCheckTask(jsonobj);
		}
	}
	
	@Override
	protected String get503ErrorMessage() {
		// The text is read from the activity's resources on each call, so it follows the current
		// locale.
		return _context.getResources().getString(R.string.error_net_server);
	}
	
	@Override
	protected void onReceivedHttp503() {
		// Finishing the activity closes the screen that started the check instead of leaving it
		// running against an unavailable server.
		if ( this._owner instanceof USDragonActivity ) {
			((USDragonActivity)this._owner).finish();
		}
	}
}
