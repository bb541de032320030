package stubs.forum;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import stubs.StandInHttp;

/**
 * The forum stand-in's topics and replies. A post's content is the JSON object the app
 * builds: {"content":[{type 0 text, 1 image, 5 sound; infor; sound_time}], "mentions":[user
 * ids], "repost":{...}}; the users it mentions see it in their feeds.
 * - posts/upload.do (a multipart file, image or audio): keeps it, served under images/, and
 *   answers its name as "path";
 * - posts/publishTopic.do (boardId, title, content, longitude, latitude; location shown when
 *   requireLocation is 1; for a poll also poll, a JSON array of its options, pollVisible 0 or 1
 *   and deadline in days, 0 for none): a banned user gets 01010020, a shielded one 01010021;
 * - posts/replyTopic.do (boardId, topicId, content, toReplyId, isQuote, location as above): a
 *   reply, quoting the reply toReplyId when isQuote is true; a closed topic gets 01040030. The
 *   topic's author, and the quoted reply's, get a reply notice;
 * - posts/topicContent.do (boardId, topicId): the topic with its content_list, its poll as the
 *   caller sees it and the topic it reposts; counts a hit;
 * - posts/postsList.do (boardId, topicId, page, pageSize): the replies in order, with the topic
 *   on page 1;
 * - posts/vote.do (boardId, topicId, pollItemId): the logged-in user's vote, once a poll
 *   (01040015 the second time, 01040016 after the deadline); answers the poll;
 * - announce/publishAnnounce.do (boardId, 0 for the whole forum; title, content, startDate and
 *   endDate as yyyy-MM-dd): by an administrator (passed at once) or the board's moderator
 *   (waiting to be verified);
 * - announce/announceDetail.do (boardId, announceId): the announcement as anno_list's only item.
 * A missing or deleted topic gives 01040007.
 */
public class PostsHandler {

