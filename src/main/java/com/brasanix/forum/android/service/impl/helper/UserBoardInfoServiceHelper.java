/*
 * Parses a user's per-board permission response into one UserInfoModel. role_num goes on the user,
 * and each entry of list becomes a UserBoardInfoModel in the user's board list. Any failure, such
 * as a missing list array or a non-object entry, returns null instead of a partial user.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.UserConstant;
import com.brasanix.forum.android.model.UserBoardInfoModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBoardInfoServiceHelper extends BaseJsonHelper implements UserConstant {

    /**
     * 格式化用户的版块权限list
     * 
     * @param userBoardInfoListStr
     */
    public static UserInfoModel getUserBoardInfoList(String userBoardInfoListStr) {

        UserInfoModel userInfo = new UserInfoModel();
        List<UserBoardInfoModel> boardInfoList = new ArrayList<UserBoardInfoModel>();

        try {

            JSONObject boardInfoJson = new JSONObject(userBoardInfoListStr);
            userInfo.setRoleNum(boardInfoJson.optInt("role_num"));
            JSONArray boardInfoListJson = boardInfoJson.optJSONArray("list");

            for (int i = 0; i < boardInfoListJson.length(); i++) {
                JSONObject jsonObject = boardInfoListJson.getJSONObject(i);
                UserBoardInfoModel userBoardInfo = new UserBoardInfoModel();
                // Scalars use opt*, so absent keys take opt defaults. is_gag maps to the banned
                // flag and is_shield to the shielded flag.
                userBoardInfo.setBoardId(jsonObject.optInt("board_id"));
                userBoardInfo.setBoardName(jsonObject.optString("board_name"));
                userBoardInfo.setIsModerator(jsonObject.optInt("is_moderator"));
                userBoardInfo.setIsBanned(jsonObject.optInt("is_gag"));
                userBoardInfo.setIsShielded(jsonObject.optInt("is_shield"));
                boardInfoList.add(userBoardInfo);

            }

            // The board list is attached only after every entry parses, so a partial list is never
            // exposed.
            userInfo.setUserBoardInfoList(boardInfoList);

        } catch (Exception e) {
            userInfo = null;
        }

        return userInfo;
    }

}
