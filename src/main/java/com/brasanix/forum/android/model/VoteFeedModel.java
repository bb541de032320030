/*
 * Holds one entry of a vote feed: the voting user's id, nickname and icon, plus the votes as a
 * string array.
 */
package com.brasanix.forum.android.model;

public class VoteFeedModel extends BaseModel {

    private static final long serialVersionUID = 3909384665802284537L;

    private String icon;
    
    private long userId;
    
    private String userNickName;
    
    /**
     * The array is stored and returned as is, so a caller that edits the returned array changes
     * this model.
     */
    private String[] votes;

    public String getIcon() {
        return icon;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String[] getVotes() {
        return votes;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public void setVotes(String[] votes) {
        this.votes = votes;
    }

    

}
