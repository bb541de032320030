/*
 * Posts an empty parameter map to the about-info path through the shared doPostRequest and returns
 * its response text.
 */
package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

public abstract class AboutRestfulApiRequester extends BaseRestfulApiRequester {

    /**
     * Public and not final, so any code can reassign the path before a request.
     */
    public static String ABOUT_DOMAIN_URL = "about/getAboutInfo.do";

    public static String getAboutInfo(Context context) {
        String url = ABOUT_DOMAIN_URL;
        HashMap<String, String> params = new HashMap<String, String>();

        return doPostRequest(url, params, context);
    }
}
