/*
 * Turns the board module's JSON reply into a ForumModel of categories and their boards, and
 * flattens that back into a plain board list. getForumInfo builds each board with getBoard.
 * Two-column categories group boards into row models whose boards list holds the pair, and
 * getBoardList undoes this by expanding any model that has a boards list.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the board module's reply.
 */
public class BoardServiceImplHelper extends BaseJsonHelper {

    /**
     * The categories and their boards; in a two-column category (type 2) each item of the board
     * list is a row holding two boards (the last one of an odd count alone). Null when the reply
     * is no success.
     */
    public static ForumModel getForumInfo(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            List<BoardCategoryModel> categoryList = new ArrayList<BoardCategoryModel>();
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject categoryJson = list.getJSONObject(i);
                BoardCategoryModel category = new BoardCategoryModel();
                category.setBoardCategoryId(categoryJson.optLong("board_category_id"));
                category.setBoardCategoryName(categoryJson.optString("board_category_name"));
                // A missing board_category_type defaults to 1, one board per item.
                category.setBoardCategoryType(categoryJson.optInt("board_category_type", 1));
                List<BoardModel> boardList = new ArrayList<BoardModel>();
                // A category without board_list makes getJSONArray throw, and the catch turns the
                // whole reply into null.
                JSONArray boards = categoryJson.getJSONArray("board_list");
                for (int j = 0; j < boards.length(); j++) {
                    BoardModel board = getBoard(boards.getJSONObject(j));
                    if (category.getBoardCategoryType() == 2) {
                        // Even indexes open a new row, and every board joins the last row, so
                        // boards 0 to 4 give rows [0,1], [2,3] and [4]. Row models hold only their
                        // boards list, with no id or name.
                        if (j % 2 == 0) {
                            BoardModel row = new BoardModel();
                            row.setBoards(new ArrayList<BoardModel>());
                            boardList.add(row);
                        }
                        boardList.get(boardList.size() - 1).getBoards().add(board);
                    } else {
                        boardList.add(board);
                    }
                }
                category.setBoardList(boardList);
                categoryList.add(category);
            }
            ForumModel forum = new ForumModel();
            forum.setBoardCategoryList(categoryList);
            return forum;
        } catch (Exception e) {
            // A missing list or board_list, or text that is not JSON, gives null rather than a
            // partial forum.
            return null;
        }
    }

    /**
     * Every board of the forum, in order.
     */
    public static List<BoardModel> getBoardList(ForumModel forum) {
        List<BoardModel> boardList = new ArrayList<BoardModel>();
        for (BoardCategoryModel category : forum.getBoardCategoryList()) {
            for (BoardModel board : category.getBoardList()) {
                // A model with a boards list is a two-column row, so its boards are added instead
                // of the row itself.
                if (board.getBoards() != null) {
                    boardList.addAll(board.getBoards());
                } else {
                    boardList.add(board);
                }
            }
        }
        return boardList;
    }

    private static BoardModel getBoard(JSONObject boardJson) {
        // Missing numbers read as 0, and a missing name reads as an empty string.
        BoardModel board = new BoardModel();
        board.setBoardId(boardJson.optLong("board_id"));
        board.setBoardName(boardJson.optString("board_name"));
        board.setTopicTotalNum(boardJson.optInt("topic_total_num"));
        board.setPostsTotalNum(boardJson.optInt("posts_total_num"));
        board.setTodayPostsNum(boardJson.optInt("today_posts_num"));
        board.setLastPostsDate(boardJson.optLong("last_posts_date"));
        return board;
    }
}
