/*
 * Starts queued AdDownloadFileThread objects from a background monitor thread. Callers queue
 * threads through the static addThread. After onCreate builds the list and monitor and onStart
 * launches the monitor, it checks the list every HEART_BEAT_INTERVAL milliseconds, starts each
 * queued thread and empties the list. onDestroy sets the stop flag, which ends the loop.
 */
package com.brasanix.ad.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.ad.android.service.impl.AdDownloadFileThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @category 下载APK的服务
 */
public class MCDownloadApkOSService extends Service{

	public static ExecutorService executorThreadPool = Executors.newFixedThreadPool(10);
	/**
	 * Milliseconds between checks of the queued threads.
	 */
	public static int HEART_BEAT_INTERVAL = 1000;
	private DownloadMonitorThread monitorThread;
	private boolean isStopMonitorServer = false;
	/**
	 * Static list that addThread creates when absent and initService replaces with an empty one.
	 */
	private static List<AdDownloadFileThread> downloadFileThreads;
	
	private void startService() {
		if (!monitorThread.isAlive()) {
			monitorThread.start();
		}
	}
	
	private void stopService() {
		setStopMonitorServer(true);
		monitorThread = null;
	}
	
	/**
	 * Creates the list when absent, so threads can be queued before the service's onCreate has
	 * run.
	 */
	public static void addThread(AdDownloadFileThread downloadFileThread){
		if(downloadFileThreads == null){
			downloadFileThreads = new ArrayList<AdDownloadFileThread>();
		}
		
		downloadFileThreads.add(downloadFileThread);
	}
	
	private void initService() {
		downloadFileThreads = new ArrayList<AdDownloadFileThread>();
		monitorThread = new DownloadMonitorThread();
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
	
	public boolean isStopMonitorServer() {
		return isStopMonitorServer;
	}

	public void setStopMonitorServer(boolean isStopMonitorServer) {
		this.isStopMonitorServer = isStopMonitorServer;
	}

 
    private class DownloadMonitorThread extends Thread {
    	
    	public void run() {
    		try {
    			while (true) {
    				if (isStopMonitorServer()) {
						break;
					}
    				
    				if(downloadFileThreads.size() > 0){
    					int size = downloadFileThreads.size();
    					for(int i=0;i<size;i++){
    						// Each queued thread is started here once, and the clear below removes
    						// it from the list.
    						downloadFileThreads.get(i).start();
    					}
    					
    					downloadFileThreads.clear();
    				}
    				
        			Thread.sleep(HEART_BEAT_INTERVAL);
				}
    			
    		} catch (InterruptedException e) {
    			
    		} catch (Exception e) {
				
			}
    	}

    }

}
