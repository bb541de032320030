/*
 * Static shortcuts that start and stop the pop-notice service by explicit intent; each start makes
 * that service fetch the notice once and broadcast it when one exists.
 */
package com.brasanix.forum.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.forum.android.os.service.PopNoticeOSService;

public class PopNoticeServiceHelper {

    public static void startPopNoticeService(Context context) {
        context.startService(new Intent(context, PopNoticeOSService.class));
    }

    public static void stopPopNoticeService(Context context) {
        context.stopService(new Intent(context, PopNoticeOSService.class));
    }
}
