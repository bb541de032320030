/*
 * Turns download progress broadcasts into a status notification and finishes installs. The
 * constructor builds a single Notification with a custom RemoteViews layout, and each broadcast
 * changes and re-posts it under the notification id carried in the model. Type 1 shows progress.
 * Type 2 stores the result, starts a follow-up download step through AdService, and opens the
 * installer. Type 3 switches the notification to a retry state whose button broadcasts to
 * AdNotificationReceiver.
 */
package com.brasanix.ad.android.ui.activity.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCStringBundleUtil;

/**
 * Description: ad download process and status
 * 
 */
public class AdUpdateReceiver extends BroadcastReceiver implements MCAdConstant {

    /**
     * The views and notification are shared by every download this receiver reports. Changes made
     * for one download, such as the flags and refresh button set in case 3, carry over to the next
     * notify call.
     */
    private NotificationManager nm;
    private RemoteViews views;
    private Notification notification;
    private AdService adService;
    private MCResource adResource;
    /**
     * Rebuilt on each broadcast from the APK directory and the model's MD5 download link.
     */
    private String apkPath;
    private String apkDirPath;

    /**
     * Looks up the stored model whose URL equals the given value. This works in case 2 because
     * updateAdApkModel saves the MD5 link as the URL just before this task starts.
     */
    private class DownloadAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... param) {

            String md5DownloadLink = param[0];

            AdApkModel adApkModel = adService
                    .getDLAdApkModelByUrl(md5DownloadLink);
            if (adApkModel != null) {
                adService.downloadAd(adApkModel, false);
            }
            return null;
        }
    }

    public AdUpdateReceiver(Context context) {
        nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(0, "", System.currentTimeMillis());

        adResource = MCResource.getInstance(context);
        adService = new AdServiceImpl(context);

        apkDirPath = MCLibIOUtil.getBaseLocalLocation(context)
                + DownloadUtil.APK_DOWNLOAD_DIR;

        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = context.getResources().getString(
                adResource.getStringId("mc_ad_download_ticker_text"));
        // While downloading, the notification is ongoing, so the user cannot swipe it away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;

        views = new RemoteViews(context.getPackageName(),
                adResource.getLayoutId("mc_ad_download_notification"));
        // The refresh button stays hidden until a download fails.
        views.setViewVisibility(
                adResource.getViewId("mc_ad_download_refresh_btn"), View.GONE);
        notification.contentView = views;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(), 0x08000000);
        notification.setLatestEventInfo(context, "", "", contentIntent);
    }

    private void updateAdApkModel(AdApkModel model, String md5DownloadLink) {
        // Sets the URL, then persists the model. The stored URL is the value DownloadAsyncTask
        // searches by.
        model.setApkDLUrl(md5DownloadLink);
        adService.udpateAdDLApkModel(model);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // Only intents with extras are handled. In that case the "downloadAdApkModel" extra must
        // be present, since its fields are read without a null check. A missing downloadType reads
        // as 0, which falls to the default branch and does nothing.
        if (bundle != null) {
            int downloadType = intent.getIntExtra("downloadType", 0);
            int downloadPercent = intent.getIntExtra("downloadPercent", 0);
            int downloadSpeed = intent.getIntExtra("downloadSpeed", 0);

            AdApkModel adApkModel = (AdApkModel) intent
                    .getSerializableExtra("downloadAdApkModel");
            
            // Holds the URL as received, before case 3 replaces it with the MD5 link. The retry
            // intent below gets this original value back.
            String md5DownloadLink = adApkModel.getApkDLUrl();
            int notificationId = adApkModel.getNotificationId();

            apkPath = apkDirPath + adApkModel.getMD5DownloadLink();

            switch (downloadType) {
            // downloading
            case 1:

                String title = MCStringBundleUtil.resolveString(adResource
                        .getStringId("mc_ad_download_title"),
                        adApkModel.getDownloadName(), context);

                views.setTextViewText(
                        adResource.getViewId("mc_ad_download_title"), title);

                // Fills the progress text with the percent and the speed, and the bar runs from 0
                // to 100.
                String progressStr = MCStringBundleUtil.resolveString(
                        adResource.getStringId("mc_ad_download_progress"),
                        new String[] { downloadPercent + "", downloadSpeed + "" },
                        context);

                views.setTextViewText(
                        adResource.getViewId("mc_ad_download_progress_txt"),
                        progressStr);

                views.setProgressBar(
                        adResource.getViewId("mc_ad_download_progressBar"),
                        100, downloadPercent, false);
                notification.contentView = views;
                nm.notify(notificationId, notification);
                break;
            // download finished
            case 2:
                // The progress notification is removed, and the package name is read from the APK
                // file, kept only when it is non-null. The model is saved before the follow-up
                // task starts, so the task can find it, and then the installer opens.
                nm.cancel(notificationId);
                adApkModel.setApkDLStatus(2);
                String packageName = ApkUtil.getPackageName(context, apkPath);
                if (packageName != null) {
                    adApkModel.setAppPackName(packageName);
                }
                updateAdApkModel(adApkModel, adApkModel.getMD5DownloadLink());
                new DownloadAsyncTask().execute(adApkModel
                        .getMD5DownloadLink());
                ApkUtil.installApk(context, apkPath);
                break;
            // download failed
            case 3:

                // The status is set to 2 as on success, and the record's URL becomes the MD5 link.
                adApkModel.setApkDLStatus(2);
                updateAdApkModel(adApkModel, adApkModel.getMD5DownloadLink());
                String reloadTitle = MCStringBundleUtil.resolveString(
                        adResource.getStringId("mc_ad_redownload_title"),
                        adApkModel.getDownloadName(), context);
                views.setTextViewText(
                        adResource.getViewId("mc_ad_download_title"),
                        reloadTitle);
                views.setTextViewText(
                        adResource.getViewId("mc_ad_download_progress_txt"),
                        context.getResources().getString(
                                adResource.getStringId("mc_ad_download_check")));
                views.setViewVisibility(
                        adResource.getViewId("mc_ad_download_refresh_btn"),
                        View.VISIBLE);
                // FLAG_AUTO_CANCEL replaces the ongoing flag, so this failure notice can be
                // dismissed.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                Intent intentBroadCast = new Intent(
                        context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
                // Restores the URL that came with the broadcast, so the retry download gets it,
                // while the stored record keeps the MD5 link.
                adApkModel.setApkDLUrl(md5DownloadLink);
                
                intentBroadCast.putExtra("reload_info_model", adApkModel);
                // FLAG_CANCEL_CURRENT replaces any pending broadcast with request code 0, so only
                // the latest failed model is carried. The refresh button and the notification body
                // both fire it.
                PendingIntent contentIntent = PendingIntent.getBroadcast(
                        context, 0, intentBroadCast,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(
                        adResource.getViewId("mc_ad_download_refresh_btn"),
                        contentIntent);
                notification.setLatestEventInfo(context, "", "",
                        contentIntent);
                notification.contentView = views;
                nm.notify(notificationId, notification);
                break;
            default:
                break;
            }
        }
    }
}
