package com.brasanix.android.model;

/**
 * One share site as the share server lists it for a user. bindState takes the values of
 * MCShareSyncSiteModel: BINDED (bound and chosen), UNSELECT (bound, not chosen), UNBIND. A model
 * carrying rsReason stands for a failed request instead of a site.
 */
public class MCShareSiteModel {

	private String bindUrl;

	private int bindState;

	private String rsReason;

	private int siteId;

	private String siteImage;

	private String siteName;

	private long userId;

	public int getBindState() {
		return bindState;
	}

	public String getRsReason() {
		return rsReason;
	}

	public int getSiteId() {
		return siteId;
	}

	public String getSiteImage() {
		return siteImage;
	}

	public String getSiteName() {
		return siteName;
	}

	public long getUserId() {
		return userId;
	}

	public void setBindState(int bindState) {
		this.bindState = bindState;
	}

	public void setBindUrl(String bindUrl) {
		this.bindUrl = bindUrl;
	}

	public void setRsReason(String rsReason) {
		this.rsReason = rsReason;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public void setSiteImage(String siteImage) {
		this.siteImage = siteImage;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
