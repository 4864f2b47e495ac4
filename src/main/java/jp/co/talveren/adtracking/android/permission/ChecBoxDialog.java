/*
 * Shows a consent dialog with a description, an opt-out checkbox and a single close button, when
 * Status says one is due. The checkbox listener copies its state into the selection field, and the
 * close handler reads it: checked stores refusal, while unchecked stores permission and starts
 * tracking. Either way the show flag is cleared so Status stops asking. A package lookup failure
 * prints the stack trace and shows nothing.
 */
package jp.co.talveren.adtracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.talveren.adtracking.android.AdTrackingConnector;
import jp.co.talveren.adtracking.android.BrowserInterceptor;
import jp.co.talveren.adtracking.android.Reference;
import jp.co.talveren.adtracking.android.utils.Logger;

public class ChecBoxDialog extends AbstractDialog{
	
	/** チェックボックス選択、非選択判断用変数*/
	private boolean selection = false;
	
	/**
	 * チェックボックスダイアログを表示します。
	 * @param activity  コンテンツビューが表示されているアクティビティ
	 * @param interceptor コンテンツビュー 
	 */
	public final void show(final Activity activity , final BrowserInterceptor interceptor){
		
		try{
			// Sizes are passed as floats to setTextSize, which reads them as scaled pixels.
			Double textSize= 17.0;
			Double fontSize = 16.0;
			//コンテキスト取得
			final Context context  = activity.getApplicationContext();
			final SharedPreferences sp = context.getSharedPreferences(Reference.getAccessCode(context), 0);
			//現在ステータス
			Status status = Status.getInstance(context);
			
			if(status.isShowDialog()){
				// 設定ファイル取得
				final ChecBoxItem items = new ChecBoxItem(context);
				//ダイアログ作成
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(items.getTitle());
				// ビュー設定
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				// テキスト設定
				final TextView tv = new TextView(activity);
				tv.setText(items.getDescription());
				tv.setTextSize(textSize.floatValue());
				tv.setPadding(10, 1, 10, 1);
				tv.setTextColor(Color.WHITE);
				// チェックボックス設定
				final CheckBox cb = new CheckBox(activity);
				cb.setText(items.getDenySelection());
				cb.setTextSize(fontSize.floatValue());
				cb.setTextColor(Color.WHITE);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
							// Only the latest check state is kept; the close handler reads it when
							// the button is pressed.
							ChecBoxDialog.this.selection = isChecked;
		                }
				});
				//ビュー追加
				layout.addView(tv);
				layout.addView(cb);
				// ダイアログにセット
				builder.setView(layout);
				// はいボタン押下
				builder.setPositiveButton(items.getPositiveButtonName(), new DialogInterface.OnClickListener(){
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						
						// Logs the checkbox state before it is turned into a stored flag.
						Logger.debug("DenySelection", String.valueOf(ChecBoxDialog.this.selection));
						
						sp.edit().putBoolean(AbstractDialog.SHOW_FLG , false).commit();
						//チェックボックス選択時は送信拒否に変更
						if (ChecBoxDialog.this.selection){
							sp.edit().putBoolean(AbstractDialog.SEND_DATA, false).commit();
						}else{
							sp.edit().putBoolean(AbstractDialog.SEND_DATA, true).commit();
							//トラッキング
							AdTrackingConnector.track(context,interceptor);
						}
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
