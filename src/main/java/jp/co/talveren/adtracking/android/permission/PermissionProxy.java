package jp.co.talveren.adtracking.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import jp.co.talveren.adtracking.android.BrowserInterceptor;
import jp.co.talveren.adtracking.android.Reference;

/**
 * Chooses and shows the permission dialog and can reset it.
 */
public class PermissionProxy {
	
	/**
	 * 現在のステータスを取得します。
	 * @param context アクティビティ
	 * @return 現在のステータス
	 */
	public static final Status getStatus(final Context context){
		return Status.getInstance(context);
	}
	
	/**
	 * 許可を収集するコントローラです。
	 * @param dialogType ダイアログタイプ
	 * @param activity 板装着アプリケーションが表示しているActivity
	 * @param interceptor BrowserInterceptor
	 */
	public final void setup(final DialogType dialogType,final Activity activity ,final BrowserInterceptor interceptor){
		
		// A null or other type shows nothing.
		if(DialogType.button.equals(dialogType)){
			//ダイアログ生成
			final ButtonDialog dialog = new ButtonDialog();
			dialog.show(activity, interceptor);
		}else if(DialogType.checkbox.equals(dialogType)){
			//ダイアログ生成
			final ChecBoxDialog dialog = new ChecBoxDialog();
			dialog.show(activity, interceptor);
		}
		
	}
	
	/**
	 * ダイアログ表示フラグをリセットします。
	 * @param dialogType ダイアログ種別
	 * @param activity 表示しているアクティビティ
	 * @param interceptor BrowserInterceptor
	 */
	public final void repair(final DialogType dialogType ,final Activity activity , final BrowserInterceptor interceptor){
		
		//コンテキスト取得
		final Context context  = activity.getApplicationContext();
		// Must use the same preference name as Status and the dialogs for the reset to take
		// effect.
		final SharedPreferences sp = context.getSharedPreferences(Reference.getAccessCode(context), 0);
		//ダイアロ表示フラグをリセットする
		sp.edit().putBoolean(AbstractDialog.SHOW_FLG , true).commit();
		//セットアップを再実行
		this.setup(dialogType, activity,interceptor);
		
	}
}
