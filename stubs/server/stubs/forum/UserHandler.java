package stubs.forum;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StandInHttp;

/**
 * The forum stand-in's user module (passwords are MD5 hex, compared without regard to case):
 * - user/register.do (email, password): a new member, nickname = email, registered from the
 *   device the imei names, logged in: the user with its access token; a taken email: 01020008;
 * - user/login.do (email, password): the user with its access token (the one it holds, or a new
 *   one); unknown email 01010005, wrong password 01010000, deleted or closed account (user
 *   management types 2 and 3) 01020037 or 01020038;
 * - user/regOpenPlatform.do (email, password, nickname, gender, icon optional, platformId,
 *   platformUserId): gives the logged-in user an open-platform sign-in made (OpenPlatformHandler)
 *   that email and password and the profile, as register does; a user of another platform user:
 *   01500002, a taken email 01020008, a taken nickname 01020005;
 * - user/getUser.do: the logged-in user's profile with the email; user/updateUser.do (nickname,
 *   icon optional, gender, signature) changes it, a nickname another user has: 01020005;
 * - user/uploadIcon.do (a multipart file): keeps the image, served under icons/, and answers its
 *   name as "icon", to give to updateUser;
 * - user/changePassword.do (oldPassword, newPassword): a wrong old password gives 01010008;
 * - user/regUserList.do: the accounts registered from the device the imei names;
 *   user/resetPassword.do (userId, password) gives a new password to one of them, else 01500002;
 * - user/getUserInfo.do (userId): a user's page: profile, counts, whether the caller follows;
 * - user/userBoardInfoList.do (userId): the user's role_num and, for every board, is_moderator,
 *   is_gag (banned) and is_shield;
 * - user/followUser.do, user/unfollowUser.do (followUserId): the logged-in user follows or stops
 *   following the user; following oneself gives 01500003;
 * - user/fanList.do, user/followList.do (userId, page, pageSize): who follows the user, whom the
 *   user follows; user/recommendUserList.do: the users the logged-in user does not follow, those
 *   with the most fans first; user/mentionFriendList.do (userId): all the users it follows;
 * - user/surroundUserList.do (longitude, latitude, radius in metres, 0 for 10 km, page,
 *   pageSize): the other users last seen within the radius, the nearest first, with their
 *   distance; the position is kept as the logged-in user's.
 * A userId parameter beside the logged-in user is not read.
 * Every user carries its counts: fans, follows, topics and replies shown (topic_num,
 * reply_posts_num), its level (the number of those topics and replies, which the app draws as
 * level icons) and black_status (whether the logged-in user has the user on the blacklist).
 */
public class UserHandler {

