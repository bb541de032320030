/*
 * Runs a foreground service that gets one JSON price document covering three silver quotes, stores
 * and broadcasts each quote, and shows them together in one ongoing notification. onStartCommand
 * reads settings, builds three persistence objects and three monitors, and starts a
 * PricePollingThread. On each pass the thread uses pushed data from JPushDataManager if its id is
 * newer, otherwise polls over HTTP, then passes the same buffer to each enabled monitor's
 * savePrice and broadcastSuccess. Each monitor sets its level, sound and ticker text, then posts a
 * delayed message to a Handler that rebuilds the shared notification from all three monitors.
 */
package com.calvomex.metalPrice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SilverPricePollingService extends Service {
	private static final String TAG = "SilverPricePollingService";
	
	private static final String WACK_LOCK_NAME = "com.calvomex.metalPrice.SilverPricePollingService.lock";
	
	/**
	 * Notification id used by every monitor's rich notification; it is also the "what" of the
	 * delayed Handler messages.
	 */
	private static int NOTIFICATION_LONG = 1;
	/**
	 * Notification id of the plain notification posted from onCreate before any price is known.
	 */
	private static int NOTIFICATION_SHORT = 2;
	/**
	 * Lower bound in seconds that loadSettings enforces on the configured polling interval.
	 */
	private static int MIN_POLLING_INTERVAL = 30;		//30seconds
	
	private SilverSharedPreference silverSharedPref;
	/**
	 * Seconds between passes, reloaded by loadSettings at the start of every polling pass, so a
	 * settings change takes effect on the next pass.
	 */
	private int pollingInterval = -1;
	/**
	 * Shared by all three monitors: each broadcastFailure overwrites it with the current
	 * preference before deciding whether to notify.
	 */
	private boolean updateFailureReminder;
	
	/**
	 * Last notification built by any monitor; each updateLongNotification replaces it.
	 */
	private Notification notification;
	private PricePollingThread pricePollingThread;
	
	private AagPriceMonitor aagMonitor;
	private AgPriceMonitor agMonitor;
	private AgtdPriceMonitor agtdMonitor;
	
	private AgPricePersistence agPricePst;
	private AgtdPricePersistence agtdPricePst;
	private AagPricePersistence aagPricePst;
	
	/**
	 * One wake lock for the whole process, created lazily by getLock.
	 */
	private static volatile PowerManager.WakeLock wakeLock = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Puts the service in the foreground at once with the app description, so it has a
		// notification before the first price arrives.
		updateShortNotification(R.drawable.app_icon, getText(R.string.app_description));
	}
	
	/**
	 * Builds a basic notification that opens AgPriceAct when tapped and makes it the foreground
	 * notification under NOTIFICATION_SHORT.
	 */
	private void updateShortNotification(int iconId,CharSequence tickerText) {
		Notification shortNotify = new Notification(iconId, tickerText, System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, AgPriceAct.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		shortNotify.setLatestEventInfo(this, getString(R.string.app_name),tickerText, pendingIntent);
		startForeground(NOTIFICATION_SHORT, shortNotify);
	}
	
	
	
	/**
	 * Builds the custom notification layout from the current state of all three monitors. It reads
	 * their fields directly, so it shows whatever each monitor last stored, even if only one of
	 * them has just updated.
	 */
	private RemoteViews createNotificationView() {
		RemoteViews noteContentView = new RemoteViews(getPackageName(), R.layout.notification_content_view);
		
		// Levels are ordered by number (succeeded 0, too low 1, too high 2, failed 3), so the
		// largest one picks the status icon and a failure outranks any price alert. Example: ag
		// TOO_LOW and agtd TOO_HIGH give 2, so the icon is the TOO_HIGH one. Monitors whose query
		// switch is off still count, with whatever level they last held.
		int maxPriceLvl = agMonitor.priceLevel;
		if (maxPriceLvl < agtdMonitor.priceLevel) {
			maxPriceLvl = agtdMonitor.priceLevel;
		}
        if (maxPriceLvl < aagMonitor.priceLevel) {
            maxPriceLvl = aagMonitor.priceLevel;
        }
		
		int iconId = PriceLevel.getIconId(maxPriceLvl);
		noteContentView.setImageViewResource(R.id.iv_price_lvl, iconId);
        
        // Each of the three rows follows the same order of checks: hidden when its query is
        // switched off, then the failure text, then the too-low or too-high label, otherwise the
        // price or a "refreshing" text while no price has been parsed yet.
        if (!silverSharedPref.getAgtdQuerySwitch()) {
        	noteContentView.setViewVisibility(R.id.tv_agtd_price, View.GONE);
        	noteContentView.setViewVisibility(R.id.tv_agtd_price_prompt, View.GONE);
    	} else 	if (agtdMonitor.priceLevel == PriceLevel.UPDATE_FAILED) {
    		noteContentView.setTextViewText(R.id.tv_agtd_price, agtdMonitor.failureMsg);
    		noteContentView.setTextColor(R.id.tv_agtd_price, getResources().getColor(R.color.price_change_color_failure));
    	} else if (agtdMonitor.priceLevel == PriceLevel.TOO_LOW) {
    		noteContentView.setTextViewText(R.id.tv_agtd_price, getString(R.string.price_too_low));
    		noteContentView.setTextColor(R.id.tv_agtd_price, getResources().getColor(R.color.price_change_color_decrease));
    	} else if (agtdMonitor.priceLevel == PriceLevel.TOO_HIGH) {
    		noteContentView.setTextViewText(R.id.tv_agtd_price, getString(R.string.price_too_high));
    		noteContentView.setTextColor(R.id.tv_agtd_price, getResources().getColor(R.color.price_change_color_increase));
    	} else {
	        CharSequence agtdNtfMsg = getString(R.string.price_refreshing);
	        if (!TextUtils.isEmpty(agtdMonitor.agtdNewestPrice)) {
	            agtdNtfMsg = getString(R.string.agtd_price_notification_msg, agtdMonitor.agtdNewestPrice);
	        }
	        noteContentView.setTextViewText(R.id.tv_agtd_price, agtdNtfMsg);
    	}
        
        if (!silverSharedPref.getAgQuerySwitch()) {
        	noteContentView.setViewVisibility(R.id.tv_ag_price, View.GONE);
        	noteContentView.setViewVisibility(R.id.tv_ag_price_prompt, View.GONE);
    	} else 	if (agMonitor.priceLevel == PriceLevel.UPDATE_FAILED) {
    		noteContentView.setTextViewText(R.id.tv_ag_price, agMonitor.failureMsg);
    		noteContentView.setTextColor(R.id.tv_ag_price, getResources().getColor(R.color.price_change_color_failure));
    	} else if (agMonitor.priceLevel == PriceLevel.TOO_LOW) {
    		noteContentView.setTextViewText(R.id.tv_ag_price, getString(R.string.price_too_low));
    		noteContentView.setTextColor(R.id.tv_ag_price, getResources().getColor(R.color.price_change_color_decrease));
    	} else if (agMonitor.priceLevel == PriceLevel.TOO_HIGH) {
    		noteContentView.setTextViewText(R.id.tv_ag_price, getString(R.string.price_too_high));
    		noteContentView.setTextColor(R.id.tv_ag_price, getResources().getColor(R.color.price_change_color_increase));
    	} else {
	        CharSequence agNtfMsg = getString(R.string.price_refreshing);
	        if (!TextUtils.isEmpty(agMonitor.agBuyPrice)) {
	            agNtfMsg = getString(R.string.ag_price_notification_msg_ch_usoz,agMonitor.agBuyPrice);
	            // The ag price string is already in the chosen unit (savePrice converts it), so
	            // only the surrounding format string changes with the unit setting.
	            if (silverSharedPref.getAGUnit() != SilverSharedPreference.AG_UNIT_CH_USOZ) {
	            	agNtfMsg = getString(R.string.ag_price_notification_msg_cny_gram,agMonitor.agBuyPrice);	
	            }
	        }
	        noteContentView.setTextViewText(R.id.tv_ag_price, agNtfMsg);
    	}
        
        if (!silverSharedPref.getAagQuerySwitch()) {
        	noteContentView.setViewVisibility(R.id.tv_aag_price, View.GONE);
        	noteContentView.setViewVisibility(R.id.tv_aag_price_prompt, View.GONE);
    	} else if (aagMonitor.priceLevel == PriceLevel.UPDATE_FAILED) {
    		noteContentView.setTextViewText(R.id.tv_aag_price, aagMonitor.failureMsg);
    		noteContentView.setTextColor(R.id.tv_aag_price, getResources().getColor(R.color.price_change_color_failure));
    	} else if (aagMonitor.priceLevel == PriceLevel.TOO_LOW) {
    		noteContentView.setTextViewText(R.id.tv_aag_price, getString(R.string.price_too_low));
    		noteContentView.setTextColor(R.id.tv_aag_price, getResources().getColor(R.color.price_change_color_decrease));
    	} else if (aagMonitor.priceLevel == PriceLevel.TOO_HIGH) {
    		noteContentView.setTextViewText(R.id.tv_aag_price, getString(R.string.price_too_high));
    		noteContentView.setTextColor(R.id.tv_aag_price, getResources().getColor(R.color.price_change_color_increase));
    	} else {
	        CharSequence aagNtfMsg = getString(R.string.price_refreshing);
	        if (!TextUtils.isEmpty(aagMonitor.aagBuyPrice)) {
	            // The aag row shows both buy and sell prices, and only the format string depends
	            // on the aag unit setting.
	            aagNtfMsg = getString(R.string.aag_price_notification_msg_ch_usoz,aagMonitor.aagBuyPrice, aagMonitor.aagSellPrice);
	            if (silverSharedPref.getAAGUnit() != SilverSharedPreference.AAG_UNIT_CH_USOZ) {
	            	aagNtfMsg = getString(R.string.aag_price_notification_msg_cny_gram,aagMonitor.aagBuyPrice, aagMonitor.aagSellPrice);
	            }
	        }
	        noteContentView.setTextViewText(R.id.tv_aag_price, aagNtfMsg);
    	}
        
		return noteContentView;
	}
	
	/**
	 * Status codes shared by the monitors and the notification builder; the numeric order matters
	 * because createNotificationView takes the maximum.
	 */
	private static class PriceLevel {
		protected static final int UPDATE_SUCCEEDED = 0;
		protected static final int TOO_LOW = 1;
		protected static final int TOO_HIGH = 2;
		protected static final int UPDATE_FAILED = 3;
		
		/**
		 * Maps a level to the ARGB value put in the notification's LED field.
		 * updateLongNotification calls it only for levels other than UPDATE_SUCCEEDED.
		 */
		public static int getLedColor(int priceLevel){
			int ledColor = 0x000000;
			switch (priceLevel) {
			case UPDATE_SUCCEEDED:
				ledColor = 0x000000;
				break;
			case TOO_LOW:
				ledColor = 0xFF00FF00;
				break;
			case TOO_HIGH:
				ledColor = 0xFFFF0000;
				break;
			case UPDATE_FAILED:
				ledColor = 0xFFFFFF00;
				break;
			default:
				ledColor = R.drawable.stat_icon_white;
				break;
			}
			
			return ledColor;
		}
		
		/**
		 * Maps a level to a status bar icon; any unknown level falls back to the white icon.
		 */
		public static int getIconId(int priceLevel) {
			int iconId = R.drawable.stat_icon_white;
			
			switch (priceLevel) {
			case UPDATE_SUCCEEDED:
				iconId = R.drawable.stat_icon_white;
				break;
			case TOO_HIGH:
				iconId = R.drawable.stat_icon_red;
				break;
			case UPDATE_FAILED:
				iconId = R.drawable.stat_icon_yellow;
				break;
			case TOO_LOW:
				iconId = R.drawable.stat_icon_green;
				break;
			default:
				break;
			}
			
			return iconId;
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "Starting polling service");
		
		silverSharedPref = new SilverSharedPreference(getApplicationContext());
		loadSettings();
		
		agPricePst = new AgPricePersistence(getApplicationContext());
		agtdPricePst = new AgtdPricePersistence(getApplicationContext());
		aagPricePst = new AagPricePersistence(getApplicationContext());
		// Resets the stored traffic count for ag and agtd only; the aag persistence object never
		// gets a traffic value from this class.
		agPricePst.saveTraffic(0);
		agtdPricePst.saveTraffic(0);
		
		// The monitors must be created here on the main thread, because each one creates its
		// Handler in a field initializer and that Handler binds to the looper of the creating
		// thread; the notification is therefore always rebuilt on the main thread.
		aagMonitor = new AagPriceMonitor();
		agtdMonitor = new AgtdPriceMonitor();
		agMonitor = new AgPriceMonitor();
		
		// The delays stagger the three notification rebuilds after a pass: aag after 20 ms, agtd
		// after 5 s, ag after 10 s. Each rebuild replaces the same notification, so with all three
		// enabled the ag ticker text and alert settings are the ones that stay shown.
		aagMonitor.setDelayMillis(20);
		agtdMonitor.setDelayMillis(5000);
		agMonitor.setDelayMillis(10000);
		
		// Only clears the old thread's running flag; the old thread leaves its loop once its
		// current sleep or request ends, so for a while both threads may run.
		if (pricePollingThread != null) {
			pricePollingThread.stopMyself();
		}
		pricePollingThread = new PricePollingThread();
		pricePollingThread.start();
		
		// Resumes JPush delivery, which is where the pushed price data read by the polling thread
		// comes from.
		JPushInterface.resumePush(getApplicationContext());
		
		//if the service is killed, the system restarts it and redelivers the intent
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Reads the interval in seconds and raises it to at least 30. Example: a stored 10 becomes 30
	 * and a warning is logged; a stored 60 is kept.
	 */
	private void loadSettings() {
		pollingInterval = silverSharedPref.getPollingInterval();
		if (pollingInterval < MIN_POLLING_INTERVAL) {
			Log.w(TAG,"The configured polling interval is too small: " + pollingInterval + 
					". Use the minimum default value: " + MIN_POLLING_INTERVAL);
			pollingInterval = MIN_POLLING_INTERVAL;
		}
		
		return;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "service is being destroyed.");
		
		if (pricePollingThread != null) {
			pricePollingThread.stopMyself();
		}
		
		JPushInterface.stopPush(getApplicationContext());
	}
	
	/**
	 * Background loop that gets price data, either pushed or polled, and sends it through the
	 * monitors. It reads and writes the outer service's fields directly.
	 */
	public class PricePollingThread extends Thread {
		private static final String SAE_SILVERCALF_PRICE_URL = "http://price-feed.example/query_price.php";
		private static final int TIMEOUT_CONNECT = 5*1000;	//5 seconds
		private static final int TIMEOUT_READ = 10*1000;		//10 seconds
		/**
		 * With a value of 1, the first failure already fails the test failureTimes < RETRY_NUM, so
		 * the failure branch broadcasts at once and waits a full polling interval instead of
		 * RETRY_IN_SEC.
		 */
		private static final int RETRY_NUM = 1;
		private static final int RETRY_IN_SEC = 3;
		
		//number of bytes counted as sent and received per poll
		private static final int SAE_SILVERCALF_PRICE_TRAFFIC_SENT = 416;
		private static final int SAE_SILVERCALF_PRICE_TRAFFIC_RECEIVED = 694;
		
		private boolean bRunning = true;
		private boolean bQueryAg = true;
		private boolean bQueryAgtd = true;
		private boolean bQueryAag = true;
		/**
		 * Running byte count for this thread; it starts at 0 and matches the zero written to
		 * persistence in onStartCommand.
		 */
		private int networkTraffic = 0;
		
		private JPushDataManager jpushDataMgt;
		/**
		 * Id of the last price data this thread used. Starting at 0 means the first pass takes
		 * pushed data only if its id is above 0.
		 */
		private long currentPriceId;
		
		PricePollingThread() {
			currentPriceId = 0;
			jpushDataMgt = JPushDataManager.getInstance();
		}
		
		/**
		 * Only clears the flag; the loop checks it once per pass, so the thread ends after the
		 * sleep it is in.
		 */
		void stopMyself() {
			Log.v(TAG, "stopping price polling thread");
			
			bRunning = false;
		}
		
		public void run(){
			StringBuffer priceDataStringBuf;
			
			Log.v(TAG, "****** Polling thread starts ******");
			
			int failureTimes = 0;
			while (bRunning) {		
				// Settings and switches are re-read every pass, so turning a quote off in settings
				// stops its parsing and broadcasts from the next pass.
				loadSettings();
				
				bQueryAg = silverSharedPref.getAgQuerySwitch();
				bQueryAgtd = silverSharedPref.getAgtdQuerySwitch();
                bQueryAag = silverSharedPref.getAagQuerySwitch();
				
				// When all three quotes are off, no request is made and the thread just waits one
				// interval before checking again.
				if (!bQueryAg && !bQueryAgtd && !bQueryAag) {
					SystemClock.sleep(pollingInterval*1000);
					continue;
				}
				
				try {
					// Start time of the pass, used to subtract the time spent fetching and parsing
					// from the sleep.
					final long timeBefore = SystemClock.elapsedRealtime();
					
					priceDataStringBuf = jpushDataMgt.getPriceDataStringBuffer();
					long jpushPriceId = jpushDataMgt.getPriceId();
					
					// Pushed data is used only if its id is newer than the last one used.
					// Otherwise the price is polled over HTTP and saved into the manager, and the
					// id is then read back from the manager, so currentPriceId follows whatever id
					// the manager holds after saving.
					if (jpushPriceId <= currentPriceId) {
						Log.d(TAG, "No push, try polling. current id: " + currentPriceId);
						priceDataStringBuf = pollPriceFromSAE();
						
						jpushDataMgt.savePriceData(priceDataStringBuf.toString());
					} else {
						Log.d(TAG, "Use pushed price data of id " + jpushPriceId);
					}
					currentPriceId = jpushDataMgt.getPriceId();
					Log.d(TAG, "Current price id " + currentPriceId);

                    // All three monitors parse the same buffer in the order aag, agtd, ag. If a
                    // later one throws, the earlier ones have already stored and broadcast
                    // success, and the catch below then marks all three as failed.
                    if (bQueryAag) {
                        aagMonitor.savePrice(priceDataStringBuf);
                        aagPricePst.saveStatus(true);
                        aagMonitor.broadcastSuccess();
                    }

					if (bQueryAgtd) {
						agtdMonitor.savePrice(priceDataStringBuf);
						agtdPricePst.saveStatus(true);
						agtdMonitor.broadcastSuccess();						
					}

					if (bQueryAg) {
						agMonitor.savePrice(priceDataStringBuf);
						agPricePst.saveStatus(true);
						agMonitor.broadcastSuccess();						
					}	

					Log.v(TAG, "###### Succeeded to update the price");
					failureTimes = 0;
					
					final long timeAfter = SystemClock.elapsedRealtime();
					// Keeps passes about one interval apart. Example: interval 30 and a pass that
					// took 1200 ms gives a sleep of 28800 ms; if the pass took longer than the
					// interval, there is no sleep.
					final long sleepTimeInMilliSec = pollingInterval*1000 - (timeAfter - timeBefore);
					if (sleepTimeInMilliSec > 0) {
						Log.v(TAG, "sleep for " + sleepTimeInMilliSec + " milliseconds");
						
						SystemClock.sleep(sleepTimeInMilliSec);
					}
					
					continue;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					failureTimes++;
					final int msgId = R.string.polling_failure_url;
					agPricePst.saveStatus(false);
					agPricePst.saveMessage(getText(msgId).toString());
					agtdPricePst.saveStatus(false);
					agtdPricePst.saveMessage(getText(msgId).toString());
                    aagPricePst.saveStatus(false);
                    aagPricePst.saveMessage(getText(msgId).toString());

					if (failureTimes < RETRY_NUM) {
						Log.w(TAG,"Failure times: " + failureTimes + ", retry in " + RETRY_IN_SEC + " seconds");
						
						SystemClock.sleep(RETRY_IN_SEC*1000);
					} else {
						agMonitor.broadcastFailure(getText(msgId));
						agtdMonitor.broadcastFailure(getText(msgId));
                        aagMonitor.broadcastFailure(getText(msgId));

						Log.w(TAG,"Failure times: " + failureTimes + ", abort.");
						Log.v(TAG, "###### Failed to update the price");
						Log.v(TAG,"Sleep for " + pollingInterval + " seconds");
						SystemClock.sleep(pollingInterval*1000);
						
						failureTimes = 0;
					}
				} catch (UnrecoganizedResponse e) {
					e.printStackTrace();
					failureTimes++;
					final int msgId = R.string.polling_failure_unrecoganized_response;
					agPricePst.saveStatus(false);
					agPricePst.saveMessage(getText(msgId).toString());
					agtdPricePst.saveStatus(false);
					agtdPricePst.saveMessage(getText(msgId).toString());
                    aagPricePst.saveStatus(false);
                    aagPricePst.saveMessage(getText(msgId).toString());

					if (failureTimes < RETRY_NUM) {
						Log.w(TAG,"Failure times: " + failureTimes + ", retry in " + RETRY_IN_SEC + " seconds");
						
						SystemClock.sleep(RETRY_IN_SEC*1000);
					} else {
						agMonitor.broadcastFailure(getText(msgId));
						agtdMonitor.broadcastFailure(getText(msgId));
                        aagMonitor.broadcastFailure(getText(msgId));

						Log.w(TAG,"Failure times: " + failureTimes + ", abort.");
						Log.v(TAG, "###### Failed to update the price");
						Log.v(TAG,"Sleep for " + pollingInterval + " seconds");
						SystemClock.sleep(pollingInterval*1000);
						
						failureTimes = 0;
					}
				} catch (IOException e) {
					e.printStackTrace();
					failureTimes++;
					final int msgId = R.string.polling_failure_download;
					agPricePst.saveStatus(false);
					agPricePst.saveMessage(getText(msgId).toString());
					agtdPricePst.saveStatus(false);
					agtdPricePst.saveMessage(getText(msgId).toString());
                    aagPricePst.saveStatus(false);
                    aagPricePst.saveMessage(getText(msgId).toString());

					if (failureTimes < RETRY_NUM) {
						Log.w(TAG,"Failure times: " + failureTimes + ", retry in " + RETRY_IN_SEC + " seconds");
						SystemClock.sleep(RETRY_IN_SEC*1000);
					} else {
						agMonitor.broadcastFailure(getText(msgId));
						agtdMonitor.broadcastFailure(getText(msgId));
                        aagMonitor.broadcastFailure(getText(msgId));

						Log.w(TAG,"Failure times: " + failureTimes + ", abort.");
						Log.v(TAG, "###### Failed to update the price");
						Log.v(TAG,"Sleep for " + pollingInterval + " seconds");
						SystemClock.sleep(pollingInterval*1000);
						
						failureTimes = 0;
					}
				} catch(Exception e){
					Log.e(TAG, "Unexpected exception!");
					e.printStackTrace();
				}
			}
			
			Log.v(TAG, "****** Polling thread exits ******");	
		}
		
		/**
		 * Adds a fixed byte count and stores the running total for ag and agtd.
		 */
		private void increaseTraffic(int trafficBytes) {
			networkTraffic += trafficBytes;
			agPricePst.saveTraffic(networkTraffic);
			agtdPricePst.saveTraffic(networkTraffic);
		}
		
		/**
		 * Sends a GET request with the client version as a query parameter and returns the body as
		 * one buffer. Lines are joined without their line breaks, which does not affect the JSON
		 * parsing done later.
		 */
		private StringBuffer pollPriceFromSAE() throws MalformedURLException, IOException {
			URL url = new URL(SAE_SILVERCALF_PRICE_URL + "?client_version=" + CommonFunctions.getClientVersionNumber(SilverPricePollingService.this));
			StringBuffer responseMsgBuffer = new StringBuffer();
			
			Log.v(TAG, "###### connecting to " + url);
			
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
			// Connect waits up to 5 s and each read up to 10 s; a timeout throws an IOException,
			// which run handles as a download failure.
			urlConnection.setReadTimeout(TIMEOUT_READ);
			urlConnection.connect();
			Log.v(TAG, "connected to " + url);
			// Traffic is counted as fixed sizes, 416 bytes once connected and 694 bytes once the
			// body is read, not measured from the actual request or response.
			increaseTraffic(SAE_SILVERCALF_PRICE_TRAFFIC_SENT);
			
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
			String tmp;
			while((tmp=br.readLine()) != null){
				responseMsgBuffer.append(tmp);
			}
			Log.v(TAG, "Got response:" + responseMsgBuffer.toString());
			increaseTraffic(SAE_SILVERCALF_PRICE_TRAFFIC_RECEIVED);
			
			br.close();
			in.close();
			urlConnection.disconnect();
			
			if(urlConnection != null){
				urlConnection.disconnect();
			}
			
			return responseMsgBuffer;
		}
	}
	
	/**
	 * Notification state for one quote. Subclasses set priceLevel, notifyMe, soundUri and ntfMsg
	 * on the polling thread, then post a delayed message so that updateLongNotification reads them
	 * later on the main thread.
	 */
	public class PriceMonitor {
		protected int priceLevel = PriceLevel.UPDATE_SUCCEEDED;
		protected boolean notifyMe = false;
		/**
		 * Ring tone for the current alert; null makes the notification use the default sound
		 * instead.
		 */
		protected Uri soundUri;
		/**
		 * Delay in ms before this monitor's notification rebuild; set once from onStartCommand.
		 */
		protected long delayMillis = 0;
		protected CharSequence ntfMsg;

		/**
		 * Returns false after handling, which is fine here since no other handler is involved;
		 * every message, whatever its "what", triggers one rebuild.
		 */
		protected Handler notificationHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message){
                updateLongNotification();
                return false;
            }
        });
		
		public void setDelayMillis(long millis) {
			delayMillis = millis;
		}
		
		/**
		 * Builds a fresh notification from this monitor's icon and ticker text plus the three-row
		 * view, adds sound, vibration and LED as the settings allow, then replaces the foreground
		 * notification under NOTIFICATION_LONG. Tapping it opens AagPriceAct.
		 */
		private void updateLongNotification() {
			RemoteViews noteContentView = createNotificationView();
			
			int iconId = PriceLevel.getIconId(priceLevel);
		
			notification = new Notification(iconId,ntfMsg, System.currentTimeMillis());
			
			notification.contentView = noteContentView;
			
			Intent notificationIntent = new Intent(SilverPricePollingService.this, AagPriceAct.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(SilverPricePollingService.this, 0, notificationIntent, 0);
	        notification.contentIntent = contentIntent;			
			
			// Sound and vibration are added only when this monitor flagged an alert or a reported
			// failure; otherwise the update is silent.
			if (notifyMe) {
				boolean ringNtf = silverSharedPref.getRingSetting();
				if (ringNtf) {
					if(soundUri != null) {
						notification.sound = soundUri;
					} else {
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
				}
				
				boolean vibrationNtf = silverSharedPref.getVibrationSetting();
				if (vibrationNtf) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
			}
			
			boolean ledNtf = silverSharedPref.getLedSetting();
			// The LED flashes only for an alert or a failure, never for a normal update.
			if (ledNtf && (priceLevel != PriceLevel.UPDATE_SUCCEEDED)) {
				notification.ledARGB = PriceLevel.getLedColor(priceLevel);
				notification.ledOnMS = 300;		//Number of milliseconds for the LED to be on while it's flashing
				notification.ledOffMS = 1000;	//Number of milliseconds for the LED to be off while it's flashing
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			}
			
			startForeground(NOTIFICATION_LONG, notification);
		}
	}
	
	/**
	 * Handles the aag quote: parses it from the shared JSON, stores it, broadcasts it, and checks
	 * buy and sell prices against the aag thresholds.
	 */
	public class AagPriceMonitor extends PriceMonitor {
		private String updateDate;
		private String updateTime;
		
		protected String aagBuyPrice = "";
		protected String aagSellPrice = "";
		protected String aagHighestPrice = "";
		protected String aagLowestPrice = "";
		protected String aagPrice = "";
		protected CharSequence failureMsg = "";
        
		public AagPriceMonitor() {
			super();
		}
		
		/**
		 * Reads the aag_price object and formats each value to two decimals in Locale.US, so the
		 * decimal point is always a dot. Example: 4.1 becomes "4.10". Any JSONException, such as a
		 * missing key, becomes UnrecoganizedResponse, and fields read before the error keep their
		 * new values.
		 */
		private void savePrice(StringBuffer responseHtmlContent) throws UnrecoganizedResponse {
			try {
				JSONObject responseJson = new JSONObject(responseHtmlContent.toString());
				
				//Parse the client-version
				int clientVersion = responseJson.getInt("client_version");
				Log.v(TAG, "client_version=" + clientVersion);
				
				//Parse the aag-price part
				JSONObject aagPriceJson = responseJson.getJSONObject("aag_price");
				
				updateDate = aagPriceJson.getString("cnyaag_update_date");
				updateTime = aagPriceJson.getString("cnyaag_update_time");

                double _buyPrice = aagPriceJson.getDouble("cnyaag_buy_price");
                double _sellPrice = aagPriceJson.getDouble("cnyaag_sell_price");
                double _highestPrice = aagPriceJson.getDouble("highest");
                double _lowestPrice = aagPriceJson.getDouble("lowest");
                double _price = aagPriceJson.getDouble("cnyaag_price");

				aagBuyPrice = String.format(Locale.US, "%.2f", _buyPrice);
				aagSellPrice = String.format(Locale.US, "%.2f", _sellPrice);
				aagHighestPrice = String.format(Locale.US, "%.2f", _highestPrice);
				aagLowestPrice = String.format(Locale.US, "%.2f", _lowestPrice);
				aagPrice = String.format(Locale.US, "%.2f", _price);

				aagPricePst.saveHighestPrice(aagHighestPrice);
                aagPricePst.saveLowestPrice(aagLowestPrice);
                aagPricePst.savePrice(aagPrice);
				aagPricePst.saveDate(updateDate);
                aagPricePst.saveTime(updateTime);
                aagPricePst.saveBuyPrice(aagBuyPrice);
				aagPricePst.saveSellPrice(aagSellPrice);
			} catch (JSONException e) {
				e.printStackTrace();
				
				throw new UnrecoganizedResponse();
			}
		}
		
		private void broadcastSuccess() {
			Intent intent = new Intent();
			// Extras keys come from string resources, so receivers must use the same resource
			// names to read them.
			intent.setAction(getString(R.string.var_name_broadcast_aag_action));
			intent.putExtra(getString(R.string.var_name_broadcast_success),true);
			intent.putExtra(getString(R.string.var_name_aag_update_date),updateDate);
			intent.putExtra(getString(R.string.var_name_aag_update_time),updateTime);
            intent.putExtra(getString(R.string.var_name_aag_buy_price), aagBuyPrice);
            intent.putExtra(getString(R.string.var_name_aag_sell_price), aagSellPrice);
			intent.putExtra(getString(R.string.var_name_aag_highest_price),aagHighestPrice);
			intent.putExtra(getString(R.string.var_name_aag_lowest_price),aagLowestPrice);
			intent.putExtra(getString(R.string.var_name_aag_price), aagPrice);
			sendBroadcast(intent);
			
			// A threshold of zero or below disables that check. The buy check runs first, so when
			// both match only TOO_HIGH is reported. For example, a top ("higher than") of 5.00 and
			// a buy price of 5.10 gives TOO_HIGH with the top ring.
			float topValueSetting = silverSharedPref.getAagTopThreshold();
            float bottomValueSetting = silverSharedPref.getAagBottomThreshold();
            try {
                // Parsing back the strings formatted in savePrice; the NumberFormatException
                // branch is reached only if they do not parse, for example while they are still
                // empty.
                float bPrice = new Float(aagBuyPrice);
                float sPrice = new Float(aagSellPrice);

                priceLevel = PriceLevel.UPDATE_SUCCEEDED;
                notifyMe = false;
                if ((topValueSetting > 0) && (bPrice >= topValueSetting)) {
                    Log.w(TAG, "Notification: the aag buy price " + bPrice + " is higher than " + topValueSetting);

                    priceLevel = PriceLevel.TOO_HIGH;
                    notifyMe = true;
                    soundUri = silverSharedPref.getAagTopRingUri();
                } else if ((bottomValueSetting > 0) && (sPrice <= bottomValueSetting)) {
                    Log.w(TAG, "Notification: the aag sell price " + sPrice + " is lower than " + bottomValueSetting);

                    priceLevel = PriceLevel.TOO_LOW;
                    notifyMe = true;
                    soundUri = silverSharedPref.getAagBottomRingUri();
                }
            } catch (NumberFormatException e) {
                broadcastFailure(getText(R.string.polling_failure_unrecoganized_response));
                Log.e(TAG, "Unrecognized aag prices: " + aagBuyPrice + "," + aagSellPrice);
                // Returns after reporting the failure so the success text below does not overwrite
                // the failure ticker.
                return;
            }

            ntfMsg = getString(R.string.aag_price_prompt) + getString(R.string.aag_price_notification_msg_ch_usoz, aagBuyPrice, aagSellPrice);
            if (silverSharedPref.getAAGUnit() != SilverSharedPreference.AAG_UNIT_CH_USOZ) {
                ntfMsg = getString(R.string.aag_price_prompt) + getString(R.string.aag_price_notification_msg_cny_gram, aagBuyPrice, aagSellPrice);
            }

			notificationHandler.sendEmptyMessageDelayed(NOTIFICATION_LONG, delayMillis);
		}
		
		/**
		 * Marks this quote as failed and queues a rebuild. notifyMe follows the failure-reminder
		 * setting, and the failure ring is set either way but is used only when notifyMe is true.
		 * Then it broadcasts the failure with its message.
		 */
		private void broadcastFailure(CharSequence fMsg) {
			failureMsg = fMsg;
			priceLevel = PriceLevel.UPDATE_FAILED;
			notifyMe = false;
			
			updateFailureReminder = silverSharedPref.getUpdateFailureReminderSetting();
			if (updateFailureReminder) {
	            Log.w(TAG, "Nofity failure: " + fMsg);
	            
	            notifyMe = true;
			}
			soundUri = silverSharedPref.getUpdateFailureRingUri();
			
			ntfMsg = getString(R.string.aag_price_prompt) + failureMsg;
			notificationHandler.sendEmptyMessageDelayed(NOTIFICATION_LONG, delayMillis);
			
			Intent intent = new Intent();
			intent.setAction(getString(R.string.var_name_broadcast_aag_action));
			intent.putExtra(getString(R.string.var_name_broadcast_success),false);
			intent.putExtra(getString(R.string.var_name_broadcast_message),fMsg);
			sendBroadcast(intent);	
		}
	}
	
	/**
	 * Handles the ag quote: parses per-ounce prices, optionally converts them to per-gram in yuan,
	 * stores them, broadcasts them, and checks the latest price against the ag thresholds.
	 */
	public class AgPriceMonitor extends PriceMonitor {
		private String updateDate;
		private String updateTime;
		
		protected String agBuyPrice = "";
		protected String agSellPrice = "";
		protected String agHighestPrice = "";
		protected String agLowestPrice = "";
		protected String agOpenPrice = "";
		protected String agLastClosePrice = "";
		protected String agPrice = "";
		protected CharSequence failureMsg = "";
		
		/**
		 * Yuan exchange rate from the last parsed response; it stays at 1 until a response has
		 * been parsed.
		 */
		protected double exchangeRate = 1;
		
		public AgPriceMonitor() {
			super();
		}
		
		private void savePrice(StringBuffer responseHtmlContent) throws UnrecoganizedResponse {
			try {
				JSONObject responseJson = new JSONObject(responseHtmlContent.toString());
				
				int clientVersion = responseJson.getInt("client_version");
				Log.v(TAG, "client_version=" + clientVersion);
				
				exchangeRate = responseJson.getDouble("exchange_rate_yuan");
				Log.v(TAG, "exchange_rate_yuan=" + exchangeRate);
				
				JSONObject agPriceJson = responseJson.getJSONObject("ag_price");
				updateDate = agPriceJson.getString("ag_update_date");
				updateTime = agPriceJson.getString("ag_update_time");
				
				agPricePst.saveDate(updateDate);
				agPricePst.saveTime(updateTime);

                double _buyPrice = agPriceJson.getDouble("ag_buy_price");
                double _sellPrice = agPriceJson.getDouble("ag_sell_price");
                double _highestPrice = agPriceJson.getDouble("highest");
                double _lowestPrice = agPriceJson.getDouble("lowest");
                double _openPrice = agPriceJson.getDouble("open");
                double _lastClosePrice = agPriceJson.getDouble("close");
                double _price = agPriceJson.getDouble("ag_price");

				// When the unit is not the per-ounce one, every price is multiplied by the
				// exchange rate and divided by grams per ounce, then kept to three decimals.
				// Example: 20.00 at a rate of 6.5 gives 130 / 31.1035005 ≈ 4.1796, stored as
				// "4.180".
				if (silverSharedPref.getAGUnit() != SilverSharedPreference.AG_UNIT_CH_USOZ) {
					//Convert the per-ounce prices to per-gram prices with the exchange rate
					final double ozInGram = 31.1035005f;
										
                    _buyPrice = _buyPrice * exchangeRate / ozInGram;
                    Log.v(TAG,"buy value exchanged to: " + _buyPrice);
					agBuyPrice = String.format(Locale.US, "%.3f", _buyPrice);

                    _sellPrice = _sellPrice * exchangeRate / ozInGram;
                    Log.v(TAG, "sell value exchanged to: " + _sellPrice);
					agSellPrice = String.format(Locale.US, "%.3f", _sellPrice);

                    _highestPrice = _highestPrice * exchangeRate / ozInGram;
                    Log.v(TAG, "highest value exchanged to: " + _highestPrice);
					agHighestPrice = String.format(Locale.US, "%.3f", _highestPrice);

                    _lowestPrice = _lowestPrice * exchangeRate / ozInGram;
                    Log.v(TAG, "lowest value exchanged to: " + _lowestPrice);
					agLowestPrice = String.format(Locale.US, "%.3f", _lowestPrice);

                    _openPrice = _openPrice * exchangeRate / ozInGram;
                    Log.v(TAG, "open value exchanged to: " + _openPrice);
					agOpenPrice = String.format(Locale.US, "%.3f", _openPrice);

                    _lastClosePrice = _lastClosePrice * exchangeRate / ozInGram;
                    Log.v(TAG, "open value exchanged to: " + _lastClosePrice);
					agLastClosePrice = String.format(Locale.US, "%.3f", _lastClosePrice);

                    _price = _price * exchangeRate / ozInGram;
                    Log.v(TAG, "open value exchanged to: " + _price);
					agPrice = String.format(Locale.US, "%.3f", _price);

				} else {
					//By default, we keep TWO digitals after dot
					agBuyPrice = String.format(Locale.US, "%.2f", _buyPrice);
					agSellPrice = String.format(Locale.US, "%.2f", _sellPrice);
					agPrice = String.format(Locale.US, "%.2f", _price);
					
					agHighestPrice = String.format(Locale.US, "%.2f", _highestPrice);
					agLastClosePrice = String.format(Locale.US, "%.2f", _lastClosePrice);
					agLowestPrice = String.format(Locale.US, "%.2f", _lowestPrice);
					agOpenPrice = String.format(Locale.US, "%.2f", _openPrice);
				}
				
				agPricePst.saveBuyPrice(agBuyPrice);
				agPricePst.saveSellPrice(agSellPrice);
				agPricePst.saveHighestPrice(agHighestPrice);
				agPricePst.saveLowestPrice(agLowestPrice);
				agPricePst.saveOpenPrice(agOpenPrice);
				agPricePst.saveLastClosePrice(agLastClosePrice);
				agPricePst.savePrice(agPrice);
			} catch (JSONException e) {
				e.printStackTrace();
				
				throw new UnrecoganizedResponse();
			}
		}
		
		private void broadcastSuccess() {
			Intent intent = new Intent();
			intent.setAction(getString(R.string.var_name_broadcast_ag_action));
			intent.putExtra(getString(R.string.var_name_broadcast_success),true);
			intent.putExtra(getString(R.string.var_name_update_date),updateDate);
			intent.putExtra(getString(R.string.var_name_update_time),updateTime);
			intent.putExtra(getString(R.string.var_name_buy_price), agBuyPrice);
			intent.putExtra(getString(R.string.var_name_sell_price), agSellPrice);
			intent.putExtra(getString(R.string.var_name_highest_price),agHighestPrice);
			intent.putExtra(getString(R.string.var_name_lowest_price),agLowestPrice);
			intent.putExtra(getString(R.string.var_name_open_price), agOpenPrice);
			intent.putExtra(getString(R.string.var_name_last_close_price), agLastClosePrice);
			intent.putExtra(getString(R.string.var_name_price), agPrice);
			sendBroadcast(intent);
			
			float topValueSetting = silverSharedPref.getAgTopThreshold();
			float bottomValueSetting = silverSharedPref.getAgBottomThreshold();
			try {
                // Both checks use the latest price agPrice, not the buy and sell prices. Example:
                // top threshold 4.20 and agPrice "4.250" give TOO_HIGH. The top check runs first,
                // so it wins when both match.
                float bPrice = new Float(agPrice);
                float sPrice = new Float(agPrice);

                priceLevel = PriceLevel.UPDATE_SUCCEEDED;
                notifyMe = false;
                if ((topValueSetting > 0) && (bPrice >= topValueSetting)) {
                    Log.w(TAG, "Notification: the buy price " + bPrice
                            + " is higher than " + topValueSetting);

                    priceLevel = PriceLevel.TOO_HIGH;
                    notifyMe = true;
                    soundUri = silverSharedPref.getAgTopRingUri();
                } else if ((bottomValueSetting > 0) && (sPrice <= bottomValueSetting)) {
                    Log.w(TAG, "Notification: the sell price " + sPrice
                            + " is lower than " + bottomValueSetting);

                    priceLevel = PriceLevel.TOO_LOW;
                    notifyMe = true;
                    soundUri = silverSharedPref.getAgBottomRingUri();
                }
            } catch(NumberFormatException e) {
                broadcastFailure(getText(R.string.polling_failure_unrecoganized_response));
                Log.e(TAG,"Unrecognized prices: " + agBuyPrice + "," + agSellPrice);
            }

            ntfMsg = getString(R.string.ag_price_prompt) + getString(R.string.ag_price_notification_msg_ch_usoz,agBuyPrice, agSellPrice);

            if (silverSharedPref.getAGUnit() != SilverSharedPreference.AG_UNIT_CH_USOZ) {
                ntfMsg = getString(R.string.ag_price_prompt) + getString(R.string.ag_price_notification_msg_cny_gram,agBuyPrice, agSellPrice);
            }

			notificationHandler.sendEmptyMessageDelayed(NOTIFICATION_LONG, delayMillis);
		}
		
		/**
		 * Same failure handling as the aag monitor, but with the ag action and prompt.
		 */
		private void broadcastFailure(CharSequence fMsg) {
			failureMsg = fMsg;
			priceLevel = PriceLevel.UPDATE_FAILED;
			notifyMe = false;
			updateFailureReminder = silverSharedPref.getUpdateFailureReminderSetting();
			if (updateFailureReminder) {
	            Log.w(TAG, "Nofity failure: " + fMsg);
	            
	            notifyMe = true;
			}
			soundUri = silverSharedPref.getUpdateFailureRingUri();
			
			ntfMsg = getString(R.string.ag_price_prompt) + failureMsg;
			notificationHandler.sendEmptyMessageDelayed(NOTIFICATION_LONG, delayMillis);
			
			Intent intent = new Intent();
			intent.setAction(getString(R.string.var_name_broadcast_ag_action));
			intent.putExtra(getString(R.string.var_name_broadcast_success),false);
			intent.putExtra(getString(R.string.var_name_broadcast_message),fMsg);
			sendBroadcast(intent);	
		}
	}
	
	
	/**
	 * Handles the agtd quote, whose prices come as whole numbers: parses, stores and broadcasts
	 * them, and checks the newest price against the agtd thresholds.
	 */
	public class AgtdPriceMonitor extends PriceMonitor {
		private String updateDate;
		private String updateTime;
		
		protected String agtdNewestPrice = "";
		protected String agtdHighestPrice = "";
		protected String agtdLowestPrice = "";
		protected String agtdOpenPrice = "";
		protected String agtdClosePrice = "";
		protected CharSequence failureMsg = "";
		
		public AgtdPriceMonitor() {
			super();
		}
		
		private void savePrice(StringBuffer responseHtmlContent) throws UnrecoganizedResponse {
			try {
				JSONObject responseJson = new JSONObject(responseHtmlContent.toString());				
				
				int clientVersion = responseJson.getInt("client_version");
				Log.v(TAG, "client_version=" + clientVersion);
				
				JSONObject agtdPriceJson = responseJson.getJSONObject("agtd_price");		
				updateDate = agtdPriceJson.getString("agtd_update_date");
				updateTime = agtdPriceJson.getString("agtd_update_time");
				agtdPricePst.saveDate(updateDate);
				agtdPricePst.saveTime(updateTime);
				
				// getInt on a fractional JSON value drops the fraction, so 5123.7 is stored as
				// "5123". The format call does not pass a Locale.
				agtdNewestPrice = String.format("%d", agtdPriceJson.getInt("agtd_price"));
				agtdHighestPrice = String.format("%d", agtdPriceJson.getInt("highest"));
				agtdLowestPrice = String.format("%d", agtdPriceJson.getInt("lowest"));
				agtdOpenPrice = String.format("%d", agtdPriceJson.getInt("open"));
				agtdClosePrice = String.format("%d", agtdPriceJson.getInt("close"));
				
				agtdPricePst.saveNewestPrice(agtdNewestPrice);
				agtdPricePst.saveHighestPrice(agtdHighestPrice);
				agtdPricePst.saveLowestPrice(agtdLowestPrice);
				agtdPricePst.saveOpenPrice(agtdOpenPrice);
				agtdPricePst.saveClosePrice(agtdClosePrice);
			} catch (JSONException e) {
				e.printStackTrace();
				
				throw new UnrecoganizedResponse();
			}
		}
		
		private void broadcastSuccess() {
			Intent intent = new Intent();
			intent.setAction(getString(R.string.var_name_broadcast_agtd_action));
			intent.putExtra(getString(R.string.var_name_broadcast_success),true);
			intent.putExtra(getString(R.string.var_name_agtd_update_date),updateDate);
			intent.putExtra(getString(R.string.var_name_agtd_update_time),updateTime);
			intent.putExtra(getString(R.string.var_name_agtd_newest_price),agtdNewestPrice);
			intent.putExtra(getString(R.string.var_name_agtd_highest_price),agtdHighestPrice);
			intent.putExtra(getString(R.string.var_name_agtd_lowest_price),agtdLowestPrice);
			intent.putExtra(getString(R.string.var_name_agtd_open_price), agtdOpenPrice);
			intent.putExtra(getString(R.string.var_name_agtd_close_price), agtdClosePrice);
			sendBroadcast(intent);
			
			float topValueSetting = silverSharedPref.getAgtdTopThreshold();
			float bottomValueSetting = silverSharedPref.getAgtdBottomThreshold();
			try {
                float nPrice = new Float(agtdNewestPrice);

                priceLevel = PriceLevel.UPDATE_SUCCEEDED;
                notifyMe = false;
                // Unlike the other two monitors, the bottom check runs first here, so when both
                // thresholds match only TOO_LOW is reported. Example: bottom 5200 and top 5000
                // with a price of 5100 give TOO_LOW.
                if ((bottomValueSetting > 0) && (nPrice <= bottomValueSetting)) {
                    Log.w(TAG, "Notification: the agtd newest price " + nPrice + " is lower than " + bottomValueSetting);

                    priceLevel = PriceLevel.TOO_LOW;
                    notifyMe = true;
                    soundUri = silverSharedPref.getAgtdBottomRingUri();
                } else if ((topValueSetting > 0) && (nPrice >= topValueSetting)) {
                    Log.w(TAG, "Notification: the agtd newest price " + nPrice + " is higher than " + topValueSetting);

                    priceLevel = PriceLevel.TOO_HIGH;
                    notifyMe = true;
                    soundUri = silverSharedPref.getAgtdTopRingUri();
                }

            } catch (NumberFormatException e) {
                broadcastFailure(getText(R.string.polling_failure_unrecoganized_response));
                Log.e(TAG,"Unrecognized agtd prices: " + agtdNewestPrice);
            }

			ntfMsg = getString(R.string.agtd_price_prompt) + getString(R.string.agtd_price_notification_msg,agtdNewestPrice);
			notificationHandler.sendEmptyMessageDelayed(NOTIFICATION_LONG, delayMillis);
		}
		
		/**
		 * Same failure handling as the other monitors, with the agtd action and prompt.
		 */
		private void broadcastFailure(CharSequence fMsg) {
			failureMsg = fMsg;
			priceLevel = PriceLevel.UPDATE_FAILED;
			notifyMe = false;
			updateFailureReminder = silverSharedPref.getUpdateFailureReminderSetting();
			if (updateFailureReminder) {
	            Log.w(TAG, "Nofity failure: " + fMsg);
	            
	            notifyMe = true;
			}
			soundUri = silverSharedPref.getUpdateFailureRingUri();
			
			ntfMsg = getString(R.string.agtd_price_prompt) + failureMsg;
			notificationHandler.sendEmptyMessageDelayed(NOTIFICATION_LONG, delayMillis);
			
			Intent intent = new Intent();
			intent.setAction(getString(R.string.var_name_broadcast_agtd_action));
			intent.putExtra(getString(R.string.var_name_broadcast_success),false);
			intent.putExtra(getString(R.string.var_name_broadcast_message),fMsg);
			sendBroadcast(intent);	
		}
	}
	
	@SuppressWarnings("serial")
	protected class UnrecoganizedResponse extends Exception {
		public UnrecoganizedResponse() {
		}
	}
	
	/**
	 * Creates the single process-wide partial wake lock on first use and returns it on every call.
	 * The method is synchronized so that two callers cannot each create one. Because the lock is
	 * reference counted, each acquire needs a matching release before the lock is freed.
	 */
	public static synchronized PowerManager.WakeLock getLock(Context context) {
	    if (wakeLock == null) {
	        final PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,WACK_LOCK_NAME);
	        wakeLock.setReferenceCounted(true);
	    }
	    return (wakeLock);
	  }
	
}
