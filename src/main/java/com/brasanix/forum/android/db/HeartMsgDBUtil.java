/*
 * Stores and reads per-user heartbeat and message JSON strings in two SQLite tables through one
 * shared static instance. Each method opens the base-class database handle, runs one statement and
 * closes the handle in finally, so no call keeps it open for the next. Failures are caught: writes
 * report false and reads return whatever list was built, which may be empty. getNewInstance and
 * changeUser replace the shared instance, while getInstance reuses it.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.db.constant.BaseDBConstant;
import com.brasanix.forum.android.db.constant.HeartMsgDBConstant;

import java.util.ArrayList;
import java.util.List;

public class HeartMsgDBUtil extends BaseHeartDBUtil implements BaseDBConstant,HeartMsgDBConstant{
	public static final String DATABASE_NAME = "mcForum2_heart.db";
	int DEFAULT_VERSION = 1;
	protected Context context;
	private static HeartMsgDBUtil heartMsgDBUtil;

	protected HeartMsgDBUtil(Context context) {
		super(context);
	}
	
	/**
	 * Always builds a new instance and drops the cached one, so later getInstance calls use the
	 * context given here.
	 */
	public static void changeUser(Context context){
		getNewInstance(context);
	}

	/**
	 * Created lazily; the context passed on the first call is kept until getNewInstance replaces
	 * the instance.
	 */
	public static HeartMsgDBUtil getInstance(Context context) {
		if (heartMsgDBUtil == null) {
			heartMsgDBUtil = new HeartMsgDBUtil(context);
		}
		return heartMsgDBUtil;
	}
	
	public static HeartMsgDBUtil getNewInstance(Context context) {
		heartMsgDBUtil = new HeartMsgDBUtil(context);
		return heartMsgDBUtil;
	}

	
	/**
	 * Clears heartbeat rows for all users; an exception yields false without being logged.
	 */
	public boolean deleteHeartBeatList(){
		try {
			openWriteableDB();
			writableDatabase.delete("t_heart_beat", null, null);
			return true;
		} catch (Exception e) {
		}finally{
			closeWriteableDB();
		}
		return false;
	}
	
	
	public boolean deleteHeartBeatList(long userId){
		try {
			openWriteableDB();
			writableDatabase.delete("t_heart_beat", "userId =?", new String[]{userId + "" });
			return true;
		} catch (Exception e) {
		}finally{
			closeWriteableDB();
		}
		return false;
	}
	
	/**
	 * There is no ORDER BY, so rows come in whatever order SQLite returns; column 2 is jsonStr,
	 * given the table's heatBeatId, userId, jsonStr column order.
	 */
	public List<String> getHeartBeatList(){
		Cursor cursor =null;
		List<String> jsonStrs = new ArrayList<String>();
		try {
			openReadableDB();
			cursor= readableDatabase.rawQuery("SELECT * FROM t_heart_beat", null);
			if(cursor.getCount()>0){
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String json = cursor.getString(2);
					jsonStrs.add(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor !=null)cursor.close();
			closeReadableDB();
		}
		return jsonStrs;
	}
	
	public List<String> getHeartBeatList(long userId){
		Cursor cursor =null;
		List<String> jsonStrs = new ArrayList<String>();
		try {
			openReadableDB();
			
			// Newest first, because the autoincrement heatBeatId grows with each insert.
			cursor= readableDatabase.rawQuery("SELECT * FROM t_heart_beat WHERE userId=? ORDER BY heatBeatId DESC", new String[]{userId + ""});
			if(cursor.getCount()>0){
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String json = cursor.getString(2);
					jsonStrs.add(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor !=null)cursor.close();
			closeReadableDB();
		}
		return jsonStrs;
	}
	
	public List<String> getMessages(long userId, int startNum, int pageSize){
		Cursor cursor =null;
		List<String> jsonStrs = new ArrayList<String>();
		try {
			openReadableDB();
			// SQLite reads LIMIT a,b as offset a, count b. For example, 20,10 returns rows 21 to 30.
			cursor= readableDatabase.rawQuery("SELECT * FROM t_message WHERE userId=? ORDER BY msgId DESC LIMIT ?,?", new String[]{userId + "", startNum +"" , pageSize + ""});
			// An offset past the last row gives an empty cursor and so an empty list.
			if(cursor.getCount()>0){
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String json = cursor.getString(2);
					jsonStrs.add(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor !=null)cursor.close();
			closeReadableDB();
		}
		return jsonStrs;
	}

	public boolean saveHeartBeatModel(long userId,String jsonStr){
		// A null jsonStr inserts nothing but still returns true.
		if(jsonStr!=null){
			try {
				openWriteableDB();
				ContentValues values = new ContentValues();
				values.put("userId", userId);
				values.put("jsonStr", jsonStr);
				// insertOrThrow raises on failure, so a failed insert lands in the catch and
				// returns false.
				writableDatabase.insertOrThrow("t_heart_beat", null, values);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeWriteableDB();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Same flow as saveHeartBeatModel but writes to t_message, whose rows getMessages pages
	 * through.
	 */
	public boolean saveMessageModel(long userId,String jsonStr){
		if(jsonStr!=null){
			try {
				openWriteableDB();
				ContentValues values = new ContentValues();
				values.put("userId", userId);
				values.put("jsonStr", jsonStr);
				writableDatabase.insertOrThrow("t_message", null, values);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeWriteableDB();
			}
			return false;
		}
		return true;
	}
	
	
}
