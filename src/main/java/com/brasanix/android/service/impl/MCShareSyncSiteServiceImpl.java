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
	public boolean addOrUpdateSite(String accessToken, String expiresIn,String lan,String cty) {
		getAllSitesByNet(accessToken, expiresIn, lan, cty);
		return true;
	}

	@Override
	public List<MCShareSiteModel> getAllSites(String accessToken,String expiresIn,String lan, String cty) {
		String json = null;
		// check site in local db
		try {
			MCShareDBUtil db = MCShareDBUtil.getNewInstance(context);
			json = db.getLocalSite();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (json != null && !json.trim().equals("")) {
			// A stored string that no longer parses returns null here instead of falling back to
			// the network.
			return MCShareSyncSiteServiceHelper.formSiteModels(json);
		}

		return getAllSitesByNet(accessToken, expiresIn,lan,cty);
	}

	@Override
	public List<MCShareSiteModel> getAllSitesByNet(String accessToken,String expiresIn,String lan,String cty) {
		String json = MCShareSyncSiteRestfulApiRequester.getAllSites(accessToken,expiresIn,lan,cty,context);
		List<MCShareSiteModel> list = MCShareSyncSiteServiceHelper.formSiteModels(json);
		if (list != null && !list.isEmpty()) {
			MCShareDBUtil db = MCShareDBUtil.getNewInstance(context);
			// The whole raw response is stored, keyed by the first site's user id, so getAllSites
			// can parse it again later.
			db.addOrUpdateSite(list.get(0).getUserId(), lan,cty,json);
		} else {
			list = new ArrayList<MCShareSiteModel>();
			String rs = MCShareBaseJsonHelper.formJsonRS(json);
			MCShareSiteModel model = new MCShareSiteModel();
			model.setRsReason(rs);
			list.add(model);
		}
		return list;
	}

	@Override
	public String shareInfo(long userId, String orgFileUrl, String filePath,
			String baseUri, String lan, String cty, String information) {
		String json = MCShareSyncSiteRestfulApiRequester.shareInfo(userId,
				orgFileUrl, filePath, baseUri, lan, cty, information, context);
		return MCShareBaseJsonHelper.formJsonRS(json);
	}

	@Override
	public boolean unbindSite(long userId, int siteId, String lan, String cty) {
		String json = MCShareSyncSiteRestfulApiRequester.unbindSite(userId,
				siteId, lan, cty, context);
		return MCShareSyncSiteServiceHelper.isUnbindSucc(json);
	}

	@Override
	public String uploadImage(long userId, String orgImagePath, String lan,
			String cty) {
		String json = MCShareSyncSiteRestfulApiRequester.uploadShareImage(
				userId, orgImagePath, lan, cty, context);
		return MCShareSyncSiteServiceHelper.formUploadImageJson(json);
	}

}
