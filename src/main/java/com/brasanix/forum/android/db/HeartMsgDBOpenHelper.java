/*
 * Creates two tables, one for heartbeat records and one for message records, each holding an
 * autoincrement id, a user id and a JSON text column.
 */
package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 心跳数据库
 * 
 */
public class HeartMsgDBOpenHelper extends SQLiteOpenHelper{

	public HeartMsgDBOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS t_heart_beat(" 
				+ "heatBeatId integer primary key autoincrement,"
				+ "userId LONG,"
				+ "jsonStr TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_message(" 
				+ "msgId integer primary key autoincrement,"
				+ "userId LONG,"
				+ "jsonStr TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading only empties both tables; the onCreate call that follows leaves the existing
		// tables as they are because of IF NOT EXISTS.
		db.delete("t_heart_beat", null, null);
		db.delete("t_message", null, null);
		onCreate(db);
	}

}
