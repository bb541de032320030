package stubs.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The forum stand-in's topic management, by the author (deleting) or by whoever manages
 * the topic's board (an administrator, or its moderator), else 01500002:
 * - posts/delTopic.do (boardId, topicId), posts/delReply.do (boardId, replyPostsId): marks the
 *   post deleted; it leaves the lists;
 * - posts/physicalDelTopic.do (topicId), administrators only: removes the topic for good, with
 *   its notices, favourites and reports;
 * - posts/setEssence.do, posts/setTop.do, posts/setClose.do (boardId, topicId, status 1 or 0):
 *   sets or clears the mark; a closed topic takes no replies.
 */
public class TopicManageHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("posts/delTopic.do", TopicManageHandler::delTopic);
		requests.put("posts/delReply.do", TopicManageHandler::delReply);
		requests.put("posts/physicalDelTopic.do", TopicManageHandler::physicalDelTopic);
		requests.put("posts/setEssence.do", call -> mark(call, 8));
		requests.put("posts/setTop.do", call -> mark(call, 7));
		requests.put("posts/setClose.do", call -> mark(call, 0));
	}

	private static JSONObject delTopic(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		ForumState.Topic topic = PostsHandler.topic(call);
		if (topic.userId != user.id && !user.manages(topic.boardId)) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		topic.status = 0;
		return new JSONObject();
	}

	private static JSONObject delReply(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		long replyId = call.longParam("replyPostsId");
		for (ForumState.Topic topic : TopicHandler.shown(call)) {
			for (ForumState.Reply reply : TopicHandler.replies(topic)) {
				if (reply.id == replyId) {
					if (reply.userId != user.id && !user.manages(topic.boardId)) {
						throw new ForumError(ForumError.NO_PERMISSION);
					}
					reply.status = 0;
					return new JSONObject();
				}
			}
		}
		throw new ForumError(ForumError.OPERATION_FAILURE);
	}

	private static JSONObject physicalDelTopic(ForumCall call) throws JSONException {
		call.admin();
		ForumState.Topic topic = call.state.topic(call.longParam("topicId"));
		if (topic == null) {
			throw new ForumError(PostsHandler.TOPIC_NOT_EXIST);
		}
		call.state.topics.remove(topic);
		call.state.replyNotices.removeIf(notice -> notice.topicId == topic.id);
		for (java.util.List<Long> favorites : call.state.favorites.values()) {
			favorites.remove(topic.id);
		}
		for (Iterator<ForumState.Report> it = call.state.reports.iterator(); it.hasNext();) {
			ForumState.Report report = it.next();
			if (report.type == 1 && report.oid == topic.id) {
				it.remove();
			}
		}
		return new JSONObject();
	}

	/** Sets the essence (ftype 8), top (7) or close (0) mark of the topic to status. */
	private static JSONObject mark(ForumCall call, int ftype) throws JSONException {
		ForumState.User user = call.user();
		ForumState.Topic topic = PostsHandler.topic(call);
		int status = call.intParam("status", -1);
		if (status != 0 && status != 1) {
			throw new ForumError(ForumError.PARAMETER);
		}
		if (!user.manages(topic.boardId)) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		if (ftype == 8) {
			topic.essence = status;
		} else if (ftype == 7) {
			topic.top = status;
		} else {
			topic.status = status == 1 ? 2 : 1;
		}
		if (ftype != 0 && status == 1) {
			PostsHandler.act(call.state, ftype, user.id, topic.id, topic.userId, 0);
		}
		return new JSONObject();
	}
}
