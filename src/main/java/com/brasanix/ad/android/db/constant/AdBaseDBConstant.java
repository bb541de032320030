package com.brasanix.ad.android.db.constant;

/**
 * Database constants of the ad tables; no line reads a member of it.
 */
public interface AdBaseDBConstant {
}
