/*
 * Supplies the yes and no button labels from meta-data, falling back to OK and NG.
 */
package jp.co.talveren.adtracking.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.talveren.adtracking.android.code.MetaData;

public class ButtonItem extends AbstractItem {

	public ButtonItem(Context context) throws PackageManager.NameNotFoundException {
		super(context);
	}
	
	public final String getPositiveButtonName(){
		String str = super.getAppInfo().metaData.getString(MetaData.alertButtonYes.getText());
		// Unlike getTitle, an empty string here also triggers the default, so a label is never
		// empty.
		if (str == null || str.equals(""))  str = "OK";
		return str;
	}
	
	public final String getNegativeButtonName(){
		String str = super.getAppInfo().metaData.getString(MetaData.alertButtonNo.getText());
		if (str == null || str.equals(""))  str = "NG";
		return str;
	}

}
