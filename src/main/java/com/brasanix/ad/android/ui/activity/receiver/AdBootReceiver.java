/*
 * Handles package broadcasts. When an added package matches an ad APK recorded as downloaded, the
 * receiver launches that app. On a background thread it then deletes the download record and
 * reports activation through the shared ad service. onReceive creates adService afresh each time,
 * and the inner task reads it.
 */
package com.brasanix.ad.android.ui.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.util.AdServiceUtil;
import com.brasanix.ad.android.util.ApkUtil;

/**
 * Description: detect ad boot
 * 
 */
public class AdBootReceiver extends BroadcastReceiver {

    private AdService adService;

    private AdApkModel getApkModel(String packageName) {
        // Returns the stored download record for the package name, or null when the package was
        // not downloaded as an ad.
        return adService.getDLAdApkModelByPN(packageName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The intent data must be a non-null package URI; its scheme-specific part is the package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();

        adService = new AdServiceImpl(context);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            AdApkModel adApkModel = getApkModel(packageName);
            if (adApkModel != null) {
                // The task runs in the background while the app is launched straight away on the
                // main thread.
                new ActiveAsyncTask().execute(adApkModel);
                ApkUtil.launchApk(context, packageName);
            }
        }
    }

    private class ActiveAsyncTask extends AsyncTask<AdApkModel, Void, Void> {

        @Override
        protected Void doInBackground(AdApkModel... param) {
            AdApkModel adApkModel = param[0];
            if (adApkModel != null) {
                // The delete uses this receiver's AdServiceImpl, while activation uses
                // AdServiceUtil's shared service. Activation is skipped when that service is null.
                AdBootReceiver.this.adService.deleteDLAdApkModel(adApkModel.getApkId());

                AdService adService = AdServiceUtil.getAdService();
                if (adService != null) {
                    adService.activeAd(adApkModel, false);
                }
            }
            return null;
        }
    }

}
