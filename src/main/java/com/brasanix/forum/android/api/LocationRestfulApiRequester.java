package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

public class LocationRestfulApiRequester extends BaseRestfulApiRequester {

	/**
	 * Saves where the logged-in user is; the address is not sent when unknown.
	 */
	public static String saveLocation(Context context, double longitude, double latitude, String addrStr) {
		String url = "location/saveLocation.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("longitude", "" + longitude);
		params.put("latitude", "" + latitude);
		if (addrStr != null) {
			params.put("addr", addrStr);
		}
		return doPostRequest(url, params, context);
	}
}
