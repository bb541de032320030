/*
 * Maps the two internal error codes to localized strings that MCResource looks up by resource
 * name. Any other code returns an empty string.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

import com.brasanix.ad.android.constant.BaseReturnCodeConstant;
import com.brasanix.base.forum.android.util.MCResource;

public class MCAdErrorUtil implements BaseReturnCodeConstant{

    public static String convertErrorCode(Context context, String errorCode){
        String result = "";
        MCResource mcForumResource = MCResource.getInstance(context);
        // A null errorCode throws here, because equals is called on it.
        if(errorCode.equals("connection_fail")){
            result =  context.getString(mcForumResource.getStringId("mc_forum_connection_fail"));
        }else if(errorCode.equals("upload_images_fail")){
            result =  context.getString(mcForumResource.getStringId("mc_forum_uplode_image_fail"));
        }
        return result;
    }
    
}
