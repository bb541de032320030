package com.brasanix.ad.android.db.helper;

import android.database.Cursor;

import com.brasanix.ad.android.db.constant.AdBaseDBConstant;
import com.brasanix.ad.android.model.AdApkModel;

/**
 * Builds models from rows whose columns are read by index, so the query's column order must match
 * 0 to 8 exactly.
 */
public class AdApkDBUtilHelper implements AdBaseDBConstant {
	
	/**
	 * The cursor must already be positioned on a row; this method does not move it.
	 */
	public static AdApkModel buildAdApkModel(Cursor cursor) {

		AdApkModel AdApkModel = new AdApkModel();
		AdApkModel.setApkId(cursor.getInt(0));
		AdApkModel.setAppPackName(cursor.getString(1));
		AdApkModel.setApkDLUrl(cursor.getString(2));
		AdApkModel.setApkDLStatus(cursor.getInt(3));
		AdApkModel.setAdId(cursor.getInt(4));
		AdApkModel.setAdPosition(cursor.getInt(5));		
		AdApkModel.setDownloadTime(cursor.getString(6));
		AdApkModel.setLocalAppPN(cursor.getString(7));
		AdApkModel.setAppKey(cursor.getString(8));
		
		return AdApkModel;
	}
}
