package com.brasanix.forum.android.service;

import android.content.Context;

public interface ForumService {

    /**
     * The key the forum's server knows this app by.
     */
    String getForumKey(Context context);
}
