package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * The notices the forum server gives when the forum opens: the pop notice and the app's newest
 * version.
 */
public class NoticeRestfulApiRequester extends BaseRestfulApiRequester {

	public static String getPopNotice(Context context) {
		String url = "notice/getPopNotice.do";
		return doPostRequest(url, new HashMap<String, String>(), context);
	}

	public static String getAppVersion(Context context) {
		String url = "notice/getAppVersion.do";
		return doPostRequest(url, new HashMap<String, String>(), context);
	}
}
