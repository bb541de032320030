/*
 * Downloads queued ad APK files into a local folder on a background thread and reports progress
 * through broadcasts. Callers put models on a static, shared queue with addAdApkModel. Once the
 * service is created and started, a monitor thread checks that queue every second, copies it under
 * the class lock and downloads each entry in turn. Each download broadcasts type 1 for progress,
 * then type 2 on completion or type 3 on an exception, and removes the model from the queue in
 * either case. Stopping the service sets a flag and drops the thread reference, and either one
 * ends the running loop.
 */
package com.brasanix.ad.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCLibIOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * @category 自定义的广告服务
 */
public class MCDLApkOSService extends Service implements MCAdConstant{
	
	/**
	 * Milliseconds the monitor thread sleeps between queue checks.
	 */
	public static final int SLEEP_TIME = 1000;
	private DownloadApkMonitorThread downloadApkMonitorThread;
	private boolean isStop = false;
	/**
	 * Static queue shared by all callers and guarded by the class lock through the synchronized
	 * static methods; addAdApkModel keeps its entries unique by equals.
	 */
	private static List<AdApkModel> adApkList = new LinkedList<AdApkModel>();
	/**
	 * Connection and stream fields shared by downloads, which run one at a time on the monitor
	 * thread; downloadApk's finally block closes them.
	 */
	private HttpURLConnection conn = null;
	private InputStream is = null;
	private BufferedInputStream bis = null; 
	private FileOutputStream fos = null;
	private BufferedOutputStream bos = null;
	private String apkDirPath;

	
	/**
	 * Returns without adding when an equal model is already queued, so repeated requests for the
	 * same APK queue it only once.
	 */
	public static synchronized void addAdApkModel(AdApkModel adApkModel) {
		int adApkListSize = adApkList.size();
		for (int i = 0; i < adApkListSize; i++) {
			AdApkModel tempAdApkModel = adApkList.get(i);
			if (tempAdApkModel.equals(adApkModel)) {
				return;
			}
		}
		adApkList.add(adApkModel);
	}
	
	/**
	 * Removes the entry equal to the given model; nothing changes when none matches.
	 */
	public static synchronized void removeAdApkModel(AdApkModel adApkModel) {
		int adApkListSize = adApkList.size();
		for (int i = 0; i < adApkListSize; i++) {
			AdApkModel tempAdApkModel = adApkList.get(i);
			if (tempAdApkModel.equals(adApkModel)) {
				adApkList.remove(adApkModel);
				// the list shrank; addAdApkModel keeps entries unique
				break;
			}
		}
	}
	
