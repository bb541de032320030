/*
 * Adds and removes favorite topics on the server and reads the user's favorite list. The two
 * setters return the result code read from the server's answer, and the rest of these services
 * treat a null code as success. The list goes through PostsServiceImpl.orError, so a failure
 * becomes a one-topic list carrying the error code.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.FavoriteRestfulApiRequester;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.FavoriteService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.PostsServiceImplHelper;

import java.util.List;

public class FavoriteServiceImpl implements FavoriteService {

    private Context context;

    public FavoriteServiceImpl(Context context) {
        this.context = context;
    }

    public String addFavoriteTopic(long topicId, long boardId) {
        // true adds the topic and false, in delFavoriteTopic, removes it; both go through the same
        // request.
        return BaseJsonHelper.formJsonRS(FavoriteRestfulApiRequester.setFavoriteTopic(context, topicId, boardId,
                true));
    }

    public String delFavoriteTopic(long topicId, long boardId) {
        return BaseJsonHelper.formJsonRS(FavoriteRestfulApiRequester.setFavoriteTopic(context, topicId, boardId,
                false));
    }

    public List<TopicModel> getUserFavoriteList(int page, int pageSize) {
        String jsonStr = FavoriteRestfulApiRequester.getUserFavoriteList(context, page, pageSize);
        return PostsServiceImpl.orError(PostsServiceImplHelper.getTopicList(jsonStr), jsonStr, new TopicModel());
    }
}
