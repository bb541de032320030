/*
 * Serves the home feed, the newest feed and one user's feed. The first two can answer from a copy
 * on the device: with local set they return the kept list when it parses to at least one item.
 * Otherwise they fetch, keep the answer only when it is the first or newest page, and pass it
 * through PostsServiceImpl.orError. A kept list is marked on its first item with hasNext -1 and
 * the time it was kept, read from the second element of the kept entry.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.FeedsRestfulApiRequester;
import com.brasanix.forum.android.db.JsonCacheDBUtil;
import com.brasanix.forum.android.db.NewFeedsDBUtil;
import com.brasanix.forum.android.model.FeedsModel;
import com.brasanix.forum.android.model.NewFeedsModel;
import com.brasanix.forum.android.model.UserFeedModel;
import com.brasanix.forum.android.service.FeedsService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.FeedsServiceImplHelper;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class FeedsServiceImpl implements FeedsService {

    /**
     * The key the home feed's first page is kept under on the device.
     */
    private static final String FEEDS_KEY = "feedsList";

    private Context context;

    public FeedsServiceImpl(Context context) {
        this.context = context;
    }

    public List<FeedsModel> getFeeds(int page, int pageSize, boolean local) {
        if (local) {
            // The local path ignores page, so it always yields the kept first page.
            String[] kept = JsonCacheDBUtil.getInstance(context).getJsonString(FEEDS_KEY);
            List<FeedsModel> feedsList = kept == null ? null : FeedsServiceImplHelper.getFeedsList(kept[0]);
            if (feedsList != null && !feedsList.isEmpty()) {
                feedsList.get(0).setHasNext(-1);
                // kept[1] holds the keep time as the decimal text of a long.
                feedsList.get(0).setLastUpdate(Long.parseLong(kept[1]));
                return feedsList;
            }
        }
        String jsonStr = FeedsRestfulApiRequester.getFeeds(context, page, pageSize);
        List<FeedsModel> feedsList = FeedsServiceImplHelper.getFeedsList(jsonStr);
        // Only a parsed page 1 is kept, so a later page or a failed answer never replaces the home
        // copy.
        if (feedsList != null && page == 1) {
            JsonCacheDBUtil.getInstance(context).updateJsonString(FEEDS_KEY, jsonStr);
        }
        return PostsServiceImpl.orError(feedsList, jsonStr, new FeedsModel());
    }

    /**
     * The newest page is kept with NewFeedsDBUtil.
     */
    public List<NewFeedsModel> getNewFeeds(long endTime, boolean local) {
        NewFeedsDBUtil feedsDBUtil = NewFeedsDBUtil.getInstance(context);
        if (local) {
            String[] kept = feedsDBUtil.getFeedsTopicJsonString();
            // Both the entry and its JSON element are checked, since either can be missing here.
            List<NewFeedsModel> feedsList = kept == null || kept[0] == null ? null
                    : FeedsServiceImplHelper.getNewFeedsList(kept[0]);
            if (feedsList != null && !feedsList.isEmpty()) {
                feedsList.get(0).setHasNext(-1);
                feedsList.get(0).setLastUpdate(Long.parseLong(kept[1]));
                return feedsList;
            }
        }
        String jsonStr = FeedsRestfulApiRequester.getNewFeeds(context, endTime);
        List<NewFeedsModel> feedsList = FeedsServiceImplHelper.getNewFeedsList(jsonStr);
        // Only an answer fetched with an endTime of 0 or less is kept, so older pages never
        // replace the newest copy.
        if (feedsList != null && endTime <= 0) {
            feedsDBUtil.updateFeedsTopicJsonString(jsonStr);
        }
        return PostsServiceImpl.orError(feedsList, jsonStr, new NewFeedsModel());
    }

    public UserFeedModel getUserFeed(long userId, int page, int pageSize) {
        String jsonStr = FeedsRestfulApiRequester.getUserFeed(context, userId, page, pageSize);
        UserFeedModel userFeed = FeedsServiceImplHelper.getUserFeed(jsonStr);
        if (userFeed == null) {
            userFeed = new UserFeedModel();
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            // Falls back to -1 whenever StringUtil.isEmpty holds for the code.
            userFeed.setErrorCode(StringUtil.isEmpty(rs) ? "-1" : rs);
        }
        return userFeed;
    }
}
