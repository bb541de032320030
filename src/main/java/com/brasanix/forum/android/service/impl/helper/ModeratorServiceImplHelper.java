/*
 * Parses two moderator responses. getModeratorList reads the roster, each moderator with the
 * boards listed under mbs, and getModeratorModel reads a single user's role number and boards.
 * Both read fields leniently with opt* defaults. They differ on failure: the list returns null,
 * while the single model returns whatever was filled before the exception.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.ModeratorConstant;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ModeratorModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModeratorServiceImplHelper extends BaseJsonHelper implements ModeratorConstant {
    
    

    public static List<ModeratorModel> getModeratorList(String moderatorStr) {

        List<ModeratorModel> moderatorList = new ArrayList<ModeratorModel>();
        try {

            JSONObject moderatorJson = new JSONObject(moderatorStr);
            // Each icon is icon_url followed by the entry's icon, joined without a separator.
            String baseIconUrl = moderatorJson.optString("icon_url");
            JSONArray moderatorArrayJson = moderatorJson.optJSONArray("list");

            // Only a missing list or mbs array, or a non-object entry, throws here, because
            // optJSONArray and optJSONObject give null; missing scalar fields fall back to their
            // opt defaults.
            for (int i = 0; i < moderatorArrayJson.length(); i++) {

                ModeratorModel moderatorModel = new ModeratorModel();
                JSONObject rowObject = moderatorArrayJson.optJSONObject(i);
                moderatorModel.setIcon(baseIconUrl + rowObject.optString("icon"));
                moderatorModel.setModerator(rowObject.optInt("is_moderator"));
                moderatorModel.setNickname(rowObject.optString("nickname"));
                moderatorModel.setUserId(rowObject.optLong("user_id"));

                JSONArray moderatorBoardArrayJson = rowObject.optJSONArray("mbs");
                List<BoardModel> boardList = new ArrayList<BoardModel>();
                for (int j = 0; j < moderatorBoardArrayJson.length(); j++) {
                    BoardModel boardModel = new BoardModel();
                    JSONObject boardObject = moderatorBoardArrayJson.optJSONObject(j);
                    boardModel.setBoardId(boardObject.optLong("board_id"));
                    boardModel.setBoardName(boardObject.optString("board_name"));
                    boardList.add(boardModel);
                }

                moderatorModel.setBoardList(boardList);
                moderatorList.add(moderatorModel);

            }

            //最后只添加rs
            if(moderatorList.size()>0){
                // The top-level rs lives only on the first moderator, and set(0, ...) puts the
                // same object back.
                ModeratorModel moderatorModel = moderatorList.get(0);
                moderatorModel.setRs(moderatorJson.optInt("rs"));
                moderatorList.set(0, moderatorModel);
            }
            
        } catch (Exception e) {
            moderatorList = null;
        }

        return moderatorList;
    }

    /**
     * 映射版主相关model
     * 
     * @param jsonString
     */
    public static ModeratorModel getModeratorModel(String jsonString) {

        // Never returns null: a parse error is printed, and the model keeps role_num if it was
        // already read.
        ModeratorModel model = new ModeratorModel();

        try {
            JSONObject rootJsonObject = new JSONObject(jsonString);
            model.setModerator(rootJsonObject.optInt("role_num"));
            // Boards are read only when rs is 1; otherwise the model has role_num alone. For
            // example, rs 0 with role_num 2 gives moderator 2 and no board list.
            if (rootJsonObject.optInt("rs") == 1) {
                JSONArray boardArrayJson = rootJsonObject.optJSONArray("list");
                List<BoardModel> list = new ArrayList<BoardModel>();
                for (int i = 0; i < boardArrayJson.length(); i++) {
                    BoardModel board = new BoardModel();
                    JSONObject boardJson = boardArrayJson.optJSONObject(i);
                    board.setBoardId(boardJson.optLong("board_id"));
                    board.setBoardName(boardJson.optString("board_name"));
                    list.add(board);
                }
                model.setBoardList(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
