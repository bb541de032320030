/*
 * Runs one-shot Baidu location lookups and stores the result through SharedPreferencesDB.
 * startLocation replaces any earlier client, builds a new LocationClient and listener in the
 * shared static fields, then starts the client and requests a fix. The listener saves a GPS or
 * network fix and then stops the client. It also stops on criteria, server or network errors. Any
 * other result type leaves the client running at its 1000 ms scan interval.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brasanix.ad.android.db.SharedPreferencesDB;

public class LocationUtil {

	private static LocationClient mLocationClient = null;
	private static BDLocationListener dbBdLocationListener = null;
	/**
	 * Overwrites both static fields, so the old listener must already be unregistered, as
	 * resetLocation does in startLocation.
	 */
	private static void initLocation(final Context context, boolean isOpenGPS) {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(isOpenGPS);//设置是否开启Gps定位
		option.setCoorType("bd09ll");//设置返回经纬度坐标类型
		option.setPriority(1); //设置定位优先级
		option.setProdName("brasanix");//设置产品线名称
		option.setScanSpan(1000);//设置定时定位的时间间隔，单位ms
		option.setTimeOut(5000);
		mLocationClient.setLocOption(option);
		
		dbBdLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
						// The fix is saved before stopping, so repeated scans cannot report again
						// after the first usable fix.
						saveLocationToDB(context, location);
						stopLocation();
					} else if(location.getLocType() == BDLocation.TypeCriteriaException) {
						stopLocation();
					} else if(location.getLocType() == BDLocation.TypeServerError) {
						stopLocation();
					} else if(location.getLocType() == BDLocation.TypeNetWorkException) {
						stopLocation();
					}
				}
				
			}
			@Override
			public void onReceivePoi(BDLocation location) {
			}
		};
		
	}
	
	public static void resetLocation() {
		if (mLocationClient != null ) {
			mLocationClient.unRegisterLocationListener(dbBdLocationListener);
			mLocationClient.stop();
		}
	}
	
	private static void saveLocationToDB(Context context, BDLocation location) {
		if (location != null) {
			// Stored as longitude then latitude joined by an underscore, e.g. 116.4 and 39.9 give
			// "116.4_39.9".
			SharedPreferencesDB.getInstance(context).setJWD(location.getLongitude() + "_" + location.getLatitude());
			SharedPreferencesDB.getInstance(context).setLocation(location.getAddrStr());
		}
		
		
	}
	
	private static void stopLocation(){
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
	
	public static void startLocation(final Context context, boolean isOpenGPS) {
		// Detaches the previous listener so an old client cannot keep saving after the fields are
		// replaced.
		resetLocation();
		initLocation(context, isOpenGPS);
		mLocationClient.registerLocationListener(dbBdLocationListener);
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	
}
