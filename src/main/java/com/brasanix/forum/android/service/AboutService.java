package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.AboutModel;

public interface AboutService {

    /**
     * The forum's about page, or null when it cannot be had.
     */
    AboutModel getAoutInfo();
}
