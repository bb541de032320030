/*
 * Describes one resource URL with an integer type and a delay, used as the entries of AdModel's
 * resUrlList.
 */
package com.brasanix.ad.android.model;

public class ResUrlModel extends BaseModel {
	
	private static final long serialVersionUID = 7004341591507632158L;
	/**
	 * A long with no unit fixed here. It defaults to 0 until setDelay is called.
	 */
	private long delay;
	private int type;
	private String url;
	
	public long getDelay() {
		return delay;
	}
	public int getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public void setDelay(long delay) {
		this.delay = delay;
	}
	public void setType(int type) { 
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
	
}
