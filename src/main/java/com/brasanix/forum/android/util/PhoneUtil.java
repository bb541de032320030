package com.brasanix.forum.android.util;

/**
 * The forum's device facts: the ad package's PhoneUtil.
 */
public class PhoneUtil extends com.brasanix.ad.android.util.PhoneUtil {
}
