/*
 * Converts the service's JSON replies into results. Site-list replies become MCShareSiteModel
 * objects with complete image and bind URLs, and bound sites are placed ahead of unbound ones.
 * Upload and unbind replies are reduced to an image URL or a success flag.
 */
package com.brasanix.android.service.impl.helper;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;
import com.brasanix.android.model.MCShareSiteModel;
import com.brasanix.android.model.MCShareSyncSiteModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCShareSyncSiteServiceHelper extends MCShareBaseJsonHelper
		implements MCShareBrasaNixApiConstant {

	/**
	 * Returns null rather than an empty list when the reply has no list array or any entry fails
	 * to parse; an empty array gives an empty list.
	 */
	public static List<MCShareSiteModel> formSiteModels(String json) {
		List<MCShareSiteModel> siteModels = new ArrayList<MCShareSiteModel>();
		List<MCShareSiteModel> bindedSiteModels = new ArrayList<MCShareSiteModel>();
		List<MCShareSiteModel> unbindSiteModels = new ArrayList<MCShareSiteModel>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			// The top-level baseUrl and domainUrl are put in front of each entry's picPath and
			// bindUrl, and a missing key adds an empty string, e.g. baseUrl "img/" plus picPath
			// "x.png" gives "img/x.png".
			String baseUrl = jsonObject.optString("baseUrl");
			String domainUrl = jsonObject.optString("domainUrl");
			// The single userId of the reply is copied onto every site.
			long userId = jsonObject.optLong("userId");
			JSONArray jsonArray = jsonObject.optJSONArray("list");

			if (jsonArray == null) {
				siteModels = null;
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					MCShareSiteModel siteModel = new MCShareSiteModel();
					JSONObject object = jsonArray.getJSONObject(i);
					int siteId = object.optInt("id");
					String siteName = object.optString("name");
					String picPath = object.optString("picPath");
					boolean bind = object.optBoolean("bind");
					String bindUrl = object.optString("bindUrl");

					siteModel.setSiteId(siteId);
					siteModel.setUserId(userId);
					siteModel.setSiteName(siteName);
					siteModel.setSiteImage(baseUrl + picPath);
					siteModel.setBindUrl(domainUrl + bindUrl);
					
					// bound sites are listed before unbound ones
					if(bind){
						siteModel.setBindState(MCShareSyncSiteModel.BINDED);
						bindedSiteModels.add(siteModel);
					}else{
						siteModel.setBindState(MCShareSyncSiteModel.UNBIND);
						unbindSiteModels.add(siteModel);
					}
				}
				
				// Bound sites come first, and each group keeps the server's order.
				siteModels.addAll(bindedSiteModels);
				siteModels.addAll(unbindSiteModels);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			siteModels = null;
		}
		return siteModels;
	}

	public static String formUploadImageJson(String json) {
		String imagePath = null;
		try {
			JSONObject object = new JSONObject(json);
			int rs = object.optInt("rs");
			// Any non-zero rs counts as success here, not just 1; the URL is image_baseUrl
			// followed by photoPath.
			if (rs != 0) {
				imagePath = object.optString("image_baseUrl")
						+ object.optString("photoPath");
			}
		} catch (JSONException e) {

		}
		return imagePath;
	}
	
	public static boolean isUnbindSucc(String json){
		boolean result = true;
		try {
			JSONObject jsonObject = new JSONObject(json);
			int rs = jsonObject.optInt("rs");
			// Only an rs of exactly 1 counts as success; a missing rs or text that is not JSON
			// gives false.
			if(rs == 1){
				result = true;
			}else{
				result = false;
			}
		} catch (JSONException e) {
			result = false;
		}
		return result;
	}

}
