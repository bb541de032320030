package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics and auto-update SDK, which cannot be had here. It reports
 * nothing anywhere: it only logs the calls the app makes, so the screens run as written.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError");
	}

	public static void update(Context context) {
		Log.d(TAG, "update: no update service in this stand-in");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}
}
