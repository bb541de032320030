/*
 * Returns the device's last known position as a "longitude:latitude" string, asking the network
 * provider first and the GPS provider second. One shared instance holds static state: the context,
 * the location manager and a listener whose callbacks do nothing. getPosition fetches the manager.
 * Each startLocation attempt registers the listener, and updateLocation unregisters it once a fix
 * is found.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MCLocationUtil {
    private static Context context;
    private static String networkProvider = LocationManager.NETWORK_PROVIDER;
    private static String GpsProvider = LocationManager.GPS_PROVIDER;
    private static LocationManager locationManager;
    private static Location location = null;
    private static LocationListener locationListener;
    private static MCLocationUtil locationUtil;

    /**
     * Each call overwrites the static context and listener that all instances share, so
     * getInstance is the route that keeps a single one.
     */
    public MCLocationUtil(Context context){
        this.context = context;
        locationListener = new LocationListener(){
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context is passed.
     */
    public static MCLocationUtil getInstance(Context context){
        if(locationUtil == null){
            locationUtil = new MCLocationUtil(context);
        }
        return locationUtil;
    }

    /**
     * Reads the provider's cached fix and also requests updates every 500 ms or 100 m; a non-null
     * fix is stored in the static location and gives true.
     */
    private boolean startLocation(String providerStr,Context context){
        Location currentLocation = locationManager.getLastKnownLocation(providerStr);
        locationManager.requestLocationUpdates(providerStr, 500, 100, locationListener);
        if(currentLocation != null){
            location = currentLocation;
            return true;
        }else{
            return false;
        }
    }

    /**
     * Unregisters the listener and formats longitude before latitude, for example "116.4:39.9".
     */
    private String updateLocation(Location location,Context context){
        String position = "";
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            position = location.getLongitude()+":"+location.getLatitude();
        }
        return position;
    }

    public String getPosition(){
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(startLocation(networkProvider,context)){
            return updateLocation(location, context);
        }else{
            // GPS is tried only when the network provider has no cached fix; if neither has one,
            // "" is returned and the listener stays registered.
            if(startLocation(GpsProvider,context)){
                return updateLocation(location, context);
            }else{
                return "";
            }
        }
    }

    /**
     * Uses the manager stored by getPosition, so it only works after that call; it unregisters a
     * listener left behind when no fix was found.
     */
    public void safeRemove(){
        if(locationListener != null){
            locationManager.removeUpdates(locationListener);
        }
    }
}
