package stubs.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The forum stand-in's user management module: banning (type 4), shielding (1), deleting (2) and
 * closing (3) accounts, on a board or on the whole forum (board 0), by an administrator or by the
 * board's moderator, of a user whose role is below theirs:
 * - user/addShieldedUser.do (type, shieldedUserId, boardId, shieldedDate yyyy-MM-dd and
 *   shieldedReason optional): gives or renews the measure on one board;
 * - user/setShieldedUser.do (the same, boardId comma-separated): the user then has the measure on
 *   exactly these of the boards the caller manages;
 * - user/cancelShieldedUser.do (type, shieldedUserId, boardId): lifts it there (board 0: on
 *   every board);
 * - user/getShieldedUserList.do (type, boardId, page, pageSize): who has it there (board 0: on
 *   any board), newest first, as shielded_list;
 * - user/searchShieldedUserList.do (type, boardId, keyword, page, pageSize): the same, of the
 *   users whose nickname holds the keyword (without regard to case; none given: 01000002).
 */
public class UserManageHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("user/addShieldedUser.do", UserManageHandler::addShieldedUser);
		requests.put("user/setShieldedUser.do", UserManageHandler::setShieldedUser);
		requests.put("user/cancelShieldedUser.do", UserManageHandler::cancelShieldedUser);
		requests.put("user/getShieldedUserList.do", call -> getShieldedUserList(call, ""));
		requests.put("user/searchShieldedUserList.do", UserManageHandler::searchShieldedUserList);
	}

	private static JSONObject addShieldedUser(ForumCall call) throws JSONException {
		ForumState.User actor = call.user();
		int type = type(call);
		ForumState.User user = target(call, actor);
		List<Long> boardIds = call.boardIds("boardId", true);
		if (boardIds.size() != 1) {
			throw new ForumError(ForumError.PARAMETER);
		}
		give(call, actor, type, user, boardIds.get(0));
		return new JSONObject();
	}

	private static JSONObject setShieldedUser(ForumCall call) throws JSONException {
		ForumState.User actor = call.user();
		int type = type(call);
		ForumState.User user = target(call, actor);
		List<Long> boardIds = call.boardIds("boardId", true);
		for (long boardId : boardIds) {
			if (!actor.manages(boardId)) {
				throw new ForumError(ForumError.NO_PERMISSION);
			}
		}
		for (Iterator<ForumState.Shield> it = call.state.shields.iterator(); it.hasNext();) {
			ForumState.Shield shield = it.next();
			if (shield.type == type && shield.userId == user.id && actor.manages(shield.boardId)
					&& !boardIds.contains(shield.boardId)) {
				it.remove();
			}
		}
		for (long boardId : boardIds) {
			give(call, actor, type, user, boardId);
		}
		return new JSONObject();
	}

	private static JSONObject cancelShieldedUser(ForumCall call) throws JSONException {
		ForumState.User actor = call.user();
		int type = type(call);
		ForumState.User user = call.knownUser("shieldedUserId");
		long boardId = call.longParam("boardId");
		if (!actor.manages(boardId)) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		boolean lifted = false;
		for (Iterator<ForumState.Shield> it = call.state.shields.iterator(); it.hasNext();) {
			ForumState.Shield shield = it.next();
			if (shield.type == type && shield.userId == user.id && (boardId == 0 || shield.boardId == boardId)) {
				it.remove();
				lifted = true;
			}
		}
		if (!lifted) {
			throw new ForumError(ForumError.OPERATION_FAILURE);
		}
		return new JSONObject();
	}

	private static JSONObject searchShieldedUserList(ForumCall call) throws JSONException {
		String keyword = call.param("keyword", "").trim().toLowerCase();
		if (keyword.isEmpty()) {
			throw new ForumError(ForumError.PARAMETER);
		}
		return getShieldedUserList(call, keyword);
	}

	/** Those with the measure whose nickname holds the keyword ("": all of them). */
	private static JSONObject getShieldedUserList(ForumCall call, String keyword) throws JSONException {
		ForumState.User actor = call.user();
		int type = type(call);
		long boardId = call.longParam("boardId");
		if (!actor.manages(boardId)) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (ForumState.Shield shield : call.state.shields) {
			if (shield.type == type && (boardId == 0 || shield.boardId == boardId)) {
				ForumState.User user = call.state.users.get(shield.userId);
				if (!user.nickname.toLowerCase().contains(keyword)) {
					continue;
				}
				rows.add(0, new JSONObject().put("user_id", user.id).put("nickname", user.nickname)
						.put("icon", user.icon).put("board_id", shield.boardId)
						.put("board_name", call.state.boardName(shield.boardId))
						.put("start_date", shield.startDate).put("shielded_date", shield.endDate)
						.put("shielded_reason", shield.reason));
			}
		}
		return call.page(rows, "shielded_list").put("icon_url", call.iconUrl());
	}

	private static int type(ForumCall call) {
		int type = call.intParam("type", 0);
		if (type < 1 || type > 4) {
			throw new ForumError(ForumError.PARAMETER);
		}
		return type;
	}

	/** The user the measure is for, whose role must be below the caller's. */
	private static ForumState.User target(ForumCall call, ForumState.User actor) {
		ForumState.User user = call.knownUser("shieldedUserId");
		if (user.role >= actor.role) {
			throw new ForumError(ForumError.PERMISSION_LOWER);
		}
		return user;
	}

	private static void give(ForumCall call, ForumState.User actor, int type, ForumState.User user, long boardId) {
		if (!actor.manages(boardId)) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		String endDate = call.param("shieldedDate", "");
		if (!endDate.isEmpty()) {
			try {
				day().parse(endDate);
			} catch (ParseException e) {
				throw new ForumError(ForumError.PARAMETER);
			}
		}
		ForumState.Shield shield = null;
		for (ForumState.Shield given : call.state.shields) {
			if (given.type == type && given.userId == user.id && given.boardId == boardId) {
				shield = given;
			}
		}
		if (shield == null) {
			shield = new ForumState.Shield();
			shield.type = type;
			shield.userId = user.id;
			shield.boardId = boardId;
			call.state.shields.add(shield);
		}
		shield.startDate = day().format(new Date());
		shield.endDate = endDate;
		shield.reason = call.param("shieldedReason", "");
	}

	private static SimpleDateFormat day() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		return format;
	}
}
