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
		// the friends a user can mention, one row per user id
		db.execSQL("CREATE TABLE IF NOT EXISTS mention_friend("
				+ "id INTEGER PRIMARY KEY,"
				+ "jsonStr TEXT,"
				+ "update_time LONG);");
		// the publish screens' drafts (one row per draft id), the user's votes (the time
		// until which a topic's vote button stays hidden) and server replies kept by a key
		db.execSQL("CREATE TABLE IF NOT EXISTS topic_draft("
				+ "id INTEGER PRIMARY KEY,"
				+ "title TEXT,"
				+ "content TEXT,"
				+ "board_id LONG,"
				+ "board_name TEXT,"
				+ "vote_string TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS poll_posts("
				+ "user_id LONG,"
				+ "topic_id LONG,"
				+ "end_time LONG,"
				+ "update_time LONG,"
				+ "PRIMARY KEY(user_id, topic_id));");
		db.execSQL("CREATE TABLE IF NOT EXISTS json_cache("
				+ "id TEXT PRIMARY KEY,"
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
		db.execSQL("DROP TABLE IF EXISTS mention_friend");
		db.execSQL("DROP TABLE IF EXISTS topic_draft");
		db.execSQL("DROP TABLE IF EXISTS poll_posts");
		db.execSQL("DROP TABLE IF EXISTS json_cache");
		onCreate(db);
	}
}
