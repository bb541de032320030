package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.util.DateUtil;

/**
 * Server replies kept on the device under a key (the forum's boards, the first page of the
 * home lists), shown before the network answers; in the table json_cache.
 */
public class JsonCacheDBUtil extends BaseDBUtil {

	private static JsonCacheDBUtil jsonCacheDBUtil;

	public JsonCacheDBUtil(Context context) {
		super(context);
	}

	public static JsonCacheDBUtil getInstance(Context context) {
		if (jsonCacheDBUtil == null) {
			jsonCacheDBUtil = new JsonCacheDBUtil(context);
		}
		return jsonCacheDBUtil;
	}

	/**
	 * The reply kept under the key and when it was kept, {json, time as text}; null when none is
	 * kept.
	 */
	public String[] getJsonString(String key) {
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query("json_cache", null, "id=?", new String[] { key }, null, null, null);
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new String[] { cursor.getString(1), "" + cursor.getLong(2) };
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
	}

	public boolean updateJsonString(String key, String jsonStr) {
		try {
			openWriteableDB();
			ContentValues values = new ContentValues();
			values.put("id", key);
			values.put("jsonStr", jsonStr);
			values.put("update_time", DateUtil.getCurrentTime());
			writableDatabase.replaceOrThrow("json_cache", null, values);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeWriteableDB();
		}
	}
}
