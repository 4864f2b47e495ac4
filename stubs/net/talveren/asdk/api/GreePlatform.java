/*
 * Stand-in for the platform SDK's sign-in part (GreePlatform): the platform service is not
 * rebuilt. It reads the options of the app's configuration xml and answers with a signed-in
 * local user whose id is the stand-in's own setting below (its tokens: auth.Authorizer).
 */
package net.talveren.asdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GreePlatform {

	/** The stand-in's setting: the signed-in user. */
	static final String LOCAL_USER_ID = "57501001";
	/** The platform's own page, opened by openDashboard. */
	static final String DASHBOARD_URL = "http://platform.example/dashboard/";

	private static final String TAG = "GreePlatform";
	private static boolean debug = false;
	private static final Map<String, Object> options = new HashMap<String, Object>();
	private static GreeUser localUser = null;

	public static void setDebug(boolean on) {
		debug = on;
	}

	/**
	 * Reads the <option name=".." value=".."/> entries of the xml resource; the given options,
	 * if any, override them. Signs the local user in.
	 */
	public static void initialize(Context context, int xmlResId, Map<String, Object> overrides) {
		options.clear();
		XmlResourceParser parser = context.getResources().getXml(xmlResId);
		try {
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG && "option".equals(parser.getName())) {
					options.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "configuration not read", e);
		} finally {
			parser.close();
		}
		if (overrides != null) {
			options.putAll(overrides);
		}
		localUser = new GreeUser(LOCAL_USER_ID);
		if (debug) {
			Log.d(TAG, "initialized: " + options.keySet());
		}
	}

	public static Object getOption(String key) {
		return options.get(key);
	}

	public static GreeUser getLocalUser() {
		return localUser;
	}

	/** Opens the platform's own page for the signed-in user. */
	public static void openDashboard(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DASHBOARD_URL + LOCAL_USER_ID));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
