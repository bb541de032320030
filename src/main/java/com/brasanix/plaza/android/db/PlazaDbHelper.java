/*
 * Caches a single JSON string in the SQLite table t_plaza. setJsonStr wipes every row and inserts
 * the new string, and getJsonStr reads back the first non-null jsonStr. Each call opens the
 * database through SQLiteOpenHelper, keeps it in the shared sqLiteDatabase field, and closes it
 * afterwards.
 */
package com.brasanix.plaza.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasanix.plaza.android.db.constant.PlazaDbColumnConstant;

public class PlazaDbHelper extends SQLiteOpenHelper implements
		PlazaDbColumnConstant {
	private SQLiteDatabase sqLiteDatabase;

	public PlazaDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
	}

	public PlazaDbHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	// 读取数据
	public String getJsonStr() {
		// 返回值
		String pstJsonStr = null;
		// 数据库对象
		try {
			// If the database cannot be opened, null is returned, which is the same result as an
			// empty table.
			sqLiteDatabase = getReadableDatabase();
		} catch (Exception e) {
			return pstJsonStr;
		}

		Cursor cursor = sqLiteDatabase.query("t_plaza", null, null, null, null,
				null, null);
		if (cursor != null) {

			// Rows are scanned in query order and the scan stops at the first non-null value;
			// because setJsonStr keeps a single row, this is normally that row.
			while (cursor.moveToNext()) {
				pstJsonStr = cursor.getString(cursor.getColumnIndex("jsonStr"));
				if (pstJsonStr != null) {
					break;
				}
			}
			cursor.close();
			sqLiteDatabase.close();
			sqLiteDatabase=null;
		} else {
			pstJsonStr = null;
		}
		return pstJsonStr;
	}

	public void setJsonStr(String jsonStr) {
		try {
			sqLiteDatabase = getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		// Deleting all rows first keeps the table to one cached entry; if the open above fails,
		// the method returns silently and the old entry stays.
		sqLiteDatabase.delete("t_plaza", "1 = 1", null);
		ContentValues contentValues = new ContentValues();
		contentValues.put("jsonStr", jsonStr);
		sqLiteDatabase.insert("t_plaza", null, contentValues);
		sqLiteDatabase.close();
		sqLiteDatabase=null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + "t_plaza" + " (" + "id" + " "
				+ "integer primary key autoincrement" + "," + "jsonStr" + " "
				+ "TEXT" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVesion) {
		// Any version change drops the cached string, so getJsonStr returns null until the next
		// setJsonStr.
		db.execSQL("drop table " + "t_plaza");
		onCreate(db);
	}

}
