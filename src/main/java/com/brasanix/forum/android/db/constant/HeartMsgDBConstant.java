package com.brasanix.forum.android.db.constant;

/**
 * Constants of its implementers; none is read by name yet.
 */
public interface HeartMsgDBConstant {
}
