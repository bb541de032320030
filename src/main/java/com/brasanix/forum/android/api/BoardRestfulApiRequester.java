package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * The board module's request: the forum's categories and boards.
 */
public class BoardRestfulApiRequester extends BaseRestfulApiRequester {
	private static String BOARD_FORUM_INFO_URL = "board/forumInfo.do";

	public static String getForumInfo(Context context) {
		return doPostRequest(BOARD_FORUM_INFO_URL, new HashMap<String, String>(), context);
	}
}
