package com.brasanix.ad.android.db.constant;

/**
 * Preference constants of SharedPreferencesDB; no line reads a member of it.
 */
public interface SharedPreferencesDBConstant {
}
