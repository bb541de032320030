package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.ModeratorModel;

import java.util.List;

/**
 * The forum's moderators. boardIds are comma-separated board ids; a topic or reply id above 0
 * names the post the action was taken from. The actions return null on success, else the error
 * code.
 */
public interface ModeratorService {

    String addModerator(long moderatorUserId, String boardIds, long topicId);

    String delModerator(long moderatorUserId, String boardIds, long topicId);

    /**
     * Makes the user moderator of exactly these boards.
     */
    String setModerator(long moderatorUserId, String boardIds, long topicId, long replyPostId);

    List<ModeratorModel> getModeratorList();

    /**
     * Whether the logged-in user, userId, may manage the board.
     */
    boolean BoardPermission(long boardId, long userId);
}
