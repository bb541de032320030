/*
 * Checks whether an ad APK is already on disk, then either queues it for download or hands it to
 * installation. The constructor prepares an ongoing download notification built on a RemoteViews
 * layout. run opens a connection to read the remote size, and DownloadUtil.isExistFile compares it
 * with the local file at the MD5-named path. On result 0 the thread saves the model with status 1,
 * shows the notification at zero progress and queues the model in MCDLApkOSService. On result 2 it
 * saves status 2 with the package name read from the file and starts installation; other results
 * change nothing.
 */
package com.brasanix.ad.android.service.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.os.service.MCDLApkOSService;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.MCStringBundleUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @category APK下载模块
 */
public class AdCheckApkThread extends Thread implements MCAdConstant{
	
	/**
	 * Opened only to learn the content length; run's finally block disconnects it.
	 */
	private HttpURLConnection conn = null;
	private NotificationManager nm;
	private Context context;
	private Notification notification;
	private RemoteViews views; 
	private MCResource adResource;
	private AdService adService;
	private AdApkModel adApkModel;
	private String apkPath;
	private String downloadUrl;
	private String apkDirPath;

	
	/**
	 * The local path comes from the model's MD5 link; the original URL is kept in downloadUrl
	 * because saveDLAdApkModel overwrites the model's URL.
	 */
	public AdCheckApkThread(Context context, AdApkModel adApkModel) {
		this.context = context;
        this.adApkModel = adApkModel;
        nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(0, "", System.currentTimeMillis());
        adResource = MCResource.getInstance(context);
        adService = new AdServiceImpl(context);
        apkDirPath = MCLibIOUtil.getBaseLocalLocation(context)+ DownloadUtil.APK_DOWNLOAD_DIR;
        apkPath = apkDirPath + adApkModel.getMD5DownloadLink();
        downloadUrl = adApkModel.getApkDLUrl();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = context.getResources().getString(adResource.getStringId("mc_ad_download_ticker_text"));
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // 通知信息产生时间
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // 通知栏布局
        views = new RemoteViews(context.getPackageName(), adResource.getLayoutId("mc_ad_download_notification")); 
        // 隐藏刷新按钮
        views.setViewVisibility(adResource.getViewId("mc_ad_download_refresh_btn"), View.GONE);
        notification.contentView = views;
        // 当通知被用户点击时需要启动的Activity
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "", "", contentIntent);
	}
	
	/**
	 * Shows the APK name, a 0/0 progress text and an empty bar with maximum 100, posted under the
	 * model's notification id so later posts with that id replace it.
	 */
	private void initNotification() {
		// APK名称
		String downloadName = MCStringBundleUtil.resolveString(adResource.getStringId("mc_ad_download_title"), adApkModel.getDownloadName(), context);
		views.setTextViewText(adResource.getViewId("mc_ad_download_title"), downloadName);
		// 下载进度信息
		String downloadProgress = MCStringBundleUtil.resolveString(adResource.getStringId("mc_ad_download_progress"), new String[] { "0","0" }, context);
		views.setTextViewText(adResource.getViewId("mc_ad_download_progress_txt"),downloadProgress);
		// 进度条
		views.setProgressBar(adResource.getViewId("mc_ad_download_progressBar"), 100, 0, false);
		// Assigned again because setLatestEventInfo in the constructor replaced contentView with
		// the platform's standard layout.
		notification.contentView = views;
		nm.notify(adApkModel.getNotificationId(), notification);
	}
	
	/**
	 * Stores the model with its URL field holding the MD5 link name, so code that keeps using the
	 * model must restore the URL afterwards.
	 */
	private void saveDLAdApkModel(AdApkModel adApkModel) {
		adApkModel.setApkDLUrl(adApkModel.getMD5DownloadLink());
		adService.saveDLAdApkModel(adApkModel);
	}
	
	public void destroy() {
		 throw new UnsupportedOperationException(); // what Thread.destroy() did
	}

	public void run() {
		try {
			
			conn = HttpClientUtil.getNewHttpURLConnection(new URL(adApkModel.getApkDLUrl()), context);
			conn.setDoInput(true);
			conn.setConnectTimeout(50000);
			conn.setReadTimeout(50000);
			conn.connect();
			//文件大小
			long filesize = conn.getContentLength();
			
			// Result 0 queues a download and 2 installs; any other value leaves the model
			// untouched.
			int flag = DownloadUtil.isExistFile(context, apkPath, filesize);
			if (flag == 0) {
				adApkModel.setApkDLStatus(1);
				saveDLAdApkModel(adApkModel);
				initNotification();
				// Restores the network URL that saveDLAdApkModel replaced, before MCDLApkOSService
				// downloads from it.
				adApkModel.setApkDLUrl(downloadUrl);
				MCLogUtil.e("", "APK未下载完成");
				MCDLApkOSService.addAdApkModel(adApkModel);
			} else if (flag == 2) {
				MCLogUtil.e("", "APK下载完成");
				adApkModel.setApkDLStatus(2);
				// Read from the local APK; the model keeps its old package name when this is null.
				String packageName = ApkUtil.getPackageName(context, apkPath);
				if (packageName != null) {
					adApkModel.setAppPackName(packageName);
				}
				saveDLAdApkModel(adApkModel);
				// 安装APK
				ApkUtil.installApk(context, apkPath);
			}
			
		} catch (Exception e) {
			
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	public synchronized void start() {
		super.start();
	}
	
}
