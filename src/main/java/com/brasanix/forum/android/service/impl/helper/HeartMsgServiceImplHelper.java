/*
 * Parses the heart-beat and messaging replies, and writes messages as JSON to be kept on the
 * device. Each server reply must have rs 1; any other value, or a parse error, gives null. A kept
 * message is one JSON string: formMessageJson writes it and getMessageList(List) reads it back,
 * using the same field names as getMessage. getMsgUserList reads a list of users, prefixing their
 * icons with the reply's icon_url.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message is sent and kept as {msg_id, from_user_id, content, type, create_date}.
 */
public class HeartMsgServiceImplHelper extends BaseJsonHelper {

    /**
     * The counts of a heart beat's reply, or null when the beat failed.
     */
    public static HeartMsgModel getHeartBeat(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            HeartMsgModel heartBeat = new HeartMsgModel();
            // Missing counts read as 0.
            heartBeat.setHbTime(json.optInt("hb_time"));
            heartBeat.setReplyNoticeNum(json.optInt("reply_notice_num"));
            heartBeat.setMsgTotalNum(json.optInt("msg_total_num"));
            heartBeat.setRelationalNoticeNum(json.optInt("relational_notice_num"));
            return heartBeat;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The messages of a reply's msg_list, or null when the request failed.
     */
    public static List<HeartMsgModel> getMessageList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            JSONArray list = json.getJSONArray("msg_list");
            List<HeartMsgModel> messageList = new ArrayList<HeartMsgModel>();
            for (int i = 0; i < list.length(); i++) {
                // One message lacking msg_id or from_user_id throws, and the whole list becomes
                // null.
                messageList.add(getMessage(list.getJSONObject(i)));
            }
            return messageList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The messages kept on the device; one that cannot be read is left out.
     */
    public static List<HeartMsgModel> getMessageList(List<String> jsonStrs) {
        List<HeartMsgModel> messageList = new ArrayList<HeartMsgModel>();
        // The messages keep the order of the strings given.
        for (String jsonStr : jsonStrs) {
            try {
                messageList.add(getMessage(new JSONObject(jsonStr)));
            } catch (JSONException e) {
            }
        }
        return messageList;
    }

    /**
     * The message a send's reply holds, or null when it was refused.
     */
    public static HeartMsgModel getSentMessage(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            // A success without a msg object throws and gives null, the same as a refusal.
            return getMessage(json.getJSONObject("msg"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String formMessageJson(HeartMsgModel message) {
        try {
            // Uses the same field names getMessage reads, so the text can be parsed back. Returns
            // null if building the object throws.
            return new JSONObject().put("msg_id", message.getMsgId())
                    .put("from_user_id", message.getFormUserId()).put("content", message.getContent())
                    .put("type", message.getType()).put("create_date", message.getCreateDate()).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static HeartMsgModel getMessage(JSONObject msgJson) throws JSONException {
        HeartMsgModel message = new HeartMsgModel();
        // msg_id and from_user_id are required and throw when absent. content, type (default 1)
        // and create_date fall back to defaults.
        message.setMsgId(msgJson.getLong("msg_id"));
        message.setFormUserId(msgJson.getLong("from_user_id"));
        message.setContent(msgJson.optString("content"));
        message.setType(msgJson.optInt("type", 1));
        message.setCreateDate(msgJson.optLong("create_date"));
        return message;
    }

    /**
     * The users of a reply's list, the first with total_num and has_next; null when the request
     * failed.
     */
    public static List<UserInfoModel> getMsgUserList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") != 1) {
                return null;
            }
            String iconUrl = json.optString("icon_url");
            JSONArray list = json.getJSONArray("list");
            List<UserInfoModel> userList = new ArrayList<UserInfoModel>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject userJson = list.getJSONObject(i);
                UserInfoModel user = new UserInfoModel();
                // user_id is required; a user without one makes the list null.
                user.setUserId(userJson.getLong("user_id"));
                user.setNickname(userJson.optString("nickname"));
                // A user with no icon gets just icon_url.
                user.setIcon(iconUrl + userJson.optString("icon"));
                userList.add(user);
            }
            // total_num and has_next go only on the first user; an empty page carries neither.
            if (!userList.isEmpty()) {
                userList.get(0).setTotalNum(json.optInt("total_num"));
                userList.get(0).setHasNext(json.optInt("has_next"));
            }
            return userList;
        } catch (Exception e) {
            return null;
        }
    }
}
