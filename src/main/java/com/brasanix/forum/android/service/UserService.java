package com.brasanix.forum.android.service;

public interface UserService {

    /**
     * Whether a user is logged in on this device.
     */
    boolean isLogin();
}
