/*
 * Starts either of the two download services from any Context.
 */
package com.brasanix.ad.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.ad.android.os.service.MCDLApkOSService;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;

/**
 * @category OSService的帮助类
 */
public class MCDownloadApkOSServiceHelper {

	
	/**
	 * @param context
	 * @category MCDownloadApkOSService的调用方法 
	 */
	public static void startService(Context context) {
		Intent downloadService = new Intent(context, MCDownloadApkOSService.class);
		// Stops any running instance before asking Android to start the service again.
		context.stopService(downloadService);
		context.startService(downloadService);
	}
	
	/**
	 * @param context
	 * @category MCDLApkOSService的调用方法 
	 */
	public static void startDownloadService(Context context) {
		// Same stop-then-start sequence, applied to MCDLApkOSService.
		Intent downloadService = new Intent(context, MCDLApkOSService.class);
		context.stopService(downloadService);
		context.startService(downloadService);
	}
	
}
