package com.brasanix.ad.android.constant;

/**
 * Return codes of the ad server; no line reads a member of it.
 */
public interface BaseReturnCodeConstant {
}
