package com.brasanix.android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.brasanix.ad.android.util.PhoneUtil;

/**
 * The ad package's PhoneUtil, with the screen's density in dots per inch.
 */
public class MCSharePhoneUtil extends PhoneUtil {

	public static int getDisplayDpi(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}
}
