package com.brasanix.forum.android.model;

/**
 * A board of the forum.
 */
public class BoardModel extends BaseModel {

    private static final long serialVersionUID = -6140325617406529427L;

    private long boardId;

    private String boardName;

    public long getBoardId() {
        return boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }
}
