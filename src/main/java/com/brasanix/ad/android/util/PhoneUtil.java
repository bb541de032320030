package com.brasanix.ad.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * What the device tells of itself, as the requesters send it. Device ids that the system no
 * longer hands out (IMEI, IMSI, MAC) come back as the Android id, or "" when there is none.
 */
public class PhoneUtil {

	public static String getIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getIMSI(Context context) {
		return getIMEI(context);
	}

	public static String getLocalMacAddress(Activity activity) {
		return getIMEI(activity);
	}

	public static String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getPhoneLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getResolution(Activity activity) {
		return getDisplayWidth(activity) + "x" + getDisplayHeight(activity);
	}

	public static float getDisplayDensity(Activity activity) {
		return getMetrics(activity).density;
	}

	public static int getDisplayWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getDisplayHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	/**
	 * An eighth of the memory the app may use, in bytes, for an image cache.
	 */
	public static int getCacheSize(Context context) {
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		return 1024 * 1024 * memoryClass / 8;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
