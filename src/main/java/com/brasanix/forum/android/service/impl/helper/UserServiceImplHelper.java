package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.UserConstant;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the user module's replies. A user is an object of user_id, nickname, icon (relative to
 * the reply's icon_url), email, gender, signature, role_num, level, status, is_follow,
 * black_status, fan_num, friend_num, topic_num, reply_posts_num, location, distance, reg_source,
 * platform_user_id, register, is_del_accounts and is_del_ip, each optional.
 */
public class UserServiceImplHelper extends BaseJsonHelper implements UserConstant {

    /**
     * The user a reply carries at its top level, with the icon made absolute; null when the
     * reply is not JSON or rs is not 1.
     */
    public static UserInfoModel getUserInfo(String userStr) {
        try {
            JSONObject userJson = new JSONObject(userStr);
            if (userJson.optInt("rs") != 1) {
                return null;
            }
            String iconUrl = userJson.optString("icon_url");
            UserInfoModel user = getUser(userJson, iconUrl);
            user.setBaseUrl(iconUrl);
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The access token a login or registration reply issues, or null.
     */
    public static String getAccessToken(String userStr) {
        try {
            String token = new JSONObject(userStr).optString("token");
            return token.length() == 0 ? null : token;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The users of a list reply ("list"); the first also carries has_next, total_num and the
     * icon base URL. Null when the reply is not JSON or holds no list.
     */
    public static List<UserInfoModel> getUserList(String userListStr) {
        List<UserInfoModel> userList = new ArrayList<UserInfoModel>();
        try {
            JSONObject userListJson = new JSONObject(userListStr);
            String iconUrl = userListJson.optString("icon_url");
            JSONArray list = userListJson.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                userList.add(getUser(list.getJSONObject(i), iconUrl));
            }
            if (userList.size() > 0) {
                UserInfoModel first = userList.get(0);
                first.setBaseUrl(iconUrl);
                first.setHasNext(userListJson.optInt("has_next"));
                first.setTotalNum(userListJson.optInt("total_num"));
            }
        } catch (Exception e) {
            userList = null;
        }
        return userList;
    }

    /**
     * The path the server answers an icon upload with; null when the reply is not one.
     */
    public static String getIconPath(String uploadStr) {
        try {
            JSONObject uploadJson = new JSONObject(uploadStr);
            if (uploadJson.optInt("rs") != 1) {
                return null;
            }
            return uploadJson.getString("icon");
        } catch (Exception e) {
            return null;
        }
    }

    private static UserInfoModel getUser(JSONObject userJson, String iconUrl) {
        UserInfoModel user = new UserInfoModel();
        user.setUserId(userJson.optLong("user_id"));
        user.setNickname(userJson.optString("nickname"));
        String icon = userJson.optString("icon");
        user.setIcon(icon.length() == 0 ? "" : iconUrl + icon);
        user.setEmail(userJson.optString("email"));
        user.setGender(userJson.optInt("gender"));
        user.setSignature(userJson.optString("signature"));
        user.setRoleNum(userJson.optInt("role_num"));
        user.setLevel(userJson.optInt("level"));
        user.setStatus(userJson.optInt("status"));
        user.setIsFollow(userJson.optInt("is_follow"));
        user.setBlackStatus(userJson.optInt("black_status"));
        user.setFollowNum(userJson.optInt("fan_num"));
        user.setUserFriendsNum(userJson.optInt("friend_num"));
        user.setTopicNum(userJson.optInt("topic_num"));
        user.setReplyPostsNum(userJson.optInt("reply_posts_num"));
        user.setLocation(userJson.optString("location"));
        user.setDistance(userJson.optInt("distance", -1));
        user.setRegSource(userJson.optInt("reg_source"));
        user.setPlatformUserId(userJson.optString("platform_user_id"));
        user.setRegister(userJson.optInt("register") == 1);
        user.setIsDelAccounts(userJson.optInt("is_del_accounts"));
        user.setIsDelIp(userJson.optInt("is_del_ip"));
        return user;
    }
}
