/*
 * Sends ban and shield management requests through UserManageApiRequester and reads back lists of
 * affected users. The actions pass their arguments straight to the requester and return only the
 * rs string that BaseJsonHelper derives from the response. The two list queries map the response
 * with UserManageServiceImplHelper and fall back to an error-code entry when the mapping yields
 * nothing.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.UserManageApiRequester;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserManageService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.UserManageServiceImplHelper;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserManageServiceImpl implements UserManageService {

    private Context context;

    public UserManageServiceImpl(Context context) {
        super();
        this.context = context;
    }

    /**
     * Targets a single board by id; the overload below passes a list of BoardModel instead, with
     * the other arguments unchanged.
     */
    public String bannedShielded(int type, long userId, long shieldedUserId, int boardId, Date bannedDate,
            String reason) {

        String bannedShielded = UserManageApiRequester.bannedShielded(context,type,userId,shieldedUserId,boardId,bannedDate,reason);

        return BaseJsonHelper.formJsonRS(bannedShielded);
    }

    public String bannedShielded(int type, long userId, long shieldedUserId, List<BoardModel> boardList,
            Date bannedDate, String reason) {

        String bannedShielded = UserManageApiRequester.bannedShielded(context,type,userId,shieldedUserId,
                boardList,bannedDate,reason);

        return BaseJsonHelper.formJsonRS(bannedShielded);
    }

    /**
     * Needs no acting user id or date, unlike bannedShielded; only the type, the target user and
     * the board are sent.
     */
    public String cancelBannedShielded(int type, long shieldedUserId, int boardId) {

        String cancelBannedShielded = UserManageApiRequester.cancelBannedShielded(context,type,shieldedUserId,boardId);

        return BaseJsonHelper.formJsonRS(cancelBannedShielded);
    }

    /**
     * Returns one page of users for type and boardId; the helper sets the icon base URL and
     * has_next on the first element.
     */
    public List<UserInfoModel> getBannedShieldedUser(int type, int boardId, int page, int pageSize) {

        List<UserInfoModel> userList = new ArrayList<UserInfoModel>();

        String bannedShieldedUser = UserManageApiRequester.getBannedShieldedUser(context,type,boardId,page,pageSize);

        userList = UserManageServiceImplHelper.getUserInfoList(bannedShieldedUser);

        // A null or empty parse plus a non-empty rs string yields a one-element list carrying only
        // that error code, so callers check the error code before reading user fields.
        if (userList == null || userList.size() == 0) {

            if (userList == null) {
                userList = new ArrayList<UserInfoModel>();
            }

            String rs = BaseJsonHelper.formJsonRS(bannedShieldedUser);

            if (!StringUtil.isEmpty(rs)) {
                UserInfoModel userInfo = new UserInfoModel();
                userInfo.setErrorCode(rs);
                userList.add(userInfo);
            }
        }

        return userList;
    }

    /**
     * Same flow as getBannedShieldedUser, with keyword also passed to the requester.
     */
    public List<UserInfoModel> searchBannedShieldedUser(int type, int boardId, String keyword,
            int page, int pageSize) {

        List<UserInfoModel> userList = new ArrayList<UserInfoModel>();

        String searchBannedShieldedUser = UserManageApiRequester.searchBannedShieldedUser(context,type,boardId,keyword,page,pageSize);

        userList = UserManageServiceImplHelper.getUserInfoList(searchBannedShieldedUser);

        if (userList == null || userList.size() == 0) {

            if (userList == null) {
                userList = new ArrayList<UserInfoModel>();
            }

            String rs = BaseJsonHelper.formJsonRS(searchBannedShieldedUser);

            if (!StringUtil.isEmpty(rs)) {
                UserInfoModel userInfo = new UserInfoModel();
                userInfo.setErrorCode(rs);
                userList.add(userInfo);
            }
        }

        return userList;
    }

}
