package com.brasanix.android.utils;

/**
 * The share sync library's log: the ad package's MCLogUtil.
 */
public class MCLogUtil extends com.brasanix.ad.android.util.MCLogUtil {
}
