/*
 * Shows the latest silver price report and three downloaded price charts, and lets the user start
 * or stop a background polling service. Prices arrive by two routes. On start they are read from
 * AgPricePersistence. While the activity is started, PriceDataReceiver takes broadcasts that carry
 * either new prices or a failure message. Charts are fetched on a worker thread that saves each
 * image to a file and posts messages to mActionHandler, which reloads the files on the UI thread
 * and rotates them 90 degrees when the chart is enlarged. Chart bytes are summed in chartTraffic
 * and persisted, and updateTrafficCounter shows them added to the stored price traffic.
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

public class AgPriceAct extends Activity 
{
	
	/**
	 * Registered in onStart and unregistered in onStop, so broadcasts update the views only while
	 * the activity is started. The extra keys are read from string resources, so the sender must
	 * use the same resource values.
	 */
	public class PriceDataReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Bundle bundle = intent.getExtras();
			
			// Bundle.getBoolean returns false when the key is absent, so a broadcast without the
			// flag is handled as a failure.
			boolean success = bundle.getBoolean(AgPriceAct.this.getString(R.string.var_name_broadcast_success));
		    if(success)
		    	whenUpdateSucceeded(bundle);
		    else 
		    	whenUpdateFailed(bundle);
		}
		
		private void whenUpdateSucceeded(Bundle bundle)
		{
			String dateStr = bundle.getString(AgPriceAct.this.getString(R.string.var_name_update_date));
		    String timeStr = bundle.getString(AgPriceAct.this.getString(R.string.var_name_update_time));
		    String highestPriceStr = bundle.getString(AgPriceAct.this.getString(R.string.var_name_highest_price));
		    String lowestPriceStr = bundle.getString(AgPriceAct.this.getString(R.string.var_name_lowest_price));
		    String openPriceStr = bundle.getString(AgPriceAct.this.getString(R.string.var_name_open_price));
			String lastClosePriceStr = bundle.getString(AgPriceAct.this.getString(R.string.var_name_last_close_price));
			String currentPriceStr = bundle.getString(AgPriceAct.this.getString(R.string.var_name_price));
			//Restore the enablity status of the price report
			setStatusOfPriceReport(true);
			//update the unit display
			int agUnit = silverSharedPref.getAGUnit();
			// Any unit other than AG_UNIT_CH_USOZ, including an unknown value, is labelled as CNY
			// per gram.
			if(agUnit != SilverSharedPreference.AG_UNIT_CH_USOZ)
			{
				tv_ag_unit.setText(getString(R.string.ag_unit_in_title_cny_gram));
			} else
			{
				tv_ag_unit.setText(getString(R.string.ag_unit_in_title_ch_usoz));
			}//end else
			//update the price report
			tv_update_at.setText(new StringBuilder(String.valueOf(dateStr)).append("  ").append(timeStr).toString());
			tv_current_price.setText(currentPriceStr);
			tv_close_price.setText(lastClosePriceStr);
			tv_open_price.setText(openPriceStr);
			tv_highest_price.setText(highestPriceStr);
			tv_lowest_price.setText(lowestPriceStr);
			
			// Runs after the texts are set, and sets the colours of all five prices.
			updatePriceColor(currentPriceStr);
			
			// Recomputes the traffic label from pricePst.getTraffic() plus the in-memory
			// chartTraffic.
			updateTrafficCounter();
		}
		
		/**
		 * Only the views change here. The previous price texts stay, but
		 * setStatusOfPriceReport(false) greys them and paints them with the failure colour. The
		 * message key is the literal "message", not a string resource.
		 */
		public void whenUpdateFailed(Bundle bundle)
		{
			//update the status
			setStatusOfPriceReport(false);
			//set the message to the view component
			String msg = bundle.getString("message");
			tv_msg.setText(msg);
		}
	}
	
	private final static String TAG = "AgPriceAct";
	
	/**
	 * File names that ChartFileFactory uses both to save downloads and to load them for display,
	 * one for each pager page.
	 */
	private static final String CHART_FILE_NAME = "AGPrice";
	private static final String CHART_FILE_NAME_72H = "AGPrice_72h";
	private static final String CHART_FILE_NAME_DAY = "AGPrice_day";
	
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DLG_ABOUT = 1;
	private static final int DLG_CFM_QUIT = 5;
	
	/**
	 * Menu item ids checked in onOptionsItemSelected.
	 */
	private static final int MENU_FEEDBACK = 257;
	private static final int MENU_ABOUT = 258;
	
	/**
	 * Compared with each running service's class name in isPollingServiceRunning, so it must match
	 * the full class name of SilverPricePollingService.
	 */
	private static final String POLLING_SERVICE_NAME = "com.calvomex.metalPrice.SilverPricePollingService";
	
	/**
	 * Asks the handler to reload the charts from their files. It shares a branch with
	 * UPDATE_AD_CHART_SUCCESS, and its value differs from 1 and 3 so the switch can tell the
	 * messages apart.
	 */
	private static final int REFRESH_AD_CHART = 2;
	
	/**
	 * Remote chart images fetched by refreshADChart; run() pairs each URL it downloads with one
	 * chart file name.
	 */
	private static final String URL_AD_PRICE_CHART_24H = "http://www.kitco.cn/cn/metals/silver/t24_ag_usoz_450x275.gif";
	private static final String URL_AD_PRICE_CHART_24H_CNY_GRAM = "http://www.kitco.cn/cn/metals/silver/t24_ag_cny_gram_450x275g.gif";
	private static final String URL_AD_PRICE_CHART_DAY = "http://price.zhjtong.com/1_silver_d_k.gif";
	private static final String URL_AD_PRICE_CHART_72H = "http://chart.icbctd.com/silver_72_320_240.gif";
	
	//Intent action相关
	private Handler mActionHandler;
	/**
	 * A new instance is created and registered on each onStart.
	 */
	private PriceDataReceiver dataReceiver;
	//视图组件
	private View view_titlebar;
	private TextView tv_ag_unit; 
	private TextView tv_update_at;
	private TextView tv_current_price;
	private TextView tv_close_price;
	private TextView tv_open_price;
	private TextView tv_highest_price;
	private TextView tv_lowest_price;
	private TextView tv_msg;
	private ImageButton btn_settings;
	private ImageButton btn_start;
	private ImageButton btn_stop;
	private ImageButton btn_power;
	private ImageButton btn_refresh_chart;
	private ImageButton btn_zoom_chart;
	private ProgressBar pb_refreshing_chart;
	private TextView tv_traffic;
	private View ll_price_board;
	private FootBar view_footbar;
	private TextView tv_chart_update_msg;
	private ImageView iv_ag_chart_24h;
	private ImageView iv_ag_chart_72h;
	private ImageView iv_ag_chart_day;
	/**
	 * Holds the three chart ImageViews, which are built in code rather than taken from the layout.
	 */
	private ViewPager viewPager;
	//其他工具和组件
	private MyToast mToast;
	/**
	 * Created anew in onStart, so it is null until the first onStart; the start button and the
	 * chart thread both write to it.
	 */
	private AgPricePersistence pricePst;
	private SilverSharedPreference silverSharedPref;
	//流量
	private int chartTraffic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mToast = new MyToast(this);
		
        setContentView(R.layout.ag_price_panel);
        
        view_titlebar = findViewById(R.id.view_titlebar);
        tv_ag_unit = (TextView)findViewById(R.id.tv_unit);
        tv_update_at = (TextView)findViewById(R.id.tv_update_at);
        tv_current_price = (TextView)findViewById(R.id.tv_current_price);
        tv_close_price = (TextView)findViewById(R.id.tv_close_price);
        tv_open_price = (TextView)findViewById(R.id.tv_open_price);
        tv_highest_price = (TextView)findViewById(R.id.tv_highest_price);
        tv_lowest_price = (TextView)findViewById(R.id.tv_lowest_price);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        btn_settings = (ImageButton)findViewById(R.id.btn_settings);
		btn_start = (ImageButton)findViewById(R.id.btn_start);
		btn_stop = (ImageButton)findViewById(R.id.btn_stop);
		btn_power = (ImageButton)findViewById(R.id.btn_power);
		btn_refresh_chart = (ImageButton)findViewById(R.id.btn_refresh_chart);
		btn_zoom_chart = (ImageButton)findViewById(R.id.btn_zoom_chart);
		pb_refreshing_chart = (ProgressBar)findViewById(R.id.pb_refreshing_chart);
		tv_chart_update_msg = (TextView)findViewById(R.id.tv_chart_update_msg);
		// The handler is built here on the UI thread, so its messages run there, and it must exist
		// before onResume posts REFRESH_AD_CHART.
		createActionHandler();
		
    	tv_traffic = (TextView)findViewById(R.id.tv_traffic);
    	ll_price_board = findViewById(R.id.ll_price_board);
    	view_footbar = (FootBar)findViewById(R.id.view_footbar);
    	
		// onResume and updatePriceColor read silverSharedPref, so it must be set before they run.
		silverSharedPref = new SilverSharedPreference(this);
		
		initializeControlButtons();
		
		initializeViewPager();
	}
	
	/**
	 * Builds a pager with three pages in the fixed order 24h, 72h, daily; views and titleList must
	 * keep the same index order.
	 */
	private void initializeViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		iv_ag_chart_24h = new ImageView(this);
		iv_ag_chart_72h = new ImageView(this);
		iv_ag_chart_day = new ImageView(this);
		
		final List<View> views = new ArrayList<View>();
		views.add(iv_ag_chart_24h);
		views.add(iv_ag_chart_72h);
		views.add(iv_ag_chart_day);
		
		final List<String> titleList = new ArrayList<String>();
		titleList.add(getString(R.string.hour_24));
		titleList.add(getString(R.string.hour_72));
		titleList.add(getString(R.string.k_line_daily));
		
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, because instantiateItem returns it, so an
				// identity check is enough.
				return view == object;
			}
			
			@Override
			public int getCount() {
				return views.size();
			}
			
			// Only detaches the view; the ImageView stays in views and is added back when that
			// position is instantiated again.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}
		};
		
		viewPager.setAdapter(pagerAdapter);
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Unknown ids return null, so no dialog is shown for them.
		Dialog dialog = null;
    	
        switch(id) 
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
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Rebuilt on each start so LoadSilverPrice reads the latest stored values.
		pricePst = new AgPricePersistence(this);
		
		LoadSilverPrice();
		
		//注册广播接收器
		dataReceiver = new PriceDataReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(getString(R.string.var_name_broadcast_ag_action));
    	// Registration follows the load, so the stored report shows until a broadcast replaces it.
    	registerReceiver(dataReceiver, filter);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		//注销广播接收器
		unregisterReceiver(dataReceiver);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Button state comes from the system's list of running services, not from a saved flag.
		if(isPollingServiceRunning())
		{
			Log.v(TAG, "the service is running");
			btn_start.setVisibility(View.INVISIBLE);
			btn_stop.setVisibility(View.VISIBLE);
		} else 
		{
			Log.v(TAG, "the service is NOT running");
			btn_start.setVisibility(View.VISIBLE);
			btn_stop.setVisibility(View.INVISIBLE);
		}
		
		// With querying switched off in preferences, the report is greyed and the paused message
		// replaces the update time.
		if(silverSharedPref.getAgQuerySwitch() == false)
		{
			setStatusOfPriceReport(false);
			tv_msg.setText(R.string.price_refreshing_paused);
		}
		
		// Redraws only when the 24h chart file exists. removeMessages keeps at most one refresh
		// pending, and the views' sizes used for scaling are read when the message runs.
		if(ChartFileFactory.bitmapExists(CHART_FILE_NAME) == true)
		{
			mActionHandler.removeMessages(REFRESH_AD_CHART);
			mActionHandler.sendEmptyMessageDelayed(REFRESH_AD_CHART, 20L);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
		menu.add(0, MENU_FEEDBACK, 0, R.string.feedback).setIcon(R.drawable.ic_menu_feedback);
		menu.add(0, MENU_ABOUT, 0, R.string.about).setIcon(android.R.drawable.ic_menu_info_details);
    	return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
        switch (item.getItemId())
        {
            case MENU_FEEDBACK:
            	UMFeedbackService.openUmengFeedbackSDK(this);
            	consumed = false;
            	break;
            case MENU_ABOUT:
                showDialog(DLG_ABOUT);
                break;
            default:
            	consumed = false;
            	break;
        }
        return consumed;
	}
	
	/**
	 * Fills the report from persisted values. A null date or time prints as "null" through
	 * String.valueOf and append.
	 */
	private void LoadSilverPrice()
	{
		Log.v(TAG, "load silver price");
		String dateStr = pricePst.getDate();
		String timeStr = pricePst.getTime();
		String currentPriceStr = pricePst.getPrice();
		String closePriceStr= pricePst.getLastClosePrice();
		String openPriceStr = pricePst.getOpenPrice();
		String highestPriceStr = pricePst.getHighestPrice();
		String lowestPriceStr = pricePst.getLowestPrice();
		
		//update the unit display
		int agUnit = silverSharedPref.getAGUnit();
		if(agUnit != SilverSharedPreference.AG_UNIT_CH_USOZ)
		{
			tv_ag_unit.setText(getString(R.string.ag_unit_in_title_cny_gram));
		} else
		{
			tv_ag_unit.setText(getString(R.string.ag_unit_in_title_ch_usoz));
		}
		
    	tv_update_at.setText(new StringBuilder(String.valueOf(dateStr)).append("  ").append(timeStr).toString());
    	tv_current_price.setText(currentPriceStr);
    	tv_close_price.setText(closePriceStr);
		tv_open_price.setText(openPriceStr);
		tv_highest_price.setText(highestPriceStr);
		tv_lowest_price.setText(lowestPriceStr);
		
		updatePriceColor(currentPriceStr);
		// The status is applied after updatePriceColor, so a stored failure overrides the colours
		// with the failure colour and shows the stored message.
		boolean status = pricePst.getStatus();
		setStatusOfPriceReport(status);
		tv_msg.setText("");
		if(status == false)
			tv_msg.setText(pricePst.getMessage());
		
		// Restores the chart byte count from the persisted value on each start.
		chartTraffic = pricePst.getChartTraffic();
		updateTrafficCounter();
	}

	/**
	 * Loads the saved 24h chart and scales it to the view's current width and height, rotated by
	 * degree; the two methods below do the same for their own files.
	 */
	private Bitmap loadChart_iv_ag_chart_24h(float degree)
	{
		Bitmap bmp = ChartFileFactory.scale(ChartFileFactory.loadBitmap(CHART_FILE_NAME), degree, iv_ag_chart_24h.getWidth(), iv_ag_chart_24h.getHeight());
		return bmp; 
	}
	
	private Bitmap loadChart_iv_ag_chart_72h(float degree)
	{
		Bitmap bmp = ChartFileFactory.scale(ChartFileFactory.loadBitmap(CHART_FILE_NAME_72H), degree, iv_ag_chart_72h.getWidth(), iv_ag_chart_72h.getHeight());
		return bmp; 
	}
	
	private Bitmap loadChart_iv_ag_chart_day(float degree)
	{
		Bitmap bmp = ChartFileFactory.scale(ChartFileFactory.loadBitmap(CHART_FILE_NAME_DAY), degree, iv_ag_chart_day.getWidth(), iv_ag_chart_day.getHeight());
		return bmp; 
	}
	
	/**
	 * True shows the update time and hides the message; it does not reset colours, which
	 * updatePriceColor does. False does the opposite and paints all five prices with the failure
	 * colour.
	 */
	private void setStatusOfPriceReport(boolean status)
	{
		tv_update_at.setEnabled(status);
		tv_current_price.setEnabled(status);
		tv_close_price.setEnabled(status);
		tv_open_price.setEnabled(status);
		tv_highest_price.setEnabled(status);
		tv_lowest_price.setEnabled(status);
		if(status == true)
		{
			tv_update_at.setVisibility(View.VISIBLE);
			tv_msg.setVisibility(View.INVISIBLE);
		} else 
		{
			tv_update_at.setVisibility(View.INVISIBLE);
			tv_msg.setVisibility(View.VISIBLE);
			int colorFailure = getResources().getColor(R.color.price_change_color_failure);
			tv_current_price.setTextColor(colorFailure);
			tv_close_price.setTextColor(colorFailure);
			tv_open_price.setTextColor(colorFailure);
			tv_highest_price.setTextColor(colorFailure);
			tv_lowest_price.setTextColor(colorFailure);
		}
	}
	
	private void initializeControlButtons()
	{
		btn_settings.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(AgPriceAct.this, SettingsAct.class);
				AgPriceAct.this.startActivity(intent);
			}
		});
		
		btn_start.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				pricePst.saveChartTraffic(0);//the start fetching is the beginning of the session
				startPollingService();
				//change button status
				btn_start.setVisibility(View.INVISIBLE);
				btn_stop.setVisibility(View.VISIBLE);
				mToast.showMsgLong(R.string.msg_quit_service_by_clicking_stop_button);
			}
		});
		
		btn_stop.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				stopPollingService();
				//change button status
				btn_stop.setVisibility(View.INVISIBLE);
				btn_start.setVisibility(View.VISIBLE);
				mToast.showMsgShort(R.string.msg_service_stopped);
			}
		});
		
		btn_power.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				showDialog(DLG_CFM_QUIT);
			}
		});
		
		btn_refresh_chart.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				refreshADChart();
			}
		});
		
		btn_zoom_chart.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The price board's visibility marks the mode: GONE means enlarged, so the click
				// restores; otherwise it enlarges.
				if(ll_price_board.getVisibility() == View.GONE)
				{
					restoreChart();
				} else 
				{
					enlargeChart();
				}
				refreshChart();//reload the charts rotated for the new layout
			}
		});
	}
	
	/**
	 * Hides the title bar, price board and foot bar so the pager fills the screen; while the board
	 * is GONE, the handler rotates the charts by 90 degrees.
	 */
	private void enlargeChart()
	{
		view_titlebar.setVisibility(View.GONE);
		ll_price_board.setVisibility(View.GONE);
		view_footbar.setVisibility(View.GONE);
		btn_zoom_chart.setImageResource(R.drawable.arrows_in);
	}
	
	private void restoreChart()
	{
		view_titlebar.setVisibility(View.VISIBLE);
		ll_price_board.setVisibility(View.VISIBLE);
		view_footbar.setVisibility(View.VISIBLE);
		btn_zoom_chart.setImageResource(R.drawable.arrows_out);
	}
	
	private void refreshChart()
	{
		// Dropping any pending refresh first keeps only one reload queued.
		mActionHandler.removeMessages(REFRESH_AD_CHART);
		mActionHandler.sendEmptyMessage(REFRESH_AD_CHART);
	}
	
	private Dialog createConfirmDlgQuit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.are_you_sure_you_want_to_exit)
			   .setCancelable(false)
			   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			   {
		           @Override
		           public void onClick(DialogInterface dialog, int id) 
		           {
		        	   stopPollingService();
		        	   AgPriceAct.this.finish();
		           }
			 })
			 .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
			 {
				 @Override
		         public void onClick(DialogInterface dialog, int id) 
				 {
		             dialog.cancel();
			     }
			 });
		       
		AlertDialog dlg = builder.create();
		return dlg;
	}
	
	/**
	 * Posted by the download thread. SUCCESS shares the reload branch with REFRESH_AD_CHART.
	 */
	private static final int UPDATE_AD_CHART_SUCCESS = 1;
	private static final int UPDATE_AD_CHART_FAILURE = 3;
	
	private void createActionHandler()
	{
		mActionHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
					case UPDATE_AD_CHART_SUCCESS:
					case REFRESH_AD_CHART:
					{
						// 0 degrees in the normal layout, 90 when the board is GONE (enlarged).
						float degree = (ll_price_board.getVisibility() != View.GONE) ? 0.0f : 90.0f  ;
						Bitmap bmp_iv_ag_chart_24h = loadChart_iv_ag_chart_24h(degree);
						Bitmap bmp_iv_ag_chart_72h = loadChart_iv_ag_chart_72h(degree);
						Bitmap bmp_iv_ag_chart_day = loadChart_iv_ag_chart_day((ll_price_board.getVisibility()!=View.GONE)?0.0f:90.0f);
						// Only the 24h bitmap is checked; when it loads, the other two are set
						// even if null, which clears those views.
						if(null == bmp_iv_ag_chart_24h )
						{
							Log.e(TAG, "Null bitmap downloaded. abort renderring");
							// A message sent with sendEmptyMessage carries no text, so the reason
							// goes through update_ad_chart_error_msg, which the failure branch
							// reads.
							update_ad_chart_error_msg = getText(R.string.update_chart_failure_download);
							mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_FAILURE);
						} else 
						{					
							iv_ag_chart_24h.setImageBitmap(bmp_iv_ag_chart_24h);
							iv_ag_chart_72h.setImageBitmap(bmp_iv_ag_chart_72h);
							iv_ag_chart_day.setImageBitmap(bmp_iv_ag_chart_day);
							iv_ag_chart_24h.setVisibility(View.VISIBLE);
							iv_ag_chart_72h.setVisibility(View.VISIBLE);
							iv_ag_chart_day.setVisibility(View.VISIBLE);
							tv_chart_update_msg.setVisibility(View.INVISIBLE);
							pb_refreshing_chart.setVisibility(View.INVISIBLE);
							btn_refresh_chart.setVisibility(View.VISIBLE);
							btn_zoom_chart.setVisibility(View.VISIBLE);
							updateTrafficCounter();
						}
						break;
					}
					// Hides all three charts, shows the stored reason and brings back the refresh
					// button; the zoom button is left as it is.
					case UPDATE_AD_CHART_FAILURE:
					{
						iv_ag_chart_24h.setVisibility(View.INVISIBLE);
						iv_ag_chart_72h.setVisibility(View.INVISIBLE);
						iv_ag_chart_day.setVisibility(View.INVISIBLE);
						tv_chart_update_msg.setText(update_ad_chart_error_msg);
						tv_chart_update_msg.setVisibility(View.VISIBLE);
						pb_refreshing_chart.setVisibility(View.INVISIBLE);
						btn_refresh_chart.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		};
	}
	
	/**
	 * Written by the download thread or the handler and read by the failure branch.
	 */
	private CharSequence update_ad_chart_error_msg = "";
	
	/**
	 * Shows the progress bar, then downloads on a background thread so network I/O does not block
	 * the UI thread; results reach the views only through mActionHandler messages.
	 */
	protected void refreshADChart()
	{
		tv_chart_update_msg.setVisibility(View.INVISIBLE);
		pb_refreshing_chart.setVisibility(View.VISIBLE);
		btn_refresh_chart.setVisibility(View.INVISIBLE);
		
		Thread refreshThread = new Thread(new Runnable()
		{
			
			// Builds the URL, downloads and decodes the image, adds to the traffic count, saves
			// the file and posts success. A failure at any step posts UPDATE_AD_CHART_FAILURE with
			// a reason and returns, and run() still tries the next chart.
			private void downloadBmp(String adPriceChartUrl, String chartFileName) {
				Log.v(TAG, "------ downloading " + adPriceChartUrl);
				URL url;
				try 
				{
					url = new URL(adPriceChartUrl);
				}catch(MalformedURLException e)
				{
					e.printStackTrace();
	    			sendFailureMsg(R.string.update_chart_failure_url);
		    		return;
				}
				
				Bitmap bmTmp;
				try 
	    		{
	    			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	    			conn.setDoInput(true);
	    			conn.connect();
	    			InputStream is = conn.getInputStream();
	    			bmTmp = BitmapFactory.decodeStream(is);
	    			is.close();
	    			conn.disconnect();
	    		} catch(IOException e)
	    		{
	    			e.printStackTrace();
	    			sendFailureMsg(R.string.update_chart_failure_download);
	    			return;
	    		}
				
				// Traffic is added and persisted before the save, using
				// ChartFileFactory.measureBitmapSize of the named file.
				chartTraffic += ChartFileFactory.measureBitmapSize(chartFileName);
				pricePst.saveChartTraffic(chartTraffic);
				
				//it is possible the bmTmp is null
				boolean result;
				try 
				{
					result = ChartFileFactory.saveBitmap(bmTmp, chartFileName);
					if(result == true)
					{
    					// Each saved chart posts success, so one refresh can reload the views up
    					// to three times; removing pending success messages collapses any still
    					// queued.
    					mActionHandler.removeMessages(UPDATE_AD_CHART_SUCCESS);
    					mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_SUCCESS);
					} else 
					{
						Log.e(TAG, "failed to save the chart file: " + chartFileName);
						sendFailureMsg(R.string.update_chart_failure_download);
					}
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
					sendFailureMsg(R.string.update_chart_failure_download);
				} catch (IOException e)
				{
					e.printStackTrace();
					sendFailureMsg(R.string.update_chart_failure_download);
				}
			}
			
			@Override
			public void run() 
			{
				// Downloads run one after another in page order on this single thread.
				downloadBmp(URL_AD_PRICE_CHART_24H, CHART_FILE_NAME);
				downloadBmp(URL_AD_PRICE_CHART_72H, CHART_FILE_NAME_72H);
				downloadBmp(URL_AD_PRICE_CHART_DAY, CHART_FILE_NAME_DAY);
			}
			
			private void sendFailureMsg(int id)
			{
				update_ad_chart_error_msg = getText(id);
				mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_FAILURE);
			}
		});
		refreshThread.start();
	}
	
	private boolean isPollingServiceRunning()
	{
		boolean running = false;
		
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Asks for up to 1000 running services and stops scanning at the first class-name match.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(1000);
		for(int i = 0; i < services.size(); i++)
		{
			if(services.get(i).service.getClassName().equals(POLLING_SERVICE_NAME))
			{
				running = true;
				break;
			}
		}
		return running;
	}

	protected void startPollingService()
	{
		Log.v(TAG, "acquire the wake lock");
		// The lock from getLock is acquired before the service starts and released in
		// stopPollingService.
		SilverPricePollingService.getLock(this).acquire();
		
		Intent intent = new Intent(this, SilverPricePollingService.class);
		startService(intent);
	}
	
	protected void stopPollingService()
	{
		Intent intent = new Intent(this, SilverPricePollingService.class);
		stopService(intent);
		
		Log.v(TAG, "release the wake lock");
		// Releases only when held, because releasing an unheld wake lock can throw.
		if(SilverPricePollingService.getLock(this).isHeld())
			SilverPricePollingService.getLock(this).release();
	}
	
	private void updatePriceColor(String currentPricestr)
	{
		// All five prices are reset to the normal colour first; only the current price may then be
		// recoloured.
		int colorNormal = getResources().getColor(R.color.price_change_color_normal);
		tv_current_price.setTextColor(colorNormal);
		tv_close_price.setTextColor(colorNormal);
		tv_open_price.setTextColor(colorNormal);
		tv_highest_price.setTextColor(colorNormal);
		tv_lowest_price.setTextColor(colorNormal);
		
		float topThreshold = silverSharedPref.getAgTopThreshold();
		float bottomThreshold = silverSharedPref.getAgBottomThreshold();
		
		try
		{
			float bPrice = (new Float(currentPricestr)).floatValue();
			// A threshold of 0 or less disables the highlight. Example: top 30.0 and price "30.5"
			// gives the increase colour.
			if(topThreshold > 0.00f && bPrice >= topThreshold)//Do not need to highlight when the threshold not yet set
			{
				int colorInc = getResources().getColor(R.color.price_change_color_increase);
				tv_current_price.setTextColor(colorInc);
			}
			
			float sPrice = (new Float(currentPricestr)).floatValue();
			// This check runs after the top one, so when both match the decrease colour wins.
			// Example: top 20, bottom 25, price 22 ends in the decrease colour.
			if(bottomThreshold > 0.00f && sPrice <= bottomThreshold)
			{
				int colorDec = getResources().getColor(R.color.price_change_color_decrease);
				tv_current_price.setTextColor(colorDec);
			}
		} catch(NumberFormatException e)
		{
			// A non-numeric price leaves all five prices in the normal colour.
			Log.e(TAG, "Unexpected format of price");
			e.printStackTrace();
		}
	}
	
	private void updateTrafficCounter()
	{
		// Total bytes are the persisted price traffic plus chartTraffic.
		float traffic = pricePst.getTraffic() + chartTraffic;
		
		String trafficBytes = String.valueOf(traffic);
		String trafficDisplay = new StringBuilder(trafficBytes).append(" Byte").toString();
		
		// Both checks are strictly greater-than, so 1024 bytes shows "1024.0 Byte". Example:
		// 3145728 bytes becomes 3072 KB, then "3.00 MB"; %.2f follows the default locale.
		if(traffic > 1024.0f)//When the traffic >1K
		{
			traffic = traffic * 1.0f / 1024.0f;
			String trafficKb = String.format("%.2f", traffic);
			trafficDisplay = new StringBuilder(trafficKb).append(" KB").toString();
		}
		
		if(traffic > 1024.0f)//When the traffic >1M (traffic is in KB here)
		{
			traffic = traffic * 1.0f / 1024.0f;
			String trafficMb = String.format("%.2f", traffic);
			trafficDisplay = new StringBuilder(trafficMb).append(" MB").toString();
		}
		
		tv_traffic.setText(new StringBuilder(String.valueOf(getString(R.string.data_traffic))).append(" ").append(trafficDisplay).toString());
	}
}
