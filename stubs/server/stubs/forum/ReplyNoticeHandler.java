package stubs.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The forum stand-in's reply notices, of the logged-in user:
 * - posts/replyNoticeList.do (page, pageSize): the notices, newest first, each with the reply,
 *   who wrote it and whether it was read (is_read); notices of deleted posts are left out;
 * - posts/updateReplyRemind.do (replyRemindIds, comma-separated): marks those notices read.
 * ForumState.unreadReplyNotices counts the unread ones.
 */
public class ReplyNoticeHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("posts/replyNoticeList.do", ReplyNoticeHandler::replyNoticeList);
		requests.put("posts/updateReplyRemind.do", ReplyNoticeHandler::updateReplyRemind);
	}

	private static JSONObject replyNoticeList(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		List<JSONObject> notices = new ArrayList<JSONObject>();
		for (ForumState.ReplyNotice notice : call.state.replyNotices) {
			ForumState.Topic topic = call.state.topic(notice.topicId);
			for (ForumState.Reply reply : topic.status == 0 ? new ArrayList<ForumState.Reply>()
					: TopicHandler.replies(topic)) {
				if (notice.userId == user.id && reply.id == notice.replyId) {
					ForumState.User author = call.state.users.get(reply.userId);
					notices.add(0, new JSONObject().put("reply_remind_id", notice.id).put("topic_id", topic.id)
							.put("board_id", topic.boardId).put("title", topic.title).put("reply_posts_id", reply.id)
							.put("user_id", author.id).put("nickname", author.nickname).put("icon", author.icon)
							.put("reply_date", reply.date).put("content_list", reply.content)
							.put("is_read", notice.read ? 1 : 0));
				}
			}
		}
		return call.page(notices, "list").put("img_url", call.imageUrl()).put("icon_url", call.iconUrl());
	}

	private static JSONObject updateReplyRemind(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		for (String id : call.param("replyRemindIds", "").split(",")) {
			for (ForumState.ReplyNotice notice : call.state.replyNotices) {
				if (notice.userId == user.id && String.valueOf(notice.id).equals(id.trim())) {
					notice.read = true;
				}
			}
		}
		return new JSONObject();
	}
}
