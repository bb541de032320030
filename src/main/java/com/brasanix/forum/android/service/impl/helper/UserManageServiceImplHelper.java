/*
 * Maps the banned or shielded user list response into UserInfoModel objects, giving each user a
 * one-element board list for the board its entry names. Icons are icon_url plus the entry's icon.
 * The first user also carries that base URL and has_next. Any parse failure returns null.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.UserManageConstant;
import com.brasanix.forum.android.model.UserBoardInfoModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManageServiceImplHelper extends BaseJsonHelper implements UserManageConstant {

    /**
     * 格式化用户的社区管理信息list
     * 
     * @param userManageStr
     */
    public static List<UserInfoModel> getUserInfoList(String userManageStr) {

        List<UserInfoModel> userList = new ArrayList<UserInfoModel>();

        try {

            JSONObject userManageJson = new JSONObject(userManageStr);
            String baseUrl = userManageJson.optString("icon_url");
            JSONArray userListJson = userManageJson.optJSONArray("shielded_list");

            // nickname, shielded_reason, start_date, user_id, board_id and board_name use get*, so
            // the whole result becomes null if one entry lacks any of them, an entry is null, or
            // shielded_list is missing. shielded_date and icon are optional.
            for (int i = 0, length = userListJson.length(); i < length; i++) {
                JSONObject userJson = userListJson.optJSONObject(i);
                UserInfoModel user = new UserInfoModel();
                user.setIcon(baseUrl + userJson.optString("icon"));
                user.setNickname(userJson.getString("nickname"));
                user.setBannedShieldedDate(userJson.optString("shielded_date"));
                user.setReasonStr(userJson.getString("shielded_reason"));
                user.setBannedShieldedStartDate(userJson.getString("start_date"));
                user.setUserId(userJson.getLong("user_id"));

                // Each row names one board, so a user listed in two rows appears as two separate
                // models.
                List<UserBoardInfoModel> userBoardInfoList = new ArrayList<UserBoardInfoModel>();
                UserBoardInfoModel userBoardInfo = new UserBoardInfoModel();
                userBoardInfo.setBoardId(userJson.getLong("board_id"));
                userBoardInfo.setBoardName(userJson.getString("board_name"));
                userBoardInfoList.add(userBoardInfo);

                user.setUserBoardInfoList(userBoardInfoList);

                userList.add(user);
            }

            if (userList.size() > 0) {

                UserInfoModel userInfo = userList.get(0);
                userInfo.setBaseUrl(baseUrl);
                userInfo.setHasNext(userManageJson.optInt("has_next"));

            }

        } catch (Exception e) {
            userList = null;
        }

        return userList;

    }

}
