package com.brasanix.plaza.android.db.constant;

/**
 * Column constants of the plaza cache; PlazaDbHelper writes its names inline.
 */
public interface PlazaDbColumnConstant {
}
