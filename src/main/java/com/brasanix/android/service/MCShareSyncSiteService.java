package com.brasanix.android.service;

import com.brasanix.android.model.MCShareSiteModel;

import java.util.List;

/**
 * The share sites of an app's user and the sharing to them, on the share server at domainUrl.
 */
public interface MCShareSyncSiteService {

	public boolean addOrUpdateSite(String appKey, String domainUrl, String lan, String cty);

	public List<MCShareSiteModel> getAllSites(String appKey, String domainUrl, String lan, String cty);

	public List<MCShareSiteModel> getAllSitesByNet(String appKey, String domainUrl, String lan, String cty);

	/**
	 * siteIds are joined with commas on both ends, as ",3,7,". Returns "rs_succ" on success.
	 */
	public String shareInfo(long userId, String content, String picUrl, String siteIds,
			String shareUrl, String appKey, String domainUrl);

	public boolean unbindSite(long userId, int siteId, String lan, String cty);

	/**
	 * Returns the uploaded image's URL, or null when the upload failed.
	 */
	public String uploadImage(long userId, String imagePath, String appKey, String imageDomainUrl);

}
