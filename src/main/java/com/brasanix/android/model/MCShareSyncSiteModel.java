/*
 * Plain data holder for one share site that the user can bind to: its id, name, image URL, bind
 * and SMS URLs, the owning user, and a bind state that uses the three constants below.
 */
package com.brasanix.android.model;

public class MCShareSyncSiteModel {
	
	/**
	 * State codes for the state field; the site helper also passes BINDED and UNBIND as bind
	 * states of MCShareSiteModel objects.
	 */
	public final static int BINDED = 1, UNSELECT = 2, UNBIND = 3;

	private String bindUrl;

	private int siteId;

	private String siteImage;

	private String siteName;

	private String smsUrl;

	/**
	 * A new instance counts as unbound until setState is called.
	 */
	private int state = UNBIND;

	private int userId;

	public String getBindUrl() {
		return bindUrl;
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

	public String getSmsUrl() {
		return smsUrl;
	}

	public int getState() {
		return state;
	}

	public int getUserId() {
		return userId;
	}

	public void setBindUrl(String bindUrl) {
		this.bindUrl = bindUrl;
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

	public void setSmsUrl(String smsUrl) {
		this.smsUrl = smsUrl;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
