package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The polls a user voted in on this device: for each user and topic, the time (in milliseconds)
 * until which the topic's vote button stays hidden, in the table poll_posts.
 */
public class PollPostsDBUtil extends BaseDBUtil {

	private static PollPostsDBUtil pollPostsDBUtil;

	public PollPostsDBUtil(Context context) {
		super(context);
	}

	public static PollPostsDBUtil getInstance(Context context) {
		if (pollPostsDBUtil == null) {
			pollPostsDBUtil = new PollPostsDBUtil(context);
		}
		return pollPostsDBUtil;
	}

	/**
	 * The end time stored for the user's vote in the topic; 0 when the user has not voted here.
	 */
	public long getposts(long topicId, long userId) {
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query("poll_posts", new String[] { "end_time" }, "user_id=? AND topic_id=?",
					new String[] { String.valueOf(userId), String.valueOf(topicId) }, null, null, null);
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
	}

	public boolean updatePosts(long userId, long topicId, long endTime, long updateTime) {
		try {
			openWriteableDB();
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("topic_id", topicId);
			values.put("end_time", endTime);
			values.put("update_time", updateTime);
			writableDatabase.replaceOrThrow("poll_posts", null, values);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeWriteableDB();
		}
	}
}