	static final String TOPIC_NOT_EXIST = "01040007";
	static final String TOPIC_CLOSED = "01040030";
	static final String VOTED = "01040015";
	static final String POLL_ENDED = "01040016";
	static final String USER_BANNED = "01010020";
	static final String USER_SHIELDED = "01010021";

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("posts/upload.do", PostsHandler::upload);
		requests.put("posts/publishTopic.do", PostsHandler::publishTopic);
		requests.put("posts/replyTopic.do", PostsHandler::replyTopic);
		requests.put("posts/topicContent.do", PostsHandler::topicContent);
		requests.put("posts/postsList.do", PostsHandler::postsList);
		requests.put("posts/vote.do", PostsHandler::vote);
		requests.put("announce/publishAnnounce.do", PostsHandler::publishAnnounce);
		requests.put("announce/announceDetail.do", PostsHandler::announceDetail);
	}

	/** Serves an uploaded file, or 404. */
	static void file(HttpExchange ex, ForumState state, String name) throws IOException {
		byte[] file = state.files.get(name);
		if (file == null) {
			StandInHttp.text(ex, 404, "text/plain", "no such file");
		} else {
			StandInHttp.reply(ex, 200, type(file), file);
		}
	}

	private static JSONObject upload(ForumCall call) throws JSONException {
		call.user();
		if (call.file == null || call.file.length == 0) {
			throw new ForumError(ForumError.PARAMETER);
		}
		String type = type(call.file);
		String name = "f" + (++call.state.lastId) + "." + type.substring(type.indexOf('/') + 1);
		call.state.files.put(name, call.file);
		return new JSONObject().put("path", name);
	}

	/** The file's media type, by its first bytes; what is no image is taken for audio. */
	private static String type(byte[] file) {
		if (file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') {
			return "image/png";
		} else if (file.length > 2 && file[0] == 'G' && file[1] == 'I' && file[2] == 'F') {
			return "image/gif";
		} else if (file.length > 1 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		return "audio/amr";
	}

	private static JSONObject publishTopic(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		long boardId = board(call);
		notBanned(call, user, boardId);
		String title = call.param("title", "").trim();
		JSONObject post = post(call);
		if (title.isEmpty()) {
			throw new ForumError(ForumError.PARAMETER);
		}
		ForumState.Topic topic = new ForumState.Topic();
		topic.id = ++call.state.lastId;
		topic.boardId = boardId;
		topic.userId = user.id;
		topic.title = title;
		topic.content = post.getJSONArray("content");
		topic.repost = post.optJSONObject("repost");
		topic.createDate = System.currentTimeMillis();
		topic.lastReplyDate = topic.createDate;
		place(call, topic);
		if (call.params.containsKey("poll")) {
			JSONArray items = new JSONArray(call.param("poll", "[]"));
			topic.poll = new ForumState.Poll();
			for (int i = 0; i < items.length(); i++) {
				topic.poll.items.add(items.getString(i));
			}
			if (topic.poll.items.size() < 2) {
				throw new ForumError(ForumError.PARAMETER);
			}
			topic.poll.visible = call.intParam("pollVisible", 0);
			int days = call.intParam("deadline", 0);
			topic.poll.deadline = days <= 0 ? 0 : topic.createDate + days * 86400000L;
		}
		call.state.topics.add(topic);
		act(call.state, topic.poll == null ? 1 : 10, user.id, topic.id, user.id, 0);
		mentions(call, post, user, topic, 0);
		return new JSONObject().put("topic_id", topic.id);
	}

	private static JSONObject replyTopic(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		ForumState.Topic topic = topic(call);
		notBanned(call, user, topic.boardId);
		if (topic.status == 2) {
			throw new ForumError(TOPIC_CLOSED);
		}
		ForumState.Reply reply = new ForumState.Reply();
		reply.id = ++call.state.lastId;
		reply.topicId = topic.id;
		reply.userId = user.id;
		JSONObject post = post(call);
		reply.content = post.getJSONArray("content");
		reply.date = System.currentTimeMillis();
		reply.location = call.intParam("requireLocation", 0) == 1 ? call.param("location", "") : "";
		long toReplyId = call.intParam("toReplyId", 0);
		if (Boolean.parseBoolean(call.param("isQuote", "false")) && toReplyId > 0) {
			for (ForumState.Reply quoted : TopicHandler.replies(topic)) {
				if (quoted.id == toReplyId) {
					reply.quoteId = quoted.id;
					if (quoted.userId != user.id && quoted.userId != topic.userId) {
						notice(call.state, quoted.userId, topic, reply);
					}
				}
			}
			if (reply.quoteId == 0) {
				throw new ForumError(ForumError.PARAMETER);
			}
		}
		if (topic.userId != user.id) {
			notice(call.state, topic.userId, topic, reply);
		}
		topic.replies.add(reply);
		topic.lastReplyDate = reply.date;
		act(call.state, 2, user.id, topic.id, topic.userId, reply.id);
		mentions(call, post, user, topic, reply.id);
		return new JSONObject().put("reply_posts_id", reply.id);
	}

	private static JSONObject topicContent(ForumCall call) throws JSONException {
		ForumState.Topic topic = topic(call);
		topic.hits++;
		return new JSONObject().put("topic", detail(call, topic)).put("img_url", call.imageUrl())
				.put("icon_url", call.iconUrl());
	}

	private static JSONObject postsList(ForumCall call) throws JSONException {
		ForumState.Topic topic = topic(call);
		List<JSONObject> replies = new java.util.ArrayList<JSONObject>();
		for (ForumState.Reply reply : TopicHandler.replies(topic)) {
			replies.add(TopicHandler.replyJson(call, topic, reply));
		}
		JSONObject page = call.page(replies, "list").put("img_url", call.imageUrl()).put("icon_url", call.iconUrl());
		if (call.intParam("page", 1) == 1) {
			topic.hits++;
			page.put("topic", detail(call, topic));
		}
		return page;
	}

	private static JSONObject vote(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		ForumState.Topic topic = topic(call);
		int item = call.intParam("pollItemId", 0);
		if (topic.poll == null || item < 1 || item > topic.poll.items.size()) {
			throw new ForumError(ForumError.PARAMETER);
		}
		if (topic.poll.votes.containsKey(user.id)) {
			throw new ForumError(VOTED);
		}
		if (topic.poll.deadline != 0 && System.currentTimeMillis() > topic.poll.deadline) {
			throw new ForumError(POLL_ENDED);
		}
		topic.poll.votes.put(user.id, item);
		act(call.state, 11, user.id, topic.id, topic.userId, 0);
		return new JSONObject().put("poll", poll(call, topic));
	}

	private static JSONObject publishAnnounce(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		long boardId = call.longParam("boardId");
		if (boardId != 0 && !call.state.boards.containsKey(boardId)) {
			throw new ForumError(ForumError.PARAMETER);
		}
		if (!user.manages(boardId)) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		String title = call.param("title", "").trim();
		long start = day(call.param("startDate", ""));
		long end = day(call.param("endDate", "")) + 86400000L - 1;
		if (title.isEmpty() || end < start) {
			throw new ForumError(ForumError.PARAMETER);
		}
		long id = 0;
		for (JSONObject announce : call.state.announcements) {
			id = Math.max(id, announce.getLong("announce_id"));
		}
		call.state.announcements.add(new JSONObject().put("announce_id", id + 1).put("author_id", user.id)
				.put("board_id", boardId).put("create_date", System.currentTimeMillis()).put("start_date", start)
				.put("end_date", end).put("subject", title).put("verify", user.isAdmin() ? 1 : 2)
				.put("content", post(call).getJSONArray("content")));
		return new JSONObject().put("announce_id", id + 1);
	}

	private static JSONObject announceDetail(ForumCall call) throws JSONException {
		long announceId = call.longParam("announceId");
		for (JSONObject announce : call.state.announcements) {
			if (announce.getLong("announce_id") == announceId && announce.getInt("verify") == 1) {
				return new JSONObject().put("anno_list", new JSONArray().put(TopicHandler.announcement(call, announce)))
						.put("img_url", call.imageUrl()).put("icon_url", call.iconUrl());
			}
		}
		throw new ForumError(ForumError.PARAMETER);
	}

	/** The topic with its content, its poll and the topic it reposts. */
	private static JSONObject detail(ForumCall call, ForumState.Topic topic) throws JSONException {
		JSONObject json = TopicHandler.topicJson(call, topic).put("content_list", topic.content);
		if (topic.poll != null) {
			json.put("poll", poll(call, topic));
		}
		if (topic.repost != null) {
			json.put("repost", topic.repost);
		}
		return json;
	}

	/**
	 * The poll as the caller sees it: the votes of each option and the options the caller chose;
	 * poll_status 1 once voted or ended (results), else 3 (vote and results) or, when only voters
	 * see the results, 2 (vote).
	 */
	private static JSONObject poll(ForumCall call, ForumState.Topic topic) throws JSONException {
		ForumState.Poll poll = topic.poll;
		String token = call.param("accessToken", "");
		Integer chosen = token.isEmpty() ? null : poll.votes.get(call.user().id);
		boolean ended = poll.deadline != 0 && System.currentTimeMillis() > poll.deadline;
		JSONArray items = new JSONArray();
		for (int i = 1; i <= poll.items.size(); i++) {
			int votes = 0;
			for (int vote : poll.votes.values()) {
				votes += vote == i ? 1 : 0;
			}
			double ratio = poll.votes.isEmpty() ? 0 : votes / (double) poll.votes.size();
			items.put(new JSONObject().put("poll_item_id", i).put("poll_name", poll.items.get(i - 1))
					.put("total_num", votes).put("ratio", ratio).put("percent", Math.round(ratio * 100) + "%"));
		}
		int status = chosen != null || ended ? 1 : poll.visible == 0 ? 3 : 2;
		return new JSONObject().put("poll_status", status).put("poll_list", items)
				.put("poll_id", chosen == null ? new JSONArray() : new JSONArray().put(chosen));
	}

	/** The topic the parameter topicId names, which must be shown. */
	static ForumState.Topic topic(ForumCall call) {
		ForumState.Topic topic = topic(call.state, call.longParam("topicId"));
		if (topic == null) {
			throw new ForumError(TOPIC_NOT_EXIST);
		}
		return topic;
	}

	/** The topic, when it is shown; else null. */
	static ForumState.Topic topic(ForumState state, long topicId) {
		ForumState.Topic topic = state.topic(topicId);
		return topic == null || topic.status == 0 ? null : topic;
	}

	private static long board(ForumCall call) {
		long boardId = call.longParam("boardId");
		if (!call.state.boards.containsKey(boardId)) {
			throw new ForumError(ForumError.PARAMETER);
		}
		return boardId;
	}

	/** Refuses a user banned (type 4) or shielded (1) on the board or on the whole forum. */
	private static void notBanned(ForumCall call, ForumState.User user, long boardId) {
		for (ForumState.Shield shield : call.state.shields) {
			if ((shield.type == 4 || shield.type == 1) && shield.userId == user.id
					&& (shield.boardId == 0 || shield.boardId == boardId)) {
				throw new ForumError(shield.type == 4 ? USER_BANNED : USER_SHIELDED);
			}
		}
	}

	/** The content parameter, which must hold a content list. */
	private static JSONObject post(ForumCall call) {
		try {
			JSONObject post = new JSONObject(call.param("content", ""));
			post.getJSONArray("content");
			return post;
		} catch (JSONException e) {
			throw new ForumError(ForumError.PARAMETER);
		}
	}

	/**
	 * The position the topic was published from, when the app sent one, and its address, shown
	 * when the user asked (requireLocation 1).
	 */
	private static void place(ForumCall call, ForumState.Topic topic) {
		topic.location = call.intParam("requireLocation", 0) == 1 ? call.param("location", "") : "";
		try {
			double longitude = Double.parseDouble(call.param("longitude", ""));
			double latitude = Double.parseDouble(call.param("latitude", ""));
			if (longitude != 0 || latitude != 0) {
				topic.longitude = longitude;
				topic.latitude = latitude;
			}
		} catch (NumberFormatException e) {
			// no position
		}
	}

	private static void notice(ForumState state, long userId, ForumState.Topic topic, ForumState.Reply reply) {
		ForumState.ReplyNotice notice = new ForumState.ReplyNotice();
		notice.id = ++state.lastId;
		notice.userId = userId;
		notice.topicId = topic.id;
		notice.replyId = reply.id;
		state.replyNotices.add(notice);
	}

	/** Records a mention (ftype 3) of each known user the post's mentions name. */
	private static void mentions(ForumCall call, JSONObject post, ForumState.User user, ForumState.Topic topic,
			long replyId) throws JSONException {
		JSONArray mentions = post.optJSONArray("mentions");
		for (int i = 0; mentions != null && i < mentions.length(); i++) {
			if (call.state.users.containsKey(mentions.getLong(i)) && mentions.getLong(i) != user.id) {
				act(call.state, 3, user.id, topic.id, mentions.getLong(i), replyId);
			}
		}
	}

	/** Records an action for the feeds. */
	static void act(ForumState state, int ftype, long userId, long objectId, long affectedUserId, long replyId) {
		ForumState.Action action = new ForumState.Action();
		action.ftype = ftype;
		action.userId = userId;
		action.objectId = objectId;
		action.affectedUserId = affectedUserId;
		action.replyId = replyId;
		// later actions have later times, which the feeds page by
		action.time = state.actions.isEmpty() ? System.currentTimeMillis()
				: Math.max(System.currentTimeMillis(), state.actions.get(state.actions.size() - 1).time + 1);
		state.actions.add(action);
	}

	private static long day(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			return format.parse(date).getTime();
		} catch (ParseException e) {
			throw new ForumError(ForumError.PARAMETER);
		}
	}
}
