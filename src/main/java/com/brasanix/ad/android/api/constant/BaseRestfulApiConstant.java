package com.brasanix.ad.android.api.constant;

/**
 * Request constants. BASE_URL and REQUEST_DOMAIN_URL live in BaseRestfulApiRequester, whose
 * subclasses read them by simple name, so they are not declared here.
 */
public interface BaseRestfulApiConstant {
}
