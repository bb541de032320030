/*
 * Holds a user's state on one board: the board's id and name plus three int flags for banned,
 * moderator and shielded; unlike the other models here it extends nothing and declares no
 * serialVersionUID.
 */
package com.brasanix.forum.android.model;

public class UserBoardInfoModel {

    private long boardId;
    
    private String boardName;
    
    /**
     * These flags are plain ints; the class does not limit them to 0 or 1.
     */
    private int isBanned;
    
    private int isModerator;
    
    private int isShielded;

    public long getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public int getIsBanned() {
        return isBanned;
    }

    public int getIsModerator() {
        return isModerator;
    }

    public int getIsShielded() {
        return isShielded;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setIsBanned(int isBanned) {
        this.isBanned = isBanned;
    }

    public void setIsModerator(int isModerator) {
        this.isModerator = isModerator;
    }

    public void setIsShielded(int isShielded) {
        this.isShielded = isShielded;
    }
    
    
}
