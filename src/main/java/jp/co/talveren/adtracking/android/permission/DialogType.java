/*
 * Picks which consent dialog PermissionProxy.setup builds and shows.
 */
package jp.co.talveren.adtracking.android.permission;

public enum DialogType {
	button,		// 通常ボタンのダイアログ
	checkbox	// チェックボタン付きダイアログ
}
