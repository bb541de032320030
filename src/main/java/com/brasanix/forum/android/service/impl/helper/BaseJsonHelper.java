package com.brasanix.forum.android.service.impl.helper;

import org.json.JSONObject;

/**
 * Base of the forum's reply parsers.
 */
public class BaseJsonHelper {

    /**
     * The result of a reply: null when rs is 1, else the server's error code (field "errcode";
     * "-2" when it sends none). "connection_fail" is passed through, and text that is not JSON
     * gives "-1".
     */
    public static String formJsonRS(String jsonStr) {
        if ("connection_fail".equals(jsonStr)) {
            return jsonStr;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.optInt("rs") == 1) {
                return null;
            }
            return json.optString("errcode", "-2");
        } catch (Exception e) {
            return "-1";
        }
    }
}
