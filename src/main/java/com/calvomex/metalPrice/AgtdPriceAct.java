/*
 * Shows one set of price readings (update time, newest, close, open, highest, lowest) above two
 * downloaded chart images in a swipeable pager, and lets the user start or stop a background
 * polling service. On start the activity fills the price board from the persistence object, then
 * registers a receiver whose broadcasts overwrite the board as each report succeeds or fails.
 * Chart refreshes run on a worker thread that downloads both images into files through
 * ChartFileFactory and posts a message to mActionHandler, which reloads the saved files, scales
 * them to the views and swaps in the images on the UI thread. The traffic line adds the chart
 * bytes held in chartTraffic to the byte total read from the persistence object.
 */
package com.calvomex.metalPrice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AgtdPriceAct extends Activity {
	
	// Constants
	private static final String TAG = "AgtdPriceAct";
	/**
	 * First chart image; downloadBmp saves it under CHART_FILE_NAME, and onResume checks for that
	 * file before queuing a redraw.
	 */
	private static final String URL_ADTD_PRICE_CHART_24H = "http://image.sinajs.cn/newchart/spot/gold/mins/AGTD.gif";
	/**
	 * Second chart image, saved under CHART_FILE_NAME_72H and shown on the pager's second page.
	 */
	private static final String URL_ADTD_PRICE_CHART_72H = "http://chart.icbctd.com/agtd_72_320_240.gif";
	private static final String CHART_FILE_NAME = "AGTDPrice";
	private static final String CHART_FILE_NAME_72H = "AGTDPrice_72h";
	/**
	 * Compared with the class names of running services in isPollingServiceRunning; it has to
	 * equal the full class name of SilverPricePollingService, or the start and stop buttons show
	 * the wrong state.
	 */
	private static final String POLLING_SERVICE_NAME = 
		"com.calvomex.metalPrice.SilverPricePollingService";
	
	/**
	 * SUCCESS and REFRESH share one handler branch that reloads both chart files from disk;
	 * SUCCESS is posted by the worker thread, REFRESH by UI actions.
	 */
	private static final int UPDATE_AD_CHART_SUCCESS 	= 1; // chart updated successfully
	private static final int REFRESH_AD_CHART 			= 2; // refresh chart immediately
	private static final int UPDATE_AD_CHART_FAILURE 	= 3; // update chart failure
	
	// Dialog
	private static final int DLG_ABOUT				= 1;
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DLG_CFM_QUIT			= 5;
	
	// Menu
	private static final int MENU_FEEDBACK 		 	= 257;
	/**
	 * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int MENU_ABOUT 		 	= 258;
	
	// panels of the activity
	private View view_titlebar;
	private View ll_price_board;
	private FootBar view_footbar;
	
	// control buttons
	private ImageButton btn_settings;
	private ImageButton btn_start;
	private ImageButton btn_stop;
	private ImageButton btn_power;
	private ImageButton btn_refresh_chart;
	private ImageButton btn_zoom_chart;
	
	private TextView tv_title;
	private TextView tv_msg;
	private TextView tv_update_at;
	private TextView tv_newest_price;
	private TextView tv_close_price;
	private TextView tv_open_price;
	private TextView tv_highest_price;
	private TextView tv_lowest_price;
	private TextView tv_chart_title;
	private TextView tv_chart_update_msg;
	
	private ProgressBar pb_refreshing_chart;
	
	// message shown when the chart update fails
	private CharSequence update_ad_chart_error_msg = "";
	
	/**
	 * Holds the stored price fields, the status flag and message, and the byte counters; chart
	 * traffic is also written back here.
	 */
	private AgtdPricePersistence pricePst;
	
	private MyToast mToast;
	
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there; the worker thread in
	 * updateAGTDChart only reaches the views through it.
	 */
	private Handler mActionHandler;

	/**
	 * A new receiver is made in each onStart and unregistered in the matching onStop.
	 */
	private PriceDataReceiver dataReceiver;
	
	private ViewPager viewPager;
	private ImageView iv_ag_chart_24h;
	private ImageView iv_ag_chart_72h;
	private TextView tv_traffic;
	
	/**
	 * Bytes counted for chart downloads: loaded from pricePst in LoadSilverPrice and raised by the
	 * worker thread. The start button writes zero to storage, but this field keeps its value until
	 * the next LoadSilverPrice.
	 */
	private int chartTraffic;
	
	/**
	 * Read for the query switch in onResume and for the alert thresholds in updatePriceColor.
	 */
	SilverSharedPreference silverSharedPref;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        mToast = new MyToast(this);
        setContentView(R.layout.agtd_price_panel);
        
        view_titlebar = findViewById(R.id.view_titlebar);
        
        pricePst = new AgtdPricePersistence(this);
        
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.agtd_title);
        tv_update_at = (TextView)findViewById(R.id.tv_update_at);
        tv_newest_price = (TextView)findViewById(R.id.tv_newest_price);
        tv_close_price = (TextView)findViewById(R.id.tv_close_price);
        tv_open_price = (TextView)findViewById(R.id.tv_open_price);
        tv_highest_price = (TextView)findViewById(R.id.tv_highest_price);
        tv_lowest_price = (TextView)findViewById(R.id.tv_lowest_price);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        
        btn_settings = (ImageButton)findViewById(R.id.btn_settings);
        btn_start = (ImageButton)findViewById(R.id.btn_start);
        btn_stop = (ImageButton)findViewById(R.id.btn_stop);
        btn_power = (ImageButton)findViewById(R.id.btn_power);
        
        tv_chart_title = (TextView)findViewById(R.id.tv_chart_title);
        tv_chart_title.setText(R.string.agtd_chart_title);
        btn_refresh_chart = (ImageButton)findViewById(R.id.btn_refresh_chart);
        btn_zoom_chart = (ImageButton)findViewById(R.id.btn_zoom_chart);
		
        pb_refreshing_chart = (ProgressBar)findViewById(R.id.pb_refreshing_chart);
        tv_chart_update_msg = (TextView)findViewById(R.id.tv_chart_update_msg);
        
		// Must run before anything can post to mActionHandler; onResume and the chart buttons both
		// do.
		createActionHandler();
		
		tv_traffic = (TextView)findViewById(R.id.tv_traffic);
		ll_price_board = findViewById(R.id.ll_price_board);
		
		view_footbar = (FootBar)findViewById(R.id.view_footbar);
        
        silverSharedPref = new SilverSharedPreference(this);
        
        // Needs the buttons, ll_price_board and view_footbar looked up above, because the
        // listeners use them.
        initializeControlButtons();
        
        initializeViewPager();
       
    }
    
    /**
     * Both pages are built once and reused, so the adapter only adds and removes the same two
     * ImageView instances as pages come and go; page titles come from string resources in the same
     * order as the views.
     */
    private void initializeViewPager() {
    	viewPager = (ViewPager)findViewById(R.id.viewpager);
    	iv_ag_chart_24h = new ImageView(this);
    	iv_ag_chart_72h = new ImageView(this);
    	final ArrayList<View> views = new ArrayList<View>();
    	views.add(iv_ag_chart_24h);
    	views.add(iv_ag_chart_72h);
    	
    	final List<String> titleList = new ArrayList<String>();
    	titleList.add(getString(R.string.hour_24));
    	titleList.add(getString(R.string.hour_72));
    	
    	 PagerAdapter pagerAdapter = new PagerAdapter() {
             
             public boolean isViewFromObject(View arg0, Object arg1) {
                          // Each page key is the view itself, so identity comparison matches what
                          // instantiateItem returns.
                          return arg0 == arg1;
             }
             
             public int getCount() {
                          return views.size();
             }
             
             public void destroyItem(View container, int position, Object object) {
                          ((ViewPager) container).removeView(views.get(position));
             }
             
             // Adds the view and returns it as the page key, which isViewFromObject then
             // recognises.
             public Object instantiateItem(View container, int position) {
                          ((ViewPager) container).addView(views.get(position)); 
                          return views.get(position);
             }
             
             public CharSequence getPageTitle(int position) {        
                          return titleList.get(position); 
             }
             
         };
         viewPager.setAdapter(pagerAdapter);
		
	}

	/**
	 * Called by showDialog the first time an id is used; any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id)
		{
		case DLG_ABOUT:
			dialog = AboutDialog.create(this);
			break;
		case DLG_CFM_QUIT:
			dialog = createConfirmDlgQuit();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Refills the board from storage before registering, so values saved while the receiver was
	 * off still appear; only broadcasts with the action named in resources arrive.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// restore status of activity
		LoadSilverPrice();
		
		dataReceiver = new PriceDataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.var_name_broadcast_agtd_action));
        registerReceiver(dataReceiver, filter);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Between here and the next onStart no broadcasts are seen; the reload in onStart covers
		// that gap.
		unregisterReceiver(dataReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Visibility of start and stop is taken from the system's list of running services instead
		// of a stored flag, so it holds after the activity is recreated.
		if (isPollingServiceRunning()) {
			Log.v(TAG, "the service is running");
			btn_start.setVisibility(View.INVISIBLE);
			btn_stop.setVisibility(View.VISIBLE);
		}
		else {
			Log.v(TAG, "the service is NOT running");
			btn_start.setVisibility(View.VISIBLE);
			btn_stop.setVisibility(View.INVISIBLE);
		}
		
		// With the query switch off, the board is greyed with a paused message, replacing what
		// LoadSilverPrice set in onStart.
		if (!silverSharedPref.getAgtdQuerySwitch()) {
			setStatusOfPriceReport(false);
			tv_msg.setText(R.string.price_refreshing_paused);
		}
		
		// Redraws only when a saved first chart exists; any pending redraw is dropped first so one
		// is queued, and it runs 20 ms later instead of inline.
		if (ChartFileFactory.bitmapExists(CHART_FILE_NAME)) {
			mActionHandler.removeMessages(REFRESH_AD_CHART);
			mActionHandler.sendEmptyMessageDelayed(REFRESH_AD_CHART, 20);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	menu.add(0, MENU_FEEDBACK, 0, R.string.feedback)
    		.setIcon(R.drawable.ic_menu_feedback);
    	menu.add(0, MENU_ABOUT, 0, R.string.about)
			.setIcon(android.R.drawable.ic_menu_info_details);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean rc = true;
    	switch (item.getItemId())
    	{
    	case MENU_ABOUT:
    		showDialog(DLG_ABOUT);
    		break;
    	case MENU_FEEDBACK:
    		UMFeedbackService.openUmengFeedbackSDK(this);
    	default:
    		rc = false;
    		break;
    	}
    	return rc;
    }

    
    /**
     * The stored status decides the board's look: setStatusOfPriceReport runs after
     * updatePriceColor, so when status is false the failure color replaces any threshold colors.
     * The stored message is shown only then.
     */
    private void LoadSilverPrice() {
    	Log.v(TAG, "load AGTD price");
    	String dateStr = pricePst.getDate();
    	String timeStr = pricePst.getTime();
    	String newestPriceStr = pricePst.getNewestPrice();
    	String closePriceStr = pricePst.getClosePrice();
    	String openPriceStr = pricePst.getOpenPrice();
    	String highestPriceStr = pricePst.getHighestPrice();
    	String lowestPriceStr = pricePst.getLowestPrice();
    	tv_update_at.setText(dateStr + "  " + timeStr);
    	tv_newest_price.setText(newestPriceStr);
    	tv_open_price.setText(openPriceStr);
    	tv_close_price.setText(closePriceStr);
    	tv_highest_price.setText(highestPriceStr);
    	tv_lowest_price.setText(lowestPriceStr);
    	
    	updatePriceColor(newestPriceStr);
    	
    	boolean status = pricePst.getStatus();
    	setStatusOfPriceReport(status);
    	// Cleared first so an old message is not kept when the status is true.
    	tv_msg.setText("");
    	if (!status)
    		tv_msg.setText(pricePst.getMessage());
    	
     	// Restores the chart byte count so the traffic line reflects downloads made in earlier
     	// sessions.
     	chartTraffic = pricePst.getChartTraffic();
    	updateTrafficCounter();
    	
    }
    
    /**
     * Loads the saved file and hands degree to ChartFileFactory.scale with the view's current
     * width and height; the handler passes 90 while the board is hidden and 0 otherwise.
     */
    private Bitmap loadChart_iv_ag_chart_24h (float degree) {
    	Bitmap bmp = null;
		bmp = ChartFileFactory.loadBitmap(CHART_FILE_NAME);
		bmp = ChartFileFactory.scale(bmp, degree, 
				iv_ag_chart_24h.getWidth(), iv_ag_chart_24h.getHeight());
		return bmp;
    }
    
    /**
     * Same as the 24h loader, but for the second file and the second page's view.
     */
    private Bitmap loadChart_iv_ag_chart_72h (float degree) {
    	Bitmap bmp = null;
		bmp = ChartFileFactory.loadBitmap(CHART_FILE_NAME_72H);
		bmp = ChartFileFactory.scale(bmp, degree, 
				iv_ag_chart_72h.getWidth(), iv_ag_chart_72h.getHeight());
		return bmp;
    }
    
    /**
     * True shows the update time and hides the message; false does the reverse and paints all five
     * price fields in the failure color. True does not reset colors, so callers follow it with
     * updatePriceColor.
     */
    private void setStatusOfPriceReport(boolean status) {
		
    	tv_update_at.setEnabled(status);
		tv_newest_price.setEnabled(status);
		tv_close_price.setEnabled(status);
		tv_open_price.setEnabled(status);
		tv_highest_price.setEnabled(status);
		tv_lowest_price.setEnabled(status);
		
		if (status) {
			tv_update_at.setVisibility(View.VISIBLE);
			tv_msg.setVisibility(View.INVISIBLE);
		}
		else {
			tv_update_at.setVisibility(View.INVISIBLE);
			tv_msg.setVisibility(View.VISIBLE);
			
			int colorFailure = getResources().getColor(R.color.price_change_color_failure);
			tv_newest_price.setTextColor(colorFailure);
			tv_close_price.setTextColor(colorFailure);
			tv_open_price.setTextColor(colorFailure);
			tv_highest_price.setTextColor(colorFailure);
			tv_lowest_price.setTextColor(colorFailure);
		}
		
    }
    
    private void initializeControlButtons() {
    	// set actions to control buttons
        btn_settings.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgtdPriceAct.this, SettingsAct.class);
				startActivity(intent);
			}
        });
        
        btn_start.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Resets the stored chart traffic before starting the service.
				pricePst.saveChartTraffic(0);
				startPollingService();
				// Buttons are swapped at once instead of waiting for onResume's service check.
				btn_start.setVisibility(View.INVISIBLE);
				btn_stop.setVisibility(View.VISIBLE);
				mToast.showMsgLong(R.string.msg_quit_service_by_clicking_stop_button);
			}
        });

        btn_stop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				stopPollingService();
				btn_stop.setVisibility(View.INVISIBLE);
				btn_start.setVisibility(View.VISIBLE);
				mToast.showMsgShort(R.string.msg_service_stopped);
			}
        });
        
        btn_power.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Quitting goes through the confirm dialog, which also stops the service.
				showDialog(DLG_CFM_QUIT);
			}
        });
        
        btn_refresh_chart.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				updateAGTDChart();
			}
        });
        
        btn_zoom_chart.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The board's visibility is the zoom state: GONE means enlarged. refreshChart then
				// redraws with the degree that matches the new state.
				if (ll_price_board.getVisibility() == View.GONE){
					restoreChart();
				}
				else {
					enlargeChart();
				}
				refreshChart();
			}
        });
    }
    
    /**
     * Hides the title bar, price board and foot bar so the chart gets the room, and swaps the zoom
     * icon.
     */
    private void enlargeChart() {
    	view_titlebar.setVisibility(View.GONE);
    	ll_price_board.setVisibility(View.GONE);
    	view_footbar.setVisibility(View.GONE);
    	btn_zoom_chart.setImageResource(R.drawable.arrows_in);
    }
    
    
    /**
     * Undo of enlargeChart; making the board visible again is what marks the chart as not
     * enlarged.
     */
    private void restoreChart() {
    	view_titlebar.setVisibility(View.VISIBLE);
    	ll_price_board.setVisibility(View.VISIBLE);
    	view_footbar.setVisibility(View.VISIBLE);
    	btn_zoom_chart.setImageResource(R.drawable.arrows_out);
    }
    
    /**
     * Dropping any pending redraw before sending means repeated clicks queue at most one.
     */
    private void refreshChart() {
    	mActionHandler.removeMessages(REFRESH_AD_CHART);
		mActionHandler.sendEmptyMessage(REFRESH_AD_CHART);
    }

    /**
     * Not cancelable, so only yes or no closes it; yes stops the service, releasing its wake lock,
     * and finishes the activity.
     */
    private Dialog createConfirmDlgQuit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.are_you_sure_you_want_to_exit)
               .setCancelable(false)
               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   stopPollingService();
                	   finish();
                   }
               })
               .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog dlg = builder.create();
        return dlg;
    }
    
    private void createActionHandler() {
    	mActionHandler = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg)
    		{
 
    			super.handleMessage(msg);
    			
    			Bitmap bmp_iv_ag_chart_24h;
    			Bitmap bmp_iv_ag_chart_72h;
    			
    			switch (msg.what)
    			{
    			case UPDATE_AD_CHART_SUCCESS:
    			case REFRESH_AD_CHART:
    				// Degree follows the zoom state: 90 while the board is GONE, 0 otherwise.
    				bmp_iv_ag_chart_24h = loadChart_iv_ag_chart_24h(ll_price_board.getVisibility() == View.GONE ? 90 : 0);
    				bmp_iv_ag_chart_72h = loadChart_iv_ag_chart_72h(ll_price_board.getVisibility() == View.GONE ? 90 : 0);
   
    				// A missing first chart turns this redraw into a failure; the error text is
    				// set before sending so the failure branch shows it.
    				if (null == bmp_iv_ag_chart_24h) {
    					Log.e(TAG, "Null bitmap downloaded. abort renderring");
        				update_ad_chart_error_msg = getText(R.string.update_chart_failure_download);
        				mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_FAILURE);
        				break;
    				}
    				
    				iv_ag_chart_24h.setImageBitmap(bmp_iv_ag_chart_24h);
    				iv_ag_chart_72h.setImageBitmap(bmp_iv_ag_chart_72h);

    				iv_ag_chart_24h.setVisibility(View.VISIBLE);
    				iv_ag_chart_72h.setVisibility(View.VISIBLE);
    				tv_chart_update_msg.setVisibility(View.INVISIBLE);
    				pb_refreshing_chart.setVisibility(View.INVISIBLE);
    				btn_refresh_chart.setVisibility(View.VISIBLE);
    				btn_zoom_chart.setVisibility(View.VISIBLE);
    				// The worker thread changed chartTraffic before posting success, so the
    				// counter is redrawn here.
    				updateTrafficCounter();
    				break;
    			// Hides both images and shows the last error text; the refresh button comes back
    			// so the user can retry.
    			case UPDATE_AD_CHART_FAILURE:
    				iv_ag_chart_24h.setVisibility(View.INVISIBLE);
    				iv_ag_chart_72h.setVisibility(View.INVISIBLE);
    				tv_chart_update_msg.setText(update_ad_chart_error_msg);
    				tv_chart_update_msg.setVisibility(View.VISIBLE);
    				pb_refreshing_chart.setVisibility(View.INVISIBLE);
    				btn_refresh_chart.setVisibility(View.VISIBLE);
    				break;
    			default:
    				break;
    			}
    		}

    	};
    }
    
    /**
     * Switches the chart area to its loading look, then a worker thread tries poll up to three
     * times with a 3000 ms sleep after each failure. Three failed polls therefore sleep 9 s in all
     * before the failure message is posted; the first success posts one SUCCESS and stops.
     */
    protected void updateAGTDChart() {
    	tv_chart_update_msg.setVisibility(View.INVISIBLE);
    	pb_refreshing_chart.setVisibility(View.VISIBLE);
    	btn_refresh_chart.setVisibility(View.INVISIBLE);
    	
    	// create runnable thread
    	Thread refreshThread = new Thread(new Runnable(){

			@Override
			public void run() {
				for (int i = 0; i < 3; i ++) {
					if (poll()) {
	    				// Drops any queued success so the handler redraws once.
	    				mActionHandler.removeMessages(UPDATE_AD_CHART_SUCCESS);
	    	    		mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_SUCCESS);
	    	    		return;
	    			}
	    	    	SystemClock.sleep(3000);
				}
	    				
				mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_FAILURE);
			}
    		
			// A bad URL or an I/O error sets the matching error text and returns false. Otherwise
			// the byte count is added and the bitmap saved; the error text is written on this
			// thread and read on the UI thread when the failure message arrives.
			private boolean downloadBmp(String adPriceChartUrl, final String DOWNLOAD_CHART_FILE_NAME) {
	    		Log.v(TAG, "------ downloading " + adPriceChartUrl);
	    		
		    	// download the chart file
		    	URL url = null;
		    	try {
		    		url = new URL(adPriceChartUrl);
		    	} catch (MalformedURLException e) {
		    		e.printStackTrace();
		    		update_ad_chart_error_msg = getText(R.string.update_chart_failure_url);
		    		return false;
		    	}
		    	
		    	Bitmap bmTmp = null;
		    	try {
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bmTmp = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
					update_ad_chart_error_msg = getText(R.string.update_chart_failure_download);
					return false;
				}
		    	
		    	// Adds the size measureBitmapSize reports for this file name and stores the
		    	// running total, so it survives a restart.
		    	chartTraffic += ChartFileFactory.measureBitmapSize(DOWNLOAD_CHART_FILE_NAME);
				pricePst.saveChartTraffic(chartTraffic);
				
				// a failed save is reported, but the download still counts as done
				try {
					if (!ChartFileFactory.saveBitmap(bmTmp, DOWNLOAD_CHART_FILE_NAME))
	    			{
	    				Log.e(TAG, "failed to save the chart file: " + DOWNLOAD_CHART_FILE_NAME);
	    				sendFailureMsg(R.string.update_chart_failure_download);
	    			}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					sendFailureMsg(R.string.update_chart_failure_download);
				} catch (IOException e) {
					e.printStackTrace();
					sendFailureMsg(R.string.update_chart_failure_download);
				}
				
		    	return true;
	    	}
    		
   		// The && short-circuits: if the first download fails, the second is not tried, and each
   		// retry fetches both again.
   		private boolean poll() {
   			if (downloadBmp(URL_ADTD_PRICE_CHART_24H, CHART_FILE_NAME) && downloadBmp(URL_ADTD_PRICE_CHART_72H, CHART_FILE_NAME_72H)) {
   				return true;
   			}
   			return false;
   		}
   		
   		// The text is set before posting so the handler's failure branch shows this message.
   		private void sendFailureMsg(int msgId) {
   			update_ad_chart_error_msg = getText(msgId);
    		mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_FAILURE);
   		}
    	});
    	refreshThread.start();
    	   	
    }
    
    /**
     * Looks at up to 1000 running services and returns true on the first class name match.
     */
    private boolean isPollingServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000))
        {
        	if (service.service.getClassName().equals(POLLING_SERVICE_NAME))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The wake lock is acquired before the service starts; stopPollingService releases it only if
     * it is held, so a stop without a start never releases an unheld lock.
     */
    protected void startPollingService() {
		Log.v(TAG, "acquire the wake lock");
    	SilverPricePollingService.getLock(this).acquire(); 	
    	Intent intent = new Intent(this, SilverPricePollingService.class);
    	startService(intent);
    }
    
    protected void stopPollingService() {
    	// stop service actively
		Intent intent = new Intent(this, SilverPricePollingService.class);
		stopService(intent);
		Log.v(TAG, "release the wake lock");
		if (SilverPricePollingService.getLock(this).isHeld())
			SilverPricePollingService.getLock(this).release();
	}
    
    /**
     * Resets all five fields to the normal color, then applies the thresholds; a threshold of 0 or
     * less turns that side off. Top is checked after bottom, so if both match, the increase color
     * wins. With bottom 3800 and top 4200: "3750" gets the decrease color, "4300" the increase
     * color, "4000" stays normal; a string that does not parse as a number keeps the normal colors
     * and is logged.
     */
    private void updatePriceColor(String newestPriceStr) {
    	int colorNormal = getResources().getColor(R.color.price_change_color_normal);
		tv_newest_price.setTextColor(colorNormal);
		tv_close_price.setTextColor(colorNormal);
		tv_open_price.setTextColor(colorNormal);
		tv_highest_price.setTextColor(colorNormal);
		tv_lowest_price.setTextColor(colorNormal);
    	
		// get alert threshold
    	float topThreshold = silverSharedPref.getAgtdTopThreshold();
		float bottomThreshold = silverSharedPref.getAgtdBottomThreshold();
		
		// update price colors according to the newest price
		float newestPrice = 0;
		try {
			newestPrice = new Float(newestPriceStr).floatValue();
			if (bottomThreshold > 0 && newestPrice <= bottomThreshold) {
				int colorDec = getResources().getColor(R.color.price_change_color_decrease);
				tv_newest_price.setTextColor(colorDec);
				tv_close_price.setTextColor(colorDec);
				tv_open_price.setTextColor(colorDec);
				tv_highest_price.setTextColor(colorDec);
				tv_lowest_price.setTextColor(colorDec);
			}
			if (topThreshold > 0 && newestPrice >= topThreshold) {
				int colorInc = getResources().getColor(R.color.price_change_color_increase);
				tv_newest_price.setTextColor(colorInc);
				tv_close_price.setTextColor(colorInc);
				tv_open_price.setTextColor(colorInc);
				tv_highest_price.setTextColor(colorInc);
				tv_lowest_price.setTextColor(colorInc);
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "Unexpected format of price");
			e.printStackTrace();
		}
    }
    
    /**
     * Stored traffic plus chartTraffic, scaled by 1024 per step. For example 1500 + 700 = 2200
     * shows "2.15 KB", and 3000000 becomes 2929.69 KB, then "2.86 MB". String.format uses the
     * default locale, so the decimal separator follows the device.
     */
    private void updateTrafficCounter() {
    	float traffic = pricePst.getTraffic() + chartTraffic;
    	String trafficDisplay = traffic + " Byte";
		// 2048 bytes is shown as "2.00 KB", over 1024 KB as MB. Values of 1024 or less stay in bytes.
		if(traffic > 1024) {
			traffic = traffic*1.0f/1024;
			trafficDisplay = String.format("%.2f", traffic) + " KB";
		}
		if(traffic > 1024) {
			traffic = traffic*1.0f/1024;
			trafficDisplay = String.format("%.2f", traffic) + " MB";
		}
		tv_traffic.setText(getString(R.string.data_traffic) + " " + trafficDisplay);
    }
    
    /**
     * Inner class so it can reach the activity's views; it is only registered between onStart and
     * onStop. The bundle keys come from string resources, the same names the sender must use.
     */
    public class PriceDataReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
			// Bundle.getBoolean returns false for a missing key, so a broadcast without the flag
			// is handled as a failure.
			boolean success = bundle.getBoolean(getString(R.string.var_name_broadcast_success));
			
			if(success) {
				whenUpdateSucceeded(bundle);
			}
			else {
				whenUpdateFailed(bundle);
			}
		}
		
		private void whenUpdateSucceeded(Bundle bundle) {
			String dateStr = bundle.getString(getString(R.string.var_name_agtd_update_date));
			String timeStr = bundle.getString(getString(R.string.var_name_agtd_update_time));
			String newestPriceStr = bundle.getString(getString(R.string.var_name_agtd_newest_price));
			String closePriceStr = bundle.getString(getString(R.string.var_name_agtd_close_price));
			String openPriceStr = bundle.getString(getString(R.string.var_name_agtd_open_price));
			String highestPriceStr = bundle.getString(getString(R.string.var_name_agtd_highest_price));
			String lowestPriceStr = bundle.getString(getString(R.string.var_name_agtd_lowest_price));

			// Status goes to true first to show the time and hide the message; updatePriceColor
			// then replaces any failure color left from an earlier failure.
			setStatusOfPriceReport(true);
			tv_update_at.setText(dateStr + "  " + timeStr);
			tv_newest_price.setText(newestPriceStr);
			tv_open_price.setText(openPriceStr);
			tv_close_price.setText(closePriceStr);
			tv_highest_price.setText(highestPriceStr);
			tv_lowest_price.setText(lowestPriceStr);
			
			updatePriceColor(newestPriceStr);
			updateTrafficCounter();
		}
		
		/**
		 * Greys the board and shows the message carried by the broadcast.
		 */
		public void whenUpdateFailed(Bundle bundle) {
			setStatusOfPriceReport(false);
			String msg = bundle.getString(getString(R.string.var_name_broadcast_message));
			tv_msg.setText(msg);
		}

    }
}
