/*
 * Plays short sound effects through one SoundPool and looping background music through one
 * MediaPlayer, loading both from res/raw resources that it looks up by name via reflection on
 * R.raw. Effects must be loaded before they are played. loadSESetlist and loadSESet map each name
 * to a SoundPool id in se_table and count finished loads, so loadchk_se can tell when every entry
 * is ready. playBGM replaces the MediaPlayer only when the requested resource differs from
 * current_BGM_id, and stopBGM, pauseBGM and resumeBGM all act on that same player. soundEnd
 * releases both players and sets se_table to null, so the effect methods cannot be called after
 * it.
 */
package net.talveren.android.pf.greeapp57501.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

import net.talveren.android.pf.greeapp57501.R;

/**
 * サウンドの再生を抽象化するクラス. <br>
 * 効果音の再生を行う playSE メソッドを呼び出す前に、loadSESetlist / loadSESet メソッドを呼び出して、効果音の読み込みを
 * 行ってください。 BGM を再生するには playBGM メソッドを呼び出します。
 */
public class SoundManager {

	/**
	 * 効果音に付けた名前を定義する定数群 効果音を追加する場合は、ここに定数を追加します。
	 */
	/** OK. */
	public static final String SE_OK = "se_ok";
	/** NG. */
	public static final String SE_NG = "se_ng";
	/** HP Max. */
	public static final String SE_HPMAX = "se_hpmax";

	// Android のコンテキスト
	private Context context;

	// 効果音用 SoundPool インスタンス
	private SoundPool soundPool;

	// 現在再生中の BGM のリソース ID
	private int current_BGM_id = -1;

	// BGM 用 MediaPlayer インスタンス
	private MediaPlayer mediaPlayer;

	// 効果音のテーブル
	private HashMap<String, Integer> se_table;

	/** ロードが終わったSEの数 */
	int loadSEcount;
	/** ポーズに入ったかどうかのフラグ */
	private boolean pause_f;

	/**
	 * コンストラクタです.
	 *
	 * @param context
	 *            コンテキスト
	 */
	public SoundManager(Context context) {
		this.context = context;
		// soundPool is replaced two statements later by a pool that allows up to 20 simultaneous
		// streams on the music stream.
		this.soundPool = null;
		this.se_table = new HashMap<String, Integer>();
		// 効果音同時発生数の設定
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		// The counter starts at zero, equal to the size of the empty table, so loadchk_se reports
		// true until the first load is requested.
		loadSEcount = 0;
		pause_f = false;	// ポーズに入ってない
	}

	/**
	 * res/values/arrays.xml に定義した、効果音設定リストから効果音を読み込みます.
	 *
	 * @param list_id
	 *            効果音設定リストのリソースID
	 */
	public void loadSESetlist(int list_id) {
		// 定義された効果音のリストを取得
		String[] se_names = context.getResources().getStringArray(list_id);
		// 効果音設定分ループ(効果音を読み込む)
		for (int i = 0; i < se_names.length; i++) {
			// Each array entry must be the name of a file in res/raw. Repeated names are filtered
			// out inside loadSESet.
			loadSESet(se_names[i]);
		}
	}

