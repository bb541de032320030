/*
 * Fills "{i}" placeholders of a string resource with replaceStr[i]; "{0} of {1}" with ["3","5"]
 * gives "3 of 5".
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;

public class MCShareStringBundleUtil {
	
	public static String resolveString(int stringId, String[] replaceStr, Context context) {
		String resolveString = context.getResources().getString(stringId);
		for(int i=0; i<replaceStr.length; i++) {
			resolveString = resolveString.replace("{" + i + "}", replaceStr[i]);
		}
		
		return resolveString;
	}
}
