/*
 * Carries an app's name, size, package name and an integer isClosed value, on top of the response
 * fields inherited from BaseModel.
 */
package com.brasanix.ad.android.model;

public class AdDownloadInfoModel extends BaseModel {

	private static final long serialVersionUID = 765237454005002158L;
	
	private String appName;
	private int appSize;
	private String packageName;
	private int isClosed;
	
	
	public String getAppName() {
		return appName;
	}
	public int getAppSize() {
		return appSize;
	}
	public int getIsClosed() {
		return isClosed;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setAppSize(int appSize) {
		this.appSize = appSize;
	}
	public void setIsClosed(int isClosed) {
		this.isClosed = isClosed;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	/**
	 * Prints only the name, size and package name. isClosed and every inherited BaseModel field
	 * are left out.
	 */
	@Override
	public String toString() {
		return "appName="+appName +",appSize="+appSize+",packageName="+packageName;
	}
	
	
	
}
