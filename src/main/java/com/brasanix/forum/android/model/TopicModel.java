/*
 * Carries one topic's fields: identity and board, author and their standing, counters, state
 * flags, picture data, distance and location, the viewer's relation to it, and its content as
 * TopicContentModel pieces. Each accessor reads or writes one field directly; nothing is derived
 * or checked, so fields that describe the same thing, such as the two picture paths or the two
 * audio flags, must be set together by whoever fills the model.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A topic as the lists show it. Dates are in milliseconds; icon is relative to iconUrl and picPath
 * to baseUrl, pic is the picture's whole URL. An announcement in a board's list is an AnnoModel.
 */
public class TopicModel extends BaseModel {

    private static final long serialVersionUID = -3768966599382477149L;

    private long topicId;

    private long boardId;

    private String boardName;

    private String title;

    /**
     * the text of the content, as sharing quotes it
     */
    private String content;

    /**
     * the start of the content's text
     */
    private String thumbnail;

    private long userId;

    private String userNickName;

    private String icon;

    private int level;

    private int roleNum;

    /**
     * Both dates are longs in milliseconds; a lastReplyDate 60,000 above createDate means the last
     * reply came one minute after the topic.
     */
    private long createDate;

    private long lastReplyDate;

    private int replieCount;

    private int hitCount;

    /**
     * 1: hot
     */
    private int hot;

    /**
     * 1: essence
     */
    private int essence;

    /**
     * 1: on top
     */
    private int top;

    /**
     * 0 deleted, 1 open, 2 closed
     */
    private int status;

    /**
     * 0 ordinary, 1 poll
     */
    private int type;

    /**
     * picPath and pic name the picture in two ways: picPath must be joined to baseUrl before
     * loading, while pic loads as it is; either may be null, so check which one was set.
     */
    private String picPath;

    private String pic;

    /**
     * hasImg is its own flag, not computed from pic or picPath, so it can disagree with them when
     * only one of them is set.
     */
    private boolean hasImg;

    /**
     * 2: the topic carries audio
     */
    private int uploadType;

    /**
     * 1: the topic carries audio
     */
    private int hasVoice;

    /**
     * from the asking position in metres; -1 when not asked
     */
    private int distance;

    private String location;

    /**
     * 1: a favourite of the logged-in user
     */
    private int isFavor;

    /**
     * whether the logged-in user follows the author
     */
    private boolean follow;

    /**
     * bannedUser and shieldedUser default to false, so a topic built without them shows its author
     * as neither banned nor shielded.
     */
    private boolean bannedUser;

    private boolean shieldedUser;

    /**
     * Null until set rather than empty; walk it only after a null check.
     */
    private List<TopicContentModel> topicContentList;

    /**
     * the picture's size in pixels, 0 when unknown
     */
    private int picWidth;

    /**
     * When either size is 0 the picture's shape is unknown, so check both before computing a
     * ratio: picWidth / picHeight throws ArithmeticException at height 0, and for 600 by 400 int
     * division gives 1, not 1.5, so convert to float first.
     */
    private int picHeight;

    /**
     * The boolean getters mix get and is prefixes (getBannedUser, getShieldedUser against
     * isFollow, isHasImg); keep these exact names wherever accessors are looked up by name.
     */
    public boolean getBannedUser() {
        return bannedUser;
    }

    public long getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    /**
     * Check for -1 before formatting: 1500 means 1.5 km, while -1 means no distance was asked and
     * should not be shown as a length.
     */
    public int getDistance() {
        return distance;
    }

    public int getEssence() {
        return essence;
    }

    /**
     * hasVoice and uploadType each mark audio, with different values; nothing here links them, so
     * a topic can have one set and not the other.
     */
    public int getHasVoice() {
        return hasVoice;
    }

    public int getHitCount() {
        return hitCount;
    }

    public int getHot() {
        return hot;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsFavor() {
        return isFavor;
    }

    public long getLastReplyDate() {
        return lastReplyDate;
    }

    public int getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getPic() {
        return pic;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public String getPicPath() {
        return picPath;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public int getReplieCount() {
        return replieCount;
    }

    public int getRoleNum() {
        return roleNum;
    }

    public boolean getShieldedUser() {
        return shieldedUser;
    }

    /**
     * status 0 marks a deleted topic and is also the int default, so a model never given a status
     * reads as deleted.
     */
    public int getStatus() {
        return status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public List<TopicContentModel> getTopicContentList() {
        return topicContentList;
    }

    public long getTopicId() {
        return topicId;
    }

    /**
     * type likewise defaults to 0, the ordinary-topic value, so an unset model reads as not a
     * poll.
     */
    public int getType() {
        return type;
    }

    public int getUploadType() {
        return uploadType;
    }

    public long getUserId() {
        return userId;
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

    public void setBannedUser(boolean bannedUser) {
        this.bannedUser = bannedUser;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEssence(int essence) {
        this.essence = essence;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setHasImg(boolean hasImg) {
        this.hasImg = hasImg;
    }

    public void setHasVoice(int hasVoice) {
        this.hasVoice = hasVoice;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public void setLastReplyDate(long lastReplyDate) {
        this.lastReplyDate = lastReplyDate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public void setReplieCount(int replieCount) {
        this.replieCount = replieCount;
    }

    public void setRoleNum(int roleNum) {
        this.roleNum = roleNum;
    }

    public void setShieldedUser(boolean shieldedUser) {
        this.shieldedUser = shieldedUser;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Keeps the caller's list itself; changes made to it later show through getTopicContentList.
     */
    public void setTopicContentList(List<TopicContentModel> topicContentList) {
        this.topicContentList = topicContentList;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
}
