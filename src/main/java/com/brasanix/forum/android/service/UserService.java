package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * Users and accounts. The login is kept on the device: the access the server issues, with the
 * user's id, nickname and role, and the accounts used here (email and password MD5). Passwords
 * are given as MD5 hex. Calls that return a String give null on success, else the error code;
 * those that return models put the error code on the model (the first of a list).
 */
public interface UserService {

    /**
     * Whether a user is logged in on this device.
     */
    boolean isLogin();

    /**
     * The logged-in user's id, 0 when nobody is logged in.
     */
    long getLoginUserId();

    /**
     * The account last logged in with on this device (user id, email, password MD5), or null.
     */
    UserInfoModel getCurrUser();

    /**
     * The accounts logged in with on this device, the latest first.
     */
    List<UserInfoModel> getAllUsers();

    String getNickname();

    /**
     * The logged-in user's role: 2 member, 4 moderator, 8 administrator, 16 super administrator.
     */
    int getRoleNum();

    boolean currentUserIsAdmin();

    /**
     * Logs in and keeps the login on the device.
     */
    UserInfoModel loginUser(String email, String password);

    /**
     * Registers the email and logs the new user in.
     */
    UserInfoModel regUser(String email, String password);

    /**
     * Registers an email account for the user an open-platform login gave, and logs it in.
     */
    UserInfoModel regUserByOpenPlatform(String email, String icon, String password, int gender,
            String nickname, long platformId, String platformUserId);

    /**
     * The logged-in user's own profile, with the email.
     */
    UserInfoModel getUser();

    /**
     * Changes the logged-in user's profile; an empty icon (a path uploadIcon answered) keeps the
     * current one. The last argument is -1 in every call and is not sent.
     */
    String updateUser(String nickname, String icon, int gender, String signature, long userId);

    /**
     * Uploads the image file as the logged-in user's icon: its path on the server, to give to
     * updateUser, or "#" followed by the error code.
     */
    String uploadIcon(String filePath);

    UserInfoModel changeUserPwd(String oldPassword, String newPassword);

    /**
     * Another user's page: the profile, counts and whether the logged-in user follows them.
     */
    UserInfoModel getUserInfo(long userId);

    String followUser(long userId, long followUserId);

    String unfollowUser(long userId, long followUserId);

    /**
     * A page of the users who follow userId.
     */
    List<UserInfoModel> getUserFanList(long userId, int page, int pageSize);

    /**
     * A page of the users userId follows; isLocal shows the page kept from the last fetch when
     * there is one.
     */
    List<UserInfoModel> getUserFriendList(long userId, int page, int pageSize, boolean isLocal);

    List<UserInfoModel> getRecommendUser(long userId, int page, int pageSize, boolean isLocal);

    /**
     * A page of the users within radius metres (0: the server's default) of the position, the
     * nearest first, each with its distance; the page is kept for getLocalSurroudUser.
     */
    List<UserInfoModel> getSurroudUser(long userId, double longitude, double latitude, int radius,
            int page, int pageSize);

    /**
     * The page getSurroudUser last fetched for userId, or null.
     */
    List<UserInfoModel> getLocalSurroudUser(long userId, int page, int pageSize);
}
