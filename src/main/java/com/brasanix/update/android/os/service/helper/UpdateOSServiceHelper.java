/*
 * Starts and stops UpdateNoticeOSService with explicit intents built from the caller's context.
 */
package com.brasanix.update.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.update.android.os.service.UpdateNoticeOSService;

public class UpdateOSServiceHelper {

    /**
     * callBack may be null.
     */
    public static void startUpdateNoticeService(Context context, UpdateNoticeOSService.UpdateCallBack callBack) {
        // The callback is stored statically on the service before the start request goes out, so
        // it is already set when the service begins. A null callback is stored as is.
        UpdateNoticeOSService.setUpdateCallBack(callBack);
        context.startService(new Intent(context, UpdateNoticeOSService.class));
    }

    public static void stopUpdateNoticeService(Context context) {
        context.stopService(new Intent(context, UpdateNoticeOSService.class));
    }
}
