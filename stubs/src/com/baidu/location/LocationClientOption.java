package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (the SDK cannot be had here). Only whether GPS
 * may be used is read; the rest is kept as given.
 */
public class LocationClientOption {

	boolean openGps;
	String coorType;
	int priority;
	String prodName;
	int scanSpan;
	int timeOut;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
