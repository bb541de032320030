/*
 * Holds one position as two doubles plus an optional address string, each filled by a setter and
 * read back unchanged.
 */
package com.brasanix.forum.android.model;

/**
 * A position: longitude and latitude in degrees, and its address when known.
 */
public class LocationModel extends BaseModel {

    private static final long serialVersionUID = -2201740571523937311L;

    /**
     * Both coordinates default to 0.0, so an unset model reads as the point 0, 0 rather than as
     * missing; addrStr stays null until set.
     */
    private double longitude;

    private double latitude;

    private String addrStr;

    public String getAddrStr() {
        return addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
