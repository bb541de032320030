package com.brasanix.ad.android.api.constant;

/**
 * Ad constants of the requesters; no line reads a member of it.
 */
public interface AdConstant {
}