	static final String WRONG_PASSWORD = "01010000";
	static final String OLD_PASSWORD_WRONG = "01010008";
	static final String NICKNAME_TAKEN = "01020005";
	static final String EMAIL_TAKEN = "01020008";
	static final String ACCOUNT_DELETED = "01020037";
	static final String ACCOUNT_CLOSED = "01020038";
	static final String TO_ONESELF = "01500003";
	static final int DEFAULT_RADIUS = 10000;

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("user/register.do", UserHandler::register);
		requests.put("user/login.do", UserHandler::login);
		requests.put("user/regOpenPlatform.do", UserHandler::regOpenPlatform);
		requests.put("user/getUser.do", call -> own(call, call.user()));
		requests.put("user/updateUser.do", UserHandler::updateUser);
		requests.put("user/uploadIcon.do", UserHandler::uploadIcon);
		requests.put("user/changePassword.do", UserHandler::changePassword);
		requests.put("user/regUserList.do", UserHandler::regUserList);
		requests.put("user/resetPassword.do", UserHandler::resetPassword);
		requests.put("user/getUserInfo.do", UserHandler::getUserInfo);
		requests.put("user/userBoardInfoList.do", UserHandler::userBoardInfoList);
		requests.put("user/followUser.do", call -> follow(call, true));
		requests.put("user/unfollowUser.do", call -> follow(call, false));
		requests.put("user/fanList.do", UserHandler::fanList);
		requests.put("user/followList.do", UserHandler::followList);
		requests.put("user/recommendUserList.do", UserHandler::recommendUserList);
		requests.put("user/mentionFriendList.do", UserHandler::mentionFriendList);
		requests.put("user/surroundUserList.do", UserHandler::surroundUserList);
	}

	/** Serves an uploaded icon, or 404. */
	static void icon(HttpExchange ex, ForumState state, String name) throws IOException {
		byte[] icon = state.icons.get(name);
		if (icon == null) {
			StandInHttp.text(ex, 404, "text/plain", "no such icon");
		} else {
			StandInHttp.reply(ex, 200, icon.length > 1 && icon[1] == 'P' ? "image/png" : "image/jpeg", icon);
		}
	}

	private static JSONObject register(ForumCall call) throws JSONException {
		String email = call.param("email", "").trim();
		String password = password(call, "password");
		if (!email.contains("@")) {
			throw new ForumError(ForumError.PARAMETER);
		}
		if (byEmail(call, email) != null) {
			throw new ForumError(EMAIL_TAKEN);
		}
		ForumState.User user = new ForumState.User();
		user.id = call.state.users.isEmpty() ? 1 : Collections.max(call.state.users.keySet()) + 1;
		user.nickname = email;
		user.icon = "";
		user.role = 2;
		user.accessToken = newToken(call, user);
		ForumState.Account account = new ForumState.Account();
		account.email = email;
		account.password = password;
		account.device = call.param("imei", "");
		call.state.users.put(user.id, user);
		call.state.accounts.put(user.id, account);
		return own(call, user).put("token", user.accessToken);
	}

	private static JSONObject login(ForumCall call) throws JSONException {
		ForumState.User user = byEmail(call, call.param("email", "").trim());
		if (user == null) {
			throw new ForumError(ForumError.USER_NOT_EXIST);
		}
		if (!call.state.account(user).password.equals(password(call, "password"))) {
			throw new ForumError(WRONG_PASSWORD);
		}
		if (measure(call, user, 2, 0)) {
			throw new ForumError(ACCOUNT_DELETED);
		}
		if (measure(call, user, 3, 0)) {
			throw new ForumError(ACCOUNT_CLOSED);
		}
		if (user.accessToken == null) {
			user.accessToken = newToken(call, user);
		}
		return own(call, user).put("token", user.accessToken);
	}

	private static JSONObject regOpenPlatform(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		ForumState.Account account = call.state.account(user);
		String email = call.param("email", "").trim();
		String password = password(call, "password");
		if (account.platformUserId.isEmpty()
				|| !account.platformUserId.equals(call.param("platformUserId", ""))) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		if (!email.contains("@")) {
			throw new ForumError(ForumError.PARAMETER);
		}
		ForumState.User owner = byEmail(call, email);
		if (owner != null && owner != user) {
			throw new ForumError(EMAIL_TAKEN);
		}
		updateUser(call);
		account.email = email;
		account.password = password;
		return own(call, user).put("token", user.accessToken);
	}

	private static JSONObject updateUser(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		ForumState.Account account = call.state.account(user);
		String nickname = call.param("nickname", "").trim();
		if (nickname.isEmpty()) {
			throw new ForumError(ForumError.PARAMETER);
		}
		for (ForumState.User other : call.state.users.values()) {
			if (other != user && other.nickname.equalsIgnoreCase(nickname)) {
				throw new ForumError(NICKNAME_TAKEN);
			}
		}
		String icon = call.param("icon", "");
		if (!icon.isEmpty()) {
			if (!call.state.icons.containsKey(icon)) {
				throw new ForumError(ForumError.PARAMETER);
			}
			user.icon = icon;
		}
		user.nickname = nickname;
		account.gender = call.intParam("gender", account.gender);
		account.signature = call.param("signature", account.signature);
		return new JSONObject();
	}

	private static JSONObject uploadIcon(ForumCall call) throws JSONException {
		ForumState.User user = call.user();
		if (call.file == null || call.file.length == 0) {
			throw new ForumError(ForumError.PARAMETER);
		}
		String name = "u" + user.id + "-" + (++call.state.issued) + (call.file[1] == 'P' ? ".png" : ".jpg");
		call.state.icons.put(name, call.file);
		return new JSONObject().put("icon", name);
	}

	private static JSONObject changePassword(ForumCall call) throws JSONException {
		ForumState.Account account = call.state.account(call.user());
		if (!account.password.equals(password(call, "oldPassword"))) {
			throw new ForumError(OLD_PASSWORD_WRONG);
		}
		account.password = password(call, "newPassword");
		return new JSONObject();
	}

	private static JSONObject regUserList(ForumCall call) throws JSONException {
		String device = call.param("imei", "");
		JSONArray list = new JSONArray();
		for (ForumState.User user : call.state.users.values()) {
			ForumState.Account account = call.state.account(user);
			if (!device.isEmpty() && device.equals(account.device)) {
				list.put(userJson(call, user, null).put("email", account.email));
			}
		}
		return new JSONObject().put("list", list).put("icon_url", call.iconUrl());
	}

	private static JSONObject resetPassword(ForumCall call) throws JSONException {
		ForumState.Account account = call.state.account(call.knownUser("userId"));
		String device = call.param("imei", "");
		if (device.isEmpty() || !device.equals(account.device)) {
			throw new ForumError(ForumError.NO_PERMISSION);
		}
		account.password = password(call, "password");
		return new JSONObject();
	}

	private static JSONObject getUserInfo(ForumCall call) throws JSONException {
		return userJson(call, call.knownUser("userId"), viewer(call)).put("icon_url", call.iconUrl());
	}

	private static JSONObject userBoardInfoList(ForumCall call) throws JSONException {
		ForumState.User user = call.knownUser("userId");
		JSONArray list = new JSONArray();
		for (Map.Entry<Long, String> board : call.state.boards.entrySet()) {
			long boardId = board.getKey();
			list.put(new JSONObject().put("board_id", boardId).put("board_name", board.getValue())
					.put("is_moderator", user.moderated.contains(boardId) ? 1 : 0)
					.put("is_gag", measure(call, user, 4, boardId) ? 1 : 0)
					.put("is_shield", measure(call, user, 1, boardId) ? 1 : 0));
		}
		return new JSONObject().put("role_num", user.role).put("list", list);
	}

	private static JSONObject follow(ForumCall call, boolean follow) throws JSONException {
		ForumState.User user = call.user();
		ForumState.User followed = call.knownUser("followUserId");
		if (followed == user) {
			throw new ForumError(TO_ONESELF);
		}
		if (follow) {
			if (call.state.account(user).follows.add(followed.id)) {
				// a new fan, until the followed user reads its fan list (the heart beat counts it)
				call.state.newRelations.merge(followed.id, 1, Integer::sum);
			}
		} else {
			call.state.account(user).follows.remove(followed.id);
		}
		return new JSONObject();
	}

	private static JSONObject fanList(ForumCall call) throws JSONException {
		long userId = call.knownUser("userId").id;
		String token = call.params.get("accessToken");
		if (token != null && !token.isEmpty() && call.user().id == userId) {
			call.state.newRelations.remove(userId);
		}
		List<ForumState.User> fans = new ArrayList<ForumState.User>();
		for (ForumState.User user : call.state.users.values()) {
			if (call.state.account(user).follows.contains(userId)) {
				fans.add(user);
			}
		}
		return page(call, fans);
	}

	private static JSONObject followList(ForumCall call) throws JSONException {
		return page(call, follows(call, call.knownUser("userId")));
	}

	private static JSONObject recommendUserList(ForumCall call) throws JSONException {
		ForumState.User me = call.user();
		List<ForumState.User> users = new ArrayList<ForumState.User>();
		for (ForumState.User user : call.state.users.values()) {
			if (user != me && !call.state.account(me).follows.contains(user.id)) {
				users.add(user);
			}
		}
		Collections.sort(users, Comparator.comparingInt((ForumState.User user) -> -fans(call, user)));
		return page(call, users);
	}

	private static JSONObject mentionFriendList(ForumCall call) throws JSONException {
		JSONArray list = new JSONArray();
		for (ForumState.User user : follows(call, call.knownUser("userId"))) {
			list.put(new JSONObject().put("user_id", user.id).put("nickname", user.nickname)
					.put("role_num", user.role));
		}
		return new JSONObject().put("list", list);
	}

	private static JSONObject surroundUserList(ForumCall call) throws JSONException {
		double longitude = coordinate(call, "longitude", 180);
		double latitude = coordinate(call, "latitude", 90);
		int radius = call.intParam("radius", 0);
		ForumState.User me = viewer(call);
		if (me != null) {
			call.state.account(me).longitude = longitude;
			call.state.account(me).latitude = latitude;
		}
		List<ForumState.User> near = new ArrayList<ForumState.User>();
		Map<Long, Integer> distances = new HashMap<Long, Integer>();
		for (ForumState.User user : call.state.users.values()) {
			ForumState.Account account = call.state.account(user);
			if (user != me && account.longitude != null) {
				int distance = distance(longitude, latitude, account.longitude, account.latitude);
				if (distance <= (radius > 0 ? radius : DEFAULT_RADIUS)) {
					near.add(user);
					distances.put(user.id, distance);
				}
			}
		}
		Collections.sort(near, Comparator.comparingInt((ForumState.User user) -> distances.get(user.id)));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (ForumState.User user : near) {
			rows.add(userJson(call, user, me).put("distance", distances.get(user.id))
					.put("location", call.state.account(user).address));
		}
		return call.page(rows, "list").put("icon_url", call.iconUrl());
	}

	/** The user's public fields, and whether viewer (when not null) follows them. */
	private static JSONObject userJson(ForumCall call, ForumState.User user, ForumState.User viewer)
			throws JSONException {
		ForumState.Account account = call.state.account(user);
		int topics = 0;
		int replies = 0;
		for (ForumState.Topic topic : call.state.topics) {
			if (topic.status != 0) {
				topics += topic.userId == user.id ? 1 : 0;
				for (ForumState.Reply reply : topic.replies) {
					replies += reply.userId == user.id && reply.status == 1 ? 1 : 0;
				}
			}
		}
		return new JSONObject().put("user_id", user.id).put("nickname", user.nickname).put("icon", user.icon)
				.put("role_num", user.role).put("gender", account.gender).put("signature", account.signature)
				.put("status", user.accessToken != null ? 1 : 0).put("reg_source", account.regSource)
				.put("is_follow", viewer != null && call.state.account(viewer).follows.contains(user.id) ? 1 : 0)
				.put("black_status", viewer != null && call.state.blacklists.containsKey(viewer.id)
						&& call.state.blacklists.get(viewer.id).contains(user.id) ? 1 : 0)
				.put("fan_num", fans(call, user)).put("friend_num", account.follows.size())
				.put("topic_num", topics).put("reply_posts_num", replies).put("level", topics + replies)
				.put("is_del_accounts", measure(call, user, 2, 0) ? 1 : 0)
				.put("is_del_ip", measure(call, user, 3, 0) ? 1 : 0);
	}

	/** The user's own profile, with the email. */
	static JSONObject own(ForumCall call, ForumState.User user) throws JSONException {
		return userJson(call, user, null).put("email", call.state.account(user).email)
				.put("icon_url", call.iconUrl());
	}

	private static JSONObject page(ForumCall call, List<ForumState.User> users) throws JSONException {
		ForumState.User viewer = viewer(call);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (ForumState.User user : users) {
			rows.add(userJson(call, user, viewer));
		}
		return call.page(rows, "list").put("icon_url", call.iconUrl());
	}

	private static List<ForumState.User> follows(ForumCall call, ForumState.User user) {
		List<ForumState.User> follows = new ArrayList<ForumState.User>();
		for (long id : call.state.account(user).follows) {
			follows.add(call.state.users.get(id));
		}
		return follows;
	}

	private static int fans(ForumCall call, ForumState.User user) {
		int fans = 0;
		for (ForumState.Account account : call.state.accounts.values()) {
			if (account.follows.contains(user.id)) {
				fans++;
			}
		}
		return fans;
	}

	/** Whether the user has the user management measure of this type on the board or forum-wide. */
	private static boolean measure(ForumCall call, ForumState.User user, int type, long boardId) {
		for (ForumState.Shield shield : call.state.shields) {
			if (shield.type == type && shield.userId == user.id && (shield.boardId == 0 || shield.boardId == boardId)) {
				return true;
			}
		}
		return false;
	}

	/** The logged-in user, or null. */
	private static ForumState.User viewer(ForumCall call) {
		try {
			return call.user();
		} catch (ForumError e) {
			return null;
		}
	}

	private static ForumState.User byEmail(ForumCall call, String email) {
		for (ForumState.User user : call.state.users.values()) {
			if (call.state.account(user).email.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	/** An MD5 hex parameter, lower case. */
	private static String password(ForumCall call, String name) {
		String password = call.param(name, "").toLowerCase();
		if (!password.matches("[0-9a-f]{32}")) {
			throw new ForumError(ForumError.PARAMETER);
		}
		return password;
	}

	static String newToken(ForumCall call, ForumState.User user) {
		return "token-" + user.id + "-" + (++call.state.issued);
	}

	private static double coordinate(ForumCall call, String name, double limit) {
		try {
			double value = Double.parseDouble(call.param(name, ""));
			if (Math.abs(value) <= limit) {
				return value;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new ForumError(ForumError.PARAMETER);
	}

	/** Metres between two positions along the earth's surface. */
	private static int distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
