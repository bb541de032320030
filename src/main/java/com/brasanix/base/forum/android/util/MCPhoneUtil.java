package com.brasanix.base.forum.android.util;

/**
 * The forum screens' device facts (cache size, display width): the ad package's PhoneUtil.
 */
public class MCPhoneUtil extends com.brasanix.ad.android.util.PhoneUtil {
}
