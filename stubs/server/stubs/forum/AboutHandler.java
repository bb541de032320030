package stubs.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The forum stand-in's about module: about/getAboutInfo.do answers the forum's about page
 * (desc, email, qq, tel, website, weibo_qq, weibo_sina).
 */
public class AboutHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("about/getAboutInfo.do", AboutHandler::getAboutInfo);
	}

	private static JSONObject getAboutInfo(ForumCall call) throws JSONException {
		return new JSONObject(call.state.about.toString());
	}
}
