package jp.co.talveren.adtracking.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.co.talveren.adtracking.android.code.MetaData;
import jp.co.talveren.adtracking.android.utils.Logger;

/**
 * Reads the SDK's settings from the manifest's meta-data.
 */
public class Reference {

	/**
	 * The access code, which also names the preferences file of the consent state.
	 * Reading it also switches the debug log on or off as the manifest says.
	 */
	public static final String getAccessCode(final Context context) {
		Bundle metaData = null;
		try {
			metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Every read resets the debug log from the manifest flag. A missing bundle or a failed
		// lookup turns it off.
		Logger.setEnabled(metaData != null && metaData.getBoolean(MetaData.Log.getText()));
		// Null when the meta-data or the key is missing. Callers use the result as the name of a
		// preferences file.
		return metaData == null ? null : metaData.getString(MetaData.AccessCode.getText());
	}
}
