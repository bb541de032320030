/*
 * Names the share server's request paths, its form parameter keys and the failure marker the
 * requester returns.
 */
package com.brasanix.android.constants;

/**
 * Requests of the share server: paths below its domain URL, and parameter names.
 */
public interface MCShareBrasaNixApiConstant {

	/**
	 * These are appended straight to the domain URL with no separator, so that URL must end in
	 * "/".
	 */
	public static final String GET_ALL_SITES = "getAllSites.do";
	public static final String SHARE_INFO = "shareInfo.do";
	public static final String UNBIND_SITE = "unbindSite.do";
	public static final String UPLOAD_IMAGE = "uploadImage.do";

	public static final String APP_KEY = "ak";
	public static final String USER_ID = "uid";
	public static final String LAN = "lan";
	public static final String CTY = "cty";
	public static final String SITE_ID = "siteId";
	public static final String SITE_IDS = "siteIds";
	public static final String CONTENT = "content";
	public static final String PIC_URL = "picUrl";
	public static final String SHARE_URL = "shareUrl";

	/**
	 * Returned in place of JSON, so callers tell a failure from a reply by comparing the text.
	 */
	public static final String CONNECTION_FAIL = "connection_fail";
}
