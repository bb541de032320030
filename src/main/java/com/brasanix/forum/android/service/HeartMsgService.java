package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

public interface HeartMsgService {

    /**
     * Beats once: one model with the counts of new replies, messages and relations and the
     * interval of the next beat (on failure it holds the error code). The unread messages the
     * server lists replace those kept on the device.
     */
    List<HeartMsgModel> getHeartBeatListByNet();

    /**
     * The unread messages the last heart beat brought, as kept on the device.
     */
    List<HeartMsgModel> getHeartBeatListLocally();

    /**
     * The messages chatUserId sent the logged-in user that are not read yet, oldest first; null
     * when they could not be had.
     */
    List<HeartMsgModel> getMessageList(long chatUserId);

    /**
     * Marks the messages read; they join their conversation on the device. Null on success, else
     * the error code.
     */
    String updateMessage(List<HeartMsgModel> messageList);

    /**
     * A page of the users the logged-in user has talked with, latest first; on failure one model
     * holding the error code.
     */
    List<UserInfoModel> getMsgUserList(int page, int pageSize);

    /**
     * blackStatus 1 puts blackUserId on userId's blacklist (his messages are refused), 0 takes
     * him off. Null on success, else the error code.
     */
    String setUserBlack(int blackStatus, long userId, long blackUserId);

    /**
     * Sends the message's content and type to toUserId. The message gets its id, date and send
     * status (0 sent, -2 failed) and, once sent, joins the conversation on the device. Null on
     * success, else the error code.
     */
    String sendMessage(long toUserId, HeartMsgModel message);

    /**
     * The conversation with chatUserId kept on the device, newest first: pageSize messages from
     * the startNum-th.
     */
    List<HeartMsgModel> getMessageListLocally(long chatUserId, int startNum, int pageSize);
}
