package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * The message module of the forum server: the heart beat, private messages and the blacklist.
 */
public class HeartMsgRestfulApiRequester extends BaseRestfulApiRequester {

	/**
	 * The heart beat polls on its own, so it is not counted as the user's activity.
	 */
	public static String getHeartBeat(Context context) {
		String url = "message/heartBeat.do";
		return post(url, new HashMap<String, String>(), context);
	}

	/**
	 * type: 1 text, 2 an image's URL, 3 a sound's URL.
	 */
	public static String sendMessage(Context context, long toUserId, String content, int type) {
		String url = "message/sendMessage.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("toUserId", "" + toUserId);
		params.put("content", content);
		params.put("type", "" + type);
		return doPostRequest(url, params, context);
	}

	/**
	 * The messages chatUserId sent the logged-in user that are not read yet.
	 */
	public static String getMessageList(Context context, long chatUserId) {
		String url = "message/getMessageList.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("chatUserId", "" + chatUserId);
		return doPostRequest(url, params, context);
	}

	/**
	 * Marks the messages read; msgIds is comma-separated.
	 */
	public static String updateMessage(Context context, String msgIds) {
		String url = "message/updateMessage.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msgIds", msgIds);
		return doPostRequest(url, params, context);
	}

	public static String getMsgUserList(Context context, int page, int pageSize) {
		String url = "message/getMsgUserList.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("pageSize", "" + pageSize);
		return doPostRequest(url, params, context);
	}

	/**
	 * blackStatus 1 puts blackUserId on userId's blacklist, 0 takes him off.
	 */
	public static String setUserBlack(Context context, int blackStatus, long userId, long blackUserId) {
		String url = "message/setUserBlack.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "" + blackStatus);
		params.put("userId", "" + userId);
		params.put("blackUserId", "" + blackUserId);
		return doPostRequest(url, params, context);
	}
}
