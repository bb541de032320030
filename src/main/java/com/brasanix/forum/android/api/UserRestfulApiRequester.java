/*
 * Builds the user module's requests. Each method fills a fresh map of strings and posts it through
 * doPostRequest, which stamps the user-activity time, adds the forum key, the access token when
 * one is stored and the device ids, and returns the reply body or "connection_fail". The four
 * paged user lists share getUserList and differ only in path. The icon upload goes through
 * doUploadRequest, with the common fields in its query string.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.forum.android.constant.UserConstant;
import com.brasanix.forum.android.util.StringUtil;

import java.util.HashMap;

/**
 * The user module's requests: accounts (register, login, password), the profile and icon, the
 * follow relations and the user lists. Passwords are sent as the MD5 hex the callers make.
 */
public class UserRestfulApiRequester extends BaseRestfulApiRequester implements UserConstant {
	private static String USER_REGISTER_URL = "user/register.do";
	private static String USER_LOGIN_URL = "user/login.do";
	private static String USER_REG_OPEN_PLATFORM_URL = "user/regOpenPlatform.do";
	private static String USER_GET_USER_URL = "user/getUser.do";
	private static String USER_UPDATE_USER_URL = "user/updateUser.do";
	private static String USER_UPLOAD_ICON_URL = "user/uploadIcon.do";
	private static String USER_CHANGE_PASSWORD_URL = "user/changePassword.do";
	private static String USER_REG_USER_LIST_URL = "user/regUserList.do";
	private static String USER_RESET_PASSWORD_URL = "user/resetPassword.do";
	private static String USER_GET_USER_INFO_URL = "user/getUserInfo.do";
	private static String USER_BOARD_INFO_LIST_URL = "user/userBoardInfoList.do";
	private static String USER_FOLLOW_URL = "user/followUser.do";
	private static String USER_UNFOLLOW_URL = "user/unfollowUser.do";
	private static String USER_FAN_LIST_URL = "user/fanList.do";
	private static String USER_FOLLOW_LIST_URL = "user/followList.do";
	private static String USER_RECOMMEND_LIST_URL = "user/recommendUserList.do";
	private static String USER_SURROUND_LIST_URL = "user/surroundUserList.do";
	private static String USER_MENTION_FRIEND_LIST_URL = "user/mentionFriendList.do";

	public static String register(Context context, String email, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		// email and password are copied unchanged; a null one is sent as an empty value by the
		// form builder.
		params.put("email", email);
		params.put("password", password);
		return doPostRequest(USER_REGISTER_URL, params, context);
	}

	public static String login(Context context, String email, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends the same two fields as register; only the path differs.
		params.put("email", email);
		params.put("password", password);
		return doPostRequest(USER_LOGIN_URL, params, context);
	}

	/**
	 * Registers an email account for the platform user the open-platform login found.
	 */
	public static String regUserByOpenPlatform(Context context, String email, String icon, String password,
			int gender, String nickname, long platformId, String platformUserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("gender", gender + "");
		// The icon field is left out when StringUtil.isEmpty reports it empty; every other field
		// is always sent.
		if (!StringUtil.isEmpty(icon)) {
			params.put("icon", icon);
		}
		params.put("platformId", platformId + "");
		// platformId goes out as a decimal string and platformUserId as the given text.
		params.put("platformUserId", platformUserId);
		return doPostRequest(USER_REG_OPEN_PLATFORM_URL, params, context);
	}

	/**
	 * The logged-in user's own profile.
	 */
	public static String getUser(Context context) {
		// Sends no fields of its own: the user is named only by the access token the form builder
		// adds.
		return doPostRequest(USER_GET_USER_URL, new HashMap<String, String>(), context);
	}

