package jp.co.talveren.adtracking.android.code;

/**
 * Constant names are the values used for event kinds; renaming one changes that value.
 */
public enum EventType {
	start,		// 「アプリURL」の呼び出し
	custom,		// カスタムイベント、アプリ内でイベントを任意のタイミングで登録できます。
	courseAdd,	// 「流入コース」追加
	courseChange,// 「流入コース」変更
	courseRemove// 「流入コース」削除
}
