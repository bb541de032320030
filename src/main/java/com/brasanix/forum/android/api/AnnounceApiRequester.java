/*
 * Builds POST requests for a page of announcements and for setting the verify value of one
 * announcement. Each sends its numbers as decimal strings through doPostRequest and returns the
 * raw response.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.forum.android.constant.AnnoConstant;

import java.util.HashMap;

public class AnnounceApiRequester extends BaseRestfulApiRequester implements AnnoConstant {
	
    public static String getAnnoList(Context context, int page, int pageSize) {
    	String url = "announce/getVerifyAnnounceList.do";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);

        return doPostRequest(url, params, context);
    }
	
	/**
	 * verify is sent unchanged; what its values mean is decided by the server.
	 */
	public static String verifyAnno(Context context, int verify, int announceId) {
		String url = "announce/verifyAnnounce.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("verify", "" + verify);
		params.put("announceId", "" + announceId);

		return doPostRequest(url, params, context);
	}
}
