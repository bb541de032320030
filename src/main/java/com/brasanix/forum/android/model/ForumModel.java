/*
 * Carries the board categories as one list, stored and handed back as the same reference.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * The forum's boards, in their categories.
 */
public class ForumModel extends BaseModel {

    private static final long serialVersionUID = -1121600922382469246L;

    /**
     * Null until the setter runs; changes the caller later makes to that list show here.
     */
    private List<BoardCategoryModel> boardCategoryList;

    public List<BoardCategoryModel> getBoardCategoryList() {
        return boardCategoryList;
    }

    public void setBoardCategoryList(List<BoardCategoryModel> boardCategoryList) {
        this.boardCategoryList = boardCategoryList;
    }
}
