/*
 * Handles the broadcast sent when the retry control on a failed-download notification is tapped.
 * It reads the AdApkModel from the "reload_info_model" extra and queues a new AdDownloadFileThread
 * for it in MCDownloadApkOSService.
 */
package com.brasanix.ad.android.ui.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.impl.AdDownloadFileThread;

/**
 * Description: restart download ad thread
 *
 */
public class AdNotificationReceiver extends BroadcastReceiver implements
        MCAdConstant {

    /**
     * AdUpdateReceiver uses the package name followed by this string as the action, so
     * registration must use the same action.
     */
    public static String NOTIFICATION_RECEIVER = "com.brasanix.ad.android.ui.activity.receiver.notification";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            // The model is passed on as is, even when the extra is missing.
            AdApkModel adApkModel = (AdApkModel) intent
                    .getSerializableExtra("reload_info_model");
            MCDownloadApkOSService.addThread(new AdDownloadFileThread(context,
                    adApkModel));
        }
    }
}
