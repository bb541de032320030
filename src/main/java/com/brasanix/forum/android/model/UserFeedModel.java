/*
 * Pairs one user's profile with the list of that user's actions; both references are stored and
 * returned as given, so callers share the same list.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A user and their actions, newest first.
 */
public class UserFeedModel extends BaseModel {

    private static final long serialVersionUID = -3146172127911082046L;

    private UserInfoModel userInfo;

    /**
     * Null until set, so callers must check before iterating.
     */
    private List<UserTopicFeedModel> userTopicList;

    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public List<UserTopicFeedModel> getUserTopicList() {
        return userTopicList;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    public void setUserTopicList(List<UserTopicFeedModel> userTopicList) {
        this.userTopicList = userTopicList;
    }
}
