/*
 * Static shortcuts that start and stop the heart-beat message service through explicit intents;
 * starting passes the notification icon's drawable id as an extra.
 */
package com.brasanix.forum.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.forum.android.os.service.HeartMsgOSService;

public class HeartBeatOSServiceHelper {

    /**
     * iconId is the drawable the heart beat's notifications show.
     */
    public static void startHeartBeatService(Context context, int iconId) {
        Intent intent = new Intent(context, HeartMsgOSService.class);
        intent.putExtra(HeartMsgOSService.APP_ICON_GET_INTENT, iconId);
        context.startService(intent);
    }

    /**
     * Needs no extra, and stops a running instance however many starts it received.
     */
    public static void stopHeartBeatService(Context context) {
        context.stopService(new Intent(context, HeartMsgOSService.class));
    }
}
