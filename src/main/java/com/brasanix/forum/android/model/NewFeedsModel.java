package com.brasanix.forum.android.model;

import java.util.Set;

/**
 * One row of the friends' feed: a followed user's latest actions (type 1, userFeed) or an action
 * of someone else on the user's own topics (type 2, topicFeed). endTime is where the next page
 * starts; imgSet holds the images of the page.
 */
public class NewFeedsModel extends BaseModel {

    private static final long serialVersionUID = -1692096674042828329L;

    private int type;

    private UserFeedModel userFeed;

    private UserFeedModel topicFeed;

    private long endTime;

    private Set<String> imgSet;

    public long getEndTime() {
        return endTime;
    }

    public Set<String> getImgSet() {
        return imgSet;
    }

    public UserFeedModel getTopicFeed() {
        return topicFeed;
    }

    public int getType() {
        return type;
    }

    public UserFeedModel getUserFeed() {
        return userFeed;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setImgSet(Set<String> imgSet) {
        this.imgSet = imgSet;
    }

    public void setTopicFeed(UserFeedModel topicFeed) {
        this.topicFeed = topicFeed;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserFeed(UserFeedModel userFeed) {
        this.userFeed = userFeed;
    }
}
