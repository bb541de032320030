package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.TopicModel;

import java.util.List;

/**
 * The logged-in user's favourite topics. The actions return null on success, else the error code.
 */
public interface FavoriteService {

    String addFavoriteTopic(long topicId, long boardId);

    String delFavoriteTopic(long topicId, long boardId);

    /**
     * The favourites, the latest added first; on failure one model holding the error code.
     */
    List<TopicModel> getUserFavoriteList(int page, int pageSize);
}
