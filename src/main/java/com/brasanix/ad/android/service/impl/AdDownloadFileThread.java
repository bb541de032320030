/*
 * Downloads one advertised APK on a background thread, shows its progress in an ongoing
 * notification and installs it when done. The constructor derives the target file from the hashed
 * link and prepares the notification and a Handler bound to the constructing thread's Looper.
 * run() streams the HTTP body to that file and posts what-codes 1 (progress), 2 (finished) or 3
 * (failed) to that Handler, which alone edits the notification and the stored record. Records are
 * saved through AdServiceImpl with their URL replaced by the hashed link, so DownloadAsyncTask can
 * find them again by that key.
 */
package com.brasanix.ad.android.service.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.ui.activity.receiver.AdNotificationReceiver;
import com.brasanix.ad.android.util.AdServiceUtil;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.MCStringBundleUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdDownloadFileThread extends Thread implements MCAdConstant {

    private Context        context;

    private AdApkModel     adApkModel;

    private NotificationManager nm;
    private Notification   notification;
    private RemoteViews    views;

    private AdService      adService;

    private String         downloadUrl;
    private String         downloadName;
    private String         apkSDPath;
    /**
     * Hashed form of the link, used as the file name and as the URL saved in the database record;
     * downloadUrl keeps the real link for the request and the retry intent.
     */
    private String         MD5DownloadUrl;
    /**
     * Set by the Handler when a download ends or fails; run() checks it once after the read loop,
     * where true deletes the file instead of posting the finished message.
     */
    private boolean        cancelUpdate = false;

    /**
     * Last percentage sent to the notification; progress messages are posted only after it grows
     * by at least 3 points, and the Handler reads this field rather than the message payload.
     */
    private int            downloadPercent = 0;

    private int            notificationId;

    /**
     * Bytes received during this run, used for the speed figure; setDownloadSize can overwrite it.
     */
    private int            downloadSize;

    private int            downloadSpeed;

    private long           startTime;

    private long           currentTime;

    private int            usedTime;

    private File           tempFile     = null;

    private MCResource     adResource;

    private MyHandler      myHandler;

    /**
     * Must be created on a thread with a Looper, because initData binds the Handler to the calling
     * thread's Looper and all progress and result messages are handled there.
     */
    public AdDownloadFileThread(Context context, AdApkModel adApkModel) {
        super();
        this.context = context;
        this.adApkModel = adApkModel;
        this.downloadUrl = adApkModel.getApkDLUrl();
        MCLogUtil.e("", "downloadUrl=" + downloadUrl);
        this.downloadName = adApkModel.getDownloadName();
        this.notificationId = adApkModel.getNotificationId();
        this.adService = new AdServiceImpl(context);

        MD5DownloadUrl = adApkModel.getMD5DownloadLink();

        initApkSDPath();
        initData(adApkModel);
    }

    private void initApkSDPath() {
        // The same link always maps to the same path, which lets isExistFile in run() check for a
        // file already stored there.
        String localLocation = MCLibIOUtil.getBaseLocalLocation(context) + DownloadUtil.APK_DOWNLOAD_DIR;
        apkSDPath = localLocation + MD5DownloadUrl;
    }

    private void initData(AdApkModel adApkModel) {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Icon, ticker and flags are filled in below; the ongoing flag keeps the notification
        // pinned until the Handler cancels it or switches it to auto-cancel on failure.
        notification = new Notification(0, "", System.currentTimeMillis());

        adResource = MCResource.getInstance(context);

        notification.icon = android.R.drawable.stat_sys_download;
        String downloadTitle = MCStringBundleUtil.resolveString(adResource.getStringId("mc_ad_download_title"),
                downloadName, context);
        notification.tickerText = downloadTitle;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;

        views = new RemoteViews(context.getPackageName(), adResource
                .getLayoutId("mc_ad_download_notification"));
        // The refresh button stays hidden while downloading; only the failure branch of the
        // Handler shows it.
        views.setViewVisibility(adResource.getViewId("mc_ad_download_refresh_btn"),
                View.GONE);

        notification.contentView = views;
        // Click action built from an empty Intent; the failure branch replaces it with the retry
        // broadcast.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "", "", pendingIntent);
        // Looper.myLooper() belongs to the constructing thread, so handleMessage runs there and
        // not on this download thread.
        myHandler = new MyHandler(Looper.myLooper(), context);
    }

    /**
     * Overwrites the model's URL with the hashed link before saving, so records are stored and
     * later looked up by that key, as DownloadAsyncTask does.
     */
    private void saveDLAdApkModel(AdApkModel adApkModel) {
        adApkModel.setApkDLUrl(MD5DownloadUrl);
        adService.saveDLAdApkModel(adApkModel);
    }

    /**
     * Same key rewrite as saveDLAdApkModel, but updates the existing record; used once the
     * download has finished or failed.
     */
    private void updateAdApkModel(AdApkModel adApkModel) {
        adApkModel.setApkDLUrl(MD5DownloadUrl);
        adService.udpateAdDLApkModel(adApkModel);
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
    }

    @Override
    public void run() {
        super.run();
        URL url;
        HttpURLConnection conn;
        InputStream is = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream out = null;
        try {
            startTime = System.currentTimeMillis();
            url = new URL(downloadUrl);
            // Connect and read each time out after 20 seconds; a timeout throws into the catch
            // block, which posts the failure message.
            conn = HttpClientUtil.getNewHttpURLConnection(url, context);
            conn.setDoInput(true);
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.connect();
            // getContentLength returns -1 when the server sends no length; the value goes to
            // isExistFile and is the divisor for the percentage below.
            long total = conn.getContentLength();

            is = conn.getInputStream();
            if (is != null) {

                // Status 0 records a new download with status 1, shows the notification and posts
                // a 0% progress message; status 2 marks the record done and installs the file at
                // the path without transferring data. Any other value downloads without saving a
                // record or showing the notification first.
                int dlStatus = DownloadUtil.isExistFile(context, apkSDPath, total);
                if (dlStatus == 0) {
                    adApkModel.setApkDLStatus(1);
                    saveDLAdApkModel(adApkModel);

                    nm.notify(notificationId, notification);

                    Message message = myHandler.obtainMessage(1, 0);
                    myHandler.sendMessage(message);

                } else if (dlStatus == 2) {
                    adApkModel.setApkDLStatus(2);
                    String packageName = ApkUtil.getPackageName(context, apkSDPath);
                    MCLogUtil.e("", "packageName=" + packageName);
                    if (packageName != null) {
                        adApkModel.setAppPackName(packageName);
                    }
                    saveDLAdApkModel(adApkModel);

                    ApkUtil.installApk(context, apkSDPath);

                    // Returning here still runs the finally block, which closes the opened input
                    // stream.
                    return;
                }

                tempFile = new File(apkSDPath);
                // FileOutputStream below truncates any content already at this path, so the file
                // is written from the start.
                tempFile.createNewFile();

                bis = new BufferedInputStream(is);
                out = new FileOutputStream(tempFile);
                bos = new BufferedOutputStream(out);

                int ch = 0;
                long count = 0;
                byte[] bs = new byte[1024];
                while ((ch = bis.read(bs)) != -1) {
                    bos.write(bs, 0, ch);
                    count += ch;

                    downloadSize += ch;

                    // Example: 30,720 of 1,024,000 bytes gives 3.0, so percent is 3; with
                    // downloadPercent at 0 the 3-point step is met and a message is posted.
                    int percent = (int) ((((double) count / total) * 100));
                    if (percent - downloadPercent >= 3) {
                        downloadPercent = percent;

                        currentTime = System.currentTimeMillis();
                        // Whole seconds since run() began, raised to 1 when under a second so the
                        // speed division never divides by zero.
                        usedTime = (int) ((currentTime - startTime) / 1000);
                        if (usedTime == 0) {
                            usedTime = 1;
                        }

                        MCLogUtil.e("", "precent==" + percent);

                        // Kilobytes per second from the running total: 2,097,152 bytes after 4
                        // seconds gives 2097152 / 4 / 1024 = 512.
                        downloadSpeed = downloadSize / usedTime / 1024;
                        Message message = myHandler.obtainMessage(1, percent);
                        myHandler.sendMessage(message);
                    }
                }
            }
            // 下载结束，交给handler处理
            if (!cancelUpdate) {
                // Flushes the buffer before posting so the Handler's install step reads the
                // written bytes; the stream itself is closed in finally.
                if (bos != null) {
                    bos.flush();
                }
                Message msg = myHandler.obtainMessage(2, this.tempFile);
                myHandler.sendMessage(msg);
            } else {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a malformed URL or a timeout, becomes a what-3 message
            // carrying the localized failure text; the Handler's failure branch does not read that
            // text.
            Message msg = myHandler.obtainMessage(3, context.getResources()
                    .getString(adResource.getStringId("mc_ad_download_fail")));
            myHandler.sendMessage(msg);
        } finally {
            // Closes the buffered output before the FileOutputStream it wraps; because all closes
            // share one try, an IOException skips the ones after it.
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    /**
     * Runs on the constructing thread's Looper and is the only code that changes the notification
     * after setup: what 1 shows progress, 2 completes and installs, 3 offers a retry, and other
     * codes are ignored.
     */
    class MyHandler extends Handler {

        private Context context;

        public MyHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message != null) {
                switch (message.what) {
                // 下载中
                case 1:
                    // Progress text uses the downloadPercent and downloadSpeed fields written by
                    // the download thread, so it shows their latest values rather than the percent
                    // carried in the message.
                    String downloadTitle = MCStringBundleUtil.resolveString(adResource.getStringId("mc_ad_download_title"),
                            downloadName, context);
                    views.setTextViewText(adResource.getViewId("mc_ad_download_title"), downloadTitle);
                    String dlContent = MCStringBundleUtil.resolveString(adResource
                            .getStringId("mc_ad_download_progress"), new String[] { downloadPercent
                            + "", downloadSpeed + "" }, context);
                    views.setTextViewText(adResource.getViewId("mc_ad_download_progress_txt"), dlContent);
                    views.setProgressBar(adResource.getViewId("mc_ad_download_progressBar"), 100,
                            downloadPercent, false);

                    notification.contentView = views;
                    nm.notify(notificationId, notification);
                    break;
                // 下载完成
                case 2:
                    // Marks the transfer as ended and resets the percent before removing the
                    // ongoing notification.
                    cancelUpdate = true;

                    downloadPercent = 0;
                    nm.cancel(notificationId);

                    // Status 2 marks the record as downloaded; the package name read from the APK
                    // replaces the stored one only when it can be read.
                    adApkModel.setApkDLStatus(2);

                    String packageName = ApkUtil.getPackageName(context, apkSDPath);
                    MCLogUtil.e("", "packageName=" + packageName);
                    if (packageName != null) {
                        adApkModel.setAppPackName(packageName);
                    }

                    updateAdApkModel(adApkModel);

                    adService.getDLAdApkList();

                    // Reports the download to the server off this thread, looking the record up by
                    // the hashed link that updateAdApkModel has just stored.
                    new DownloadAsyncTask().execute(MD5DownloadUrl);

                    // Installation starts right after the report task is scheduled, without
                    // waiting for it.
                    ApkUtil.installApk(context, apkSDPath);
                    break;
                // 下载失败
                case 3:
                    cancelUpdate = true;

                    // Stores status 2, then turns the notification into a retry prompt with the
                    // refresh button visible.
                    adApkModel.setApkDLStatus(2);

                    updateAdApkModel(adApkModel);

                    String reloadTitle = MCStringBundleUtil.resolveString(adResource
                            .getStringId("mc_ad_redownload_title"), downloadName, context);
                    views.setTextViewText(adResource.getViewId("mc_ad_download_title"), reloadTitle);
                    views.setTextViewText(adResource.getViewId("mc_ad_download_progress_txt"),
                            context.getResources().getString(adResource.getStringId("mc_ad_download_check")));
                    views.setViewVisibility(adResource.getViewId("mc_ad_download_refresh_btn"),
                            View.VISIBLE);


                    // Auto-cancel replaces the ongoing flag so the user can dismiss the failed
                    // notification.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    Intent infoIntent = new Intent(context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
                    // Restores the real link, which the save helpers had replaced with the hashed
                    // key, so the broadcast receiver gets a model it can download again.
                    adApkModel.setApkDLUrl(downloadUrl);
                    infoIntent.putExtra("reload_info_model", adApkModel);

                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching retry
                    // intent, so only the latest model travels with the broadcast.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, infoIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    views.setOnClickPendingIntent(adResource.getViewId("mc_ad_download_refresh_btn"),
                            pendingIntent);
                    notification.setLatestEventInfo(context, "", "", pendingIntent);

                    notification.contentView = views;
                    nm.notify(notificationId, notification);
                    break;
                }
            }
        }
    }

    /**
     * Looks up the stored record by hashed link and calls downloadAd with isDownloadFinish false,
     * so AdServiceImpl queues the model in its finish store if the report fails; nothing is sent
     * when no record is found.
     */
    private class DownloadAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String downloadUrl = params[0];
            AdApkModel adApkModel = adService.getDLAdApkModelByUrl(downloadUrl);
            if (adApkModel != null) {
                // Uses the shared instance from AdServiceUtil rather than this thread's own
                // adService, and skips reporting when none is available.
                AdService adService = AdServiceUtil.getAdService();
                if (adService != null) {
                    adService.downloadAd(adApkModel, false);
                }
            }
            return null;
        }
    }
}
