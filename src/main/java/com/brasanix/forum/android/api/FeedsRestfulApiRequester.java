/*
 * Sends the feed requests. Each method puts its arguments into a fresh map as decimal strings and
 * posts it with doPostRequest, so every call counts as user activity and returns the reply body or
 * "connection_fail".
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.forum.android.constant.FeedsConstant;

import java.util.HashMap;

/**
 * The feeds module's requests: the logged-in user's feed, paged by page or by time, and one
 * user's actions.
 */
public class FeedsRestfulApiRequester extends BaseRestfulApiRequester implements FeedsConstant {
	private static String FEEDS_LIST_URL = "feeds/feedList.do";
	private static String FEEDS_NEW_URL = "feeds/newFeeds.do";
	private static String FEEDS_USER_URL = "feeds/userFeed.do";

	public static String getFeeds(Context context, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		return doPostRequest(FEEDS_LIST_URL, params, context);
	}

	/**
	 * The feed's actions before endTime (0: the newest).
	 */
	public static String getNewFeeds(Context context, long endTime) {
		HashMap<String, String> params = new HashMap<String, String>();
		// endTime goes out as a decimal string, so 0 is sent as "endTime=0". This request carries
		// no page or pageSize fields, so time-based and page-based paging never meet in one form.
		params.put("endTime", endTime + "");
		return doPostRequest(FEEDS_NEW_URL, params, context);
	}

	public static String getUserFeed(Context context, long userId, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		// userId, page and pageSize are all converted with + "", e.g. user 7 on page 2 of 20 gives
		// "7", "2" and "20".
		params.put("userId", userId + "");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		return doPostRequest(FEEDS_USER_URL, params, context);
	}
}
