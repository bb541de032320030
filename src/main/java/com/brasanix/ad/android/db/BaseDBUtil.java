/*
 * Shared base for the table helpers: each instance owns an AdMyDBOpenHelper on the file "mcAd.db"
 * at schema version 2, plus the current readable and writable handles. Subclasses call
 * openReadableDB or openWriteableDB before using the matching field and the close method
 * afterwards, because each field holds only the last handle opened. It also offers row-existence
 * and table-existence checks on a database the caller passes in.
 */
package com.brasanix.ad.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.ad.android.db.constant.AdBaseDBConstant;

public abstract class BaseDBUtil implements AdBaseDBConstant {

	protected SQLiteDatabase writableDatabase;
	protected SQLiteDatabase readableDatabase;
	protected AdMyDBOpenHelper myDBOpenHelper;
	protected Context context;

	public BaseDBUtil(Context context) {
		this.context = context;
		// Raising this version number makes the helper run onUpgrade, which clears all three
		// tables.
		myDBOpenHelper = new AdMyDBOpenHelper(context, "mcAd.db",
				2);
	}

	/**
	 * 关闭读数据库
	 */
	public void closeReadableDB() {
		// The null check covers a close call made before any open.
		if (readableDatabase != null) {
			readableDatabase.close();
		}
	}

	/**
	 * 关闭写数据库
	 */
	public void closeWriteableDB() {
		if (writableDatabase != null) {
			writableDatabase.close();
		}
	}

	/**
	 * 检查表中是否存在对应的列数据
	 * 
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @param columnValue
	 * @return
	 */
	public boolean isRowExisted(SQLiteDatabase db, String tableName,
			String columnName, long columnValue) {
		boolean isRowExisted = false;
		try {
			// The value is concatenated into the selection, so column "dl_id" and value 5 give
			// "dl_id=5"; any query error reads as not existing.
			Cursor c = db.query(tableName, null, columnName + "="
					+ columnValue, null, null, null, null);
			if (c.getCount() > 0) {// 存在这条数据
				isRowExisted = true;
			} else {// 不存在这条数据
				isRowExisted = false;
			}
		} catch (Exception e) {
			isRowExisted = false;
		}
		return isRowExisted;
	}

	/**
	 * 检查表中是否存在对应的列数据
	 * 
	 * @param db
	 * @param tableName
	 * @param columnName
	 * @param columnValue
	 * @return
	 */
	public boolean isRowExisted(SQLiteDatabase db, String tableName,
			String columnName, String columnValue) {
		boolean isRowExisted = false;
		try {
			// Binds the value as a query argument; AdDLDBUtil.saveApkModel calls this with its
			// open writable database to choose between insert and update.
			Cursor c = db.query(tableName, null, columnName + "=?",
					new String[] { String.valueOf(columnValue) }, null, null, null);
			if (c.getCount() > 0) {// 存在这条数据
				isRowExisted = true;
			} else {// 不存在这条数据
				isRowExisted = false;
			}
		} catch (Exception e) {
			isRowExisted = false;
			e.printStackTrace();
		}
		return isRowExisted;
	}

	/**
	 * 打开读数据库
	 */
	public void openReadableDB() {
		readableDatabase = myDBOpenHelper.getReadableDatabase();
	}

	/**
	 * 打开写数据库
	 */
	public void openWriteableDB() {
		writableDatabase = myDBOpenHelper.getWritableDatabase();
	}

	/**
	 * 清空指定表中的所有数据
	 * 
	 * @param tableName
	 * @return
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
	
	/**
	 * 判断表是否存在
	 * 
	 * @param db
	 * @param tableName
	 * @return
	 */
	public boolean tabbleIsExist(SQLiteDatabase db,String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts sqlite_master entries of type table with the trimmed name; a null name or a
			// failed query yields false.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return result;
	}
}
