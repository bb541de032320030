package com.brasanix.ad.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

/**
 * Reads, installs and launches downloaded APKs. Receivers and download threads call it too, so
 * the activities it starts get a task of their own.
 */
public class ApkUtil {

	/**
	 * The package the APK file holds, or null when the file is no readable APK.
	 */
	public static String getPackageName(Context context, String apkPath) {
		try {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
			return info == null ? null : info.packageName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Hands the file to the system's package installer.
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts the installed package's launcher activity; does nothing when it has none.
	 */
	public static void launchApk(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
