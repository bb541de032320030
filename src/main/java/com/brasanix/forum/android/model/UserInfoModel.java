package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A forum user, as the user lists show one. A banned or shielded user also carries the dates
 * (yyyy-MM-dd) and reason of the measure and the board it applies to.
 */
public class UserInfoModel extends BaseModel {

    private static final long serialVersionUID = 1578843904520937645L;

    private long userId;

    private String nickname;

    private String icon;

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

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReasonStr() {
        return reasonStr;
    }

    public List<UserBoardInfoModel> getUserBoardInfoList() {
        return userBoardInfoList;
    }

    public long getUserId() {
        return userId;
    }

    public void setBannedShieldedDate(String bannedShieldedDate) {
        this.bannedShieldedDate = bannedShieldedDate;
    }

    public void setBannedShieldedStartDate(String bannedShieldedStartDate) {
        this.bannedShieldedStartDate = bannedShieldedStartDate;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReasonStr(String reasonStr) {
        this.reasonStr = reasonStr;
    }

    public void setUserBoardInfoList(List<UserBoardInfoModel> userBoardInfoList) {
        this.userBoardInfoList = userBoardInfoList;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
