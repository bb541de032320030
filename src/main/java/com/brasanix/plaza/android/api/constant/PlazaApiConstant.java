package com.brasanix.plaza.android.api.constant;

/**
 * Request constants of the plaza. BASE_URL and REQUEST_DOMAIN_URL come from the ad package's
 * BaseRestfulApiRequester, which the requesters extend, so they are not declared here.
 */
public interface PlazaApiConstant {
}
