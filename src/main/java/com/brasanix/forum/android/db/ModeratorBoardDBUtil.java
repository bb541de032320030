/*
 * Caches one JSON string per user id in the moderator_board table, along with its update time,
 * behind a lazily created shared instance. Each call opens the base-class database, does its work
 * and closes it in finally; reads return null and writes return false when an exception is caught.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.db.constant.ModeratorBoardDBConstant;
import com.brasanix.forum.android.util.DateUtil;

public class ModeratorBoardDBUtil extends BaseDBUtil implements ModeratorBoardDBConstant {
	private static ModeratorBoardDBUtil moderatorBoardDBUtil;

	public ModeratorBoardDBUtil(Context context) {
		super(context);
	}

	public static ModeratorBoardDBUtil getInstance(Context context) {
		if (moderatorBoardDBUtil == null) {
			moderatorBoardDBUtil = new ModeratorBoardDBUtil(context);
		}
		return moderatorBoardDBUtil;
	}

	/**
	 * 删除版块管理数据
	 * 
	 * @return
	 */
	public boolean delteModeratorBoardList() {
		// Delegates to the base class and returns its result unchanged.
		return removeAllEntries("moderator_board");
	}
	/**
	 * 得到版块管理的数据
	 * @param userId
	 * @return
	 */
	public String getModeratorBoardJsonString(long userId){
		String jsonStr = null;
		Cursor cursor = null;
        try {
            openReadableDB();
            cursor = readableDatabase.rawQuery("SELECT * FROM moderator_board", null);
            cursor.close();
            // The filter is built by concatenating the long userId, so it only ever holds a
            // numeric literal.
            cursor = readableDatabase.query("moderator_board", null, "id=" + userId, null, null, null, null);
            // With several matching rows the last one read wins; with none, jsonStr stays null and
            // null is returned.
            while(cursor.moveToNext()){
            	jsonStr = cursor.getString(1);
            }
            return jsonStr;
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
			if (cursor != null) {
				cursor.close();
			}

			closeReadableDB();
		}

        return null;
	}

	/**
	 * 更新版块管理的数据
	 * 
	 * @param jsonStr
	 * @return
	 */
	public boolean updateModeratorBoardString(String jsonStr, long userId) {
		// Inserts when no row with this userId exists, otherwise overwrites jsonStr and
		// update_time. Returns false if either step throws.
		try {
			openWriteableDB();
			ContentValues values = new ContentValues();
			values.put("id", userId);
			values.put("jsonStr", jsonStr);
			values.put("update_time", DateUtil.getCurrentTime());
			// isRowExisted runs on the same open writable handle, so the check and the write use
			// one connection.
			if (!isRowExisted(writableDatabase, "moderator_board", "id", userId)) {
				writableDatabase.insertOrThrow("moderator_board", null, values);
			} else {
				writableDatabase.update("moderator_board", values, "id="+userId, null);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeWriteableDB();
		}
		return false;
	}

}
