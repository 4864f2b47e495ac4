/*
 * Loads the host application's manifest meta-data once in the constructor and serves the dialog
 * title and description texts from it; subclasses read further keys through getAppInfo.
 */
package jp.co.talveren.adtracking.android.permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.co.talveren.adtracking.android.code.MetaData;

public abstract class AbstractItem {
	
	/** APPLICATION 情報 */
	private ApplicationInfo appInfo = null;
	
	public AbstractItem(Context context) throws PackageManager.NameNotFoundException{
		
		// GET_META_DATA is needed for metaData to be filled in; an unknown package name throws
		// NameNotFoundException, which the dialogs catch.
		appInfo = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
	}

	/**
	 * アラートタイトルを取得します。
	 * @return アラート用テキスト
	 */
	public final String getTitle(){
		String str = this.appInfo.metaData.getString(MetaData.alertTitle.getText());
		// A missing title key gives an empty string rather than null.
		if (str == null) str = "";
		return str;
	}
	
	/**
	 * 補足説明文を取得します。
	 * @return アラート用テキスト
	 */
	public final String getDescription(){
		String mes = this.appInfo.metaData.getString(MetaData.alertDescription.getText());
		if (mes == null) mes = "";
		return mes;
	}
	
	protected final ApplicationInfo getAppInfo(){
		return this.appInfo;
	}
	
}
