/*
 * Keeps game state in static fields and persists two of them, client_command and loadimg, in the
 * private "pref" SharedPreferences of ownAct; the other fields are not saved. save does nothing
 * while ownAct is null.
 */
package net.talveren.android.pf.greeapp57501;

import android.app.Activity;
import android.content.SharedPreferences;

public class gameSave {
	public static int client_command = 0;

	public static int Resource_path = 0;

	public static boolean init_f = true; //起動時
	
	public static Activity ownAct=null;
	public static String loadimg;
	static void save(){
		if( ownAct != null ){
		SharedPreferences pref = ownAct.getSharedPreferences("pref",Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putInt("client_command", client_command );
		e.putString("loadImage", loadimg);
		e.commit();
		}
	}
	
	/**
	 * Unlike save, load has no null check, so ownAct must be set first; missing keys give 0 and
	 * null.
	 */
	static void load(){
		SharedPreferences pref = ownAct.getSharedPreferences("pref",Activity.MODE_PRIVATE);
		client_command = pref.getInt("client_command", 0);
		loadimg  = pref.getString("loadImage", null);
	}
}
