/*
 * Holds one reply as its setters fill it: the author and their standing (level, roleNum, follow,
 * banned and shielded flags), the content in several forms, an optional quote, and the actions its
 * menu lists. Every accessor reads or writes its field directly, with no checks or derived values.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A reply to a topic, with the reply it quotes (quoteUserName, quoteContent) when it quotes one.
 */
public class ReplyModel extends BaseModel {

    private static final long serialVersionUID = -1118953610252451450L;

    private long replyPostsId;

    private long replyUserId;

    private String userNickName;

    private String icon;

    private int level;

    private int roleNum;

    private long postsDate;

    /**
     * the text of the content
     */
    private String replyContent;

    /**
     * Besides replyContent, the reply carries shortContent, thumbnail and replyContentList, each
     * set separately; nothing here keeps them consistent, so code that changes the content must
     * set every field it relies on.
     */
    private String shortContent;

    private String thumbnail;

    /**
     * Null until set, not an empty list, so code that walks the pieces must check for null first.
     */
    private List<TopicContentModel> replyContentList;

    private boolean hasImg;

    /**
     * quote only flags a quoting reply; quoteUserName and quoteContent are separate fields that
     * stay null unless set, so check quote before reading them.
     */
    private boolean quote;

    private String quoteUserName;

    private String quoteContent;

    private String location;

    /**
     * 0 deleted, 1 shown
     */
    private int status;

    /**
     * Booleans default to false and status to 0, the deleted value: a reply built without these
     * setters reads as not followed, not banned, not shielded and deleted.
     */
    private boolean follow;

    private boolean bannedUser;

    private boolean shieldedUser;

    /**
     * the actions the reply's menu offers
     */
    private String[] dialogFunction;

    /**
     * The boolean getters mix get and is prefixes (getBannedUser, getShieldedUser against
     * isFollow, isHasImg, isQuote); code that finds accessors by name must use these exact names.
     */
    public boolean getBannedUser() {
        return bannedUser;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes the reply's
     * menu; null until setDialogFunction runs.
     */
    public String[] getDialogFunction() {
        return dialogFunction;
    }

    public String getIcon() {
        return icon;
    }

    public int getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public long getPostsDate() {
        return postsDate;
    }

    public String getQuoteContent() {
        return quoteContent;
    }

    public String getQuoteUserName() {
        return quoteUserName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public List<TopicContentModel> getReplyContentList() {
        return replyContentList;
    }

    public long getReplyPostsId() {
        return replyPostsId;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public int getRoleNum() {
        return roleNum;
    }

    public boolean getShieldedUser() {
        return shieldedUser;
    }

    public String getShortContent() {
        return shortContent;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isHasImg() {
        return hasImg;
    }

    public boolean isQuote() {
        return quote;
    }

    public void setBannedUser(boolean bannedUser) {
        this.bannedUser = bannedUser;
    }

    public void setDialogFunction(String[] dialogFunction) {
        this.dialogFunction = dialogFunction;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setHasImg(boolean hasImg) {
        this.hasImg = hasImg;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPostsDate(long postsDate) {
        this.postsDate = postsDate;
    }

    public void setQuote(boolean quote) {
        this.quote = quote;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    public void setQuoteUserName(String quoteUserName) {
        this.quoteUserName = quoteUserName;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    /**
     * Keeps the caller's list itself; adding to it afterwards adds to the reply's content.
     */
    public void setReplyContentList(List<TopicContentModel> replyContentList) {
        this.replyContentList = replyContentList;
    }

    public void setReplyPostsId(long replyPostsId) {
        this.replyPostsId = replyPostsId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public void setRoleNum(int roleNum) {
        this.roleNum = roleNum;
    }

    public void setShieldedUser(boolean shieldedUser) {
        this.shieldedUser = shieldedUser;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
}
