/*
 * Fetches a JSON list of ads over HTTP, picks one to show and reports clicks on it. getAds sends
 * an asynchronous request and passes the raw response body to an AdsHandler; that string is the
 * JSON array format getAdFromJson parses. getAdFromJson picks one entry at random. reportClick
 * sends a chosen entry's code to the same endpoint. No state is kept between calls.
 */
package com.dorvovex.moon.free;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {   
    public static void log(String msg) {
        MoonUtil.log("AdUtil", msg);
    }
    
    public static class AdInfo {
    	public AdInfo(String text, String code, float scale) {
    		this.text = text;
    		this.code = code;
    		this.scale = scale;
    	}
    	
		public String text;
		public String code;
		public float scale;
    }
    
    public static interface AdsHandler {
    	public void onUpdate(String response);
    } 
    
	/**
	 * The built-in ad (code "default", scale 1.0) is returned when the device language is not
	 * English, when json is null, or when parsing fails. With two valid entries, nextInt(2) picks
	 * each with equal chance.
	 */
	public static AdInfo getAdFromJson(String json, Context ctx) {
		AdInfo result = new AdInfo(ctx.getString(R.string.ad_text), "default", 1.0f);
		
		if (!Locale.getDefault().getISO3Language().equals("eng")) {
			return result;
		}
		
		if (json == null) {
			return result;
		}
		
		ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
		try {
			JSONArray jsonAds = new JSONArray(json);
			
			for(int i = 0; i < jsonAds.length(); i++) {
				JSONObject ad = jsonAds.getJSONObject(i);
				String text = ad.getString("text");
				String code = ad.getString("code");
				// Scale is optional and defaults to 1.0, while text and code are required.
				float scale = (float)ad.optDouble("scale", 1.0);
				AdInfo adInfo = new AdInfo(text, code, scale);
				ads.add(adInfo);
			}			
		} catch (JSONException e) {
			return result;
		}
		
		if (ads.size() != 0) {
			Random rand = new Random();
			result = ads.get(rand.nextInt(ads.size()));
		}
		
		return result;
	}
	
	public static void reportClick(String code) {
		AsyncHttpClient ahc = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("action", "ma_app_click");
		params.put("code", code);
		// Passing a null handler sends the request without looking at the response.
		ahc.get("http://www.skysite.example/wp-admin/admin-ajax.php?" + params, null);
	}
		
	public static void getAds(final AdsHandler handler) {
		AsyncHttpClient ahc = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.put("action", "ma_app_ads");

		ahc.get("http://www.skysite.example/wp-admin/admin-ajax.php?" + params,
				new AsyncHttpResponseHandler() {
	        // Only a successful response reaches the handler, so after a failure onUpdate is never
	        // called.
	        @Override
	        public void onSuccess(String response) {
	        	handler.onUpdate(response);
	        }
    	});
	}
}
