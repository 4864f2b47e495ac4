package net.talveren.android.pf.greeapp57501;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Two-button dialog that also shows the item stock it is given. The choice goes back through
 * GetDialogCallback as a button index: 0 = OK (end as a loss), 1 = Cancel (revive with an item).
 */
public class CustomDialog {

	public interface GetDialogCallback {
		void onDialogSelect(int buttonIndex, CustomDialog dialog);
	}

	private String title;
	private String message;
	private Context context;
	private String data;
	private int id;
	private GetDialogCallback callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMain(GetDialogCallback callback) {
		this.callback = callback;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message + "\n\nアイテム所持数: " + data);
		builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				select(0);
			}
		});
		// The listener is null here because the one set after show() replaces the button's own
		// handler, so Cancel does not close the dialog by itself.
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		// one of the two choices must be taken
		builder.setCancelable(false);
		final AlertDialog dialog = builder.show();
		// With no item in stock, Cancel opens the payment over the dialog, which stays for another try.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The stock is compared as a string: only exactly "0" keeps the dialog open, and
				// null or any other text closes it.
				if (!"0".equals(data)) {
					dialog.dismiss();
				}
				select(1);
			}
		});
	}

	private void select(int buttonIndex) {
		// setMain must have been called before a button is pressed.
		callback.onDialogSelect(buttonIndex, this);
	}
}
