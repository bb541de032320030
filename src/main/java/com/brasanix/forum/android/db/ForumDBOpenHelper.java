package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The forum's database, which keeps server replies on the device. Readers take jsonStr at
 * column index 1 and update_time at index 2, so the column order must stay.
 */
public class ForumDBOpenHelper extends SQLiteOpenHelper {

	public ForumDBOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// one row per user id
		db.execSQL("CREATE TABLE IF NOT EXISTS moderator_board("
				+ "id INTEGER PRIMARY KEY,"
				+ "jsonStr TEXT,"
				+ "update_time LONG);");
		// a single row, id 1
		db.execSQL("CREATE TABLE IF NOT EXISTS new_feeds_table("
				+ "id INTEGER PRIMARY KEY,"
				+ "jsonStr TEXT,"
				+ "update_time LONG);");
		// step 5: the friends a user can mention, one row per user id
		db.execSQL("CREATE TABLE IF NOT EXISTS mention_friend("
				+ "id INTEGER PRIMARY KEY,"
				+ "jsonStr TEXT,"
				+ "update_time LONG);");
	}

	/**
	 * The tables only cache what the server holds, so an upgrade starts them afresh.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS moderator_board");
		db.execSQL("DROP TABLE IF EXISTS new_feeds_table");
		// step 5
		db.execSQL("DROP TABLE IF EXISTS mention_friend");
		onCreate(db);
	}
}
