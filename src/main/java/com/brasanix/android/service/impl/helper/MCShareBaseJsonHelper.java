/*
 * Turns a JSON reply into a status string: "rs_succ" when rs is 1, otherwise the reply's reason
 * field, or a fixed connection-failure message when the text is not valid JSON.
 */
package com.brasanix.android.service.impl.helper;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class MCShareBaseJsonHelper implements MCShareBrasaNixApiConstant {

	public static String formJsonRS(String json) {
		String rs_reason = "Connection fail, pls try again.";
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing rs reads as 0 and counts as failure; if reason is missing too, the result
			// is an empty string.
			int rs = jsonObject.optInt("rs");
			if (rs != 1) {
				rs_reason = jsonObject.optString("reason");
			}else{
				rs_reason = "rs_succ";
			}
		} catch (JSONException e) {
		}
		return rs_reason;
	}

}
