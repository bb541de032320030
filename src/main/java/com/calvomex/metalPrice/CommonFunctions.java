package com.calvomex.metalPrice;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class CommonFunctions {

	/**
	 * The app's version number (the manifest's versionCode), sent to the price feed; 0 when the
	 * package cannot be read.
	 */
	public static int getClientVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}
}
