package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A category of boards, shown in one column (type 1) or two (type 2, each of boardList then
 * holding a pair of boards in getBoards).
 */
public class BoardCategoryModel extends BaseModel {

    private static final long serialVersionUID = 1591102327801400667L;

    private long boardCategoryId;

    private String boardCategoryName;

    private int boardCategoryType;

    private List<BoardModel> boardList;

    public long getBoardCategoryId() {
        return boardCategoryId;
    }

    public String getBoardCategoryName() {
        return boardCategoryName;
    }

    public int getBoardCategoryType() {
        return boardCategoryType;
    }

    public List<BoardModel> getBoardList() {
        return boardList;
    }

    public void setBoardCategoryId(long boardCategoryId) {
        this.boardCategoryId = boardCategoryId;
    }

    public void setBoardCategoryName(String boardCategoryName) {
        this.boardCategoryName = boardCategoryName;
    }

    public void setBoardCategoryType(int boardCategoryType) {
        this.boardCategoryType = boardCategoryType;
    }

    public void setBoardList(List<BoardModel> boardList) {
        this.boardList = boardList;
    }
}
