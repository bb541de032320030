package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A board of the forum, with its counts; in a two-column category, a row holding a pair of
 * boards (getBoards).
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

    private List<BoardModel> boards;

    private int topicTotalNum;

    private int postsTotalNum;

    private int todayPostsNum;

    /**
     * When the board was last posted in, in milliseconds; 0 when never.
     */
    private long lastPostsDate;

    /**
     * Whether a publish screen's board list has it selected.
     */
    private boolean selected;

    public List<BoardModel> getBoards() {
        return boards;
    }

    public long getLastPostsDate() {
        return lastPostsDate;
    }

    public int getPostsTotalNum() {
        return postsTotalNum;
    }

    public int getTodayPostsNum() {
        return todayPostsNum;
    }

    public int getTopicTotalNum() {
        return topicTotalNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBoards(List<BoardModel> boards) {
        this.boards = boards;
    }

    public void setLastPostsDate(long lastPostsDate) {
        this.lastPostsDate = lastPostsDate;
    }

    public void setPostsTotalNum(int postsTotalNum) {
        this.postsTotalNum = postsTotalNum;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTodayPostsNum(int todayPostsNum) {
        this.todayPostsNum = todayPostsNum;
    }

    public void setTopicTotalNum(int topicTotalNum) {
        this.topicTotalNum = topicTotalNum;
    }
}
