package com.brasanix.ad.android.service.impl.helper;

import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.constant.BaseReturnCodeConstant;

import org.json.JSONObject;

/**
 * 功能：基础的json帮助类 
 */
public class BaseJsonHelper implements BaseReturnCodeConstant,
        BaseRestfulApiConstant {
	
	/**
	 * null when rs is 1, else the server's error code ("errcode"); "connection_fail" is passed
	 * through and text that is not JSON gives "-1".
	 */
	public static String formJsonRS(String jsonString) {
		if ("connection_fail".equals(jsonString)) {
			return jsonString;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.optInt("rs") == 1) {
				return null;
			}
			return jsonObject.optString("errcode");
		} catch (Exception e) {
			return "-1";
		}
	}

}
