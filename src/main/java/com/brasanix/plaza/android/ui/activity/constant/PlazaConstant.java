package com.brasanix.plaza.android.ui.activity.constant;

/**
 * Constants of the plaza screens; the screens write their extra names inline.
 */
public interface PlazaConstant {
}
