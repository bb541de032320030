package com.brasanix.ad.android.api.constant;

/**
 * Ad request constants; no line reads a member of it (see BaseRestfulApiConstant for the URLs).
 */
public interface AdRestfulApiConstant {
}
