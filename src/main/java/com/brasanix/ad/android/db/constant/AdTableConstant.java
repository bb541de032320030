package com.brasanix.ad.android.db.constant;

/**
 * Table constants of t_dl, t_dl_ed and t_dl_finish; no line reads a member of it.
 */
public interface AdTableConstant {
}
