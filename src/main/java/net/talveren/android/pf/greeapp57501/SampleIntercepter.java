/*
 * Browser interceptor callback that waits one second on the calling thread, then opens
 * USDragonActivity from this class's package inside the current app.
 */
package net.talveren.android.pf.greeapp57501;

import android.content.Context;
import android.content.Intent;

import jp.co.talveren.adtracking.android.BrowserInterceptor;

public class SampleIntercepter implements BrowserInterceptor {

	@Override
	public final void startActivity(Context context) {

		sleep();

		String packageName = this.getClass().getPackage().getName();
		Intent intent = new Intent();
		// The class is the game's main activity, in the package of this class.
		intent.setClassName(context.getPackageName(), packageName + ".USDragonActivity");
		// The given Context need not be an Activity, and starting an activity from a non-Activity
		// context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void sleep(){
		try{
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
