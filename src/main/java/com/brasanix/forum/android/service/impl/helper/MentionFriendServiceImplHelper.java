/*
 * Converts the list of friends a user can mention between JSON text and UserInfoModel objects, in
 * both directions. createMentionFriendListJson writes the same list, user_id, nickname and
 * role_num keys that parseMentionFriendListJson reads, so its output parses back into the same
 * three fields.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.MentionFriendConstant;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The friends a user can mention, as the server sends them and as the device keeps them:
 * {"list":[{"user_id","nickname","role_num"}]}.
 */
public class MentionFriendServiceImplHelper extends BaseJsonHelper implements MentionFriendConstant {

    /**
     * Null when the text is not such a list.
     */
    public static List<UserInfoModel> parseMentionFriendListJson(String jsonStr) {
        List<UserInfoModel> friends = new ArrayList<UserInfoModel>();
        try {
            JSONArray list = new JSONObject(jsonStr).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject friendJson = list.getJSONObject(i);
                UserInfoModel friend = new UserInfoModel();
                // Missing keys give 0 or the empty string through the opt getters, so an entry
                // that holds only a user_id still parses.
                friend.setUserId(friendJson.optLong("user_id"));
                friend.setNickname(friendJson.optString("nickname"));
                friend.setRoleNum(friendJson.optInt("role_num"));
                friends.add(friend);
            }
        } catch (Exception e) {
            // Any failure, such as text that is not JSON or has no list array, discards the
            // friends read so far instead of returning a partial list.
            friends = null;
        }
        return friends;
    }

    public static String createMentionFriendListJson(List<UserInfoModel> friends) {
        JSONArray list = new JSONArray();
        try {
            for (UserInfoModel friend : friends) {
                list.put(new JSONObject().put("user_id", friend.getUserId())
                        .put("nickname", friend.getNickname()).put("role_num", friend.getRoleNum()));
            }
            return new JSONObject().put("list", list).toString();
        } catch (JSONException e) {
            // The caller gets null and no partial text when the JSON library rejects a value.
            return null;
        }
    }
}
