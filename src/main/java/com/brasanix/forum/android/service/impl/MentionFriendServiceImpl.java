/*
 * Keeps, for each user, the list of friends that can be mentioned. A successful network fetch
 * stores the server's raw JSON for that user. The local add and delete read that JSON back, change
 * the list and write it again as JSON built by MentionFriendServiceImplHelper. Local edits
 * therefore need one successful fetch first, and with nothing kept they do nothing.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.UserRestfulApiRequester;
import com.brasanix.forum.android.db.MentionFriendDBUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.MentionFriendServiceImplHelper;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MentionFriendServiceImpl implements MentionFriendService {

    private Context context;

    public MentionFriendServiceImpl(Context context) {
        super();
        this.context = context;
    }

    public List<UserInfoModel> getForumMentionFriendByNet(long userId) {
        String jsonStr = UserRestfulApiRequester.getMentionFriendList(context, userId);
        List<UserInfoModel> friends = MentionFriendServiceImplHelper.parseMentionFriendListJson(jsonStr);
        // A failure yields a one-element list whose user carries the code, or -1 when
        // StringUtil.isEmpty holds for it; the kept list stays unchanged.
        if (friends == null) {
            friends = new ArrayList<UserInfoModel>();
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            UserInfoModel userInfo = new UserInfoModel();
            userInfo.setErrorCode(StringUtil.isEmpty(rs) ? "-1" : rs);
            friends.add(userInfo);
        } else {
            MentionFriendDBUtil.getInstance(context).updateMentionFriendJsonString(jsonStr, userId);
        }
        return friends;
    }

    public void getFroumMentionFriend(long userId) {
        // Only refreshes the kept list; the result is dropped.
        getForumMentionFriendByNet(userId);
    }

    public void addLocalForumMentionFriend(long userId, UserInfoModel friend) {
        List<UserInfoModel> friends = getLocalMentionFriend(userId);
        // With no kept list there is nothing to add to, so the friend is not kept at all.
        if (friends == null || friend == null) {
            return;
        }
        // Users are matched by id, so adding someone already kept leaves both the list and the
        // storage unchanged.
        for (UserInfoModel kept : friends) {
            if (kept.getUserId() == friend.getUserId()) {
                return;
            }
        }
        friends.add(friend);
        MentionFriendDBUtil.getInstance(context).updateMentionFriendJsonString(
                MentionFriendServiceImplHelper.createMentionFriendListJson(friends), userId);
    }

    public void deletedLocalForumMentionFriend(long userId, UserInfoModel friend) {
        List<UserInfoModel> friends = getLocalMentionFriend(userId);
        if (friends == null || friend == null) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException and drops every
        // entry with that id, duplicates included.
        for (Iterator<UserInfoModel> it = friends.iterator(); it.hasNext();) {
            if (it.next().getUserId() == friend.getUserId()) {
                it.remove();
            }
        }
        // The list is written back even when no entry matched.
        MentionFriendDBUtil.getInstance(context).updateMentionFriendJsonString(
                MentionFriendServiceImplHelper.createMentionFriendListJson(friends), userId);
    }

    /**
     * The list kept for userId, or null when none is kept.
     */
    private List<UserInfoModel> getLocalMentionFriend(long userId) {
        String jsonStr = MentionFriendDBUtil.getInstance(context).getMentionFriendJsonString(userId);
        // An empty or missing entry gives null, which is the signal for both callers to stop.
        return StringUtil.isEmpty(jsonStr) ? null : MentionFriendServiceImplHelper.parseMentionFriendListJson(jsonStr);
    }
}
