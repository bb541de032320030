package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A forum user: the account (email, password, how it was registered), the profile, the counts
 * and relations the user pages show, a position in the nearby-user list, and, for a banned or
 * shielded user, the dates (yyyy-MM-dd) and reason of the measure and the board it applies to.
 */
public class UserInfoModel extends BaseModel {

    private static final long serialVersionUID = 1578843904520937645L;

    private long userId;

    private String nickname;

    private String icon;

    private String email;

    /**
     * The MD5 hex of the password, kept for the accounts used on this device.
     */
    private String pwd;

    /**
     * 1 male, 0 female.
     */
    private int gender;

    private String signature;

    /**
     * 2 member, 4 moderator, 8 administrator, 16 super administrator.
     */
    private int roleNum;

    private int level;

    /**
     * 1 when the user is online.
     */
    private int status;

    /**
     * 1 when the logged-in user follows this user.
     */
    private int isFollow;

    /**
     * 1 when the logged-in user has blacklisted this user.
     */
    private int blackStatus;

    /**
     * How many users follow this user (fans).
     */
    private int followNum;

    /**
     * How many users this user follows.
     */
    private int userFriendsNum;

    private int topicNum;

    private int replyPostsNum;

    private String location;

    /**
     * From the position asked about, in metres; -1 when unknown.
     */
    private int distance = -1;

    /**
     * How the account was registered: 0 with an email, else the platform's id (1 Sina, 2 QQ, 4 Renren).
     */
    private int regSource;

    private String platformUserId;

    /**
     * True when an open-platform login has just created the account, which still needs its profile.
     */
    private boolean register;

    /**
     * 1 when the account is deleted, as the user management module does it.
     */
    private int isDelAccounts;

    /**
     * 1 when the account is closed.
     */
    private int isDelIp;

    private String bannedShieldedStartDate;

    private String bannedShieldedDate;

    private String reasonStr;

    private List<UserBoardInfoModel> userBoardInfoList;

    public String getBannedShieldedDate() {
        return bannedShieldedDate;
    }

    public String getBannedShieldedStartDate() {
        return bannedShieldedStartDate;
    }

    public int getBlackStatus() {
        return blackStatus;
    }

    public int getDistance() {
        return distance;
    }

    public String getEmail() {
        return email;
    }

    public int getFollowNum() {
        return followNum;
    }

    public int getGender() {
        return gender;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsDelAccounts() {
        return isDelAccounts;
    }

    public int getIsDelIp() {
        return isDelIp;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public int getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public String getPwd() {
        return pwd;
    }

    public String getReasonStr() {
        return reasonStr;
    }

    public int getRegSource() {
        return regSource;
    }

    public int getReplyPostsNum() {
        return replyPostsNum;
    }

    public int getRoleNum() {
        return roleNum;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatus() {
        return status;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public List<UserBoardInfoModel> getUserBoardInfoList() {
        return userBoardInfoList;
    }

    public int getUserFriendsNum() {
        return userFriendsNum;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isRegister() {
        return register;
    }

    public void setBannedShieldedDate(String bannedShieldedDate) {
        this.bannedShieldedDate = bannedShieldedDate;
    }

    public void setBannedShieldedStartDate(String bannedShieldedStartDate) {
        this.bannedShieldedStartDate = bannedShieldedStartDate;
    }

    public void setBlackStatus(int blackStatus) {
        this.blackStatus = blackStatus;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsDelAccounts(int isDelAccounts) {
        this.isDelAccounts = isDelAccounts;
    }

    public void setIsDelIp(int isDelIp) {
        this.isDelIp = isDelIp;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setReasonStr(String reasonStr) {
        this.reasonStr = reasonStr;
    }

    public void setRegSource(int regSource) {
        this.regSource = regSource;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setReplyPostsNum(int replyPostsNum) {
        this.replyPostsNum = replyPostsNum;
    }

    public void setRoleNum(int roleNum) {
        this.roleNum = roleNum;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public void setUserBoardInfoList(List<UserBoardInfoModel> userBoardInfoList) {
        this.userBoardInfoList = userBoardInfoList;
    }

    public void setUserFriendsNum(int userFriendsNum) {
        this.userFriendsNum = userFriendsNum;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
