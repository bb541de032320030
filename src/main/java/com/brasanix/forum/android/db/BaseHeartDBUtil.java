package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the heart-beat and message tables' helper, over the database mcForum2_heart.db.
 */
public abstract class BaseHeartDBUtil {

	protected SQLiteDatabase writableDatabase;
	protected SQLiteDatabase readableDatabase;
	protected HeartMsgDBOpenHelper myDBOpenHelper;

	public BaseHeartDBUtil(Context context) {
		myDBOpenHelper = new HeartMsgDBOpenHelper(context, "mcForum2_heart.db", 1);
	}

	/**
	 * The helper hands every caller the same database; each open takes a reference that its close
	 * gives back, so a thread closing its use does not close another thread's.
	 */
	public void openReadableDB() {
		readableDatabase = myDBOpenHelper.getReadableDatabase();
		readableDatabase.acquireReference();
	}

	public void openWriteableDB() {
		writableDatabase = myDBOpenHelper.getWritableDatabase();
		writableDatabase.acquireReference();
	}

	public void closeReadableDB() {
		if (readableDatabase != null) {
			readableDatabase.close();
		}
	}

	public void closeWriteableDB() {
		if (writableDatabase != null) {
			writableDatabase.close();
		}
	}
}
