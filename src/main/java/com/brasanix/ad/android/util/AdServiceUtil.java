package com.brasanix.ad.android.util;

import android.content.Context;

import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;

/**
 * The ad service that receivers and download threads report through. The requests need an
 * Activity (BaseRestfulApiRequester casts the context), so it is built on the latest Activity
 * that checked in; null until one did.
 */
public class AdServiceUtil {

	private static AdService adService;

	public static void initAdService(Context context) {
		adService = new AdServiceImpl(context);
	}

	public static AdService getAdService() {
		return adService;
	}
}
