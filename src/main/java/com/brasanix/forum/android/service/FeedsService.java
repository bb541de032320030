package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.FeedsModel;
import com.brasanix.forum.android.model.NewFeedsModel;
import com.brasanix.forum.android.model.UserFeedModel;

import java.util.List;

/**
 * The feeds: what the users the logged-in user follows did, and what others did on the user's
 * topics. The lists never return null: a failure gives one model holding the error code. With
 * local, the first page kept on the device is given when there is one (hasNext -1, lastUpdate
 * when it was kept); the server's first page is kept.
 */
public interface FeedsService {

    List<FeedsModel> getFeeds(int page, int pageSize, boolean local);

    /**
     * The feed before endTime (0: the newest); the first row holds the next endTime.
     */
    List<NewFeedsModel> getNewFeeds(long endTime, boolean local);

    /**
     * A user and the user's actions.
     */
    UserFeedModel getUserFeed(long userId, int page, int pageSize);
}
