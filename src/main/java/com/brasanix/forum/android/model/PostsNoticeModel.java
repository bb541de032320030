/*
 * Holds one reply notice as its setters fill it: the topic and reply it points at, who wrote the
 * reply and when, the reply's content as pieces, and a read flag. isHasNext turns the inherited
 * page flag into a boolean for paging.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A reply notice: someone replied to the user's topic or quoted the user's reply. The
 * notice is unread (isRead 0) until updateReplyRemindState marks it.
 */
public class PostsNoticeModel extends BaseModel {

    private static final long serialVersionUID = 4423919412442587942L;

    /**
     * Identifies the notice itself, as distinct from replyPostsId, which identifies the reply post
     * the notice reports.
     */
    private long replyRemindId;

    private long topicId;

    private long boardId;

    /**
     * the topic's
     */
    private String title;

    private long replyPostsId;

    /**
     * who replied
     */
    private long userId;

    private String nickname;

    private String icon;

    private long replyDate;

    /**
     * The reply's content as TopicContentModel pieces; null until set, and kept as the caller's
     * own list.
     */
    private List<TopicContentModel> replyContentList;

    /**
     * An int rather than a boolean, and 0 means unread, so a freshly built notice starts unread
     * until setIsRead changes it.
     */
    private int isRead;

    public long getBoardId() {
        return boardId;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getNickname() {
        return nickname;
    }

    public List<TopicContentModel> getReplyContentList() {
        return replyContentList;
    }

    public long getReplyDate() {
        return replyDate;
    }

    public long getReplyPostsId() {
        return replyPostsId;
    }

    public long getReplyRemindId() {
        return replyRemindId;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicId() {
        return topicId;
    }

    public long getUserId() {
        return userId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReplyContentList(List<TopicContentModel> replyContentList) {
        this.replyContentList = replyContentList;
    }

    public void setReplyDate(long replyDate) {
        this.replyDate = replyDate;
    }

    public void setReplyPostsId(long replyPostsId) {
        this.replyPostsId = replyPostsId;
    }

    public void setReplyRemindId(long replyRemindId) {
        this.replyRemindId = replyRemindId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    // the message screen asks whether a next page follows

    public boolean isHasNext() {
        // Only exactly 1 counts as a next page; 0 or any other value the inherited getHasNext
        // returns gives false.
        return getHasNext() == 1;
    }
}
