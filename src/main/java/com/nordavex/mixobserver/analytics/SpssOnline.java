/*
 * Builds analytics event payloads as JSON and sends them to a statistics server on a background
 * thread. setJsonObject fills six shared static JSON objects from Constant, AnalyticsDataInterface
 * and the application. sendJsonDataTest then joins them into one JSON array, URL-encodes it into a
 * GET query and sends it. On a first login only the first-login event goes out, and the
 * application's bFirstLogin flag is cleared once the server answers 200, so later runs send the
 * five regular events instead.
 */
package com.nordavex.mixobserver.analytics;

import android.os.AsyncTask;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SpssOnline extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Static, so every instance fills and sends the same objects. put replaces an existing key, so
	 * repeated runs overwrite values rather than growing the objects.
	 */
	public static JSONObject JsonProgramView;
	
	public static JSONObject JsonPageView;
	
	public static JSONObject JsonElementView;
	
	public static JSONObject JsonMagazineDownload;
	
	public static JSONObject JsonMagazineView;
	
	public static JSONObject JsonFirstLoginView;
	
	private static SpssOnline sInstance = null;
	
	/**
	 * Every new instance becomes the one getInstance returns. Objects that already exist keep
	 * their earlier values, and only missing ones are created.
	 */
	public SpssOnline(){
		sInstance = this;
		if (null == JsonProgramView) {
			JsonProgramView = new JSONObject();
		}
		if (null == JsonPageView) {
			JsonPageView = new JSONObject();
		}
		if (null == JsonElementView) {
			JsonElementView = new JSONObject();
		}
		if (null == JsonMagazineDownload) {
			JsonMagazineDownload = new JSONObject();
		}
		if (null == JsonMagazineView) {
			JsonMagazineView = new JSONObject();
		}
		if (null == JsonFirstLoginView) {
			JsonFirstLoginView = new JSONObject();
		}
	}
	
	public static SpssOnline getInstance(){
		if (null == sInstance) {
			sInstance = new SpssOnline();
			// Only reached when no instance existed yet. All six objects then start empty,
			// dropping any values left by earlier tasks.
			JsonProgramView = new JSONObject();
			JsonPageView = new JSONObject();
			JsonElementView = new JSONObject();
			JsonMagazineDownload = new JSONObject();
			JsonMagazineView = new JSONObject();
			JsonFirstLoginView = new JSONObject();
		}
		return sInstance;
	}
	
	public void setJsonObject(){
		try { 
			JsonProgramView.put("type", "ProgramView");
			JsonProgramView.put("programId", Constant.ProgramId);
			JsonProgramView.put("clientId", "2000");
			
			JsonPageView.put("type", "PageView");
			JsonPageView.put("programId", Constant.ProgramId);
			JsonPageView.put("clientId", "2000");
			// The magazine id is read at each call, so every run reports the magazine that is
			// current at that moment.
			JsonPageView.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			JsonPageView.put("pageName", "第一章|1");
			JsonPageView.put("interval", "60");
			
			JsonElementView.put("type", "ElementView");
			JsonElementView.put("programId", Constant.ProgramId);
			JsonElementView.put("clientId", "2000");
			JsonElementView.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			JsonElementView.put("pageName", "第一章|1");
			JsonElementView.put("elementName", "第一章|1|mtv.mp4");
			JsonElementView.put("interval", "30");
			
			JsonMagazineDownload.put("type", "MagazineDownload");
			JsonMagazineDownload.put("programId", Constant.ProgramId);
			JsonMagazineDownload.put("clientId", "2000");
			JsonMagazineDownload.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			
			JsonMagazineView.put("type", "MagazineView");
			JsonMagazineView.put("programId", Constant.ProgramId);
			JsonMagazineView.put("clientId", "2000");
			JsonMagazineView.put("magazineId", AnalyticsDataInterface.getInstance().getMagazineId());
			
			// Without the flag, the first-login object keeps whatever it held before, possibly
			// nothing; it is sent only while the flag is set.
			if (MixPlayerApplication.getInstance().bFirstLogin) {
				JsonFirstLoginView.put("channelId", Constant.ChannelId);
				JsonFirstLoginView.put("clientId", AnalyticsDataInterface.getInstance().getUserDeviceId());
				JsonFirstLoginView.put("equipmentType", "Android");
				JsonFirstLoginView.put("equipmentVersion", AnalyticsDataInterface.getInstance().getPhoneEquipment());
				JsonFirstLoginView.put("ip", AnalyticsDataInterface.getInstance().getUserIp());
				JsonFirstLoginView.put("isBreakPrisons", "0");
				JsonFirstLoginView.put("isCrack", "0");
				JsonFirstLoginView.put("osVersion", AnalyticsDataInterface.getInstance().getPhoneSystem());
				JsonFirstLoginView.put("programId", Constant.ProgramId);
				// Height comes first: a height of 1920 and a width of 1080 give 1920x1080.
				JsonFirstLoginView.put("resolution", Constant.SCREEN_H + "x" + Constant.SCREEN_W);
				JsonFirstLoginView.put("serviceProvider", AnalyticsDataInterface.getInstance().getNetType());
				JsonFirstLoginView.put("softversion", Constant.APP_VERSION);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void sendJsonDataTest(){
		String strJson = "";
		String spssUrl = "http://stats.example/clientinterface.ashx?action=spssonline&data=";
		
		if (MixPlayerApplication.getInstance().bFirstLogin) {
			strJson = "[" + JsonFirstLoginView + "]";
		}else {
			strJson = "[" + JsonProgramView + "," + JsonPageView + "," + JsonElementView + "," + JsonMagazineDownload + "," + JsonMagazineView + "]";
		}
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Encoding as UTF-8 lets the brackets, quotes, commas and non-ASCII page names travel
			// inside the data query parameter.
			strJson = URLEncoder.encode(strJson, "utf-8");
			String url =spssUrl + strJson;
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Any other status leaves bFirstLogin set, so the same payload type is chosen again on
			// the next run.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The first login stays to be sent until the server has it
				MixPlayerApplication.getInstance().bFirstLogin = false;
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (result.contains("true")) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client, so shutting down its connection manager here
			// releases its connections whether the request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// setJsonObject must run first because the send reads the filled objects.
		setJsonObject();
		sendJsonDataTest();
		return null;
	}
	
}
