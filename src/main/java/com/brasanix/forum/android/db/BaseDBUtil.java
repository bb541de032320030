package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.forum.android.db.constant.BaseDBConstant;

/**
 * Base of the forum's table helpers, over the database mcForum2.db.
 */
public abstract class BaseDBUtil implements BaseDBConstant {

	public static final String DATABASE_NAME = "mcForum2.db";
	public static final int DATABASE_VERSION = 1;

	protected SQLiteDatabase writableDatabase;
	protected SQLiteDatabase readableDatabase;
	protected ForumDBOpenHelper myDBOpenHelper;
	protected Context context;

	public BaseDBUtil(Context context) {
		this.context = context;
		myDBOpenHelper = new ForumDBOpenHelper(context, DATABASE_NAME, DATABASE_VERSION);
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

	/**
	 * Whether the table holds a row whose column has this value; a query error counts as no.
	 */
	public boolean isRowExisted(SQLiteDatabase db, String tableName, String columnName, long columnValue) {
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, null, columnName + "=?",
					new String[] { String.valueOf(columnValue) }, null, null, null);
			return cursor.getCount() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Empties the table; false when the delete fails.
	 */
	public boolean removeAllEntries(String tableName) {
		try {
			openWriteableDB();
			writableDatabase.delete(tableName, null, null);
		} catch (Exception e) {
			return false;
		} finally {
			closeWriteableDB();
		}
		return true;
	}
}
