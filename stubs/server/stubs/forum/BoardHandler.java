package stubs.forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;

/**
 * The forum stand-in's boards:
 * - board/forumInfo.do: the categories (board_category_type 1: one column, 2: two) with their
 *   boards, each with its topics, posts (topics and replies), posts today and the time of its
 *   last post, deleted posts left out.
 */
public class BoardHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("board/forumInfo.do", BoardHandler::forumInfo);
	}

	private static JSONObject forumInfo(ForumCall call) throws JSONException {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		JSONArray list = new JSONArray();
		for (ForumState.Category category : call.state.categories) {
			JSONArray boards = new JSONArray();
			for (long boardId : category.boardIds) {
				int topics = 0;
				int posts = 0;
				int todayPosts = 0;
				long last = 0;
				for (ForumState.Topic topic : TopicHandler.shown(call)) {
					if (topic.boardId == boardId) {
						topics++;
						long[] dates = new long[TopicHandler.replies(topic).size() + 1];
						dates[0] = topic.createDate;
						for (int i = 1; i < dates.length; i++) {
							dates[i] = TopicHandler.replies(topic).get(i - 1).date;
						}
						for (long date : dates) {
							posts++;
							todayPosts += date >= today.getTimeInMillis() ? 1 : 0;
							last = Math.max(last, date);
						}
					}
				}
				boards.put(new JSONObject().put("board_id", boardId).put("board_name", call.state.boardName(boardId))
						.put("topic_total_num", topics).put("posts_total_num", posts)
						.put("today_posts_num", todayPosts).put("last_posts_date", last));
			}
			list.put(new JSONObject().put("board_category_id", category.id)
					.put("board_category_name", category.name).put("board_category_type", category.type)
					.put("board_list", boards));
		}
		return new JSONObject().put("list", list);
	}
}
