package com.brasanix.forum.android.util;

import com.brasanix.ad.android.util.MCAppUtil;

/**
 * The forum's facts of the app: the ad package's MCAppUtil.
 */
public class AppUtil extends MCAppUtil {
}
