package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.Date;
import java.util.List;

/**
 * Banning (type 4), shielding (type 1), deleting (type 2) and closing (type 3) users, until a
 * date and for a reason, on a board or on the whole forum (board 0). The actions return null on
 * success, else the error code.
 */
public interface UserManageService {

    String bannedShielded(int type, long userId, long shieldedUserId, int boardId, Date date,
            String reason);

    String bannedShielded(int type, long userId, long shieldedUserId, List<BoardModel> boardList,
            Date date, String reason);

    String cancelBannedShielded(int type, long shieldedUserId, int boardId);

    /**
     * A page of the users the measure applies to; on failure one model holding the error code.
     */
    List<UserInfoModel> getBannedShieldedUser(int type, int boardId, int page, int pageSize);

    List<UserInfoModel> searchBannedShieldedUser(int type, int boardId, String keyword, int page,
            int pageSize);
}
