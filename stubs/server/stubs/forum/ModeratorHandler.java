package stubs.forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The forum stand-in's moderator module:
 * - admin/moderatorList.do (administrators): the moderators, each with the boards (mbs) they
 *   moderate;
 * - admin/moderatorBoardList.do: the logged-in user's role_num and the boards they may manage
 *   (an administrator, all of them);
 * - admin/setModerator.do (moderatorUserId, boardIds): makes the user moderator of exactly these
 *   boards; admin/addModerator.do adds boards, admin/cancelModerator.do removes them (all when
 *   boardIds is left out). A member who gets boards becomes a moderator (role 4), a moderator
 *   left with none a member (role 2). A topicId or replyPostId only names where the action was
 *   taken from.
 */
public class ModeratorHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("admin/moderatorList.do", ModeratorHandler::moderatorList);
		requests.put("admin/moderatorBoardList.do", ModeratorHandler::moderatorBoardList);
		requests.put("admin/setModerator.do", ModeratorHandler::setModerator);
		requests.put("admin/addModerator.do", ModeratorHandler::addModerator);
		requests.put("admin/cancelModerator.do", ModeratorHandler::cancelModerator);
	}

	private static JSONObject moderatorList(ForumCall call) throws JSONException {
		call.admin();
		JSONArray list = new JSONArray();
		for (ForumState.User user : call.state.users.values()) {
			if (!user.moderated.isEmpty()) {
				list.put(new JSONObject().put("user_id", user.id).put("nickname", user.nickname)
						.put("icon", user.icon).put("is_moderator", 1).put("mbs", boards(call, user.moderated)));
			}
		}
		return new JSONObject().put("icon_url", call.iconUrl()).put("list", list);
	}

	private static JSONObject moderatorBoardList(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		Collection<Long> boardIds = user.isAdmin() ? call.state.boards.keySet() : user.moderated;
		return new JSONObject().put("role_num", user.role).put("list", boards(call, boardIds));
	}

	private static JSONObject setModerator(ForumCall call) throws JSONException {
		call.admin();
		ForumState.User user = call.knownUser("moderatorUserId");
		List<Long> boardIds = call.boardIds("boardIds", false);
		user.moderated.clear();
		user.moderated.addAll(boardIds);
		updateRole(user);
		return new JSONObject();
	}

	private static JSONObject addModerator(ForumCall call) throws JSONException {
		call.admin();
		ForumState.User user = call.knownUser("moderatorUserId");
		List<Long> boardIds = call.boardIds("boardIds", false);
		if (boardIds.isEmpty()) {
			throw new ForumError(ForumError.PARAMETER);
		}
		user.moderated.addAll(boardIds);
		updateRole(user);
		return new JSONObject();
	}

	private static JSONObject cancelModerator(ForumCall call) throws JSONException {
		call.admin();
		ForumState.User user = call.knownUser("moderatorUserId");
		List<Long> boardIds = call.boardIds("boardIds", false);
		if (boardIds.isEmpty()) {
			user.moderated.clear();
		} else {
			user.moderated.removeAll(boardIds);
		}
		updateRole(user);
		return new JSONObject();
	}

	private static void updateRole(ForumState.User user) {
		if (!user.isAdmin()) {
			user.role = user.moderated.isEmpty() ? 2 : 4;
		}
	}

	private static JSONArray boards(ForumCall call, Collection<Long> boardIds) throws JSONException {
		JSONArray list = new JSONArray();
		for (long boardId : boardIds) {
			list.put(new JSONObject().put("board_id", boardId).put("board_name", call.state.boardName(boardId)));
		}
		return list;
	}
}
