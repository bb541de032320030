package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.util.DateUtil;

/**
 * The friends each user can mention, kept as the server's JSON reply, one row per user id.
 */
public class MentionFriendDBUtil extends BaseDBUtil {

	private static MentionFriendDBUtil mentionFriendDBUtil;

	public MentionFriendDBUtil(Context context) {
		super(context);
	}

	/**
	 * The first context passed in is kept for all later calls.
	 */
	public static MentionFriendDBUtil getInstance(Context context) {
		if (mentionFriendDBUtil == null) {
			mentionFriendDBUtil = new MentionFriendDBUtil(context);
		}
		return mentionFriendDBUtil;
	}

	/**
	 * The JSON kept for userId, or null when there is none.
	 */
	public String getMentionFriendJsonString(long userId) {
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query("mention_friend", null, "id=?",
					new String[] { String.valueOf(userId) }, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return null;
	}

	/**
	 * Keeps jsonStr for userId in place of what was kept; false when the write fails.
	 */
	public boolean updateMentionFriendJsonString(String jsonStr, long userId) {
		try {
			openWriteableDB();
			ContentValues values = new ContentValues();
			values.put("id", userId);
			values.put("jsonStr", jsonStr);
			values.put("update_time", DateUtil.getCurrentTime());
			writableDatabase.replaceOrThrow("mention_friend", null, values);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeWriteableDB();
		}
		return false;
	}
}
