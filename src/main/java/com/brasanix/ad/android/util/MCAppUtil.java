/*
 * Static helpers that read the application's name field and package name from a Context.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

public class MCAppUtil {

	public static String getAppName(Context context) {
		return context.getApplicationInfo().name;
	}
	
	public static String getAppPackageName(Context context){
	    return context.getPackageName();
	}
}
