/*
 * Fetches the list of share sites, preferring a JSON copy stored in the local database and
 * otherwise requesting it over the network, then saves the network reply under the user id and the
 * lan/cty pair. The helper classes do the parsing and read the result codes. The other operations
 * (share, unbind and image upload) each make one network call and reduce its JSON reply to a
 * string or a boolean. The Context given at construction is passed to every requester and database
 * call.
 */
package com.brasanix.android.service.impl;

import android.content.Context;

import com.brasanix.android.api.MCShareSyncSiteRestfulApiRequester;
import com.brasanix.android.db.MCShareDBUtil;
import com.brasanix.android.model.MCShareSiteModel;
import com.brasanix.android.service.MCShareSyncSiteService;
import com.brasanix.android.service.impl.helper.MCShareBaseJsonHelper;
import com.brasanix.android.service.impl.helper.MCShareSyncSiteServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class MCShareSyncSiteServiceImpl implements MCShareSyncSiteService {

	private Context context;

	public MCShareSyncSiteServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean addOrUpdateSite(String appKey, String domainUrl,String lan,String cty) {
		// The fetched list and its outcome are ignored, so this returns true whether or not the
		// network request worked.
		getAllSitesByNet(appKey, domainUrl, lan, cty);
		return true;
	}

	@Override
	public List<MCShareSiteModel> getAllSites(String appKey,String domainUrl,String lan, String cty) {
		String json = null;
		// check site in local db
		try {
			// A database error is only logged and is treated like an empty cache, so the code
			// falls through to the network.
			MCShareDBUtil db = MCShareDBUtil.getNewInstance(context);
			json = db.getLocalSite();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Cached JSON that is not blank is parsed and returned with no network call.
		if (json != null && !json.trim().equals("")) {
			return MCShareSyncSiteServiceHelper.formSiteModels(json);
		}

		return getAllSitesByNet(appKey, domainUrl,lan,cty);
	}

	@Override
	public List<MCShareSiteModel> getAllSitesByNet(String appKey,String domainUrl,String lan,String cty) {
		String json = MCShareSyncSiteRestfulApiRequester.getAllSites(appKey,domainUrl,lan,cty,context);
		List<MCShareSiteModel> list = MCShareSyncSiteServiceHelper.formSiteModels(json);
		// The cache key's user id is read from the first site, because formSiteModels copies the
		// same top-level userId onto every site.
		if (list != null && !list.isEmpty()) {
			MCShareDBUtil db = MCShareDBUtil.getNewInstance(context);
			db.addOrUpdateSite(list.get(0).getUserId(), lan,cty,json);
		} else {
			// When the reply is empty or cannot be parsed, the caller still gets a list with one
			// element, whose only model carries the server's reason or the connection-failure
			// text, so callers need to check that reason.
			list = new ArrayList<MCShareSiteModel>();
			String rs = MCShareBaseJsonHelper.formJsonRS(json);
			MCShareSiteModel model = new MCShareSiteModel();
			model.setRsReason(rs);
			list.add(model);
		}
		return list;
	}

	@Override
	public String shareInfo(long userId, String content, String picUrl,
			String siteIds, String shareUrl, String appKey, String domainUrl) {
		String json = MCShareSyncSiteRestfulApiRequester.shareInfo(userId,
				content, picUrl, siteIds, shareUrl, appKey, domainUrl, context);
		// Yields "rs_succ" on success, otherwise the server's reason or the fixed
		// connection-failure message.
		return MCShareBaseJsonHelper.formJsonRS(json);
	}

	@Override
	public boolean unbindSite(long userId, int siteId, String lan, String cty) {
		String json = MCShareSyncSiteRestfulApiRequester.unbindSite(userId,
				siteId, lan, cty, context);
		return MCShareSyncSiteServiceHelper.isUnbindSucc(json);
	}

	@Override
	public String uploadImage(long userId, String imagePath, String appKey,
			String imageDomainUrl) {
		String json = MCShareSyncSiteRestfulApiRequester.uploadShareImage(
				userId, imagePath, appKey, imageDomainUrl, context);
		// Null means failure: an rs of 0, a missing rs, or a reply that is not valid JSON.
		return MCShareSyncSiteServiceHelper.formUploadImageJson(json);
	}

}
