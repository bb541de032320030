package stubs.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The forum stand-in's @ notices, of the logged-in user:
 * - posts/atNoticeList.do (page, pageSize): the topics and replies that mention the user (the
 *   feeds' mention actions, ftype 3), newest first, shaped as reply notices (reply_remind_id is
 *   the mention's time, which is unique); those of deleted posts are left out. They keep no read
 *   state and come as read (is_read 1).
 */
public class AtNoticeHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("posts/atNoticeList.do", AtNoticeHandler::atNoticeList);
	}

	private static JSONObject atNoticeList(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		List<JSONObject> notices = new ArrayList<JSONObject>();
		for (ForumState.Action action : call.state.actions) {
			ForumState.Topic topic = action.ftype == 3 && action.affectedUserId == user.id
					? call.state.topic(action.objectId) : null;
			if (topic == null || topic.status == 0) {
				continue;
			}
			JSONObject notice = null;
			if (action.replyId == 0) {
				notice = notice(call, action, topic, topic.userId, topic.createDate).put("content_list", topic.content);
			} else {
				for (ForumState.Reply reply : TopicHandler.replies(topic)) {
					if (reply.id == action.replyId) {
						notice = notice(call, action, topic, reply.userId, reply.date).put("reply_posts_id", reply.id)
								.put("content_list", reply.content);
					}
				}
			}
			if (notice != null) {
				notices.add(0, notice);
			}
		}
		return call.page(notices, "list").put("img_url", call.imageUrl()).put("icon_url", call.iconUrl());
	}

	private static JSONObject notice(ForumCall call, ForumState.Action action, ForumState.Topic topic, long authorId,
			long date) throws JSONException {
		ForumState.User author = call.state.users.get(authorId);
		return new JSONObject().put("reply_remind_id", action.time).put("topic_id", topic.id)
				.put("board_id", topic.boardId).put("title", topic.title).put("user_id", author.id)
				.put("nickname", author.nickname).put("icon", author.icon).put("reply_date", date).put("is_read", 1);
	}
}