	/**
	 * 効果音を読み込みます.
	 *
	 * @param file
	 *            res/raw に配置した効果音ファイルの名前
	 */
	public void loadSESet(final String file) {

		int resource_id;
		// The lookup runs before the duplicate check, so a name already in the table is still
		// resolved, and it is logged again if it is missing.
		resource_id = getRAWResourceID(file);
		// A name that is already present adds no second SoundPool load and no second entry for
		// loadchk_se to wait on.
		if (this.se_table.containsKey(file) == false) {
			if (resource_id < 0) {
				Log.e("USDragon", "SoundManager - resource '" + file
						+ "' not found . You need to check both of resource files and sound_effect_list in file res/values/arrays.xml");
			} else {
				// 効果音を読み込み、ロード完了時にロード済みの数を数える
				int sound_id = this.soundPool.load(context, resource_id, 1);
				// The listener is set again on every load and replaces the previous one. Each
				// version increments the same loadSEcount field, so the count is kept whichever
				// instance receives the callback.
				this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

					@Override
					public void onLoadComplete(SoundPool soundPool, int mySoundId, int status) {
						loadSEcount++;
					}

				});
				// The id is stored at once, before loading finishes, so the table size is the
				// number of loads requested. For example, after three names and two completions
				// loadchk_se stays false until the third completion arrives.
				this.se_table.put(file, sound_id);
			}
		}
	}

	/**
	 * SEのロードが終了しているかの判断を行う
	 * @return true 全てロード済み, false ロード未完了あり
	 */
	public boolean loadchk_se() {
		// Completion is judged only by comparing the two counts, not by checking individual sound
		// ids.
		if(this.loadSEcount == this.se_table.size()){
			return true;
		}else{
			return false;
		}

	}



	/**
	 * 効果音を再生します.<br>
	 * 再生する前に、 loadSESetlist もしくは、 loadSESet を実行してください
	 * @param resource_name :
	 *            効果音の名前
	 */
	public void playSE(final String resource_name) {
		loadchk_se();

		// For an unknown name, nothing plays and the name is logged. The call plays the sound once
		// at full volume on both channels, with priority 1 and normal rate.
		if (this.se_table.containsKey(resource_name)) {
			this.soundPool.play(this.se_table.get(resource_name).intValue(), 1, 1, 1, 0, 1.0f);
		} else {
			Log.e("USDragon", "SoundManager.playSE() - file'" + resource_name
					+ "' is not ready for play.You need to check both of resource name and sound_effect_list in file res/values/arrays.xml");
		}

	}


	/**
	 * 効果音を再生します.<br>
	 * 再生する前に、 loadSESetlist もしくは、 loadSESet を実行してください
	 *
	 * @param resource_name
	 *            効果音の名前
	 * @param vol 音量
	 * @param loop ループ回数
	 * @param priority 優先度
	 */
	public void playSE(final String resource_name,final float vol,int loop , int priority ) {
		loadchk_se();

		if (this.se_table.containsKey(resource_name)) {
			// vol is applied to both the left and right channels. loop is passed straight to
			// SoundPool, where 0 plays once and -1 repeats until stopped.
			this.soundPool.play(this.se_table.get(resource_name).intValue(), vol, vol, priority, loop, 1.0f);
		} else {
			Log.e("USDragon", "SoundManager.playSE() - file'" + resource_name
					+ "' is not ready for play.You need to check both of resource name and sound_effect_list in file res/values/arrays.xml");
		}
	}


	/**
	 * BGM を再生します.
	 *
	 * @param resource_name
	 *            res/raw に配置した音声ファイルの名前
	 */
	public void playBGM(final String resource_name) {

		int resource_id;
		// An empty or unknown name comes back as -1, which is treated below as not found.
		resource_id = getRAWResourceID(resource_name);

		// 現在再生中と違うデータの時のみ再生する
		if (resource_id != this.current_BGM_id) {
			// stopBGM acts only on a player that is currently playing, so a paused player is not
			// stopped here. It is released just below instead.
			this.stopBGM();
			// 前の BGM の MediaPlayer は一時停止中でも解放する
			if (this.mediaPlayer != null) {
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			}
			// If the name cannot be resolved, the previous player has already been released, so no
			// music plays after this call.
			if (resource_id < 0) {
				Log.e("USDragon", "SoundManager.playBGM() - file not found ! :" + resource_name);
			} else {
				try {
					// MediaPlayer.create returns null when creation fails, so start then throws
					// and the exception is logged. current_BGM_id is not updated in that case, so
					// the next call with the same name tries again.
					this.mediaPlayer = MediaPlayer.create(context, resource_id);
					this.mediaPlayer.start();
					mediaPlayer.setLooping(true);
					this.current_BGM_id = resource_id;
				} catch (Exception e) {
					Log.e("USDragon", "SoundManager.playBGM() - cannot play :" + resource_name, e);
				}
			}
		}
	}

	/**
	 * 終了時にこのメソッドを呼び出してください. MediaPlayer と SoundPool を解放し、効果音のテーブルを開放します.
	 */
	public void soundEnd() {
		// Releasing the SoundPool and clearing the table ends all effect playback. Both players
		// must not be used after this.
		if (this.mediaPlayer != null) {
			this.mediaPlayer.release();
		}
		this.mediaPlayer = null;
		this.soundPool.release();
		this.se_table.clear();
		this.se_table = null;
	}

	/**
	 * BGM を停止します.
	 */
	public void stopBGM() {
		// current_BGM_id is reset only when a stop actually happens, so a later playBGM with the
		// same name starts the music again. A paused player keeps its id.
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.stop();
			this.current_BGM_id = -1;
		}
	}

	/**
	 * BGM を一時停止します.
	 */
	public void pauseBGM() {
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();
			// pause_f records that this class paused the player, so resumeBGM restarts only what
			// pauseBGM paused.
			this.pause_f = true;
		}
	}

	/**
	 * BGM を再開します.
	 */
	public void resumeBGM() {
		if(this.mediaPlayer != null && this.pause_f == true){
			this.mediaPlayer.start();
			this.pause_f = false;
		}
	}

	/**
	 * res/raw に配置したリソースファイルの名前から、リソース ID を取得します.
	 *
	 * @param resource_name
	 *            リソースファイル名
	 * @return リソースＩＤ
	 */
	private int getRAWResourceID(String resource_name) {
		int result;

		// An empty name is rejected before reflection and gives -1, the value callers test with <
		// 0.
		if (resource_name.length() <= 0) {
			Log.e("USDragon", "SoundManager.getRAWResourceID() - resource name is empty!");
			result = -1;
		} else {
			try {
				// Reads the static int field with this exact name from the generated R.raw class.
				// getInt(null) works because the field is static. Every reflection failure below
				// maps to -1.
				result = R.raw.class.getField(resource_name).getInt(null);
			} catch (NoSuchFieldException e) {
				Log.e("USDragon", "SoundManager.getRAWResourceID() - resource '" + resource_name + "' not found !");
				result = -1;
			} catch (IllegalArgumentException e) {
				Log.e("USDragon", "SoundManager.getRAWResourceID() - resource name '" + resource_name + "'is invalid !");
				result = -1;
			} catch (IllegalAccessException e) {
				Log.e("USDragon", "SoundManager.getRAWResourceID() - IllegalAccessException. ");
				result = -1;
			}
		}

		return result;

	}
}
