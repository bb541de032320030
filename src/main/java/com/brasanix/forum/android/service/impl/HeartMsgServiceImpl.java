/*
 * Fetches the heart beat (unread messages) and conversations from the server, and keeps them on
 * the device in the two stores of HeartMsgDBUtil. A heart beat replaces all kept unread messages.
 * Marking messages read with updateMessage moves them from the unread store into the conversation
 * store, and sendMessage adds the sent message to the conversation store. Conversations are keyed
 * by the other user: the sender for received messages, the recipient for sent ones. The list
 * getters return whatever the helper parses, while the network calls report failure through an
 * error code.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.HeartMsgRestfulApiRequester;
import com.brasanix.forum.android.db.HeartMsgDBUtil;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.HeartMsgServiceImplHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device keeps the unread messages of the last heart beat (t_heart_beat) and the
 * conversations (t_message), each message under the user it was exchanged with.
 */
public class HeartMsgServiceImpl implements HeartMsgService {

    private Context context;

    public HeartMsgServiceImpl(Context context) {
        this.context = context;
    }

    public List<HeartMsgModel> getHeartBeatListByNet() {
        String jsonStr = HeartMsgRestfulApiRequester.getHeartBeat(context);
        HeartMsgModel heartBeat = HeartMsgServiceImplHelper.getHeartBeat(jsonStr);
        List<HeartMsgModel> unreadList = HeartMsgServiceImplHelper.getMessageList(jsonStr);
        // If either part fails to parse, the whole beat counts as failed, and the kept unread list
        // is left as it was.
        if (heartBeat == null || unreadList == null) {
            heartBeat = new HeartMsgModel();
            heartBeat.setErrorCode(BaseJsonHelper.formJsonRS(jsonStr));
        } else {
            HeartMsgDBUtil heartMsgDBUtil = HeartMsgDBUtil.getInstance(context);
            // Clearing first makes the store hold just this beat's messages rather than a merge
            // with older beats.
            heartMsgDBUtil.deleteHeartBeatList();
            for (HeartMsgModel message : unreadList) {
                heartMsgDBUtil.saveHeartBeatModel(message.getFormUserId(),
                        HeartMsgServiceImplHelper.formMessageJson(message));
            }
        }
        // The result always has exactly one element, either the beat itself or the error model,
        // and never the unread messages.
        List<HeartMsgModel> heartBeatList = new ArrayList<HeartMsgModel>();
        heartBeatList.add(heartBeat);
        return heartBeatList;
    }

    public List<HeartMsgModel> getHeartBeatListLocally() {
        return HeartMsgServiceImplHelper.getMessageList(HeartMsgDBUtil.getInstance(context).getHeartBeatList());
    }

    public List<HeartMsgModel> getMessageList(long chatUserId) {
        return HeartMsgServiceImplHelper.getMessageList(HeartMsgRestfulApiRequester.getMessageList(context, chatUserId));
    }

    public String updateMessage(List<HeartMsgModel> messageList) {
        // Ids are joined with commas, e.g. messages 3 and 7 give "3,7"; an empty list sends an
        // empty string.
        StringBuilder msgIds = new StringBuilder();
        for (HeartMsgModel message : messageList) {
            if (msgIds.length() > 0) {
                msgIds.append(',');
            }
            msgIds.append(message.getMsgId());
        }
        String rs = BaseJsonHelper.formJsonRS(HeartMsgRestfulApiRequester.updateMessage(context, msgIds.toString()));
        // Messages are moved on the device only on success (a null code); after a failure they
        // stay in the unread store.
        if (rs == null) {
            HeartMsgDBUtil heartMsgDBUtil = HeartMsgDBUtil.getInstance(context);
            for (HeartMsgModel message : messageList) {
                heartMsgDBUtil.saveMessageModel(message.getFormUserId(), HeartMsgServiceImplHelper.formMessageJson(message));
                // That sender's unread entries are cleared once its messages are stored as
                // conversation.
                heartMsgDBUtil.deleteHeartBeatList(message.getFormUserId());
            }
        }
        return rs;
    }

    public List<UserInfoModel> getMsgUserList(int page, int pageSize) {
        String jsonStr = HeartMsgRestfulApiRequester.getMsgUserList(context, page, pageSize);
        List<UserInfoModel> userList = HeartMsgServiceImplHelper.getMsgUserList(jsonStr);
        if (userList == null) {
            userList = new ArrayList<UserInfoModel>();
            UserInfoModel userInfo = new UserInfoModel();
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            // A failure yields a one-element list whose user carries the code, or -1 when none can
            // be read.
            userInfo.setErrorCode(rs == null ? "-1" : rs);
            userList.add(userInfo);
        }
        return userList;
    }

    public String setUserBlack(int blackStatus, long userId, long blackUserId) {
        // Returns the result code only; nothing is kept on the device.
        return BaseJsonHelper.formJsonRS(HeartMsgRestfulApiRequester.setUserBlack(context, blackStatus, userId, blackUserId));
    }

    public String sendMessage(long toUserId, HeartMsgModel message) {
        String jsonStr = HeartMsgRestfulApiRequester.sendMessage(context, toUserId, message.getContent(), message.getType());
        HeartMsgModel sent = HeartMsgServiceImplHelper.getSentMessage(jsonStr);
        // On failure the caller's message gets send status -2 and the code, or -1, is returned;
        // nothing is stored.
        if (sent == null) {
            message.setSendStatus(-2);
            String rs = BaseJsonHelper.formJsonRS(jsonStr);
            return rs == null ? "-1" : rs;
        }
        // The server's id, sender and date are copied into the caller's object, so the stored JSON
        // matches the server's copy.
        message.setMsgId(sent.getMsgId());
        message.setFormUserId(sent.getFormUserId());
        message.setCreateDate(sent.getCreateDate());
        message.setSendStatus(0);
        // The message is kept under the recipient, matching the other-user key used for received
        // messages.
        HeartMsgDBUtil.getInstance(context).saveMessageModel(toUserId, HeartMsgServiceImplHelper.formMessageJson(message));
        // null tells the caller the send succeeded, in the same way as the result codes above.
        return null;
    }

    public List<HeartMsgModel> getMessageListLocally(long chatUserId, int startNum, int pageSize) {
        // getMessages takes the offset before the count
        return HeartMsgServiceImplHelper.getMessageList(
                HeartMsgDBUtil.getInstance(context).getMessages(chatUserId, startNum, pageSize));
    }
}
