/*
 * Application object that initialises the platform SDK in debug mode from the
 * gree_platform_configuration XML resource when the process starts. It also holds app-wide static
 * state: a JSON object, a cookie string and a fixed gesture threshold of 16 dip.
 */
package net.talveren.android.pf.greeapp57501;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import net.talveren.asdk.api.GreePlatform;

import org.json.JSONObject;

/**
 * Activityを作成する前に必ずonCreateが呼ばれる
 *
 */
public final class USDragonApplication extends Application {

	private static JSONObject json = null;

	@Override
	public void onCreate()
    {
        super.onCreate();

		GreePlatform.setDebug(true);

		boolean resourceInit = true;
		// resourceInit is always true, so initialization from the resource always runs.
		if (resourceInit) {
			// 方法1. Resource ファイルから設定
			GreePlatform.initialize( getApplicationContext(), R.xml.gree_platform_configuration, null);
		}

		// ConsumerKey設定にResourceを使用
		Log.v("GreePlatformSampleApp", "key=" + GreePlatform.getOption("consumerKey"));
    }
	
	/*
	 * スタートミッション
	 * 
	 */	
	public void startMission()
	{
		Intent i = new Intent(getApplicationContext(),QuestActivity.class);
		startActivity(i);
	}

	
	/**
	 * The JSON holder is static and shared by the whole process; it is null until setJson is
	 * called.
	 */
	public static JSONObject getJson() {
		return json;
	}
	public static void setJson(JSONObject json) {
		USDragonApplication.json = json;
	}


	public static String cookiestr = null;

	public static float getGestureThresholdDip()
	{
		final float GESTURE_THRESHOLD_DIP = 16.0f;
	    return GESTURE_THRESHOLD_DIP;
	}

}
