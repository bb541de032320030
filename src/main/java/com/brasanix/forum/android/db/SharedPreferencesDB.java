package com.brasanix.forum.android.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasanix.base.forum.android.util.MCResource;

/**
 * The forum's settings kept on the device (file mc_forum.prefs): the forum key, the logged-in
 * user's access, the picture mode, the lists' last update dates and the recorded lengths of draft
 * audio.
 */
public class SharedPreferencesDB {

	/**
	 * One shared instance; the context of the first getInstance call is kept.
	 */
	private static SharedPreferencesDB sharedPreferencesDB = null;
	private SharedPreferences prefs = null;
	private Context context;

	protected SharedPreferencesDB(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("mc_forum.prefs", Context.MODE_PRIVATE);
	}

	public static SharedPreferencesDB getInstance(Context context) {
		if (sharedPreferencesDB == null) {
			sharedPreferencesDB = new SharedPreferencesDB(context);
		}
		return sharedPreferencesDB;
	}

	/**
	 * The key the forum's server knows this app by. Until one is stored, it is read from the
	 * string resource mc_forum_key (the app's setting) and stored.
	 */
	public String getForumKey() {
		String forumKey = prefs.getString("forumKey", null);
		if (forumKey == null || forumKey.length() == 0) {
			forumKey = MCResource.getInstance(context).getString("mc_forum_key");
			prefs.edit().putString("forumKey", forumKey).commit();
		}
		return forumKey;
	}

	/**
	 * The access token of the logged-in user, or null when nobody is logged in.
	 */
	public String getAccessToken() {
		return prefs.getString("accessToken", null);
	}

	public void saveUserAccess(String accessToken) {
		prefs.edit().putString("accessToken", accessToken).commit();
	}

	public void removeUserAccess() {
		prefs.edit().remove("accessToken").commit();
	}

	/**
	 * True when pictures are not loaded over a mobile network; false by default.
	 */
	public boolean getPicModeFlag() {
		return prefs.getBoolean("picMode", false);
	}

	public void setPicModeFlag(boolean picMode) {
		prefs.edit().putBoolean("picMode", picMode).commit();
	}

	/**
	 * When the list named by key was last refreshed, in milliseconds; 0 when never.
	 */
	public Long getListLastUpdateDate(String key) {
		return prefs.getLong(key + "lastUpdate", 0);
	}

	public void updateListLastUpdateDate(String key, Long date) {
		prefs.edit().putLong(key + "lastUpdate", date).commit();
	}

	/**
	 * The length of the draft audio file named fileName, as the recorder gave it; 0 when unknown.
	 */
	public int getTopicDraftAudioTime(String fileName) {
		return prefs.getInt(fileName + "audioTime", 0);
	}

	public void saveTopicDraftAudioTime(String fileName, int audioTime) {
		prefs.edit().putInt(fileName + "audioTime", audioTime).commit();
	}

	// the logged-in user and the accounts used on this device

	/**
	 * The id, nickname and role of the user the access belongs to; they stay after a logout, so
	 * the login screen offers that user's account again.
	 */
	public void saveUserInfo(long userId, String nickname, int roleNum) {
		prefs.edit().putLong("userId", userId).putString("nickname", nickname).putInt("roleNum", roleNum)
				.commit();
	}

	public long getUserId() {
		return prefs.getLong("userId", 0);
	}

	public String getNickname() {
		return prefs.getString("nickname", null);
	}

	public int getRoleNum() {
		return prefs.getInt("roleNum", 0);
	}

	/**
	 * The accounts logged in with on this device, as a JSON array of {user_id, email, pwd}, the
	 * latest first.
	 */
	public String getUserAccounts() {
		return prefs.getString("userAccounts", "[]");
	}

	public void saveUserAccounts(String accounts) {
		prefs.edit().putString("userAccounts", accounts).commit();
	}

	/**
	 * A user list as the server last sent it, kept under key to be shown before the network
	 * answers; null when none is kept.
	 */
	public String getUserListJson(String key) {
		return prefs.getString(key + "userList", null);
	}

	public void saveUserListJson(String key, String json) {
		prefs.edit().putString(key + "userList", json).commit();
	}

	// whether new replies and @-mentions are notified, true until turned off

	public boolean getReplyNotificationFlag() {
		return prefs.getBoolean("replyNotification", true);
	}

	public void setReplyNotificationFlag(boolean flag) {
		prefs.edit().putBoolean("replyNotification", flag).commit();
	}

	public boolean getMentionFriendNotificationFlag() {
		return prefs.getBoolean("mentionFriendNotification", true);
	}

	public void setMentionFriendNotificationFlag(boolean flag) {
		prefs.edit().putBoolean("mentionFriendNotification", flag).commit();
	}

	// the forum's id, which the plaza's search carries; 0 when none is kept

	public long getForumid() {
		return prefs.getLong("forumId", 0);
	}
}
