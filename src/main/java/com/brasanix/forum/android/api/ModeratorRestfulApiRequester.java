/*
 * Static wrappers for five admin paths: listing moderators, listing their boards, and setting,
 * adding or cancelling a moderator. Each builds a string map, sends it through doPostRequest and
 * returns the response text. Optional topic and reply ids are sent only when positive, so 0 or a
 * negative value means "not given".
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.forum.android.constant.ModeratorConstant;

import java.util.HashMap;

public class ModeratorRestfulApiRequester extends BaseRestfulApiRequester implements ModeratorConstant{
    private static String MODERATOR_MODERATOR_LIST_URL="admin/moderatorList.do";
    private static String MODERATOR_MODERATOR_BOARD_LIST_URL="admin/moderatorBoardList.do";
    private static String MODERATOR_SET_MODERATOR_URL="admin/setModerator.do";
    private static String MODERATOR_ADD_MODERATOR_URL="admin/addModerator.do";
    private static String MODERATOR_CANCEL_MODERATOR_URL="admin/cancelModerator.do";

    public static String getModeratorList(Context context) {

        HashMap<String, String> params = new HashMap<String, String>();

        return doPostRequest(MODERATOR_MODERATOR_LIST_URL, params, context);
    }

    public static String getModeratorBoardList(Context context) {

        HashMap<String, String> params = new HashMap<String, String>();

        return doPostRequest(MODERATOR_MODERATOR_BOARD_LIST_URL, params, context);
    }

    /**
     * boardIds is always sent here, even when empty, unlike in addModerator and cancelModerator.
     * With topicId 0 and replyId 15, only replyPostId=15 is added besides boardIds and
     * moderatorUserId.
     */
    public static String setModerator(Context context,long moderator_userId, String boardIds, long topicId, long replyId) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("boardIds", boardIds);
        params.put("moderatorUserId", moderator_userId+"");
        if (topicId>0) {
        	params.put("topicId", topicId+"");
		}
        if (replyId>0) {
        	params.put("replyPostId", replyId+"");
		}
        return doPostRequest(MODERATOR_SET_MODERATOR_URL, params, context);
    }
    
    public static String addModerator(Context context,long moderator_userId, String boardIds, long topicId) {

        HashMap<String, String> params = new HashMap<String, String>();
        // An empty boardIds leaves the parameter out. A null boardIds throws NullPointerException
        // before any request is made.
        if (!boardIds.equals("")) {
        	params.put("boardIds", boardIds);
		}
        params.put("moderatorUserId", moderator_userId+"");
        if (topicId>0) {
        	params.put("topicId", topicId+"");
		}
        return doPostRequest(MODERATOR_ADD_MODERATOR_URL, params, context);
    }
    
    /**
     * Sends the same parameters as addModerator, built by the same rules, but to the cancel path.
     */
    public static String cancelModerator(Context context,long moderator_userId, String boardIds, long topicId) {

        HashMap<String, String> params = new HashMap<String, String>();
        if (!boardIds.equals("")) {
        	params.put("boardIds", boardIds);
		}
        params.put("moderatorUserId", moderator_userId+"");
        if (topicId>0) {
        	params.put("topicId", topicId+"");
		}
        return doPostRequest(MODERATOR_CANCEL_MODERATOR_URL, params, context);
    }
}
