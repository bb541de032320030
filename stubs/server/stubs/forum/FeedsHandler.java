package stubs.forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The forum stand-in's feeds: the actions of users (ftype 1 published, 2 replied, 6
 * favoured, 7 topped, 8 made essence, 10 published a poll, 11 voted) on topics not deleted,
 * newest first.
 * - feeds/feedList.do (page, pageSize): the logged-in user's feed, the actions of the users the
 *   user follows and those of others on the user's topics, as subject (s_id, s_name, icon),
 *   object (o_id, o_name: the topic) and the object's owner a_id;
 * - feeds/newFeeds.do (endTime, 0 for the newest): the same actions older than endTime, NEW_FEEDS
 *   a page, each with its user and its topic (and reply): type 1 for a followed user's, type 2
 *   for one on the user's topics; end_time is where the next page starts;
 * - feeds/userFeed.do (userId, page, pageSize): a user and the user's actions.
 */
public class FeedsHandler {

	static final int NEW_FEEDS = 20;

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("feeds/feedList.do", FeedsHandler::feedList);
		requests.put("feeds/newFeeds.do", FeedsHandler::newFeeds);
		requests.put("feeds/userFeed.do", FeedsHandler::userFeed);
	}

	private static JSONObject feedList(ForumCall call) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (ForumState.Action action : feed(call, Long.MAX_VALUE)) {
			ForumState.User user = call.state.users.get(action.userId);
			items.add(new JSONObject().put("ftype", action.ftype).put("s_id", user.id).put("s_name", user.nickname)
					.put("icon", user.icon).put("o_id", action.objectId)
					.put("o_name", call.state.topic(action.objectId).title).put("a_id", action.affectedUserId)
					.put("time", action.time));
		}
		return call.page(items, "list").put("icon_url", call.iconUrl());
	}

	private static JSONObject newFeeds(ForumCall call) throws JSONException {
		long endTime = Long.parseLong(call.param("endTime", "0"));
		List<ForumState.Action> actions = feed(call, endTime <= 0 ? Long.MAX_VALUE : endTime);
		Set<Long> followed = call.state.followed(call.user().id);
		JSONArray list = new JSONArray();
		for (int i = 0; i < actions.size() && i < NEW_FEEDS; i++) {
			ForumState.Action action = actions.get(i);
			list.put(new JSONObject().put("type", followed.contains(action.userId) ? 1 : 2)
					.put("user", user(call.state.users.get(action.userId)))
					.put("actions", new JSONArray().put(action(call, action))));
			endTime = action.time;
		}
		return new JSONObject().put("list", list).put("end_time", endTime)
				.put("has_next", actions.size() > NEW_FEEDS ? 1 : 0).put("img_url", call.imageUrl())
				.put("icon_url", call.iconUrl());
	}

	private static JSONObject userFeed(ForumCall call) throws JSONException {
		ForumState.User user = call.knownUser("userId");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (ForumState.Action action : shown(call.state)) {
			if (action.userId == user.id) {
				items.add(action(call, action));
			}
		}
		return call.page(items, "list").put("user", user(user)).put("img_url", call.imageUrl())
				.put("icon_url", call.iconUrl());
	}

	/** The logged-in user's feed before the time. */
	private static List<ForumState.Action> feed(ForumCall call, long before) {
		ForumState.User user = call.user();
		Set<Long> followed = call.state.followed(user.id);
		List<ForumState.Action> feed = new ArrayList<ForumState.Action>();
		for (ForumState.Action action : shown(call.state)) {
			if (action.time < before && action.userId != user.id
					&& (followed.contains(action.userId) || action.affectedUserId == user.id)) {
				feed.add(action);
			}
		}
		return feed;
	}

	/** The actions on topics not deleted, newest first. */
	private static List<ForumState.Action> shown(ForumState state) {
		List<ForumState.Action> shown = new ArrayList<ForumState.Action>();
		for (ForumState.Action action : state.actions) {
			if (PostsHandler.topic(state, action.objectId) != null) {
				shown.add(0, action);
			}
		}
		return shown;
	}

	private static JSONObject action(ForumCall call, ForumState.Action action) throws JSONException {
		ForumState.Topic topic = call.state.topic(action.objectId);
		JSONObject json = new JSONObject().put("ftype", action.ftype).put("time", action.time)
				.put("topic", TopicHandler.topicJson(call, topic));
		for (ForumState.Reply reply : topic.replies) {
			if (reply.id == action.replyId) {
				json.put("reply", TopicHandler.replyJson(call, topic, reply));
			}
		}
		for (ForumState.Reply reply : topic.replies) {
			if (action.replyId != 0 && json.getJSONObject("reply").optLong("quote_id") == reply.id) {
				json.put("reply_quote", TopicHandler.replyJson(call, topic, reply));
			}
		}
		return json;
	}

	private static JSONObject user(ForumState.User user) throws JSONException {
		return new JSONObject().put("user_id", user.id).put("nickname", user.nickname).put("icon", user.icon)
				.put("role_num", user.role);
	}
}
