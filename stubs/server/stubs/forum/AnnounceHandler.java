package stubs.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The forum stand-in's announcement module, for administrators:
 * - announce/getVerifyAnnounceList.do (page, pageSize): the announcements waiting to be verified
 *   (verify 2), newest first, as anno_list, with their authors' names and icons;
 * - announce/verifyAnnounce.do (verify 1 to pass or 0 to refuse, announceId): verifies a waiting
 *   announcement, which leaves the list.
 */
public class AnnounceHandler {

	static void register(Map<String, ForumStandIn.Request> requests) {
		requests.put("announce/getVerifyAnnounceList.do", AnnounceHandler::getVerifyAnnounceList);
		requests.put("announce/verifyAnnounce.do", AnnounceHandler::verifyAnnounce);
	}

	private static JSONObject getVerifyAnnounceList(ForumCall call) throws JSONException {
		call.admin();
		List<JSONObject> waiting = new ArrayList<JSONObject>();
		for (JSONObject announce : call.state.announcements) {
			if (announce.getInt("verify") == 2) {
				ForumState.User author = call.state.users.get(announce.getLong("author_id"));
				waiting.add(0, new JSONObject(announce.toString()).put("author", author.nickname)
						.put("icon", author.icon).put("forum_id", call.state.forumId));
			}
		}
		return call.page(waiting, "anno_list").put("img_url", call.imageUrl()).put("icon_url", call.iconUrl());
	}

	private static JSONObject verifyAnnounce(ForumCall call) throws JSONException {
		call.admin();
		long verify = call.longParam("verify");
		long announceId = call.longParam("announceId");
		if (verify != 0 && verify != 1) {
			throw new ForumError(ForumError.PARAMETER);
		}
		for (JSONObject announce : call.state.announcements) {
			if (announce.getLong("announce_id") == announceId && announce.getInt("verify") == 2) {
				announce.put("verify", verify);
				return new JSONObject();
			}
		}
		throw new ForumError(ForumError.OPERATION_FAILURE);
	}
}
