package stubs.forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The forum stand-in's topic lists. Deleted topics are left out; every list pages by
 * page and pageSize and carries img_url and icon_url, the prefixes of pic_path and icon:
 * - posts/topicList.do (boardId, 0 for all boards; sortby 0: on-top topics first, then by last
 *   reply; 1: by post time; 2: essence topics only; 3: hot, by reply count): page 1 of a board
 *   also carries the board's running announcements (and the forum's) as anno_list;
 * - posts/picTopicList.do: the topics with a picture, newest first, with its size;
 * - posts/userTopicList.do, posts/userReplyList.do (userId): the topics a user posted, or
 *   replied in, newest first;
 * - posts/searchTopicList.do (keyword, boardId): the topics whose title or text holds the
 *   keyword (06010005 without one);
 * - posts/surroundTopicList.do (longitude, latitude, radius in metres, 0 for 10 km): the
 *   topics published within the radius, the nearest first, with their distance.
 * A topic is hot from HOT_REPLIES replies on.
 */
public class TopicHandler {

	static final String NO_KEYWORDS = "06010005";
	static final int HOT_REPLIES = 10;

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("posts/topicList.do", TopicHandler::topicList);
		requests.put("posts/picTopicList.do", TopicHandler::picTopicList);
		requests.put("posts/userTopicList.do", call -> userTopics(call, false));
		requests.put("posts/userReplyList.do", call -> userTopics(call, true));
		requests.put("posts/searchTopicList.do", TopicHandler::searchTopicList);
		requests.put("posts/surroundTopicList.do", TopicHandler::surroundTopicList);
	}

	private static JSONObject topicList(ForumCall call) throws JSONException {
		long boardId = call.longParam("boardId");
		int sortby = call.intParam("sortby", 0);
		List<ForumState.Topic> topics = new ArrayList<ForumState.Topic>();
		for (ForumState.Topic topic : shown(call)) {
			if ((boardId == 0 || topic.boardId == boardId) && (sortby != 2 || topic.essence == 1)) {
				topics.add(topic);
			}
		}
		if (sortby == 0) {
			topics.sort(Comparator.comparingInt((ForumState.Topic t) -> -t.top)
					.thenComparingLong(t -> -t.lastReplyDate).thenComparingLong(t -> -t.id));
		} else if (sortby == 3) {
			topics.sort(Comparator.comparingInt((ForumState.Topic t) -> -t.replies.size())
					.thenComparingLong(t -> -t.id));
		}
		JSONObject reply = list(call, topics);
		if (call.intParam("page", 1) == 1 && boardId != 0) {
			reply.put("anno_list", announcements(call, boardId));
		}
		return reply;
	}

	private static JSONObject picTopicList(ForumCall call) throws JSONException {
		List<ForumState.Topic> topics = new ArrayList<ForumState.Topic>();
		for (ForumState.Topic topic : shown(call)) {
			if (firstImage(topic.content) != null) {
				topics.add(topic);
			}
		}
		return list(call, topics);
	}

	private static JSONObject userTopics(ForumCall call, boolean replied) throws JSONException {
		long userId = call.knownUser("userId").id;
		List<ForumState.Topic> topics = new ArrayList<ForumState.Topic>();
		for (ForumState.Topic topic : shown(call)) {
			boolean mine = topic.userId == userId;
			if (replied) {
				mine = false;
				for (ForumState.Reply reply : topic.replies) {
					mine |= reply.userId == userId && reply.status == 1;
				}
			}
			if (mine) {
				topics.add(topic);
			}
		}
		return list(call, topics);
	}

	private static JSONObject searchTopicList(ForumCall call) throws JSONException {
		String keyword = call.param("keyword", "").trim().toLowerCase();
		long boardId = call.intParam("boardId", 0);
		if (keyword.isEmpty()) {
			throw new ForumError(NO_KEYWORDS);
		}
		return list(call, search(call.state, keyword, boardId));
	}

	/** The shown topics of the board (0: all) whose title or text holds the keyword, newest first. */
	static List<ForumState.Topic> search(ForumState state, String keyword, long boardId) throws JSONException {
		List<ForumState.Topic> found = new ArrayList<ForumState.Topic>();
		for (ForumState.Topic topic : shown(state)) {
			if ((boardId == 0 || topic.boardId == boardId) && (topic.title.toLowerCase().contains(keyword)
					|| text(topic.content).toLowerCase().contains(keyword))) {
				found.add(topic);
			}
		}
		return found;
	}

	private static JSONObject surroundTopicList(ForumCall call) throws JSONException {
		double longitude = Double.parseDouble(call.param("longitude", "0"));
		double latitude = Double.parseDouble(call.param("latitude", "0"));
		int radius = call.intParam("radius", 0);
		double within = radius <= 0 ? 10000 : radius;
		List<ForumState.Topic> topics = new ArrayList<ForumState.Topic>();
		for (ForumState.Topic topic : shown(call)) {
			if (topic.longitude != null && distance(topic, longitude, latitude) <= within) {
				topics.add(topic);
			}
		}
		topics.sort(Comparator.comparingDouble(t -> distance(t, longitude, latitude)));
		JSONObject reply = list(call, topics);
		JSONArray list = reply.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			ForumState.Topic topic = call.state.topic(list.getJSONObject(i).getLong("topic_id"));
			list.getJSONObject(i).put("distance", (int) distance(topic, longitude, latitude));
		}
		return reply;
	}

	/** Metres between the topic's position and the given one, on a sphere of the earth's radius. */
	private static double distance(ForumState.Topic topic, double longitude, double latitude) {
		double la1 = Math.toRadians(topic.latitude);
		double la2 = Math.toRadians(latitude);
		double dLon = Math.toRadians(longitude - topic.longitude);
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** The passed announcements of the board and of the whole forum that run now. */
	private static JSONArray announcements(ForumCall call, long boardId) throws JSONException {
		JSONArray list = new JSONArray();
		long now = System.currentTimeMillis();
		for (JSONObject announce : call.state.announcements) {
			long board = announce.getLong("board_id");
			if (announce.getInt("verify") == 1 && (board == boardId || board == 0)
					&& announce.getLong("start_date") <= now && now <= announce.getLong("end_date")) {
				list.put(announcement(call, announce));
			}
		}
		return list;
	}

	/** An announcement as the app reads it, with its author. */
	static JSONObject announcement(ForumCall call, JSONObject announce) throws JSONException {
		ForumState.User author = call.state.users.get(announce.getLong("author_id"));
		return new JSONObject(announce.toString()).put("author", author.nickname).put("icon", author.icon)
				.put("forum_id", call.state.forumId);
	}

	// what the other topic modules share

	/** The topics not deleted, newest first. */
	static List<ForumState.Topic> shown(ForumCall call) {
		return shown(call.state);
	}

	static List<ForumState.Topic> shown(ForumState state) {
		List<ForumState.Topic> topics = new ArrayList<ForumState.Topic>();
		for (ForumState.Topic topic : state.topics) {
			if (topic.status != 0) {
				topics.add(0, topic);
			}
		}
		return topics;
	}

	/** The page asked for of the topics, as list, with the URL prefixes. */
	static JSONObject list(ForumCall call, List<ForumState.Topic> topics) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (ForumState.Topic topic : topics) {
			items.add(topicJson(call, topic));
		}
		return call.page(items, "list").put("img_url", call.imageUrl()).put("icon_url", call.iconUrl());
	}

	/** A topic as the lists show it. */
	static JSONObject topicJson(ForumCall call, ForumState.Topic topic) throws JSONException {
		ForumState.User author = call.state.users.get(topic.userId);
		String text = text(topic.content);
		String image = firstImage(topic.content);
		JSONObject json = new JSONObject().put("topic_id", topic.id).put("board_id", topic.boardId)
				.put("board_name", call.state.boardName(topic.boardId)).put("title", topic.title)
				.put("user_id", author.id).put("user_nick_name", author.nickname).put("icon", author.icon)
				.put("role_num", author.role).put("create_date", topic.createDate)
				.put("last_reply_date", topic.lastReplyDate).put("replies", replies(topic).size())
				.put("hits", topic.hits).put("hot", replies(topic).size() >= HOT_REPLIES ? 1 : 0)
				.put("essence", topic.essence).put("top", topic.top).put("status", topic.status)
				.put("type", topic.poll == null ? 0 : 1).put("content", text)
				.put("thumbnail", text.length() > 100 ? text.substring(0, 100) : text)
				.put("upload_type", hasSound(topic.content) ? 2 : 0).put("location", topic.location)
				.put("distance", -1).put("is_favor", isFavor(call, topic) ? 1 : 0);
		if (image != null) {
			json.put("pic_path", image);
			BufferedImage picture = picture(call.state, image);
			if (picture != null) {
				json.put("pic_width", picture.getWidth()).put("pic_height", picture.getHeight());
			}
		}
		return json;
	}

	/** The replies of the topic that are not deleted. */
	static List<ForumState.Reply> replies(ForumState.Topic topic) {
		List<ForumState.Reply> replies = new ArrayList<ForumState.Reply>();
		for (ForumState.Reply reply : topic.replies) {
			if (reply.status == 1) {
				replies.add(reply);
			}
		}
		return replies;
	}

	/** A reply of the topic, with the reply it quotes. */
	static JSONObject replyJson(ForumCall call, ForumState.Topic topic, ForumState.Reply reply) throws JSONException {
		ForumState.User author = call.state.users.get(reply.userId);
		String text = text(reply.content);
		JSONObject json = new JSONObject().put("reply_posts_id", reply.id).put("reply_user_id", author.id)
				.put("user_nick_name", author.nickname).put("icon", author.icon).put("role_num", author.role)
				.put("posts_date", reply.date).put("reply_content", text).put("content_list", reply.content)
				.put("status", reply.status).put("location", reply.location)
				.put("has_img", firstImage(reply.content) != null ? 1 : 0);
		for (ForumState.Reply quoted : topic.replies) {
			if (quoted.id == reply.quoteId) {
				json.put("is_quote", 1).put("quote_id", quoted.id).put("quote_user_name", call.state.users.get(quoted.userId).nickname)
						.put("quote_content", text(quoted.content));
			}
		}
		return json;
	}

	private static boolean isFavor(ForumCall call, ForumState.Topic topic) {
		if (call.param("accessToken", "").isEmpty()) {
			return false;
		}
		List<Long> favorites = call.state.favorites.get(call.user().id);
		return favorites != null && favorites.contains(topic.id);
	}

	/** The text pieces of a content, one a line. */
	static String text(JSONArray content) throws JSONException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < content.length(); i++) {
			if (content.getJSONObject(i).getInt("type") == 0) {
				text.append(text.length() > 0 ? "\n" : "").append(content.getJSONObject(i).getString("infor"));
			}
		}
		return text.toString();
	}

	/** The path of the first image of a content; null when it has none. */
	static String firstImage(JSONArray content) throws JSONException {
		for (int i = 0; i < content.length(); i++) {
			if (content.getJSONObject(i).getInt("type") == 1) {
				return content.getJSONObject(i).getString("infor");
			}
		}
		return null;
	}

	private static boolean hasSound(JSONArray content) throws JSONException {
		for (int i = 0; i < content.length(); i++) {
			if (content.getJSONObject(i).getInt("type") == 5) {
				return true;
			}
		}
		return false;
	}

	/** The uploaded image of that name; null when it is not one. */
	private static BufferedImage picture(ForumState state, String name) {
		byte[] file = state.files.get(name);
		try {
			return file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}
}
