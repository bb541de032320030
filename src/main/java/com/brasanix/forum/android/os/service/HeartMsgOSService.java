/*
 * Android started service that polls the server for heart-beat messages on one background thread
 * and rebroadcasts the counts it gets. onCreate builds the thread and the HeartMsgService, each
 * onStart records the icon extra and starts the thread if it is not alive, and onDestroy raises
 * the stop flag and clears the thread field, which ends the loop. Each pass checks for idle
 * timeout, polls, may send a one-time network-check broadcast, then sleeps for
 * HEART_BEAT_INTERVAL. Both broadcasts use the action formed from the package name plus
 * SERVER_NOTIFICATION_MSG.
 */
package com.brasanix.forum.android.os.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.brasanix.forum.android.api.BaseRestfulApiRequester;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.os.service.helper.HeartBeatOSServiceHelper;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.DateUtil;

import java.util.List;

public class HeartMsgOSService extends Service{
    
    /**
     * Overwritten by every poll; only its first element is read.
     */
    private List<HeartMsgModel> heartMsgList;
    
    private HeartMsgService heartMsgService;
    
    /**
     * The loop runs only while this field still points at the running thread, so clearing it stops
     * the loop.
     */
    private HeartBeatThread heartMsgThread;
    
    private boolean isStopMonitorServer = false;
    
    /**
     * Taken from the start intent and passed on in every count broadcast.
     */
    private int icon = 0;
    
    /**
     * 0 until the network-check broadcast has gone out, then 1; reset at the start of each run.
     */
    private int netTips = 0;
    
    /**
     * Static and mutable: a positive hbTime from the server replaces it, and the new value stays
     * for the rest of the process, across service instances.
     */
    public static int HEART_BEAT_INTERVAL = 15000;
    
    public static final boolean IS_HEART_BEAT_TIME_OUT = true;
    
    /**
     * Idle limit compared with the time since BaseRestfulApiRequester.LAST_REQUEST_TIME, measured
     * on DateUtil.getCurrentTime().
     */
    public static final int HEART_BEAT_TIME_OUT = 600000;
    
    public static final String APP_ICON_GET_INTENT = "service_app_icon";
    
    public static final String APP_ICON_SEND_INTENT = "receiver_app_icon";
    
    public static final String REPLY_NOTICE_NUM = "reply_notice_num";
    
    public static final String MSG_TOTAL_NUM = "msg_total_num";
    
    public static final String RELATIONAL_NOTICE_NUM = "relational_notice_num";
    
    /**
     * Appended to the package name to form the broadcast action, so each app using this code gets
     * its own action.
     */
    public static final String SERVER_NOTIFICATION_MSG = ".forum.service.heart.beat.notify";
    
    public static final String HEART_MSG_LIST = "heartMsgList";
    
    public static final String MOBILE_NET = "mobileNet";
    
    public static final String NET_CHECK = "netCheck";
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Creates the thread object but does not start it; that waits for onStart.
        initService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        stopService();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        // The intent can be null when the system restarts the service; icon then keeps its last
        // value.
        if (intent != null) {
            icon = intent.getIntExtra(APP_ICON_GET_INTENT, 0);
        }
        
