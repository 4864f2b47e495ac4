/*
 * Supplies the checkbox label and the close button label from meta-data, each with a fixed
 * Japanese default used when the key is missing or empty.
 */
package jp.co.talveren.adtracking.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.talveren.adtracking.android.code.MetaData;

public class ChecBoxItem extends AbstractItem {

	public ChecBoxItem(Context context) throws PackageManager.NameNotFoundException {
		super(context);
	}
	
	public final String getDenySelection(){
		String str = super.getAppInfo().metaData.getString(MetaData.alertDenySelection.getText());
		if (str == null || str.equals(""))  str = "IMEIを送信しない";
		return str;
	}
	
	public final String getPositiveButtonName(){
		// The single close button reads the close-button key, not the yes-button key that
		// ButtonItem uses.
		String str = super.getAppInfo().metaData.getString(MetaData.alertButtonClose.getText());
		if (str == null || str.equals(""))  str = "閉じる";
		return str;
	}

}
