package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.util.StringUtil;

public class UserServiceImpl implements UserService {

    private Context context;

    public UserServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * A user is logged in while the device holds their access.
     */
    public boolean isLogin() {
        return !StringUtil.isEmpty(SharedPreferencesDB.getInstance(context).getAccessToken());
    }
}
