package stubs.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The forum stand-in's favourites, of the logged-in user:
 * - favorite/addFavorite.do (topicId): 01050005 when it already is one;
 * - favorite/delFavorite.do (topicId);
 * - favorite/favoriteList.do (page, pageSize): the favourite topics not deleted, the latest
 *   added first.
 */
public class FavoriteHandler {

	static final String REPEAT_FAVORITE = "01050005";

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("favorite/addFavorite.do", FavoriteHandler::addFavorite);
		requests.put("favorite/delFavorite.do", FavoriteHandler::delFavorite);
		requests.put("favorite/favoriteList.do", FavoriteHandler::favoriteList);
	}

	private static JSONObject addFavorite(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		ForumState.Topic topic = PostsHandler.topic(call);
		List<Long> favorites = favorites(call, user);
		if (favorites.contains(topic.id)) {
			throw new ForumError(REPEAT_FAVORITE);
		}
		favorites.add(topic.id);
		PostsHandler.act(call.state, 6, user.id, topic.id, topic.userId, 0);
		return new JSONObject();
	}

	private static JSONObject delFavorite(ForumCall call) throws JSONException {
		if (!favorites(call, call.user()).remove(call.longParam("topicId"))) {
			throw new ForumError(ForumError.OPERATION_FAILURE);
		}
		return new JSONObject();
	}

	private static JSONObject favoriteList(ForumCall call) throws JSONException {
		List<ForumState.Topic> topics = new ArrayList<ForumState.Topic>();
		for (long topicId : favorites(call, call.user())) {
			ForumState.Topic topic = call.state.topic(topicId);
			if (topic.status != 0) {
				topics.add(0, topic);
			}
		}
		return TopicHandler.list(call, topics);
	}

	private static List<Long> favorites(ForumCall call, ForumState.User user) {
		return call.state.favorites.computeIfAbsent(user.id, id -> new ArrayList<Long>());
	}
}
