package jp.co.talveren.adtracking.android.code;

/**
 * Constant names identify each measuring function, so keep them stable.
 */
public enum Function {
	track,		// 超初期アクセス計測
	event,		// イベント計測
	virgin,		// バージンアクセス判定
	course,		// 流入コース情報取得
	information // 端末情報取得
}
