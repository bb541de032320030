package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (the SDK cannot be had here). A request reads the
 * last position Android's LocationManager knows (GPS when the option allows it, then network)
 * and hands it to the listeners on the main thread: GPS gives code 61, network 161, no position
 * 62, a refused permission 167.
 */
public class LocationClient {

	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation result = locate();
		handler.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(result);
				}
			}
		});
		return 0;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (option.openGps) {
				Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (gps != null) {
					return new BDLocation(BDLocation.TypeGpsLocation, gps.getLongitude(), gps.getLatitude(), null);
				}
			}
			Location net = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (net != null) {
				return new BDLocation(BDLocation.TypeNetWorkLocation, net.getLongitude(), net.getLatitude(), null);
			}
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
		} catch (SecurityException e) {
			return new BDLocation(BDLocation.TypeServerError, 0, 0, null);
		}
	}
}
