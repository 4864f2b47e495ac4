/*
 * Two-valued enum marking an application state as active or inactive.
 */
package jp.co.talveren.adtracking.android.code;

public enum ApplicationInformation {
	active,		// アクティブ
	inactive	// 非アクティブ
}
