package com.brasanix.share.android.constant;

/**
 * Constants of the share screens (none are read by name yet).
 */
public interface MCShareConstant {
}
