/*
 * Builds the favourite requests. Each method fills a fresh map with decimal-string parameters and
 * hands it to doPostRequest. That call adds the forum key, the access token and the device ids,
 * marks the user as active, and returns the reply body or "connection_fail".
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * The favourite module's requests, for the logged-in user.
 */
public class FavoriteRestfulApiRequester extends BaseRestfulApiRequester {
	private static String FAVORITE_ADD_URL = "favorite/addFavorite.do";
	private static String FAVORITE_DEL_URL = "favorite/delFavorite.do";
	private static String FAVORITE_LIST_URL = "favorite/favoriteList.do";

	/**
	 * Adds (add true) or removes the topic from the user's favourites.
	 */
	public static String setFavoriteTopic(Context context, long topicId, long boardId, boolean add) {
		// Adding and removing send the same two fields, topicId and boardId; add only picks which
		// of the two paths the map is posted to.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId + "");
		params.put("boardId", boardId + "");
		return doPostRequest(add ? FAVORITE_ADD_URL : FAVORITE_DEL_URL, params, context);
	}

	public static String getUserFavoriteList(Context context, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		return doPostRequest(FAVORITE_LIST_URL, params, context);
	}
}
