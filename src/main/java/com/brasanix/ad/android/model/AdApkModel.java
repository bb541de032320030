/*
 * Holds one downloadable APK tied to an ad: the nine values AdApkDBUtilHelper reads from a cursor,
 * plus a notification id, a display name and an MD5 download-link value that the helper never
 * fills. Equality rests on the MD5 download-link field alone, not on apkId, the URL or the package
 * name. All values are plain fields with getters and setters, and nothing is checked.
 */
package com.brasanix.ad.android.model;

public class AdApkModel extends BaseModel{
	
	private static final long serialVersionUID = -6365355609087645205L;
	private int apkId;
	private String appPackName;
	private String apkDLUrl;
	private int apkDLStatus;
	private int adId;
	private int adPosition;
	private String downloadTime;
	private String localAppPN;
	private String appKey;
	
	
	
	public int getApkId() {
		return apkId;
	}
	public void setApkId(int apkId) {
		this.apkId = apkId;
	}
	public String getAppPackName() {
		return appPackName;
	}
	public void setAppPackName(String appPackName) {
		this.appPackName = appPackName;
	}
	public String getApkDLUrl() {
		return apkDLUrl;
	}
	public void setApkDLUrl(String apkDLUrl) {
		this.apkDLUrl = apkDLUrl;
	}
	public int getApkDLStatus() {
		return apkDLStatus;
	}
	public void setApkDLStatus(int apkDLStatus) {
		this.apkDLStatus = apkDLStatus;
	}
	public int getAdId() {
		return adId;
	}
	public void setAdId(int adId) {
		this.adId = adId;
	}
	
	public int getAdPosition() {
		return adPosition;
	}
	public void setAdPosition(int adPosition) {
		this.adPosition = adPosition;
	}
	
	public String getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}
	
	public String getLocalAppPN() {
		return localAppPN;
	}
	public void setLocalAppPN(String localAppPN) {
		this.localAppPN = localAppPN;
	}
	
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	
	
	/**
	 * Not set by AdApkDBUtilHelper.buildAdApkModel, so it stays 0 on a freshly built model until
	 * setNotificationId is called.
	 */
	private int notificationId;
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	
	private String downloadName;
	public String getDownloadName() {
		return downloadName;
	}
	public void setDownloadName(String downloadName) {
		this.downloadName = downloadName;
	}
	
	/**
	 * This is the only field equals consults. Two models with different apkId or apkDLUrl still
	 * compare equal when this value matches, and two null values also count as a match.
	 */
	private String MD5DownloadLink;
	public String getMD5DownloadLink() {
		return MD5DownloadLink;
	}
	public void setMD5DownloadLink(String mD5DownloadLink) {
		MD5DownloadLink = mD5DownloadLink;
	}
	
	
	/**
	 * Casts the argument to AdApkModel without an instanceof check, so it may only be compared
	 * with AdApkModel instances. For example, link "a" against another "a" gives true whatever the
	 * other fields hold.
	 */
	public boolean equals(Object object){
		String link = this.getMD5DownloadLink();
		String other = ((AdApkModel) object).getMD5DownloadLink();
		return link == null ? other == null : link.equals(other);
	}
	
	/**
	 * Leaves out localAppPN and MD5DownloadLink, so two printouts can differ while the models are
	 * equal, or look alike while they are not.
	 */
	public String toString() {
		return "AdApkModel [apkId=" + apkId + ", appPackName=" + appPackName
				+ ", apkDLUrl=" + apkDLUrl + ", apkDLStatus=" + apkDLStatus
				+ ", adId=" + adId + ", adPosition=" + adPosition
				+ ", downloadTime=" + downloadTime + ", appKey=" + appKey
				+ ", notificationId=" + notificationId + ", downloadName="
				+ downloadName + "]";
	}
}
