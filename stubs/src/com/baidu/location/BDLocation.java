package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result (the SDK cannot be had here), with the SDK's
 * result codes as its callers test them.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int locType;
	private double latitude;
	private double longitude;
	private String addrStr;

	public BDLocation(int locType, double longitude, double latitude, String addrStr) {
		this.locType = locType;
		this.longitude = longitude;
		this.latitude = latitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
