package com.brasanix.plaza.android.api;

import android.content.Context;

import com.brasanix.ad.android.api.BaseRestfulApiRequester;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.plaza.android.api.constant.PlazaApiConstant;

import java.util.HashMap;

public class SearchRestfulApiRequester extends BaseRestfulApiRequester implements
		PlazaApiConstant {

	/**
	 * POSTs the search to the plaza's server (the base URL of the ad requesters) and returns its
	 * JSON, or "connection_fail". context must be an Activity (doPostRequest casts it).
	 */
	public static String getSearchList(Context context, int searchType,
			String keyword, long boardId, int page, int pageSize,
			String forumKey, int sortType, int filterType) {
		BASE_URL = context.getResources().getString(
				MCResource.getInstance(context).getStringId("mc_ad_request_url"));
		String url = BASE_URL + REQUEST_DOMAIN_URL + "search/plazaSearch.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchType", searchType + "");
		params.put("keyword", keyword);
		params.put("boardId", boardId + "");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("forumKey", forumKey);
		params.put("sortType", sortType + "");
		params.put("filterType", filterType + "");
		return doPostRequest(url, params, context);
	}
}
