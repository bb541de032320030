/*
 * Builds requests for the plaza endpoints. One method posts an app key, user id and user type to a
 * square-listing URL and returns the response string from doPostRequest. The other only assembles
 * a link URL with a long query string of device, network, location and app values, and sends
 * nothing. Both rebuild the inherited BASE_URL from the mc_ad_request_url string resource on every
 * call before appending REQUEST_DOMAIN_URL and a path.
 */
package com.brasanix.plaza.android.api;

import android.app.Activity;
import android.content.Context;

import com.brasanix.ad.android.api.BaseRestfulApiRequester;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.util.MCAppUtil;
import com.brasanix.ad.android.util.PhoneUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.plaza.android.api.constant.PlazaApiConstant;

import java.util.HashMap;

public class PlazaRestfulApiRequester extends BaseRestfulApiRequester implements
		PlazaApiConstant {
	/**
	 * Static, so it is shared by every call and holds the last listing URL that was built.
	 */
	static String urlString = null;

	/**
	 * Each pair ends with '&', so pairs can be concatenated with no separator; for example ("uid",
	 * "42") gives "uid=42&", and the finished link therefore ends with a trailing '&'.
	 */
	private static String getParamString(String param_name, String param_value) {
		return param_name + "=" + param_value + "&";
	}

	public static String getPlazaAppModelList(Context context, String appKey,
			long userId, long userType) {
		BASE_URL = context.getResources().getString(
				MCResource.getInstance(context).getStringId("mc_ad_request_url"));
		urlString = BASE_URL + REQUEST_DOMAIN_URL + "m/getSquare.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ak", appKey);
		params.put("po", "7001");
		// The numeric ids become strings through concatenation with "", so a userId of 42 is sent
		// as "42".
		params.put("uid", userId + "");
		params.put("ut", userType + "");
		return doPostRequest(urlString, params, context);
	}

	public static String getPlazaLinkUrl(Context context, String appKey,
			long moduleId, long userId) {
		BASE_URL = context.getResources().getString(
				MCResource.getInstance(context).getStringId("mc_ad_request_url"));
		String linkUrl = BASE_URL + REQUEST_DOMAIN_URL + "m/linkModule.do?";
		String imStr = getParamString("im", PhoneUtil.getIMEI(context) + "_"
				+ PhoneUtil.getIMSI(context));
		String ptStr = getParamString("pt", "ANDR_"
				+ PhoneUtil.getSDKVersion());
		// The context is cast to Activity here and for the MAC lookup, so this method needs an
		// Activity context or it throws ClassCastException.
		String ssStr = getParamString("ss", "ANDR_"
				+ PhoneUtil.getResolution((Activity) context));
		String uaStr = getParamString("ua", PhoneUtil.getPhoneType());
		String zoStr = getParamString("zo", PhoneUtil.getPhoneLanguage());
		String mcStr = getParamString("mc",
				1 + "_" + PhoneUtil.getLocalMacAddress((Activity) context));
		String nwStr = getParamString("nw", getNetworkType(context));
		String pnStr1 = getParamString("pn",
				MCAppUtil.getAppPackageName(context));
		String jwdStr = getParamString("jwd", getJWD(context));
		String loStr = getParamString("lo", getLocation(context));
		String versnStr = getParamString("versn", "4");
		String chStr = getParamString("ch", "" + SharedPreferencesDB.getInstance(context).getChannelId());
		String netStr = getParamString("net", getNet(context));
		String sdStr = getParamString("sd", "" + getSd());

		String akStr = getParamString("ak", appKey);
		String poStr = getParamString("po", "7001");
		String pnStr = getParamString("pn", context.getPackageName());
		String uidStr = getParamString("uid", "" + userId);
		String midStr = getParamString("mid", moduleId + "");

		// The pairs are joined in this fixed order after the "?" that ends linkUrl.
		return linkUrl + imStr + ptStr + ssStr + uaStr + zoStr + mcStr
				+ nwStr + pnStr1 + jwdStr + loStr + versnStr + chStr + netStr
				+ sdStr + akStr + poStr + pnStr + uidStr + midStr;
	}
}
