/*
 * Stores download records for ad APKs in the t_dl table and reads them back as AdApkModel objects
 * built by AdApkDBUtilHelper. Every method opens the database through BaseDBUtil, runs one query
 * or write, and closes it in a finally block, so no handle stays open between calls. Saves and
 * updates match rows by download URL, deletes by dl_id, and lookups by package name or URL.
 * Failures are caught and returned as false or null rather than thrown.
 */
package com.brasanix.ad.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.ad.android.db.constant.AdTableConstant;
import com.brasanix.ad.android.db.helper.AdApkDBUtilHelper;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdDLDBUtil extends BaseDBUtil implements AdTableConstant {

	public AdDLDBUtil(Context context) {
		super(context);
	}

	/**
	 * 检查下载表中是否有指定状态的apk
	 * 
	 * @param dlStatus
	 * @return
	 */
	public boolean checkAdApkLoading(int dlStatus) {
		// Returns true when at least one t_dl row has the given status; for dlStatus 2 the
		// selection becomes "dl_status=2". A failed query is caught and yields false, the same as
		// no match.
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query("t_dl", null,
					"dl_status="+dlStatus, null,null, null, null);
			MCLogUtil.i("", "the loading apk's num is " + cursor.getCount());
			if (cursor.getCount()>0) {
				return true;
			}else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return false;
	}

	/**
	 * 清空下载表
	 * 
	 * @return
	 */
	public boolean deleteAdApkList() {
		return removeAllEntries("t_dl");
	}

	/**
	 * 删除下载表中的apk信息
	 * 
	 * @param dlId
	 * @return
	 */
	public boolean deleteAdApkModel(int dlId) {
		// Returns true even when no row had this dl_id, because the deleted-row count is ignored;
		// only an exception gives false.
		try {
			openWriteableDB();
			writableDatabase.delete("t_dl", "dl_id=" + dlId, null);
		} catch (Exception e) {
			return false;
		} finally {
			closeWriteableDB();
		}
		return true;
	}

	/**
	 * 获取下载表中所有数据
	 * 
	 * @return
	 */
	public List<AdApkModel> getApkList() {

		Cursor cursor = null;
		try {
			// The list stays null when the table is empty, so callers get null both for no rows
			// and for a swallowed error, never an empty list.
			List<AdApkModel> adApkModelList = null;
			openReadableDB();
			cursor = readableDatabase.query("t_dl", null, null, null,
					null, null, null);
			if (cursor.getCount() != 0) {
				adApkModelList = new ArrayList<AdApkModel>();
				// Moves the cursor to each row in turn so that buildAdApkModel reads the current
				// row's columns.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					AdApkModel adApkModel = AdApkDBUtilHelper
							.buildAdApkModel(cursor);
					MCLogUtil.e("", adApkModel.toString());
					adApkModelList.add(adApkModel);
				}
			}
			return adApkModelList;
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return null;
	}

	/**
	 * 根据应用包名查询apk信息
	 * 
	 * @param pn
	 * @return
	 */
	public AdApkModel getApkModelByPN(String pn) {
		Cursor cursor = null;
		try {
			AdApkModel adApkModel = null;
			openReadableDB();
			// String.valueOf turns a null package name into the text "null", which is then bound
			// as the argument; if several rows share a package name only the first is returned.
			cursor = readableDatabase.query("t_dl", null,
					"dl_pn=?", new String[] { String.valueOf(pn) }, null, null, null);
			if (cursor.moveToFirst()) {
				adApkModel = AdApkDBUtilHelper.buildAdApkModel(cursor);
			}
			return adApkModel;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return null;
	}

	/**
	 * 根据下载链接查询Apk信息
	 * 
	 * @param osDownloadUrl
	 * @return
	 */
	public AdApkModel getApkModelByUrl(String osDownloadUrl) {

		Cursor cursor = null;
		try {
			AdApkModel adApkModel = null;
			openReadableDB();
			cursor = readableDatabase.query("t_dl", null, "dl_url=?",
					new String[] { String.valueOf(osDownloadUrl) }, null, null, null);
			MCLogUtil.i("", "the loading apk's count is" + cursor.getCount());
			if (cursor.moveToFirst()) {
				adApkModel = AdApkDBUtilHelper.buildAdApkModel(cursor);
			}
			return adApkModel;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return null;

	}

	/**
	 * 保存 Apk信息到 下载表中
	 * 
	 * @param adApkModel
	 * @return
	 */
	public boolean saveApkModel(AdApkModel adApkModel) {
		// Starts true, so a null model returns true without touching the database.
		boolean isSuccess = true;
		if (adApkModel != null) {
			try {
				openWriteableDB();
				ContentValues contentValues = new ContentValues();

				contentValues.put("dl_pn", adApkModel.getAppPackName());
				contentValues.put("dl_url", adApkModel.getApkDLUrl());
				contentValues.put("dl_status", adApkModel.getApkDLStatus());
				contentValues.put("ad_id", adApkModel.getAdId());
				contentValues.put("ad_position", adApkModel.getAdPosition());
				contentValues.put("dl_time", adApkModel.getDownloadTime());
				contentValues.put("app_key", adApkModel.getAppKey());
				contentValues.put("local_pn", adApkModel.getLocalAppPN());
				// Works as an upsert keyed by dl_url: an unseen URL inserts a row with a fresh
				// dl_id, while a known URL overwrites all eight columns of every row holding that
				// URL.
				if (!isRowExisted(writableDatabase, "t_dl", "dl_url",
						adApkModel.getApkDLUrl())) {
					writableDatabase.insertOrThrow("t_dl", null,
							contentValues);
				} else {
					writableDatabase.update("t_dl", contentValues,
							"dl_url=?", new String[] { String.valueOf(adApkModel.getApkDLUrl()) });
				}

			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			} finally {
				closeWriteableDB();
			}
		}

		return isSuccess;
	}

	/**
	 * 更新下载表中 Apk的下载状态和包名
	 * 
	 * @param adApkModel
	 * @return
	 */
	public boolean updateAdApkModel(AdApkModel adApkModel) {
		try {
			openWriteableDB();
			ContentValues contentValues = new ContentValues();
			// Only status and package name change, matched by download URL; true is returned even
			// when no row has that URL, since the update count is ignored.
			contentValues.put("dl_status", adApkModel.getApkDLStatus());
			contentValues.put("dl_pn", adApkModel.getAppPackName());
			writableDatabase.update("t_dl", contentValues,
					"dl_url=?", new String[] { String.valueOf(adApkModel.getApkDLUrl()) });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeWriteableDB();
		}
		return false;
	}
}
