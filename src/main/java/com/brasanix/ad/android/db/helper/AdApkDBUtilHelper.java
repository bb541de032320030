/*
 * Turns the current row of a database cursor into an AdApkModel by reading columns 0 to 8 by
 * position, not by name.
 */
package com.brasanix.ad.android.db.helper;

import android.database.Cursor;

import com.brasanix.ad.android.db.constant.AdBaseDBConstant;
import com.brasanix.ad.android.model.AdApkModel;

public class AdApkDBUtilHelper implements AdBaseDBConstant {
	
	/**
	 * Reads whichever row the cursor is on, so the caller must first move it to a valid row. The
	 * query must also return its columns in exactly this order, or values land in the wrong
	 * fields.
	 */
	public static AdApkModel buildAdApkModel(Cursor cursor) {

		AdApkModel adApkModel = new AdApkModel();
		adApkModel.setApkId(cursor.getInt(0));
		adApkModel.setAppPackName(cursor.getString(1));
		adApkModel.setApkDLUrl(cursor.getString(2));
		adApkModel.setApkDLStatus(cursor.getInt(3));
		adApkModel.setAdId(cursor.getInt(4));
		adApkModel.setAdPosition(cursor.getInt(5));		
		adApkModel.setDownloadTime(cursor.getString(6));
		adApkModel.setLocalAppPN(cursor.getString(7));
		adApkModel.setAppKey(cursor.getString(8));
		
		return adApkModel;
	}
}
