/*
 * Defines the SQLite schema: three tables with identical columns for pending downloads, installed
 * apps and finished downloads, each keyed by an autoincrement dl_id.
 */
package com.brasanix.ad.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Apk信息文件数据库操作
 * 
 */
public class AdMyDBOpenHelper extends SQLiteOpenHelper {

	public AdMyDBOpenHelper(Context context, String name, int version) {
		// Passing a null cursor factory makes SQLite use its default cursor.
		super(context, name, null, version);
	}

	/**
	 * 创建下载表、安装完成表和下载完成表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 下载表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_dl(dl_id integer primary key autoincrement,dl_pn VARCHAR(100),dl_url TEXT,dl_status INTEGER,ad_id INTEGER,ad_position INTEGER,dl_time VARCHAR(100),local_pn VARCHAR(100),app_key VARCHAR(100));");
		// 安装完成表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_dl_ed(dl_id integer primary key autoincrement,dl_pn VARCHAR(100),dl_url TEXT,dl_status INTEGER,ad_id INTEGER,ad_position INTEGER,dl_time VARCHAR(100),local_pn VARCHAR(100),app_key VARCHAR(100));");
		// 下载完成表
		db.execSQL("CREATE TABLE IF NOT EXISTS t_dl_finish(dl_id integer primary key autoincrement,dl_pn VARCHAR(100),dl_url TEXT,dl_status INTEGER,ad_id INTEGER,ad_position INTEGER,dl_time VARCHAR(100),local_pn VARCHAR(100),app_key VARCHAR(100));");
	}

	/**
	 * 数据库升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On a version change the rows of all three tables are deleted and onCreate runs again;
		// because its statements use IF NOT EXISTS, the existing tables and their columns are kept
		// rather than rebuilt.
		db.delete("t_dl", null, null);
		db.delete("t_dl_ed", null, null);
		db.delete("t_dl_finish", null, null);
		onCreate(db);
	}
}
