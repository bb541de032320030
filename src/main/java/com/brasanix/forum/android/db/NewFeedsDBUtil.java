/*
 * Keeps a single feeds JSON snapshot and its update time in new_feeds_table under a fixed id,
 * using a lazily created shared instance. Reads return a two-element array holding the JSON and
 * the time as text; writes insert the row on the first save and update it after that.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.db.constant.FeedsDBConstant;
import com.brasanix.forum.android.util.DateUtil;

public class NewFeedsDBUtil extends BaseDBUtil implements FeedsDBConstant {
	
	/**
	 * A fixed id, so every update overwrites the same single row.
	 */
	private static final int FEEDS_ID = 1;
	private static NewFeedsDBUtil feedsDBUtil; 

	public NewFeedsDBUtil(Context context) {
		super(context);
	}
	
	public static NewFeedsDBUtil getInstance(Context context) {
		if(feedsDBUtil == null) 
		{
			feedsDBUtil = new NewFeedsDBUtil(context);
		}
		return feedsDBUtil;
	}
	
	/**
	 * 删除动态列表数据
	 * 
	 * @return
	 */
	public boolean delteFeedsList() {
		return removeAllEntries("new_feeds_table");
	}


	/**
	 * 得到动态的数据
	 * @return
	 */
	public String[] getFeedsTopicJsonString(){
		String[] strs = null;
		String jsonStr = null;
		long upTime= 0;
		Cursor cursor = null;
        try {
            openReadableDB();
            cursor = readableDatabase.rawQuery("SELECT * FROM new_feeds_table", null);
            // If several rows exist the last one read wins; an empty table yields {null, "0"}.
            while(cursor.moveToNext()){
            	jsonStr = cursor.getString(1);
            	upTime= cursor.getLong(2);
            }
            strs =new String[2];
        	strs[0]=jsonStr;
        	// The long read from column 2 is turned into its decimal text.
        	strs[1]=""+upTime;
            return strs;
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
			if (cursor != null) {
				cursor.close();
			}

			closeReadableDB();
		}

        // Reached only when the query throws.
        return null;
	}

	/**
	 * 更新动态数据
	 * 
	 * @param jsonStr
	 * @return
	 */
	public boolean updateFeedsTopicJsonString(String jsonStr) {
		try {
			openWriteableDB();
			ContentValues values = new ContentValues();
			values.put("id", FEEDS_ID);
			values.put("jsonStr", jsonStr);
			values.put("update_time", DateUtil.getCurrentTime());
			if (!isRowExisted(writableDatabase, "new_feeds_table", "id", FEEDS_ID)) {
				writableDatabase.insertOrThrow("new_feeds_table", null, values);
			} else {
				writableDatabase.update("new_feeds_table", values, "id="+FEEDS_ID, null);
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
