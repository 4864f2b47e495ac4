/*
 * Sends a one-time install postback when constructed. The constructor collects the telephony
 * device id, Android ID and Wi-Fi MAC address, URL-encodes them with the app id into postBackUrl,
 * and starts a background thread that issues a GET to it. The response and any error are ignored,
 * and the caller gets no result.
 */
package net.talveren.android.pf.greeapp57501;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SponsorPay {
	public String AppId = "YOUR_SPONSORPAY_APP_ID";
	/**
	 * These values are read only inside the constructor, so changing AppId or the id fields later
	 * does not change postBackUrl.
	 */
	public String postBackUrl = "";
	public String deviceId="0";
	public String androidId="0";
	public String macAddress="";

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public SponsorPay( Context context ){
		TelephonyManager manager;
		// Each identifier falls back on its own, to "0" for the device id and Android ID and
		// "none" for the MAC, whether the value is null or the lookup throws. One failed lookup
		// therefore never stops the others or the postback.
		try {
		manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = manager.getDeviceId();

		//ヌルの場合
		if( deviceId== null) deviceId = "0";
		} catch (Exception e) {
			deviceId = "0";
		}

		try {
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if( androidId == null) androidId = "0";
		} catch (Exception e) {
			androidId = "0";
		}

		try {
		WifiManager wifiManager;
		wifiManager = ( WifiManager )context.getSystemService( Context.WIFI_SERVICE );
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		macAddress = wifiInfo.getMacAddress();
		if(macAddress == null)macAddress ="none";
		} catch (Exception e) {
			macAddress = "none";
		}


		//post back
		postBackUrl = 
				"http://service.sponsorpay.com/installs?appid="+ URLEncoder.encode( AppId ) + "&"+
				"deviceid="	+URLEncoder.encode(  deviceId ) + "&" +
				"androidid=" + URLEncoder.encode( androidId ) + "&" +
				"mac_address=" + URLEncoder.encode( macAddress );

	
		makePostBack.start();
	}

	/**
	 * Being a field initializer, this thread exists before the constructor body calls start(), and
	 * Thread.start makes postBackUrl, set just before, visible to run(). A Thread can start only
	 * once, so each SponsorPay sends one request.
	 */
	private Thread makePostBack = new Thread(){
		public void run() {
			try{
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet( postBackUrl );
				httpClient.execute( httpGet );
				httpClient.getConnectionManager().shutdown();
			}
			catch ( Exception e )
			{

			}

		}
	};

}
