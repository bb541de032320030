package com.brasanix.forum.android.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brasanix.forum.android.model.LocationModel;

import java.util.List;

/**
 * One location lookup at a time through the location client: startLocation asks for a fix,
 * which the delegate receives once; a network or GPS fix is kept as getLocation.
 */
public class LocationUtil {

	public interface LocationDelegate {

		/**
		 * The places around the fix, when setRequestPoi asked for them.
		 */
		void onReceivePoi(boolean hasPoi, List<String> pois);

		void locationResults(BDLocation location);
	}

	private LocationClient locationClient;
	private LocationDelegate delegate;
	private LocationModel location;
	private boolean requestPoi;

	public LocationUtil(Context context, boolean openGps, LocationDelegate locationDelegate) {
		this.delegate = locationDelegate;
		locationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		option.setCoorType("bd09ll");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			public void onReceiveLocation(BDLocation result) {
				if (result == null) {
					return;
				}
				stopLocation();
				if (result.getLocType() == BDLocation.TypeGpsLocation
						|| result.getLocType() == BDLocation.TypeNetWorkLocation) {
					LocationModel model = new LocationModel();
					model.setLongitude(result.getLongitude());
					model.setLatitude(result.getLatitude());
					model.setAddrStr(result.getAddrStr());
					location = model;
				}
				delegate.locationResults(result);
				if (requestPoi) {
					// the location client finds no places around a fix
					delegate.onReceivePoi(false, null);
				}
			}

			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
	}

	public void startLocation() {
		if (locationClient.isStarted()) {
			locationClient.stop();
		}
		locationClient.start();
		locationClient.requestLocation();
	}

	public void stopLocation() {
		if (locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	/**
	 * The last network or GPS fix, or null before the first one.
	 */
	public LocationModel getLocation() {
		return location;
	}

	public LocationClient getLocationClient() {
		return locationClient;
	}

	public void setRequestPoi(boolean requestPoi) {
		this.requestPoi = requestPoi;
	}
}
