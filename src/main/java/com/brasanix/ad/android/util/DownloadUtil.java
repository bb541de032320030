/*
 * Checks for the APK download directory, creating it if needed, checks whether a downloaded file
 * is complete by comparing its size, and reports external storage state through MCLibIOUtil.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

import com.brasanix.ad.android.constant.MCAdConstant;

import java.io.File;

public class DownloadUtil implements MCAdConstant {
	public static final String APK_DOWNLOAD_DIR = MCLibIOUtil.FS + "brasanix"
			+ MCLibIOUtil.FS + "ad" + MCLibIOUtil.FS + "download"
			+ MCLibIOUtil.FS;

	/**
	 * 存在该文件夹为1，不存在为-1
	 */
	public static int isExistDir(Context context) {
		String baseDir = MCLibIOUtil.getBaseLocalLocation(context)
				+ APK_DOWNLOAD_DIR;
		// The directory is created on demand, so -1 means only that creation failed.
		if (!MCLibIOUtil.isDirExist(baseDir)) {
			if (!MCLibIOUtil.makeDirs(baseDir)) {
				return -1;
			}
		}
		return 1;
	}

	/**
	 * 存在该文件存在且完整返回2，不完整时删除该文件并返回0，不存在返回0
	 */
	public static int isExistFile(Context context, String fileName,
			long fileSize) {
		if (MCLibIOUtil.isFileExist(fileName)) {
			File file = new File(fileName);
			// A file at least as long as the expected size counts as complete; a shorter one is
			// deleted so the download starts again from scratch.
			if (MCLibIOUtil.getFileSize(file) >= fileSize) {
				return 2;
			} else {
				file.delete();
			}
			return 0;
		}
		return 0;
	}

	public static boolean isExistSD(Context context) {
		boolean isExist = false;
		if (MCLibIOUtil.getExternalStorageState()) {
			isExist = true;
		}
		return isExist;
	}

}
