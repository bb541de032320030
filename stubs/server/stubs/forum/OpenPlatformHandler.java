package stubs.forum;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import stubs.StandInHttp;

/**
 * Stand-in for the open-platform sign-in service under wb/ (a sign-in service; it signs nobody in
 * on a real site). wb/login.do (platformId, forumKey, imei) stands for the platform's consent page
 * that the web view shows: it consents at once for the device's platform user (platformId-imei)
 * and redirects to wb/success.jsp, whose query is the forum user as JSON (percent-encoded) with
 * its access token; a platform user seen for the first time gets a new forum user (register 1),
 * a known one its user (register 0). A wrong forum key, no platform id or no imei redirects to
 * wb/fail.jsp. user/regOpenPlatform.do (UserHandler) gives that user an email and password.
 */
public class OpenPlatformHandler {

	static void handle(HttpExchange ex, ForumState state, String path, String base) throws IOException {
		if (!path.equals("wb/login.do")) {
			StandInHttp.text(ex, 200, "text/html", "<html><body>" + path + "</body></html>");
			return;
		}
		Map<String, String> params = StandInHttp.params(ex);
		String location;
		try {
			ForumCall call = new ForumCall(state, params, base, null, new byte[0]);
			long platformId = call.longParam("platformId");
			String imei = call.param("imei", "");
			if (platformId <= 0 || imei.isEmpty()) {
				throw new ForumError(ForumError.PARAMETER);
			}
			location = base + "wb/success.jsp?" + URLEncoder.encode(signIn(call, platformId, platformId + "-" + imei)
					.put("rs", 1).toString(), "UTF-8");
		} catch (ForumError | JSONException e) {
			location = base + "wb/fail.jsp";
		}
		ex.getResponseHeaders().set("Location", location);
		StandInHttp.text(ex, 302, "text/plain", location);
	}

	/** The forum user of the platform user, made when new. */
	private static JSONObject signIn(ForumCall call, long platformId, String platformUserId) throws JSONException {
		for (ForumState.User user : call.state.users.values()) {
			if (platformUserId.equals(call.state.account(user).platformUserId)) {
				if (user.accessToken == null) {
					user.accessToken = UserHandler.newToken(call, user);
				}
				return UserHandler.own(call, user).put("token", user.accessToken).put("register", 0)
						.put("platform_user_id", platformUserId);
			}
		}
		ForumState.User user = new ForumState.User();
		user.id = Collections.max(call.state.users.keySet()) + 1;
		user.nickname = "user" + user.id;
		user.icon = "";
		user.role = 2;
		user.accessToken = UserHandler.newToken(call, user);
		ForumState.Account account = new ForumState.Account();
		account.email = "";
		account.password = "";
		account.regSource = (int) platformId;
		account.platformUserId = platformUserId;
		account.device = call.param("imei", "");
		call.state.users.put(user.id, user);
		call.state.accounts.put(user.id, account);
		return UserHandler.own(call, user).put("token", user.accessToken).put("register", 1)
				.put("platform_user_id", platformUserId);
	}
}
