package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The friends a user can @-mention (the users they follow), fetched from the server and kept on
 * the device per user.
 */
public interface MentionFriendService {

    /**
     * Fetches the list and keeps it on the device; on failure one model holding the error code.
     */
    List<UserInfoModel> getForumMentionFriendByNet(long userId);

    /**
     * Brings the list kept on the device up to date with the server.
     */
    void getFroumMentionFriend(long userId);

    /**
     * Adds the friend to the list kept for userId, when one is kept and lacks them.
     */
    void addLocalForumMentionFriend(long userId, UserInfoModel friend);

    /**
     * Removes the friend from the list kept for userId.
     */
    void deletedLocalForumMentionFriend(long userId, UserInfoModel friend);
}
