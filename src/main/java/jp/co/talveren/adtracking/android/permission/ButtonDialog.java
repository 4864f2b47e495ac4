/*
 * Shows a yes/no consent dialog when Status says one is due, and records the answer in the same
 * preferences file that Status reads. Both buttons clear the show flag so Status stops asking; yes
 * also stores send permission and starts tracking, while no stores refusal. If the package info
 * cannot be read, the stack trace is printed and nothing is shown.
 */
package jp.co.talveren.adtracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.talveren.adtracking.android.AdTrackingConnector;
import jp.co.talveren.adtracking.android.BrowserInterceptor;
import jp.co.talveren.adtracking.android.Reference;

public class ButtonDialog extends AbstractDialog{
	
	/**
	 * ボタンダイアログを表示します。
	 * @param activity  コンテンツビューが表示されているアクティビティ
	 * @param interceptor コンテンツビュー 
	 */
	public final void show(final Activity activity , final BrowserInterceptor interceptor){
		
		try{
			//コンテキスト取得
			final Context context  = activity.getApplicationContext();
			// The preferences file is named by the access code, the same file that
			// Status.getInstance and PermissionProxy.repair use.
			final SharedPreferences sp = context.getSharedPreferences(Reference.getAccessCode(context), 0);
			//現在ステータス
			Status status = Status.getInstance(context);
			
			// True only when the alert title meta-data is set and the stored show flag is still
			// true, which is its default, so a fresh install shows the dialog.
			if(status.isShowDialog()){
				// 設定ファイル取得
				final ButtonItem items = new ButtonItem(context);
				//ダイアログ作成
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(items.getTitle());
				// ビュー設定
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				// テキスト設定
				final TextView tv = new TextView(activity);
				tv.setText(items.getDescription());
				tv.setTextSize(17);
				tv.setPadding(10, 1, 10, 1);
				tv.setTextColor(Color.WHITE);
				//ビュー追加
				layout.addView(tv);
				// ダイアログにセット
				builder.setView(layout);
				// はいボタン押下
				builder.setPositiveButton(items.getPositiveButtonName(), new DialogInterface.OnClickListener(){
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						sp.edit().putBoolean(AbstractDialog.SHOW_FLG , false).commit();
						// commit writes synchronously, so both flags are stored before track runs.
						sp.edit().putBoolean(AbstractDialog.SEND_DATA, true).commit();
						//トラッキング
						AdTrackingConnector.track(context,interceptor);
					}
				});
				// いいえボタン押下
				builder.setNegativeButton(items.getNegativeButtonName(), new DialogInterface.OnClickListener(){
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						sp.edit().putBoolean(AbstractDialog.SHOW_FLG , false).commit();
						sp.edit().putBoolean(AbstractDialog.SEND_DATA, false).commit();

					}
				});
				// ダイアログ表示
				builder.show();
				
			}
			
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		
	}
}
