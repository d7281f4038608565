/*
 * Turns a JSON reply that holds a "promotions" array into PromotionVO objects: parseResponse walks
 * the array, and parseJSONObject copies each entry's fields and message values.
 */
package com.pelmelix.utility;

import com.pelmelix.vo.PromotionVO;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	Creates an ArrayList of PromotionVO from JSONObject
 */
public class PromotionJSONParser {
	
	public final String TAG = "Promotion";
	public PromotionJSONParser()
	{
		
	}
	
	
	/**
	 * Returns an empty list for a null response or a missing "promotions" array. If an element is
	 * not an object, parsing stops there and the promotions read so far are kept.
	 */
	public static ArrayList<PromotionVO> parseResponse(JSONObject response)
	{
		ArrayList<PromotionVO> promotions = new ArrayList<PromotionVO>();
		if(response != null)
		{
			try
			{
				JSONArray promotionsJSONArray = response.getJSONArray("promotions");
				for(int i=0;i<promotionsJSONArray.length();i++)
				{
					JSONObject object = promotionsJSONArray.getJSONObject(i);
					promotions.add(parseJSONObject(object));
				}
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
				
		return promotions;
	}
	
	public static PromotionVO parseJSONObject(JSONObject promotion)
	{
		PromotionVO vPromotionVO = new PromotionVO();
		
		try
		{
			// The opt getters fill in 0 or an empty string for missing keys instead of throwing.
			vPromotionVO.promotionID = promotion.optInt("promotion_id");
			vPromotionVO.iconLink = promotion.optString("icon");
			vPromotionVO.title = promotion.optString("title");
			vPromotionVO.googlePlayLink = promotion.optString("google_play_link");
			vPromotionVO.startDate = promotion.optLong("start_date");
			vPromotionVO.endDate = promotion.optLong("expiration_date");
			vPromotionVO.pkg = promotion.optString("package_name");
			vPromotionVO.showFrequency = promotion.optInt("frequency");
			vPromotionVO.notificationTimeSpan = promotion.optInt("notification_timespan");
			vPromotionVO.notificationMessage = promotion.optString("notification_message");
			vPromotionVO.limitCount = promotion.optInt("limit_count");
			JSONObject message = promotion.optJSONObject("message");
			// If "message" is absent, message is null and keys() throws NullPointerException,
			// which is caught below; messages then stays empty while the fields set above keep
			// their values.
			Iterator<String> keys = message.keys();
			while(keys.hasNext())
			{
				String key = keys.next();
				try {
					Object value = message.get(key);
					vPromotionVO.messages.add(value.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return vPromotionVO;
	}
}
