/*
 * Keeps records of finished downloads in t_dl_finish, with the same column layout and AdApkModel
 * mapping as the download table. Each call opens the database, does one operation and closes it in
 * finally; errors become false or null. Unlike the download table, saving always inserts, so the
 * same URL saved twice leaves two rows.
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
 * 完成下载表
 * @see com.brasanix.ad.android.db.constant.AdTableConstant
 * @see com.brasanix.ad.android.db.BaseDBUtil
 */
public class AdDLFinishDBUtil extends BaseDBUtil implements AdTableConstant {

	public AdDLFinishDBUtil(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 清空下载完成表
	 * 
	 * @return
	 */
	public boolean deleteAdApkList() {
		return removeAllEntries("t_dl_finish");
	}

	/**
	 * 删除下载完成表中的apk信息
	 * 
	 * @param dlId
	 * @return
	 */
	public boolean deleteAdApkModel(int dlId) {
		// Returns true even when no row matched; only an exception gives false.
		try {
			openWriteableDB();
			writableDatabase.delete("t_dl_finish", "dl_id=" + dlId,
					null);
		} catch (Exception e) {
			return false;
		} finally {
			closeWriteableDB();
		}
		return true;
	}

	/**
	 * 获取完成表中所有数据
	 * 
	 * @return
	 */
	public List<AdApkModel> getApkList() {
		Cursor cursor = null;
		try {
			// Null is returned for an empty table as well as for a swallowed error, so callers
			// must check before iterating.
			List<AdApkModel> adApkModelList = null;
			openReadableDB();
			cursor = readableDatabase.query("t_dl_finish", null, null,
					null, null, null, null);
			if (cursor.getCount() != 0) {
				adApkModelList = new ArrayList<AdApkModel>();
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
	 * 根据地址查询Apk信息
	 * 
	 * @param osDownloadUrl
	 * @return
	 */
	public AdApkModel getApkModelByUrl(String osDownloadUrl) {
		// Errors here are swallowed without logging; when a URL has several rows only the first
		// one the cursor yields is returned.
		Cursor cursor = null;
		try {
			AdApkModel adApkModel = null;
			openReadableDB();
			cursor = readableDatabase.query("t_dl_finish", null,
					"dl_url=?", new String[] { String.valueOf(osDownloadUrl) }, null, null, null);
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
	 * 保存 Apk信息到 下载完成表中
	 * 
	 * @param adApkModel
	 * @return
	 */
	public boolean saveApkModel(AdApkModel adApkModel) {
		// A null model is skipped and still reported as success.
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

				// insertOrThrow raises on a constraint failure instead of returning -1, and the
				// catch below turns that into false.
				writableDatabase.insertOrThrow("t_dl_finish", null,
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
