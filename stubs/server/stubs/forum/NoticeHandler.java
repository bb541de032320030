package stubs.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The forum stand-in's notice module:
 * - notice/getPopNotice.do: the newest pop notice (content, url, type, version) as pop_notice,
 *   none when there is none;
 * - notice/getAppVersion.do: the app's newest version_code, version_name and the url of its
 *   download (download/metalPrice-<version_name>.apk, not served);
 * - _appVersion (versionCode, versionName), for the tests: publishes a version of the app.
 */
public class NoticeHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("notice/getPopNotice.do", NoticeHandler::getPopNotice);
		requests.put("notice/getAppVersion.do", NoticeHandler::getAppVersion);
		requests.put("_appVersion", NoticeHandler::setAppVersion);
	}

	private static JSONObject getPopNotice(ForumCall call) throws JSONException {
		JSONObject reply = new JSONObject();
		if (!call.state.popNotices.isEmpty()) {
			reply.put("pop_notice", call.state.popNotices.get(call.state.popNotices.size() - 1));
		}
		return reply;
	}

	private static JSONObject getAppVersion(ForumCall call) throws JSONException {
		JSONObject version = call.state.appVersion;
		return new JSONObject().put("version_code", version.getInt("version_code"))
				.put("version_name", version.getString("version_name")).put("url", call.base + "download/metalPrice-" + version.getString("version_name") + ".apk");
	}

	private static JSONObject setAppVersion(ForumCall call) throws JSONException {
		call.state.appVersion.put("version_code", call.longParam("versionCode"))
				.put("version_name", call.param("versionName", ""));
		return new JSONObject();
	}
}