	/**
	 * An empty icon keeps the current one.
	 */
	public static String updateUser(Context context, String nickname, String icon, int gender, String signature) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		if (!StringUtil.isEmpty(icon)) {
			params.put("icon", icon);
		}
		params.put("gender", gender + "");
		// nickname and signature are always sent, so a null one reaches the server as an empty
		// value rather than being left out like the icon.
		params.put("signature", signature);
		return doPostRequest(USER_UPDATE_USER_URL, params, context);
	}

	public static String uploadIcon(Context context, String filePath) {
		// Goes through doUploadRequest, so the result may also be "upload_images_fail" and the
		// common fields travel in the query string.
		return doUploadRequest(USER_UPLOAD_ICON_URL, filePath, context);
	}

	public static String changePassword(Context context, String oldPassword, String newPassword) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Both passwords are sent as given; the form builder URL-encodes them.
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		return doPostRequest(USER_CHANGE_PASSWORD_URL, params, context);
	}

	/**
	 * The accounts registered from this device, which the device's ids name.
	 */
	public static String getRegUserList(Context context) {
		// Sends no fields of its own; the imei and imsi the form builder adds are the only
		// device-specific values in the form.
		return doPostRequest(USER_REG_USER_LIST_URL, new HashMap<String, String>(), context);
	}

	public static String resetPassword(Context context, long userId, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		// userId travels as a decimal string, e.g. 1001 as "1001".
		params.put("userId", userId + "");
		params.put("password", password);
		return doPostRequest(USER_RESET_PASSWORD_URL, params, context);
	}

	public static String getUserInfo(Context context, long userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId + "");
		return doPostRequest(USER_GET_USER_INFO_URL, params, context);
	}

	/**
	 * The user's role and, for every board, whether the user moderates it or is banned or
	 * shielded there.
	 */
	public static String getUserBoardInfoList(Context context, long userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId + "");
		return doPostRequest(USER_BOARD_INFO_LIST_URL, params, context);
	}

	public static String followUser(Context context, long userId, long followUserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// followUser and unfollowUser send identical fields, userId and followUserId; only the
		// path differs between them.
		params.put("userId", userId + "");
		params.put("followUserId", followUserId + "");
		return doPostRequest(USER_FOLLOW_URL, params, context);
	}

	public static String unfollowUser(Context context, long userId, long followUserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId + "");
		params.put("followUserId", followUserId + "");
		return doPostRequest(USER_UNFOLLOW_URL, params, context);
	}

	/**
	 * The users who follow userId.
	 */
	public static String getFanList(Context context, long userId, int page, int pageSize) {
		// Delegates to getUserList with the fan path; the form holds userId, page and pageSize.
		return getUserList(context, USER_FAN_LIST_URL, userId, page, pageSize);
	}

	/**
	 * The users userId follows.
	 */
	public static String getFollowList(Context context, long userId, int page, int pageSize) {
		return getUserList(context, USER_FOLLOW_LIST_URL, userId, page, pageSize);
	}

	public static String getRecommendUserList(Context context, long userId, int page, int pageSize) {
		// Sends the same three fields as the fan and follow lists; only the path differs.
		return getUserList(context, USER_RECOMMEND_LIST_URL, userId, page, pageSize);
	}

	/**
	 * The users near the position (degrees) within radius metres, the nearest first; the position
	 * is kept as the logged-in user's own.
	 */
	public static String getSurroundUserList(Context context, long userId, double longitude, double latitude,
			int radius, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Built inline rather than through getUserList because it adds longitude, latitude and
		// radius. The doubles go out in Double.toString form, e.g. 121.47 as "121.47".
		params.put("userId", userId + "");
		params.put("longitude", longitude + "");
		params.put("latitude", latitude + "");
		params.put("radius", radius + "");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		return doPostRequest(USER_SURROUND_LIST_URL, params, context);
	}

	/**
	 * All the users userId can mention: those userId follows.
	 */
	public static String getMentionFriendList(Context context, long userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends only userId, with no page fields, so the whole list comes back in one reply.
		params.put("userId", userId + "");
		return doPostRequest(USER_MENTION_FRIEND_LIST_URL, params, context);
	}

	/**
	 * Shared by the three paged lists. It builds userId, page and pageSize as decimal strings and
	 * posts them to the given relative path, e.g. userId 7, page 1 and pageSize 20 give
	 * "userId=7", "page=1" and "pageSize=20".
	 */
	private static String getUserList(Context context, String url, long userId, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId + "");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		return doPostRequest(url, params, context);
	}
}
