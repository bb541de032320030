/*
 * Looks up a resource id by name and type in the app's own package, returning 0 when none exists
 * or the lookup throws.
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;

public class MCShareResourceUtil {

	public static int getR(Context context, String resourceType, String resourceStr) {
		int resouecrseId = 0;
		try {
			String pkname = context.getPackageName();
			resouecrseId = context.getResources().getIdentifier(resourceStr, resourceType, pkname);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resouecrseId;
	}
	
}
