/*
 * Fetches the about information. AboutRestfulApiRequester returns the raw response for the stored
 * Context, AboutServiceImplHelper maps that response to an AboutModel, and getAoutInfo returns the
 * model.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.AboutRestfulApiRequester;
import com.brasanix.forum.android.model.AboutModel;
import com.brasanix.forum.android.service.AboutService;
import com.brasanix.forum.android.service.impl.helper.AboutServiceImplHelper;

public class AboutServiceImpl implements AboutService{

    private Context context;
    
    public AboutServiceImpl(Context context) {
        super();
        this.context = context;
    }

    public AboutModel getAoutInfo() {
        
        // Stays null when the request or the mapping throws, so callers must handle a null result.
        AboutModel aboutModel = null;
        try {
            aboutModel = AboutServiceImplHelper.getAboutInfo(AboutRestfulApiRequester.getAboutInfo(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return aboutModel;
    }

}
