package stubs.forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The forum stand-in's message module, for the logged-in user:
 * - message/heartBeat.do: the interval of the next beat (hb_time, ms), the counts of new replies,
 *   messages and relations the user has not read, and the unread messages (msg_list, oldest
 *   first);
 * - message/sendMessage.do (toUserId, content, type 1 text, 2 image URL or 3 sound URL): sends a
 *   private message, answered as msg; refused (01080015) when the receiver has blacklisted the
 *   sender, and to oneself (01500003);
 * - message/getMessageList.do (chatUserId): the unread messages that user sent the user, as
 *   msg_list;
 * - message/updateMessage.do (msgIds, comma-separated): marks those sent to the user read;
 * - message/getMsgUserList.do (page, pageSize): the users the user has exchanged messages with,
 *   the latest conversation first, as list;
 * - message/setUserBlack.do (type 1 to add or 0 to remove, blackUserId): the user's blacklist.
 */
public class MessageHandler {

	static final int HB_TIME = 15000;
	static final String BLACK_USER_SEND_MSG = "01080015";
	static final String TO_ONESELF = "01500003";

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("message/heartBeat.do", MessageHandler::heartBeat);
		requests.put("message/sendMessage.do", MessageHandler::sendMessage);
		requests.put("message/getMessageList.do", MessageHandler::getMessageList);
		requests.put("message/updateMessage.do", MessageHandler::updateMessage);
		requests.put("message/getMsgUserList.do", MessageHandler::getMsgUserList);
		requests.put("message/setUserBlack.do", MessageHandler::setUserBlack);
	}

	private static JSONObject heartBeat(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		JSONArray unread = unread(call, user, 0);
		Integer relations = call.state.newRelations.get(user.id);
		int replies = call.state.unreadReplyNotices(user.id);
		return new JSONObject().put("hb_time", HB_TIME).put("reply_notice_num", replies)
				.put("msg_total_num", unread.length()).put("relational_notice_num", relations == null ? 0 : relations)
				.put("msg_list", unread);
	}

	/** The messages sent to the user, not read yet, from fromUserId (0: anyone). */
	private static JSONArray unread(ForumCall call, ForumState.User user, long fromUserId) throws JSONException {
		JSONArray list = new JSONArray();
		for (ForumState.Message message : call.state.messages) {
			if (message.toUserId == user.id && !message.read && (fromUserId == 0 || message.fromUserId == fromUserId)) {
				list.put(message.toJson());
			}
		}
		return list;
	}

	private static JSONObject sendMessage(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		ForumState.User to = call.knownUser("toUserId");
		String content = call.param("content", "");
		int type = call.intParam("type", 1);
		if (content.isEmpty() || type < 1 || type > 3) {
			throw new ForumError(ForumError.PARAMETER);
		}
		if (to == user) {
			throw new ForumError(TO_ONESELF);
		}
		Set<Long> refused = call.state.blacklists.get(to.id);
		if (refused != null && refused.contains(user.id)) {
			throw new ForumError(BLACK_USER_SEND_MSG);
		}
		ForumState.Message message = new ForumState.Message();
		message.id = call.state.messages.size() + 1;
		message.fromUserId = user.id;
		message.toUserId = to.id;
		message.content = content;
		message.type = type;
		message.createDate = System.currentTimeMillis();
		call.state.messages.add(message);
		return new JSONObject().put("msg", message.toJson());
	}

	private static JSONObject getMessageList(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		return new JSONObject().put("msg_list", unread(call, user, call.knownUser("chatUserId").id));
	}

	private static JSONObject updateMessage(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		Set<Long> ids = new HashSet<Long>();
		for (String id : call.param("msgIds", "").split(",")) {
			try {
				ids.add(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				throw new ForumError(ForumError.PARAMETER);
			}
		}
		for (ForumState.Message message : call.state.messages) {
			if (message.toUserId == user.id && ids.contains(message.id)) {
				message.read = true;
			}
		}
		return new JSONObject();
	}

	private static JSONObject getMsgUserList(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		Set<Long> talkedWith = new LinkedHashSet<Long>();
		for (int i = call.state.messages.size() - 1; i >= 0; i--) {
			ForumState.Message message = call.state.messages.get(i);
			if (message.fromUserId == user.id) {
				talkedWith.add(message.toUserId);
			} else if (message.toUserId == user.id) {
				talkedWith.add(message.fromUserId);
			}
		}
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (long id : talkedWith) {
			ForumState.User other = call.state.users.get(id);
			users.add(new JSONObject().put("user_id", other.id).put("nickname", other.nickname).put("icon", other.icon));
		}
		return call.page(users, "list").put("icon_url", call.iconUrl());
	}

	private static JSONObject setUserBlack(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		ForumState.User black = call.knownUser("blackUserId");
		if (black == user) {
			throw new ForumError(TO_ONESELF);
		}
		Set<Long> refused = call.state.blacklists.get(user.id);
		if (refused == null) {
			refused = new HashSet<Long>();
			call.state.blacklists.put(user.id, refused);
		}
		switch (call.intParam("type", -1)) {
		case 1:
			refused.add(black.id);
			break;
		case 0:
			refused.remove(black.id);
			break;
		default:
			throw new ForumError(ForumError.PARAMETER);
		}
		return new JSONObject();
	}
}