        startService();
    }

    private void initService() {
        this.heartMsgThread = new HeartBeatThread();
        this.heartMsgService = new HeartMsgServiceImpl(this);
    }
    
    private void startService() {
        // onStart calls this for every start request, so the isAlive check keeps a second request
        // from starting the running thread again.
        if (heartMsgThread.isAlive() == false) {
            try {
                // Thread.start throws IllegalThreadStateException for a thread that was ever
                // started, even one that has finished; the catch swallows it so onStart does not
                // fail.
                heartMsgThread.start();
            } catch (Exception e) {
                
            }
        }
    }
    
    private void stopService() {
        // The loop notices this only at its next check, after the current sleep, so it may stop up
        // to one interval late.
        setStopMonitorServer(true);
        heartMsgThread = null;
    }
    
    private class HeartBeatThread extends Thread {

        public void run() {
            // Any exception ends the loop and this thread; a finished thread cannot be started
            // again by startService.
            try {
                // Fetched once and reused on every pass.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netTips = 0;
                while (!isStopMonitorServer() && heartMsgThread == Thread.currentThread()) {
                    // Skipped until a request has set LAST_REQUEST_TIME; once the gap reaches
                    // HEART_BEAT_TIME_OUT it asks the helper to stop the service, and this pass
                    // still polls and sleeps.
                    if (BaseRestfulApiRequester.LAST_REQUEST_TIME > 0 && (DateUtil.getCurrentTime() - BaseRestfulApiRequester.LAST_REQUEST_TIME) >= HEART_BEAT_TIME_OUT) {
                        HeartBeatOSServiceHelper.stopHeartBeatService(HeartMsgOSService.this);
                    }
                    
                    getHeartBeatList();
                    
                    // notify once when the mobile network is connected
                    if (netTips == 0) {
                        // Network type 0 is ConnectivityManager.TYPE_MOBILE; getNetworkInfo is
                        // called twice, once for the null check and once for the state.
                        if (cm.getNetworkInfo(0) != null && cm.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED) {
                            // If the pic mode flag is false, netTips stays 0 and the test repeats
                            // on every pass until the flag turns true.
                            if (netTips == 0 && SharedPreferencesDB.getInstance(HeartMsgOSService.this).getPicModeFlag()) {
                                boardcastToReceiver(true);
                                netTips++;
                            }
                        } 
                    }  
                    
                    // Uses the interval as getHeartBeatList may just have changed it, e.g. 30000
                    // if the server sent hbTime 30000.
                    Thread.sleep(HEART_BEAT_INTERVAL);
                }  
            } catch (InterruptedException e) {

            } catch (Exception e) {
                
            }
        }

    }
    
    private void getHeartBeatList() {
        // A null or empty result skips the update and the broadcast for this pass.
        heartMsgList = heartMsgService.getHeartBeatListByNet();
        
        if (heartMsgList != null && heartMsgList.isEmpty() == false) {
            int hbTime = heartMsgList.get(0).getHbTime();
            // A zero or negative hbTime keeps the previous interval, e.g. hbTime 0 leaves it at
            // 15000.
            if (hbTime > 0) {
                HEART_BEAT_INTERVAL = hbTime;
            }
            
            int replyNoticeNum = heartMsgList.get(0).getReplyNoticeNum();
            int msgTotalNum = heartMsgList.get(0).getMsgTotalNum();
            int relationalNoticeNum = heartMsgList.get(0).getRelationalNoticeNum();
            
            // Broadcasts when any count is positive, e.g. counts 0, 2, 0 send one broadcast
            // carrying all three.
            if (replyNoticeNum > 0 || msgTotalNum > 0 || relationalNoticeNum > 0) {
                boardcastToReceiver(replyNoticeNum, msgTotalNum, relationalNoticeNum);
            }
        }
    }

    public boolean isStopMonitorServer() {
        return isStopMonitorServer;
    }

    public void setStopMonitorServer(boolean isStopMonitorServer) {
        this.isStopMonitorServer = isStopMonitorServer;
    }

    private void boardcastToReceiver(int replyNoticeNum, int msgTotalNum, int relationalNoticeNum) {
        // Carries no NET_CHECK extra, so a receiver reading it with default false can tell this
        // broadcast from the network check.
        Intent intent = new Intent(getPackageName() + SERVER_NOTIFICATION_MSG);
        intent.putExtra(REPLY_NOTICE_NUM, replyNoticeNum);
        intent.putExtra(MSG_TOTAL_NUM, msgTotalNum);
        intent.putExtra(RELATIONAL_NOTICE_NUM, relationalNoticeNum);
        intent.putExtra(APP_ICON_SEND_INTENT, icon);
        sendBroadcast(intent);
    }
    
    private void boardcastToReceiver(boolean mobileNet) {
        Intent intent = new Intent(getPackageName() + SERVER_NOTIFICATION_MSG);
        // Same action as the count broadcast; NET_CHECK set to true marks this one as the network
        // check.
        intent.putExtra(NET_CHECK, true);
        intent.putExtra(MOBILE_NET, mobileNet);
        sendBroadcast(intent);
    }
    
}
