/*
 * Android started service that requests device locations and saves usable fixes. Each onStart
 * stops any running LocationUtil, builds a new one whose delegate saves network and GPS fixes
 * (longitude, latitude, address) through a LocationService on a fresh thread, and then starts it.
 * onDestroy stops the current LocationUtil; other fix types and POI results are dropped.
 */
package com.brasanix.forum.android.os.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.brasanix.forum.android.service.LocationService;
import com.brasanix.forum.android.service.impl.LocationServiceImpl;
import com.brasanix.forum.android.util.LocationUtil;

import java.util.List;

public class LocationOSService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Null until the first onStart, which is why onStart and onDestroy check it before stopping.
     */
    private LocationUtil locationUtil = null;

    public void initLocationUtil(Context context) {
        // A new LocationService is made on each call and captured by the delegate below.
        final LocationService saveLocationService = new LocationServiceImpl(context);
        locationUtil = new LocationUtil(context, false, new LocationUtil.LocationDelegate() {

            @Override
            public void onReceivePoi(boolean isSuccess, List<String> poiList) {
            }

            @Override
            public void locationResults(final BDLocation location) {
                // Only network and GPS fix types are saved; other location types do not reach the
                // save.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeGpsLocation) {
                    // The save runs on its own thread, one per accepted fix, so the callback
                    // returns without waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveLocationService.saveLocation(location.getLongitude(),
                                    location.getLatitude(), location.getAddrStr());

                        }
                    }).start();

                } else if (location.getLocType() == BDLocation.TypeCriteriaException
                        || location.getLocType() == BDLocation.TypeServerError) {

                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationUtil != null) {
            locationUtil.stopLocation();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Stops the previous LocationUtil before the field is replaced; otherwise it would keep
        // running with nothing left holding it.
        if (locationUtil != null) {
            locationUtil.stopLocation();
        }
        initLocationUtil(this);
        // initLocationUtil has just assigned the field, so it is non-null here.
        locationUtil.startLocation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
