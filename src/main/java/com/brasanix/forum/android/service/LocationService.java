package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.LocationModel;

public interface LocationService {

    /**
     * Saves where the logged-in user is, on the server and on the device. Null on success, else
     * the error code.
     */
    String saveLocation(double longitude, double latitude, String addrStr);

    /**
     * The last location saved on this device for the user, or null.
     */
    LocationModel getLocalLocationInfo(long userId);
}
