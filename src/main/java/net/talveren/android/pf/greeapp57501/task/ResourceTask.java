/*
 * Makes sure the images a screen needs are on the device. Working in the background, it builds a
 * list of server paths and matching local names from the JSON last stored with
 * USDragonApplication.setJson. It skips files that are already present and downloads or copies the
 * rest. questMode selects the list. Modes 0 and 3 cover one quest's units, enemies and background,
 * and 1 covers a battle's leader, boss and up to four fellows. Mode 2 is one loading image, and 4
 * covers every quest in the object. The first failure stops the work, and onPostExecute reports
 * flags to the owner except in modes 2 and 4.
 */
package net.talveren.android.pf.greeapp57501.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import net.talveren.android.pf.greeapp57501.USDragonActivity;
import net.talveren.android.pf.greeapp57501.USDragonApplication;
import net.talveren.android.pf.greeapp57501.gameSave;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * リソース画像のダウンロードを行うタスク
 *
 */
public class ResourceTask extends AsyncTask<Void, Integer, Void> {
	
	private USDragonActivity ownerAct = null;
	/**
	 * Starts true. Each file found or saved sets it false, and each failure sets it true and ends
	 * the task, so at least one non-null entry must be handled before it can read false.
	 */
	private boolean bError = true;		//エラーが発生したかどうかの判定
	/**
	 * Set only when a save returns false, not when opening the source throws; onPostExecute turns
	 * it into an error code.
	 */
	private boolean bHDError = false;	//データの書き込みに失敗したかどうかの判定
	private String url = "";
	private int questMode = -1;
	
