package com.brasanix.ad.android.constant;

/**
 * Constants of the ad SDK's screens and helpers; no line reads a member of it.
 */
public interface MCAdConstant {
}
