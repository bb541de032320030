/*
 * Saves the user's location to the server and, on success, keeps it on the device as a small JSON
 * object in private shared preferences. The key is "location" plus the user id read from the
 * server's answer, e.g. "location42" for user 42, and getLocalLocationInfo reads the same key
 * back.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasanix.forum.android.api.LocationRestfulApiRequester;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.service.LocationService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device keeps each user's last location (file mc_forum_location.prefs), under the user id
 * the server saved it for.
 */
public class LocationServiceImpl implements LocationService {

    private Context context;

    public LocationServiceImpl(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("mc_forum_location.prefs", Context.MODE_PRIVATE);
    }

    public String saveLocation(double longitude, double latitude, String addrStr) {
        String jsonStr = LocationRestfulApiRequester.saveLocation(context, longitude, latitude, addrStr);
        String rs = BaseJsonHelper.formJsonRS(jsonStr);
        if (rs == null) {
            try {
                // The user id comes from the answer, not from the caller, so the entry lands under
                // the id the server saved it for.
                long userId = new JSONObject(jsonStr).getLong("user_id");
                String location = new JSONObject().put("longitude", longitude).put("latitude", latitude)
                        .put("addr", addrStr).toString();
                // commit writes synchronously before returning.
                getPrefs().edit().putString("location" + userId, location).commit();
            } catch (JSONException e) {
                // A success answer without a readable user_id is reported as -1, and nothing is
                // kept.
                return "-1";
            }
        }
        return rs;
    }

    public LocationModel getLocalLocationInfo(long userId) {
        String location = getPrefs().getString("location" + userId, null);
        if (location == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(location);
            LocationModel locationModel = new LocationModel();
            locationModel.setLongitude(json.getDouble("longitude"));
            locationModel.setLatitude(json.getDouble("latitude"));
            // A missing "addr" comes back as null rather than as an empty string.
            locationModel.setAddrStr(json.optString("addr", null));
            return locationModel;
        } catch (JSONException e) {
            // A kept entry that no longer parses is treated as absent.
            return null;
        }
    }
}
