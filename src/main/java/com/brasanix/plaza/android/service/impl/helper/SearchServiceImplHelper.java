/*
 * Turns a search reply into SearchModel objects, one for each item of "list". The caller can tell
 * an empty list, meaning no match, apart from null, meaning the request or reply failed.
 */
package com.brasanix.plaza.android.service.impl.helper;

import com.brasanix.ad.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.plaza.android.service.model.SearchModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchServiceImplHelper extends BaseJsonHelper {

	/**
	 * {"rs":1, "list":[{"baike_type", "board_id", "topic_id", "user_id", "title", "content"}]}
	 * gives the list (empty when nothing matched); any other reply gives null.
	 */
	public static List<SearchModel> parseSearchList(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optInt gives 0 when "rs" is missing, so such a reply gives null exactly as an "rs"
			// of 0 does.
			if (jsonObject.optInt("rs") != 1) {
				return null;
			}
			List<SearchModel> list = new ArrayList<SearchModel>();
			JSONArray array = jsonObject.optJSONArray("list");
			// A missing "list" ends the loop at once and gives an empty list. An item that is not
			// an object makes getJSONObject throw, so the whole reply gives null.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				SearchModel model = new SearchModel();
				// The opt getters give 0 or "" for a missing key instead of throwing.
				model.setBaikeType(item.optInt("baike_type"));
				model.setBoardId(item.optLong("board_id"));
				model.setTopicId(item.optLong("topic_id"));
				model.setUserId(item.optLong("user_id"));
				model.setTitle(item.optString("title"));
				model.setContent(item.optString("content"));
				list.add(model);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
