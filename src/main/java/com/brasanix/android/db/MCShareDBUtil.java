package com.brasanix.android.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the share server's last site list reply on the device, with the user, language and
 * country it was asked for.
 */
public class MCShareDBUtil {

	private static final String PREFS_NAME = "mc_share_sites";
	private static final String USER_ID = "userId";
	private static final String LAN = "lan";
	private static final String CTY = "cty";
	private static final String SITE_JSON = "siteJson";

	private SharedPreferences prefs;

	private MCShareDBUtil(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static MCShareDBUtil getNewInstance(Context context) {
		return new MCShareDBUtil(context);
	}

	/**
	 * Returns null when no list has been stored.
	 */
	public String getLocalSite() {
		return prefs.getString(SITE_JSON, null);
	}

	public void addOrUpdateSite(long userId, String lan, String cty, String json) {
		prefs.edit().putLong(USER_ID, userId).putString(LAN, lan).putString(CTY, cty)
				.putString(SITE_JSON, json).commit();
	}
}
