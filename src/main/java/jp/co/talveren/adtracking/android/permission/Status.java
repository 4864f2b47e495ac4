/*
 * Builds a fresh send and show-dialog snapshot on every call from the manifest meta-data and the
 * access-code preferences file; nothing is cached between calls.
 */
package jp.co.talveren.adtracking.android.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.co.talveren.adtracking.android.Reference;
import jp.co.talveren.adtracking.android.code.MetaData;
import jp.co.talveren.adtracking.android.utils.Logger;

public class Status {
	
	/** 送信可否フラグ */
	private boolean send = true;
	
	/** ダイアログ表示可否フラグ */
	private boolean showDialog = false;
	

	public final boolean isSend() {
		return send;
	}

	public final void setSend(boolean send) {
		this.send = send;
	}

	public final boolean isShowDialog() {
		return showDialog;
	}

	public final void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
	
	/**
	 * 現在の状態を取得します。
	 * @param context コンテキスト
	 * @return Status 現在の状態
	 */
	public final static Status getInstance(final Context context){
		
		//結果格納用クラスのインスタンス作成
		final Status status = new Status();
		//判定
		try{
			//プリファレンス取得
			final SharedPreferences sp = context.getSharedPreferences(Reference.getAccessCode(context), 0);
			//設定ファイル取得
			final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String str = appInfo.metaData.getString(MetaData.alertTitle.getText());
			// A set alert title switches consent on. For example, a fresh install reads send false
			// and showDialog true, and after a yes answer it reads send true and showDialog false.
			if(str != null && !str.equals("")){
				//ステータスを設定
				status.setSend(sp.getBoolean(AbstractDialog.SEND_DATA, false));
				status.setShowDialog(sp.getBoolean(AbstractDialog.SHOW_FLG, true));
			}else{
				// Without a title no consent is asked, and sending is allowed.
				Logger.debug("SDK don't find Title ", null);
				//ステータスを設定
				status.setSend(true);
				status.setShowDialog(false);
			}
		}catch(PackageManager.NameNotFoundException e){
			//stack trace出力
			 e.printStackTrace();
			 // ステータスは送信不可に設定
			 status.setSend(false);
			 // As with send above, no dialog is offered when package info cannot be read.
			 status.setShowDialog(false);
		}
		//結果返却
		return status;
	}
}
