/*
 * Turns the reply to the plaza's module request into the models that PlazaActivity shows in its
 * grid, whether the reply comes from the server or from the cache. Any reply it cannot use gives
 * null, never a partial list.
 */
package com.brasanix.plaza.android.service.impl.helper;

import com.brasanix.ad.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.plaza.android.service.model.PlazaAppModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlazaServiceImplHelper extends BaseJsonHelper {

	/**
	 * The grid of getSquare.do, {"rs":1, "list":[{"mid", "name"}]}; any other reply gives null.
	 */
	public static List<PlazaAppModel> parsePlazaAppList(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optInt gives 0 for a missing "rs", so a reply without it fails just as an "rs" of 0
			// does.
			if (jsonObject.optInt("rs") != 1) {
				return null;
			}
			List<PlazaAppModel> list = new ArrayList<PlazaAppModel>();
			JSONArray array = jsonObject.optJSONArray("list");
			// {"rs":1} with no "list" gives an empty list. An item that is not an object makes
			// getJSONObject throw, so the whole reply gives null.
			for (int i = 0; array != null && i < array.length(); i++) {
				PlazaAppModel model = new PlazaAppModel();
				model.setModuleId(array.getJSONObject(i).optLong("mid"));
				model.setModuleName(array.getJSONObject(i).optString("name"));
				list.add(model);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
