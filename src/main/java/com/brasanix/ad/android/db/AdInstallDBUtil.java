/*
 * Records installed ad APKs in t_dl_ed, using the same columns and AdApkModel mapping as the other
 * two tables. Each call opens the database, runs one statement and closes it in finally; failures
 * become false or null. Saving always inserts, so repeated saves of one URL leave several rows and
 * a lookup by URL returns only the first.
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

/**
 * 安装完成表信息
 * @see com.brasanix.ad.android.db.constant.AdTableConstant
 * @see com.brasanix.ad.android.db.BaseDBUtil
 */
public class AdInstallDBUtil extends BaseDBUtil implements AdTableConstant {

	public AdInstallDBUtil(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 清空安装完成表数据
	 * 
	 * @return
	 */
	public boolean deleteAdApkList() {
		return removeAllEntries("t_dl_ed");
	}

	/**
	 * 删除安装完成表中的信息
	 * 
	 * @param dlId
	 * @return
	 */
	public boolean deleteAdApkModel(int dlId) {
		// Returns true even if no row has this dl_id; only an exception gives false.
		try {
			openWriteableDB();
			writableDatabase.delete("t_dl_ed", "dl_id=" + dlId, null);
		} catch (Exception e) {
			return false;
		} finally {
			closeWriteableDB();
		}
		return true;
	}

	/**
	 * 获取安装完成表中所有数据
	 * 
	 * @return
	 */
	public List<AdApkModel> getApkList() {
		Cursor cursor = null;
		try {
			// Stays null for an empty table, so null means either no rows or a swallowed error.
			List<AdApkModel> adApkModelList = null;
			openReadableDB();
			cursor = readableDatabase.query("t_dl_ed", null, null,
					null, null, null, null);
			if (cursor.getCount() != 0) {
				adApkModelList = new ArrayList<AdApkModel>();
				for (int i = 0; i < cursor.getCount(); i++) {
					// Rows are read in the order the query returns them, one model per row.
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
			cursor = readableDatabase.query("t_dl_ed", null,
					"dl_url=?", new String[] { String.valueOf(osDownloadUrl) }, null, null, null);
			// moveToFirst is false when no row matches, which leaves the result null.
			if (cursor.moveToFirst()) {
				adApkModel = AdApkDBUtilHelper.buildAdApkModel(cursor);
			}
			return adApkModel;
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
	 * 保存 Apk 信息到 安装完成表中
	 * 
	 * @param adApkModel
	 * @return
	 */
	public boolean saveApkModel(AdApkModel adApkModel) {
		// A null model is skipped and reported as success.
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

				// insertOrThrow raises on a constraint failure, and the catch turns that into
				// false.
				writableDatabase.insertOrThrow("t_dl_ed", null,
						contentValues);

			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			} finally {
				closeWriteableDB();
			}
		}

		return isSuccess;
	}
}