	/**
	 * Streams the file at the model's URL into apkDirPath joined with the model's MD5 link name,
	 * broadcasting progress as bytes arrive.
	 */
	private void downloadApk(AdApkModel adApkModel) {
		try {
			long startTime = System.currentTimeMillis();
			//下载文件路径
			String localPath = apkDirPath +adApkModel.getMD5DownloadLink();
			
			// The connection comes from HttpClientUtil with this service as context, and both
			// connect and read time out after 50 seconds.
			conn = HttpClientUtil.getNewHttpURLConnection(new URL(adApkModel.getApkDLUrl()), this);
			conn.setDoInput(true);
			conn.setConnectTimeout(50000);
			conn.setReadTimeout(50000);
			conn.connect();
			//文件大小
			long filesize = conn.getContentLength();

			is = conn.getInputStream();
			
			if (is != null) {
				File apkFile = new File(localPath);
				apkFile.createNewFile();
				bis = new BufferedInputStream(is);
				fos = new FileOutputStream(apkFile);
				bos = new BufferedOutputStream(fos);
				byte[] bufArray = new byte[1024];
				int readCount;
				long readSize = 0;
				int percent = 0;
				int downloadTempSize = 0;
				while ((readCount = bis.read(bufArray)) != -1) {
					bos.write(bufArray, 0, readCount);
					readSize = readSize + readCount;
					downloadTempSize = downloadTempSize + readCount;
					// 下载进度
					int currentPercent = (int) (((double)readSize / filesize) * 100);
					// Progress is broadcast only once the percentage has risen at least 3 points
					// since the last broadcast; for a 1,000,000-byte file, the first broadcast
					// comes once 30,000 bytes have been read (3%).
					if (currentPercent - percent >= 3) {
						percent = currentPercent;
						// Elapsed time in whole seconds, raised to 1 when under a second so the
						// speed division below never divides by zero.
						int downloadTime = (int)((System.currentTimeMillis() - startTime) / 1000);
						if (downloadTime == 0) {
							downloadTime = 1;
						}
						// Speed in KB/s averaged over the whole download; for example, 2,048,000
						// bytes after 4 seconds gives 2,048,000 / 4 / 1024 = 500.
						int downloadSpeed = downloadTempSize / downloadTime / 1024;
						sendBoardCast(adApkModel, 1, percent, downloadSpeed);
					}
				}
			}
			// Sent after the read loop ends, and also when the input stream is null.
			sendBoardCast(adApkModel, 2, 100, 0);
			removeAdApkModel(adApkModel);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a failed connection or write, broadcasts type 3 and removes
			// the model from the queue.
			sendBoardCast(adApkModel, 3, 0, 0);
			removeAdApkModel(adApkModel);
		} finally {
			// Flushes and closes the output streams before closing the input and disconnecting.
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (is != null) {
					is.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates the monitor thread only once and resolves the download folder; onCreate runs this
	 * before onStart, so startService finds a thread.
	 */
	private void initService() {
		if (downloadApkMonitorThread == null) {
			downloadApkMonitorThread = new DownloadApkMonitorThread();
		}
		// 下载文件夹
		apkDirPath = MCLibIOUtil.getBaseLocalLocation(this)+ DownloadUtil.APK_DOWNLOAD_DIR;
	}
	
	/**
	 * The intent carries no action; receivers read downloadType (1 progress, 2 done, 3 failed),
	 * the percent, the speed in KB/s and the model.
	 */
	private void sendBoardCast(AdApkModel adApkModel, int downloadType, int percent, int downloadSpeed) {
		Intent intent = new Intent();
		intent.putExtra("downloadType", downloadType);
		intent.putExtra("downloadPercent", percent);
		intent.putExtra("downloadSpeed", downloadSpeed);
		intent.putExtra("downloadAdApkModel", adApkModel);
		sendBroadcast(intent);
	}
	
	
	/**
	 * Starts the monitor only when it is not running, so repeated onStart calls do not launch a
	 * second loop.
	 */
	private void startService() {
		if (!downloadApkMonitorThread.isAlive()) {
			downloadApkMonitorThread.start();
		}
	}
	
	/**
	 * Sets the stop flag and clears the reference; the running thread sees either one on its next
	 * pass.
	 */
	private void stopService() {
		setStop(true);
		downloadApkMonitorThread = null;
	}
	
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startService();
	}
	
	/**
	 * Polling loop run by the service; an interrupt or any other exception ends it without a
	 * message.
	 */
	private class DownloadApkMonitorThread extends Thread {
    	
    	public void run() {
    		try {
    			while (true) {
    				if (isStop()) {
						break;
					}
        			// Ends this loop once the service no longer points to this thread, as after
        			// stopService.
        			if (downloadApkMonitorThread != Thread.currentThread()) {
        				return;
        			}
        			if (!adApkList.isEmpty()) {
        				// downloadApk removes finished models, so iterate over a copy
        				List<AdApkModel> downloadList;
        				// Copied under the same class lock that addAdApkModel and removeAdApkModel
        				// use.
        				synchronized (MCDLApkOSService.class) {
        					downloadList = new LinkedList<AdApkModel>(adApkList);
        				}
        				int adApkSize = downloadList.size();
        				for (int i = 0; i < adApkSize; i++) {
        					AdApkModel adApkModel = downloadList.get(i);
        					// Downloads run one after another on this thread, so a long download
        					// delays the next queue check.
        					downloadApk(adApkModel);
        				}
        				
					}
        			Thread.sleep(SLEEP_TIME);
				}
    			
    		} catch (InterruptedException e) {
    			
    		} catch (Exception e) {
				
			}
    	}

    }

}
