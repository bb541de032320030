/*
 * Keeps the most recent price message, received as a JSON string, in one shared instance so that
 * one caller can store it and others can read it back. Every read and write locks on that
 * instance, so callers see the stored JSON and its id change together.
 */
package com.calvomex.metalPrice;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushDataManager {
	
	private static final int MSG_PRICE = 1;
	
	private static JPushDataManager _instance = new JPushDataManager();
	
	private JSONObject priceJson;
	private long priceId;
	
	private JPushDataManager() {}
	
	public static JPushDataManager getInstance() {
		return _instance;
	}
	
	public boolean savePriceData(String jsonPriceString) {
		synchronized (_instance) {
			try {
				JSONObject _priceJson = new JSONObject(jsonPriceString);
				int message_type = _priceJson.getInt("message_type");
				
				// Messages whose message_type is not 1 are rejected and leave the stored price
				// unchanged.
				if (message_type != MSG_PRICE) {
					return false;
				}
				
				priceJson = _priceJson;
				priceId = priceJson.getInt("price_id");
				
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public StringBuffer getPriceDataStringBuffer() {
		synchronized (_instance) {
			if (priceJson == null) {
				// Stays null until a price message has been saved.
				return null;
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append(priceJson.toString());
				return sb;
			}
		}
	}
	
	public long getPriceId() {
		synchronized (_instance) {
			return priceId;
		}
	}
	
}
