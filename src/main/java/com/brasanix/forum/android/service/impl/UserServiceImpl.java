/*
 * Manages the signed-in user on the device and the user-related calls to the server. Login state
 * lives in SharedPreferencesDB: an access token, the user id, nickname and role number, and a JSON
 * array of saved accounts {user_id, email, pwd}. Login and registration write this state through
 * saveLogin, and password changes rewrite the matching saved account through updateAccountPwd.
 * Remote calls go through UserRestfulApiRequester, and helpers parse the replies; a failed parse
 * becomes a model, or a one-item list, carrying an error code. Follow, recommended and nearby user
 * pages are also cached as raw JSON under per-page keys so they can be read back later.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.UserRestfulApiRequester;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.UserBoardInfoServiceHelper;
import com.brasanix.forum.android.service.impl.helper.UserServiceImplHelper;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceImpl implements UserService {

    /**
     * Used for every SharedPreferencesDB lookup and every requester call.
     */
    private Context context;

    public UserServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * A user is logged in while the device holds their access.
     */
    public boolean isLogin() {
        // Any non-empty stored token counts as logged in; it is not checked with the server.
        return !StringUtil.isEmpty(SharedPreferencesDB.getInstance(context).getAccessToken());
    }

    public long getLoginUserId() {
        // Returns 0 when logged out, whatever id is still stored.
        return isLogin() ? SharedPreferencesDB.getInstance(context).getUserId() : 0;
    }

    public UserInfoModel getCurrUser() {
        // Matches the stored user id against the saved accounts. Returns null when none matches,
        // for example before any login on this device.
        long userId = SharedPreferencesDB.getInstance(context).getUserId();
        for (UserInfoModel user : getAllUsers()) {
            if (user.getUserId() == userId) {
                return user;
            }
        }
        return null;
    }

    public List<UserInfoModel> getAllUsers() {
        List<UserInfoModel> users = new ArrayList<UserInfoModel>();
        // If the stored text is not a JSON array, or an entry lacks user_id, email or pwd, the
        // loop stops. The entries read before that are still returned, and the error is only
        // printed.
        try {
            JSONArray accounts = getAccounts();
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                UserInfoModel user = new UserInfoModel();
                user.setUserId(account.getLong("user_id"));
                user.setEmail(account.getString("email"));
                user.setPwd(account.getString("pwd"));
                users.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    public String getNickname() {
        return SharedPreferencesDB.getInstance(context).getNickname();
    }

    public int getRoleNum() {
        return SharedPreferencesDB.getInstance(context).getRoleNum();
    }

    public boolean currentUserIsAdmin() {
        // A role number of 8 or more counts as admin. The role is the one saved at login, not a
        // fresh value from the server.
        return isLogin() && getRoleNum() >= 8;
    }

    public UserInfoModel loginUser(String email, String password) {
        // loginUser, regUser and regUserByOpenPlatform all end in saveLogin, so a successful reply
        // stores the same session and account data whichever way the user got in.
        String jsonStr = UserRestfulApiRequester.login(context, email, password);
        return saveLogin(jsonStr, email, password);
    }

    public UserInfoModel regUser(String email, String password) {
        String jsonStr = UserRestfulApiRequester.register(context, email, password);
        return saveLogin(jsonStr, email, password);
    }

    public UserInfoModel regUserByOpenPlatform(String email, String icon, String password, int gender,
            String nickname, long platformId, String platformUserId) {
        String jsonStr = UserRestfulApiRequester.regUserByOpenPlatform(context, email, icon, password, gender,
                nickname, platformId, platformUserId);
        return saveLogin(jsonStr, email, password);
    }

    /**
     * The user an open-platform login page answers with (the query of its success page). The
     * login is kept on the device; isRegister tells a new account, whose icon is left relative to
     * its base URL for the profile screen. Null when the text is not such a user.
     */
    public UserInfoModel parseOpenplatformUserInfo(String jsonStr) {
        // Parses the reply as saveLogin does, but no entry is added to the saved accounts, since
        // no email or password is given here.
        UserInfoModel user = UserServiceImplHelper.getUserInfo(jsonStr);
        String accessToken = UserServiceImplHelper.getAccessToken(jsonStr);
        if (user == null || accessToken == null) {
            return null;
        }
        SharedPreferencesDB prefs = SharedPreferencesDB.getInstance(context);
        prefs.saveUserAccess(accessToken);
        prefs.saveUserInfo(user.getUserId(), user.getNickname(), user.getRoleNum());
        if (!StringUtil.isEmpty(user.getIcon())) {
            // The substring assumes the icon starts with the base URL: with a 10-character base
            // URL, a 15-character icon keeps its last 5 characters.
            user.setIcon(user.getIcon().substring(user.getBaseUrl().length()));
        }
        return user;
    }

    public UserInfoModel getUser() {
        return getUserOrError(UserRestfulApiRequester.getUser(context));
    }

    public String updateUser(String nickname, String icon, int gender, String signature, long userId) {
        String jsonStr = UserRestfulApiRequester.updateUser(context, nickname, icon, gender, signature);
        String rs = BaseJsonHelper.formJsonRS(jsonStr);
        // On success only the nickname is refreshed locally. The stored id and role are written
        // back unchanged, and icon, gender and signature are not kept on the device.
        if (rs == null) {
            SharedPreferencesDB prefs = SharedPreferencesDB.getInstance(context);
            prefs.saveUserInfo(prefs.getUserId(), nickname, prefs.getRoleNum());
        }
        return rs;
    }

    public String uploadIcon(String filePath) {
        String jsonStr = UserRestfulApiRequester.uploadIcon(context, filePath);
        String iconPath = UserServiceImplHelper.getIconPath(jsonStr);
        // The '#' prefix marks an error rather than a path. For example, errcode "5" gives "#5",
        // and an empty or null result (rs 1 but no path) gives "#-1".
        if (iconPath == null) {
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            return "#" + (StringUtil.isEmpty(rs) ? "-1" : rs);
        }
        return iconPath;
    }

    public UserInfoModel changeUserPwd(String oldPassword, String newPassword) {
        String rs = BaseJsonHelper.formJsonRS(UserRestfulApiRequester.changePassword(context, oldPassword,
                newPassword));
        // The model carries only the error code, which is null on success. On success the
        // logged-in user's saved account gets the new password, so it stays in step with the
        // server.
        UserInfoModel user = new UserInfoModel();
        user.setErrorCode(rs);
        if (rs == null) {
            updateAccountPwd(getLoginUserId(), newPassword);
        }
        return user;
    }

    /**
     * The accounts registered from this device, each with its regSource; on failure one model,
     * of user id 0, holding the error code.
     */
    public List<UserInfoModel> getRegUserList() {
        return getUserListOrError(UserRestfulApiRequester.getRegUserList(context));
    }

    /**
     * Gives a forgotten password anew to an account registered from this device.
     */
    public String getResetPassword(long userId, String password) {
        String rs = BaseJsonHelper.formJsonRS(UserRestfulApiRequester.resetPassword(context, userId, password));
        // Only a saved account with this userId is changed; if none is saved, the accounts are
        // written back as they were.
        if (rs == null) {
            updateAccountPwd(userId, password);
        }
        return rs;
    }

    public UserInfoModel getUserInfo(long userId) {
        return getUserOrError(UserRestfulApiRequester.getUserInfo(context, userId));
    }

    /**
     * The user's role and their standing on every board; on failure a model holding the error
     * code.
     */
    public UserInfoModel getUserBoardInfoList(Long userId) {
        String jsonStr = UserRestfulApiRequester.getUserBoardInfoList(context, userId);
        UserInfoModel user = UserBoardInfoServiceHelper.getUserBoardInfoList(jsonStr);
        if (user == null) {
            user = new UserInfoModel();
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            user.setErrorCode(StringUtil.isEmpty(rs) ? "-1" : rs);
        }
        return user;
    }

    public String followUser(long userId, long followUserId) {
        return BaseJsonHelper.formJsonRS(UserRestfulApiRequester.followUser(context, userId, followUserId));
    }

    public String unfollowUser(long userId, long followUserId) {
        return BaseJsonHelper.formJsonRS(UserRestfulApiRequester.unfollowUser(context, userId, followUserId));
    }

    public List<UserInfoModel> getUserFanList(long userId, int page, int pageSize) {
        return getUserListOrError(UserRestfulApiRequester.getFanList(context, userId, page, pageSize));
    }

    public List<UserInfoModel> getUserFriendList(long userId, int page, int pageSize, boolean isLocal) {
        // The cache key joins the kind, user id and page, so user 42, page 1 gives "follow42_1".
        // With isLocal, a cached page is returned without a request, and a cache miss falls
        // through to the server.
        String key = "follow" + userId + "_" + page;
        List<UserInfoModel> userList = isLocal ? getLocalUserList(key) : null;
        if (userList == null) {
            userList = getAndKeepUserList(key, UserRestfulApiRequester.getFollowList(context, userId, page, pageSize));
        }
        return userList;
    }

    public List<UserInfoModel> getRecommendUser(long userId, int page, int pageSize, boolean isLocal) {
        String key = "recommend" + userId + "_" + page;
        List<UserInfoModel> userList = isLocal ? getLocalUserList(key) : null;
        if (userList == null) {
            userList = getAndKeepUserList(key,
                    UserRestfulApiRequester.getRecommendUserList(context, userId, page, pageSize));
        }
        return userList;
    }

    public List<UserInfoModel> getSurroudUser(long userId, double longitude, double latitude, int radius,
            int page, int pageSize) {
        // Always asks the server. The page is cached under "surround" plus id and page whatever
        // location was used, so getLocalSurroudUser can show it later.
        return getAndKeepUserList("surround" + userId + "_" + page, UserRestfulApiRequester
                .getSurroundUserList(context, userId, longitude, latitude, radius, page, pageSize));
    }

    public List<UserInfoModel> getLocalSurroudUser(long userId, int page, int pageSize) {
        // Null when nothing is cached for this user and page.
        return getLocalUserList("surround" + userId + "_" + page);
    }

    /**
     * The user a login or registration reply gives, whose access, id, nickname and role are
     * kept, with the account (email and password) at the head of the device's accounts; or a model
     * holding the error code.
     */
    private UserInfoModel saveLogin(String jsonStr, String email, String password) {
        UserInfoModel user = UserServiceImplHelper.getUserInfo(jsonStr);
        String accessToken = UserServiceImplHelper.getAccessToken(jsonStr);
        // When the token is missing but a user parses, getUserOrError still returns that user, and
        // nothing is saved.
        if (user == null || accessToken == null) {
            return getUserOrError(jsonStr);
        }
        SharedPreferencesDB prefs = SharedPreferencesDB.getInstance(context);
        prefs.saveUserAccess(accessToken);
        prefs.saveUserInfo(user.getUserId(), user.getNickname(), user.getRoleNum());
        try {
            // Puts this account first, then copies the saved entries of other users. A repeat
            // login therefore moves the account to the head and replaces its email and password
            // instead of duplicating it: saved [7, 3] plus a login as 3 gives [3, 7].
            JSONArray accounts = new JSONArray();
            accounts.put(new JSONObject().put("user_id", user.getUserId()).put("email", email)
                    .put("pwd", password));
            JSONArray kept = getAccounts();
            for (int i = 0; i < kept.length(); i++) {
                if (kept.getJSONObject(i).getLong("user_id") != user.getUserId()) {
                    accounts.put(kept.get(i));
                }
            }
            prefs.saveUserAccounts(accounts.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    private void updateAccountPwd(long userId, String password) {
        try {
            JSONArray accounts = getAccounts();
            for (int i = 0; i < accounts.length(); i++) {
                // Every entry with the matching id is changed in the parsed array, then the whole
                // array is written back.
                if (accounts.getJSONObject(i).getLong("user_id") == userId) {
                    accounts.getJSONObject(i).put("pwd", password);
                }
            }
            SharedPreferencesDB.getInstance(context).saveUserAccounts(accounts.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray getAccounts() throws JSONException {
        // Throws JSONException when the stored text is not a JSON array; each caller catches it.
        return new JSONArray(SharedPreferencesDB.getInstance(context).getUserAccounts());
    }

    private UserInfoModel getUserOrError(String jsonStr) {
        UserInfoModel user = UserServiceImplHelper.getUserInfo(jsonStr);
        if (user == null) {
            user = new UserInfoModel();
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            // The code is "-1" when formJsonRS reports success (rs 1 but no user parsed) or an
            // empty errcode.
            user.setErrorCode(StringUtil.isEmpty(rs) ? "-1" : rs);
        }
        return user;
    }

    /**
     * Never null: on failure the list holds one model with the error code; an empty page is an
     * empty list.
     */
    private List<UserInfoModel> getUserListOrError(String jsonStr) {
        List<UserInfoModel> userList = UserServiceImplHelper.getUserList(jsonStr);
        if (userList == null) {
            userList = new ArrayList<UserInfoModel>();
            UserInfoModel userInfo = new UserInfoModel();
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            userInfo.setErrorCode(StringUtil.isEmpty(rs) ? "-1" : rs);
            userList.add(userInfo);
        }
        return userList;
    }

    private List<UserInfoModel> getAndKeepUserList(String key, String jsonStr) {
        List<UserInfoModel> userList = getUserListOrError(jsonStr);
        // Only a reply that parsed is cached: an empty list, or one whose first model has an empty
        // error code. On an error the list is still returned, and the page cached earlier is kept.
        if (userList.isEmpty() || StringUtil.isEmpty(userList.get(0).getErrorCode())) {
            SharedPreferencesDB.getInstance(context).saveUserListJson(key, jsonStr);
        }
        return userList;
    }

    private List<UserInfoModel> getLocalUserList(String key) {
        String jsonStr = SharedPreferencesDB.getInstance(context).getUserListJson(key);
        // The cached text is parsed again on each call. Returns null when the key was never saved
        // or the text no longer parses as a success.
        return jsonStr == null ? null : UserServiceImplHelper.getUserList(jsonStr);
    }
}
