package stubs.forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The plaza's search of the forum's topics, which the app sends to the ad server's
 * clientapi/search/plazaSearch.do: searchType 1 (forum topics), keyword, boardId (0: all
 * boards), page, pageSize and the forum's forumKey. It answers the topics whose title or text
 * holds the keyword, newest first, as {"rs":1,"list":[{baike_type 1, board_id, topic_id,
 * user_id, title, content}]}; other search types find nothing here.
 */
public class PlazaSearchHandler {

	static JSONObject answer(ForumState state, Map<String, String> params) throws JSONException {
		if (!state.forumKey.equals(params.get("forumKey"))) {
			throw new ForumError(ForumError.KEY_INVALID);
		}
		String keyword = params.containsKey("keyword") ? params.get("keyword").trim().toLowerCase() : "";
		if (keyword.isEmpty()) {
			throw new ForumError(TopicHandler.NO_KEYWORDS);
		}
		int page;
		int pageSize;
		long boardId;
		try {
			page = Integer.parseInt(params.getOrDefault("page", "1"));
			pageSize = Integer.parseInt(params.getOrDefault("pageSize", "20"));
			boardId = Long.parseLong(params.getOrDefault("boardId", "0"));
		} catch (NumberFormatException e) {
			throw new ForumError(ForumError.PARAMETER);
		}
		JSONArray list = new JSONArray();
		if ("1".equals(params.get("searchType"))) {
			List<ForumState.Topic> found = TopicHandler.search(state, keyword, boardId);
			for (int i = Math.max(page - 1, 0) * pageSize; i < found.size() && list.length() < pageSize; i++) {
				ForumState.Topic topic = found.get(i);
				list.put(new JSONObject().put("baike_type", 1).put("board_id", topic.boardId)
						.put("topic_id", topic.id).put("user_id", topic.userId).put("title", topic.title)
						.put("content", TopicHandler.text(topic.content)));
			}
		}
		return new JSONObject().put("rs", 1).put("list", list);
	}
}