	public ResourceTask(USDragonActivity owner, String url, int mode) {
		ownerAct = owner;
		this.url = url;
		questMode = mode;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		//必要な画像を調べ、端末に無いものをダウンロードして保存する
		
		JSONObject obj = USDragonApplication.getJson(), cardObj;
		
		//カードデータインデックス
		int fellowCount = 0;
		// The next free slot in both arrays, which fill in order.
		int count = 0;
		
		//画像のパスを指定する
		String[] fileName = null;
		String[] fileNameDir = null;
		
		try {	
			if(questMode == 0 || questMode == 3){
				//初期画面、チュートリアルの画像要求
				JSONArray unitarray = obj.getJSONArray("unit");
				JSONArray enemyarray = obj.getJSONArray("enemy");
				
				// There is one slot per unit, one per enemy and one for the quest background. For
				// example, 3 units and 2 enemies give 6 slots, with the background at index 5.
				fileNameDir = new String[unitarray.length() + enemyarray.length() + 1];
				fileName = new String[fileNameDir.length];
				
				for(int i = 0; i < unitarray.length(); i++){
					// fileNameDir holds the local file name and fileName the server path; the two
					// arrays share indexes. Units are listed as bare ids, while enemies are
					// objects with an "id".
					fileNameDir[i+count] = msgParamChange("cd_[id]_s.png","[id]",unitarray.getInt(i)+"");
					fileName[i+count] = msgParamChange("/assets/res/cd_s/cd_[id]_s.png","[id]",unitarray.getInt(i)+"");
				}
				count = count + unitarray.length();
				
				for(int i = 0; i < enemyarray.length(); i++){
					fileNameDir[i+count] = msgParamChange("ey_[id]_s.png","[id]",enemyarray.getJSONObject(i).getInt("id")+"");
					fileName[i+count] = msgParamChange("/assets/res/ey_s/ey_[id]_s.png","[id]",enemyarray.getJSONObject(i).getInt("id")+"");
				}
				count = count + enemyarray.length();
				
				// Quest ids are zero-padded to five digits, so 42 gives "qb_00042_l.jpg".
				String qid = String.format("%05d", obj.getJSONObject("quest").getInt("id"));
				fileNameDir[count] = msgParamChange("qb_[id]_l.jpg", "[id]", qid);
				fileName[count] = msgParamChange("/assets/res/qb_ls/qb_[id]_l.jpg", "[id]", qid);
			}else if(questMode == 2){
			
				//ロードゲームの場合の処理
				Log.d("game","loading 画像ゲットしようぜ！！" + obj);				
				
				fileNameDir = new String[1];
				fileName = new String[1];
				// The local name comes from gameSave.loadimg and the server path from
				// "image_path".
				fileNameDir[0] = gameSave.loadimg;
				fileName[0] = obj.getString("image_path");
				
				Log.d("game","path" + fileNameDir[0] + "file = " + fileName[0]);
			
			}else if(questMode == 4){
				//全クエストの画像要求
				int key_count = 0;
				// The first pass only adds up the slots so that both arrays can be sized exactly.
				// The second pass, with a fresh iterator, fills them and carries count across
				// quests.
				Iterator<String> key = obj.keys();
				while(key.hasNext()){
					JSONObject questJson = null;
					String key_name = key.next();
					questJson = obj.getJSONObject(key_name);
					
					JSONArray unitarray = questJson.getJSONArray("unit");
					JSONArray enemyarray = questJson.getJSONArray("enemy");
					
					key_count = key_count + unitarray.length() + enemyarray.length() + 1;
				}
				fileNameDir = new String[key_count];
				fileName = new String[key_count];
				
				key = obj.keys();
				while(key.hasNext()){
					JSONObject questJson = null;
					String key_name = key.next();
					questJson = obj.getJSONObject(key_name);
					
					JSONArray unitarray = questJson.getJSONArray("unit");
					JSONArray enemyarray = questJson.getJSONArray("enemy");
					
					for(int i = 0; i < unitarray.length(); i++){
						fileNameDir[i+count] = msgParamChange("cd_[id]_s.png","[id]",unitarray.getInt(i)+"");
						fileName[i+count] = msgParamChange("/assets/res/cd_s/cd_[id]_s.png","[id]",unitarray.getInt(i)+"");
					}
					count = count + unitarray.length();
					
					for(int i = 0; i < enemyarray.length(); i++){
						fileNameDir[i+count] = msgParamChange("ey_[id]_s.png","[id]",enemyarray.getJSONObject(i).getInt("id")+"");
						fileName[i+count] = msgParamChange("/assets/res/ey_s/ey_[id]_s.png","[id]",enemyarray.getJSONObject(i).getInt("id")+"");
					}
					count = count + enemyarray.length();
					
					String qid = String.format("%05d", questJson.getJSONObject("quest").getInt("id"));
					fileNameDir[count] = msgParamChange("qb_[id]_l.jpg", "[id]", qid);
					fileName[count] = msgParamChange("/assets/res/qb_ls/qb_[id]_l.jpg", "[id]", qid);
					count = count + 1;
				}
			}else if(questMode == 1){
				//バトル中
				//主人公のカード情報を取得する
				cardObj = obj.getJSONObject("user").getJSONObject("leader_user_card");				
				String leaderCard = cardObj.getString("card_id");
				// Before the id is used in a path, it must be a single file-name part; otherwise
				// the JSONException ends the task with bError set.
				if (!isFileNamePart(leaderCard)) {
					throw new JSONException("card_id: " + leaderCard);
				}
				
				//フレンドのカード情報を取得する
				String[] fellowCardCD = new String[4];
				if(!obj.isNull("fellows")){
					try{
						JSONObject fellows = obj.getJSONObject("fellows");
						for(int i = 0; i < 4 ; i++){
							
							JSONObject f_cd = null;
							try{
								// A missing or non-object entry counts as no fellow.
								f_cd = fellows.getJSONObject(i+ "");
							}catch(Exception e){
								f_cd = null;
							}
							if(f_cd != null){
								fellowCardCD[fellowCount] = f_cd.getJSONObject("leader_user_card").getInt("card_id") + "";
								fellowCount++;
							}
						}	
						
						// Six slots cover the leader, the boss and four fellows. Fellow slots left
						// unused stay null and are skipped later.
						fileName = new String[6];
						fileNameDir = new String[fileName.length];
					}catch(Exception e){
						// 読めないフェローがあれば主人公だけで戦うので、フェローの画像は取得しない
						fellowCount = 0;
						cardObj = new JSONObject();
						// Only two slots remain, for the leader and the boss. Any fellow ids read
						// before the failure are dropped, because fellowCount is reset.
						fileName = new String[2];
						fileNameDir = new String[2];
					}
				}else{
					cardObj = new JSONObject();
					fileName = new String[2];
					fileNameDir = new String[2];
				}
				
				//主人公とクエストのボスキャラの画像を指定する
				fileNameDir[count] = "cd_" + leaderCard + "_l.jpg";
				fileName[count] = "/assets/res/cd_l/cd_" + leaderCard + "_l.jpg";
				count++;
				
				JSONObject boss = obj.getJSONObject("quest_boss");
				// Pads the boss id to four digits by prefixing "0000" and keeping only the last
				// four characters, so id 7 gives "bs_0007_l.png".
				String idBoss = "0000" + boss.getInt("id");
				fileNameDir[count] = "bs_" + idBoss.substring(idBoss.length() - 4, idBoss.length()) + "_l.png";
				fileName[count] = "/assets/res/bs_l/bs_" + idBoss.substring(idBoss.length() - 4, idBoss.length()) + "_l.png";
				count++;
				
				// Fellows use the small images and fill the slots from index 2 onward.
				for(int i = 0; i < fellowCount ; i++){
					fileNameDir[i+count] = "cd_" + fellowCardCD[i] + "_s.png";
					fileName[i+count] = "/assets/res/cd_s/cd_" + fellowCardCD[i] + "_s.png";
				}
			}
			
		} catch (JSONException e) {
			// Any missing key ends the task before any file is checked.
			e.printStackTrace();
			bError = true;
			return null;
		}
		
		for(int i = 0; i < fileName.length; i++){
			//未設定の要素は飛ばす
			if(fileName[i] != null){
				String filename_dl = fileName[i];
				String filename_hdd;
				
				//同じ名前のファイルが残っているかどうか検査する
				if(gameSave.Resource_path == 0){
					// /data/dataへ保存の場合
					filename_hdd = fileNameDir[i];
					// getFileStreamPath looks in the same private directory that openFileOutput
					// writes to, so a file saved on an earlier run is found here.
					File f = ownerAct.getApplication().getFileStreamPath(filename_hdd);
					
					// A file with this name is taken as present and is not fetched again.
					if (f.exists()) bError = false;
					else{
						try {
							if (downloadResource(filename_dl, filename_hdd)) bError = false;
							else {
								// A failed save sets both flags and ends the whole task, so the
								// files after it in the list are never checked.
								bHDError = true; bError = true;
								return null;
							}
						} catch (IOException e) {
							// An I/O failure while opening the source sets only bError, so the
							// error code stays 0.
							bError = true;
							return null;
						}
					}
					
				}else{
					// SDcard保存の場合
					filename_hdd = USDragonActivity.resPath + fileNameDir[i];
					File sdCardFile = new File(filename_hdd);
					
					if (sdCardFile.exists()) bError = false;
					else{
						try {
							if (downloadResource(filename_dl, fileNameDir[i])) bError = false;
							else {
								bHDError = true; bError = true;
								return null;
							}
						} catch (IOException e) {
							bError = true;
							return null;
						}
					}
				}
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		//処理結果を呼び出し元の activity へ通知する
		
		int error_code = 0;
		// Code 1 means a write to the SD card path failed, code 2 a write to private storage, and
		// 0 means no write failed.
		if (bHDError) {
			error_code = 1;
			if (gameSave.Resource_path == 0) error_code = 2;
		}
		
		// Modes 2 and 4 fetch silently and never call onResourcesDownloaded.
		if (questMode != 2 && questMode != 4){
			ownerAct.onResourcesDownloaded(result, bError, error_code);
		}
	}

	/*
	 *   リソースファイルを取得して保存する
	 *   @param	String  filenameIN	ダウンロード用ファイル名
	 *   @param	String  filenameHD	保存先のファイル名
	 *   @return	boolean		保存結果
	 *   @throws	IOException	リソースの読み込みに失敗した場合
	 */
	boolean downloadResource(String filenameIN,String filenameHD) throws IOException
	{
		InputStream is = null;
		
		// Tutorial mode reads bundled assets under "tutorial/" by the local name, and filenameIN
		// is not used.
		if (questMode == 3) {
			is = ownerAct.getAssets().open("tutorial/" + filenameHD);
		} else {
			// The server path is appended directly to the base URL given to the constructor.
			URL url = new URL( this.url + filenameIN);
		
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
		}
		
		boolean bSave = false;
		if(gameSave.Resource_path == 0) {
			// /data/dataへ保存の場合
			bSave = file_save(filenameHD, is);
		} else {
			// SDcard保存の場合
			bSave = file_saveSD(filenameHD, is);
		}
		return bSave;
	}

	/*
	 *   リソースファイル保存 /data/data
	 *   @param	String		fileName	ファイル名
	 *   @param	InputStream	is			データ
	 *   @return	boolean		保存結果
	 */
	boolean file_save(String fileName,InputStream is) {

		boolean bResult = false;
		FileOutputStream out = null;
		try {
			// 指定ファイル名でファイルを開く
			out = ownerAct.openFileOutput(fileName, Context.MODE_PRIVATE);

			// stream書き込みバッファ
			byte[] buf = new byte[10240];
			int size = 0;

			while ( (size = is.read(buf)) != -1 ) {
				out.write(buf, 0, size);
			}
			// Both streams are closed here or in the catch, so the caller must not reuse the input
			// stream.
			is.close();
			out.close();
			bResult = true;
		} catch (Exception e) {
			bResult = false;
			try {
				is.close();
				if (out != null) out.close();
			} catch (IOException e2) {
			}
		}
		return bResult;
	}

	/*
	 *   リソースファイル保存 SDCard
	 *   @param	String		fileName	ファイル名
	 *   @param	InputStream	is			データ
	 *   @return	boolean		保存結果
	 */
	boolean file_saveSD(String fileName,InputStream is) {

		boolean bResult = false;
		FileOutputStream fos = null;
		try {
			// 指定ファイル名でファイルを開く
			File targetFile = new File(USDragonActivity.resPath + fileName);
			
			File dir = new File(targetFile.getParent());
			// mkdir creates only the last directory level, so the parent of that directory must
			// already exist.
			dir.mkdir();

			fos = new FileOutputStream(targetFile, false);
			// The image is decoded and recompressed at quality 100, as JPEG for names ending in
			// "jpg" and PNG otherwise. If decoding fails, bmp is null and the resulting exception
			// makes the method return false.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			if(fileName.endsWith("jpg")){
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}else{
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			
			fos.flush();
			fos.close();
			is.close();
			
			bResult = true;
		} catch (Exception e) {
			bResult = false;
			try {
				is.close();
				if (fos != null) fos.close();
			} catch (IOException e2) {
			}
		}
		return bResult;
	}
	
    /**
     * Replaces every occurrence of target, not just the first.
     */
    private static String msgParamChange(String msg,String target,String replacement){
        return msg.replace(target, replacement);
    }

    private static boolean isFileNamePart(String s) {
        // Accepts "123" but rejects "", "a/b", "a\\b" and "../x".
        return s.length() > 0 && s.indexOf('/') < 0 && s.indexOf('\\') < 0 && !s.contains("..");
    }
}
