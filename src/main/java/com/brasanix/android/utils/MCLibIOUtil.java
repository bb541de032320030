package com.brasanix.android.utils;

/**
 * The share sync library's file helpers: the ad package's MCLibIOUtil.
 */
public class MCLibIOUtil extends com.brasanix.ad.android.util.MCLibIOUtil {
}
