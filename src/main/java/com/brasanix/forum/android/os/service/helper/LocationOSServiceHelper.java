/*
 * Static shortcuts that start and stop the location service by explicit intent; repeated starts
 * reach the running service instead of creating new instances.
 */
package com.brasanix.forum.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.forum.android.os.service.LocationOSService;

public class LocationOSServiceHelper {

    public static void startLocationOSService(Context context) {
        context.startService(new Intent(context, LocationOSService.class));
    }

    public static void stopLocationOSService(Context context) {
        context.stopService(new Intent(context, LocationOSService.class));
    }
}
