/*
 * Plain data holder for one user's site lists, kept as raw JSON strings (all sites and bound
 * sites) together with the user id and the lan and cty values that go with them; nothing is parsed
 * here.
 */
package com.brasanix.android.model;

public class MCShareUserSitesModel {

	private String bindSiteListJson;

	private String cty;

	private String lan;

	private String siteListJson;

	private int userId;

	public String getBindSiteListJson() {
		return bindSiteListJson;
	}

	public String getCty() {
		return cty;
	}

	public String getLan() {
		return lan;
	}

	public String getSiteListJson() {
		return siteListJson;
	}

	public int getUserId() {
		return userId;
	}

	public void setBindSiteListJson(String bindSiteListJson) {
		this.bindSiteListJson = bindSiteListJson;
	}

	public void setCty(String cty) {
		this.cty = cty;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public void setSiteListJson(String siteListJson) {
		this.siteListJson = siteListJson;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
