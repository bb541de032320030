/*
 * Plain data holder for a moderator user: identity (user id, nickname, icon), an int moderator
 * value and a list of boards; each getter returns the stored field, and each setter replaces it
 * with no checks.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * 论坛版主用户实体类
 */
public class ModeratorModel extends BaseModel{

    private static final long serialVersionUID = -5142826605342208917L;

    private List<BoardModel> boardList;
    
    private String icon;
    
    private int moderator;
    
    private String nickname;
    
    private long userId;

    /**
     * Returns the same list object that was set, not a copy, so changes made through it show in
     * this model; null if never set.
     */
    public List<BoardModel> getBoardList() {
        return boardList;
    }

    public String getIcon() {
        return icon;
    }

    public int getModerator() {
        return moderator;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUserId() {
        return userId;
    }

    public void setBoardList(List<BoardModel> boardList) {
        this.boardList = boardList;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setModerator(int moderator) {
        this.moderator = moderator;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    
    
}
