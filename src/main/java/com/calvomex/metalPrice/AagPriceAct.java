/*
 * Shows a silver price board and two price charts, and lets the user start or stop a background
 * polling service. Prices arrive two ways: onStart shows the last values saved by
 * AagPricePersistence, and while started the activity takes broadcasts with action
 * "aag.price.updated" through PriceDataReceiver. Both paths set the texts and then colour them:
 * updatePriceColor compares buy and sell with thresholds from SilverSharedPreference, and
 * setStatusOfPriceReport greys the board when a report failed. Charts are downloaded on a worker
 * thread into files, and a main-thread Handler reloads them, scaled and rotated in enlarged mode,
 * into a two-page ViewPager.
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

import com.feedback.NotificationType;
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

/**
 * The activity only starts and stops the polling service; no lifecycle method here stops it, so it
 * keeps running after the activity stops until btn_stop or the quit dialog stops it.
 */
public class AagPriceAct extends Activity {
    
	private static final String TAG = "AagPriceAct";
	/**
	 * Set once in onCreate; onResume reads its query switch and updatePriceColor reads the top and
	 * bottom thresholds from it.
	 */
	private SilverSharedPreference sp;
	/**
	 * Recreated in each onStart and read by LoadSilverPrice for the last saved report.
	 */
	private AagPricePersistence pricePst;
	private View ll_price_board;
	private TextView tv_aag_unit;
	private TextView tv_update_at;
	private TextView tv_current_price;
	private TextView tv_buy_price_title;
	private TextView tv_buy_price;
	private TextView tv_sell_price_title;
	private TextView tv_sell_price;
	private TextView tv_highest_price_title;
	private TextView tv_highest_price;
	private TextView tv_lowest_price_title;
	private TextView tv_lowest_price;
	private TextView tv_msg;
	private ImageButton btn_settings;
	private ImageButton btn_start;
	private ImageButton btn_stop;
	private ImageButton btn_power;
	private MyToast mToast;
	/**
	 * Compared with each running service's class name in isPollingServiceRunning, so it must stay
	 * equal to the fully qualified name of SilverPricePollingService.
	 */
	private final static String POLLING_SERVICE_NAME = "com.calvomex.metalPrice.SilverPricePollingService";
	private ImageView iv_aag_chart_24h;
	private ImageView iv_aag_chart_72h;
	private PriceDataReceiver dataReceiver;
	private View view_titlebar;
	/**
	 * 进入小屏图表显示模式的按钮
	 */
	private ImageButton btn_zoom_chart;
	/**
	 * 彩色图表的Url
	 */
	private static final String URL_AD_PRICE_CHART_24H = "http://wap.zhjtong.com/1_ying_230_180.gif";
	private static final String URL_AD_PRICE_CHART_72H = "http://price.zhjtong.com/1_ying_72_230_180.gif";
	/**
	 * Names under which ChartFileFactory saves the downloaded 24-hour and 72-hour charts and later
	 * loads them; the download thread and the redraw must use the same name.
	 */
	private static final String CHART_FILE_NAME = "AAGPrice";
	private static final String CHART_FILE_NAME_72H = "AAGPrice_72h";
	/**
	 * 刷新新的图表的handler
	 */
	private Handler mActionHandler;
	/**
	 * Message codes for mActionHandler: REFRESH_AD_CHART and UPDATE_AD_CHART_SUCCESS both redraw
	 * from the saved files, while UPDATE_AD_CHART_FAILURE shows update_ad_chart_error_msg.
	 */
	private final static int REFRESH_AD_CHART = 2;
	private final static int UPDATE_AD_CHART_SUCCESS = 1;
	private final static int UPDATE_AD_CHART_FAILURE = 3;
	private TextView tv_chart_update_msg;
	/**
	 * Written by the download thread just before it posts UPDATE_AD_CHART_FAILURE, and read by the
	 * handler on the main thread when that message runs.
	 */
	private CharSequence update_ad_chart_error_msg = "";
	private ViewPager viewPager;
	/**
	 * 刷新小图表时的提示用滚动条
	 */
	private ProgressBar pb_refreshing_chart;
	/**
	 * 用于刷新图表的按钮
	 */
	private ImageButton btn_refresh_chart;
	private FootBar view_footbar;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mToast = new MyToast(this);
        initializeUMeng();
        
        setContentView(R.layout.aag_price_panel);
        
        view_titlebar = findViewById(R.id.view_titlebar);
        
        tv_aag_unit = (TextView)findViewById(R.id.tv_unit);
        
        tv_update_at = (TextView)findViewById(R.id.tv_update_at);
        
        tv_current_price = (TextView)findViewById(R.id.tv_current_price);

        tv_buy_price_title = (TextView)findViewById(R.id.tv_buy_price_title);
        
        tv_buy_price = (TextView)findViewById(R.id.tv_buy_price);
       
        tv_sell_price_title = (TextView)findViewById(R.id.tv_sell_price_title);
        tv_sell_price = (TextView)findViewById(R.id.tv_sell_price);
        
        tv_highest_price_title = (TextView)findViewById(R.id.tv_highest_price_title);
        tv_highest_price = (TextView)findViewById(R.id.tv_highest_price);

        tv_lowest_price_title = (TextView)findViewById(R.id.tv_lowest_price_title);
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

        // 在控件初始化以后再创建Handler
        createActionHandler();
        
        ll_price_board = findViewById(R.id.ll_price_board);
        view_footbar = (FootBar)findViewById(R.id.view_footbar);
        
        // Created after the views are bound; nothing in onCreate reads it, but onResume and
        // updatePriceColor do later.
        sp = new SilverSharedPreference(this);
        initializeControlButtons();
        initializeViewPager();
    }
    
    private void initializeViewPager() {
        // Page 0 is the 24-hour chart and page 1 the 72-hour chart; titleList follows the same
        // order, so both lists must stay the same length and aligned.
        viewPager = (ViewPager)findViewById(R.id.viewpager);
		
        iv_aag_chart_24h = new ImageView(this);
        iv_aag_chart_72h = new ImageView(this);
        
        final ArrayList<View> views = new ArrayList<View>();
        views.add(iv_aag_chart_24h);
        views.add(iv_aag_chart_72h);
        
        final List<String> titleList = new ArrayList<String>();
        titleList.add(getString(R.string.hour_24));
        titleList.add(getString(R.string.hour_72));
        
        PagerAdapter pagerAdapter = new PagerAdapter() {
            
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as its key, so a page matches its
                // key only by identity.
                return arg0 == arg1;
            }
            
            @Override
            public int getCount() {
                return views.size();
            }
            
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager)container).removeView(views.get(position));
            }
            
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager)container).addView(views.get(position));
                return views.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }
        };
        
        viewPager.setAdapter(pagerAdapter);
        
	}

	final static private int DLG_ABOUT = 1;
    final static private int DLG_CFM_QUIT = 5;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Called through showDialog with DLG_ABOUT from the menu or DLG_CFM_QUIT from btn_power;
        // any other id yields null.
        Dialog dlg = null;
        switch (id) {
            case DLG_ABOUT: {
                dlg = AboutDialog.create(this);
                break;
            }
            case DLG_CFM_QUIT: {
                dlg = createConfirmDlgQuit();
                break;
            }
            default: {
                dlg = null;
            }
        }
        return dlg;
    }

    private void initializeUMeng() {
        // Runs the analytics SDK's error, update and online-config setup once per creation;
        // onResume and onPause report to the same agent.
        MobclickAgent.onError(this);
        MobclickAgent.update(this);
        MobclickAgent.setUpdateOnlyWifi(false);
        MobclickAgent.updateOnlineConfig(this);
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
	}

	@Override
    protected void onStart() {
        super.onStart();
        
        // A fresh persistence object on each start, so LoadSilverPrice shows whatever was saved
        // while the activity was stopped.
        pricePst = new AagPricePersistence(this);
        
        LoadSilverPrice();
        
        // register PriceDataReceiver to receive broadcast from SilverPricePollingService
        dataReceiver = new PriceDataReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this action is received; a sender must broadcast with exactly this string.
        filter.addAction("aag.price.updated");
        registerReceiver(dataReceiver, filter);
    }

	@Override
	protected void onStop() {
		// The receiver registered in onStart is removed here, so broadcasts sent while stopped are
		// missed and the board is reloaded from persistence on the next onStart.
		super.onStop();
		// unregister PriceDataReceiver
		unregisterReceiver(dataReceiver);
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        
        // Button state comes from the system's list of running services rather than a field, so it
        // also reflects a service started by an earlier instance of this activity.
        if (isPollingServiceRunning()) {
        	Log.v(TAG, "the service is running");
        	
            btn_start.setVisibility(View.INVISIBLE);
            btn_stop.setVisibility(View.VISIBLE);
        } else {
        	Log.v(TAG, "the service is NOT running");
            
            btn_start.setVisibility(View.VISIBLE);
            btn_stop.setVisibility(View.INVISIBLE);
        }
        
        // With the query switch off, the board is shown disabled with the paused text, replacing
        // any message LoadSilverPrice set in onStart.
        if (!sp.getAagQuerySwitch()) {
        	setStatusOfPriceReport(false);
            tv_msg.setText(R.string.price_refreshing_paused);
        }
        
		// Only the 24-hour file is checked, though the posted message redraws both charts. Posting
		// with a 20 ms delay runs the scaling, which reads the image views' width and height,
		// after onResume returns, and removeMessages first keeps a single redraw pending.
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

	final static private int MENU_FEEDBACK = 257;
	final static private int MENU_ABOUT = 258;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_FEEDBACK, Menu.NONE, R.string.feedback)
        	.setIcon(R.drawable.ic_menu_feedback);
        menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.about)
        	.setIcon(android.R.drawable.ic_menu_info_details);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case MENU_ABOUT: {
                showDialog(DLG_ABOUT);
                break;
            }
            case MENU_FEEDBACK: {
            	UMFeedbackService.openUmengFeedbackSDK(this);
            }
            default: {
                ret = false;
            }
        }
        
        return ret;
    }
    
	/**
	 * Fills the board from the last saved report; onStart calls it before registering the
	 * receiver, so later live broadcasts overwrite these values.
	 */
	private void LoadSilverPrice() {
		Log.v(TAG, "load silver price");
		
		String dateStr = pricePst.getDate();
		String timeStr = pricePst.getTime();
		String buyPriceStr = pricePst.getBuyPrice();
		String sellPriceStr = pricePst.getSellPrice();

		tv_aag_unit.setText(getString(R.string.aag_unit_in_title_cny_gram));
		tv_update_at.setText(dateStr + "  " + timeStr);
		tv_buy_price.setText(pricePst.getBuyPrice());
		tv_sell_price.setText(pricePst.getSellPrice());
		tv_highest_price.setText(pricePst.getHighestPrice());
		tv_lowest_price.setText(pricePst.getLowestPrice());
		tv_current_price.setText(pricePst.getPrice());

		// Colours are set before the status, so a failed report ends with the failure colour from
		// setStatusOfPriceReport on top of any threshold colour.
		updatePriceColor(buyPriceStr, sellPriceStr);

		boolean status = pricePst.getStatus();
		setStatusOfPriceReport(status);

		// The message line is cleared first and refilled only for a failed report, so an old error
		// does not stay after a good report.
		tv_msg.setText("");
		if (!status) {
			tv_msg.setText(pricePst.getMessage());
		}
	}

    /**
     * 装载24小时图表文件，并按给定角度旋转缩放到控件大小。
     * @return 缩放后的图表，若无法装载则为null。
     */
	private Bitmap loadChart_iv_aag_chart_24h(float degree) {
		final Bitmap bmp = ChartFileFactory.scale(
				ChartFileFactory.loadBitmap(CHART_FILE_NAME),
				degree,
				iv_aag_chart_24h.getWidth(), iv_aag_chart_24h.getHeight());
		return bmp;
	}
	
	/**
	 * Mirrors the 24-hour loader, using the 72-hour file and the 72-hour image view's size.
	 */
	private Bitmap loadChart_iv_aag_chart_72h(float degree) {
		final Bitmap bmp = ChartFileFactory.scale(
				ChartFileFactory.loadBitmap(CHART_FILE_NAME_72H),
				degree,
				iv_aag_chart_72h.getWidth(), iv_aag_chart_72h.getHeight());
		return bmp;
	}

	/**
	 * 设置价格报告是否可用的状态
	 * @param status 设置状态，true 可读，false 不可读。
	 */
	private void setStatusOfPriceReport(boolean status) {
        // Enabling changes state but not colour: with status true the old text colours stay, so
        // callers follow it with updatePriceColor, while false paints every price in the failure
        // colour below.
        tv_update_at.setEnabled(status);
        
        tv_buy_price.setEnabled(status);
        tv_buy_price_title.setEnabled(status);
        
        tv_sell_price.setEnabled(status);
        tv_sell_price_title.setEnabled(status);
        
        tv_current_price.setEnabled(status);
        
        tv_highest_price_title.setEnabled(status);
        tv_highest_price.setEnabled(status);
        
        tv_lowest_price_title.setEnabled(status);
        tv_lowest_price.setEnabled(status);
        
        // Exactly one of the update time and the message line is visible at a time.
        if (status) {
            tv_update_at.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.INVISIBLE);
        } else {
            tv_update_at.setVisibility(View.INVISIBLE);
            tv_msg.setVisibility(View.VISIBLE);
                        
            int colorFailure = getResources().getColor(R.color.price_change_color_failure);
            tv_buy_price.setTextColor(colorFailure);
            tv_sell_price.setTextColor(colorFailure);
            tv_current_price.setTextColor(colorFailure);
            tv_highest_price.setTextColor(colorFailure);
            tv_lowest_price.setTextColor(colorFailure);
        }
	}

	private void initializeControlButtons() {
        
        btn_settings.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AagPriceAct.this, SettingsAct.class);
                startActivity(intent);
            }
        });

        // Start and stop swap visibility so only one shows; onResume resets the pair from the
        // running-service list.
        btn_start.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	startPollingService();
                btn_start.setVisibility(View.INVISIBLE);
                btn_stop.setVisibility(View.VISIBLE);
                mToast.showMsgLong(R.string.msg_quit_service_by_clicking_stop_button);
            }
        });
        
        btn_stop.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	stopPollingService();
                btn_stop.setVisibility(View.INVISIBLE);
                btn_start.setVisibility(View.VISIBLE);
                mToast.showMsgShort(R.string.msg_service_stopped);
            }
        });

        btn_power.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The quit dialog is the path that stops the service as well as closing the
            	// activity.
            	showDialog(DLG_CFM_QUIT);
            }
        });
        
        btn_refresh_chart.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                refreshADChart();
            }
        });
        
        btn_zoom_chart.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The price board's visibility is the only flag for enlarged mode, with GONE
            	// meaning enlarged; this toggles the mode, and refreshChart then redraws with the
            	// rotation of the new mode.
            	if (ll_price_board.getVisibility() == View.GONE) {
            		restoreChart();
            	} else {
            		enlargeChart();
            	}
            	
            	refreshChart();
            }
        });
    }

	/**
	 * 进入图表小屏显示模式
	 */
	private void enlargeChart() {
		view_titlebar.setVisibility(View.GONE);
		ll_price_board.setVisibility(View.GONE);
		view_footbar.setVisibility(View.GONE);
		btn_zoom_chart.setImageResource(R.drawable.arrows_in);
	}

	/**
	 * 退出图表小屏显示模式
	 */
	private void restoreChart() {
		view_titlebar.setVisibility(View.VISIBLE);
		ll_price_board.setVisibility(View.VISIBLE);
		view_footbar.setVisibility(View.VISIBLE);
		btn_zoom_chart.setImageResource(R.drawable.arrows_out);
	}

	private void refreshChart() {
		// Dropping any pending redraw before sending keeps at most one REFRESH_AD_CHART queued,
		// however often the button is tapped.
		mActionHandler.removeMessages(REFRESH_AD_CHART);
		mActionHandler.sendEmptyMessage(REFRESH_AD_CHART);
	}

	/**
	 * Not cancelable, so only Yes or No closes it; Yes stops the service and releases its wake
	 * lock before finishing the activity.
	 */
	private Dialog createConfirmDlgQuit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.are_you_sure_you_want_to_exit)
               .setCancelable(false)
               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       stopPollingService();
                       AagPriceAct.this.finish();
                   }
               })
               .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                   }
               });
        AlertDialog dlg = builder.create();
        return dlg;
    }

	private void createActionHandler() {
		// Created on the main thread in onCreate with no Looper given, so it binds to that thread
		// and handleMessage runs there even for messages the download thread sends.
		mActionHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case UPDATE_AD_CHART_SUCCESS: 
					// A finished download and a plain refresh take the same path: both charts are
					// reloaded from their saved files, not from the bitmap just downloaded.
					case REFRESH_AD_CHART: {
						// 小屏图表模式下两张图表都旋转90度
						float degree_24h = 0;
						float degree_72h = 0;
						// Enlarged mode rotates both charts by 90 degrees: after a zoom tap from
						// normal mode hides the board, this redraw loads both files at 90 degrees,
						// scaled to each view's current width and height.
						if (ll_price_board.getVisibility() != View.GONE) {
							degree_24h = 0;
							degree_72h = 0;
						} else {
							degree_24h = 90;
							degree_72h = 90;
							
						}
						
					    final Bitmap bmp_24h = loadChart_iv_aag_chart_24h(degree_24h);
		                final Bitmap bmp_72h = loadChart_iv_aag_chart_72h(degree_72h);

						// Only the 24-hour bitmap decides the outcome; on null the message is
						// stored and UPDATE_AD_CHART_FAILURE is sent to this same handler, so the
						// failure view appears on a later pass.
						if (null == bmp_24h) {
							Log.e(TAG, "Null bitmap downloaded. abort renderring");
							update_ad_chart_error_msg = getText(R.string.update_chart_failure_download);
							mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_FAILURE);
						} else {
							// Success shows both charts and the zoom button, hides the progress
							// bar and message, and brings back the refresh button.
							iv_aag_chart_24h.setImageBitmap(bmp_24h);
							iv_aag_chart_72h.setImageBitmap(bmp_72h);
							
							iv_aag_chart_24h.setVisibility(View.VISIBLE);
							iv_aag_chart_72h.setVisibility(View.VISIBLE);
							
							tv_chart_update_msg.setVisibility(View.INVISIBLE);
							
							pb_refreshing_chart.setVisibility(View.INVISIBLE);
							btn_refresh_chart.setVisibility(View.VISIBLE);
							
							btn_zoom_chart.setVisibility(View.VISIBLE);
						}
						break;
					}
					case UPDATE_AD_CHART_FAILURE: {
						// Failure hides both charts, shows the text last stored in
						// update_ad_chart_error_msg and brings back the refresh button; the zoom
						// button keeps its visibility.
						iv_aag_chart_24h.setVisibility(View.INVISIBLE);
						iv_aag_chart_72h.setVisibility(View.INVISIBLE);
						
						tv_chart_update_msg.setText(update_ad_chart_error_msg);
						tv_chart_update_msg.setVisibility(View.VISIBLE);
						
						pb_refreshing_chart.setVisibility(View.INVISIBLE);
						btn_refresh_chart.setVisibility(View.VISIBLE);
						break;
					}
					default: {
						break;
					}
				}
			}
		};
	}

	protected void refreshADChart() {
	    // Puts the chart area into its busy state on the main thread, then does the network work
	    // on a new thread so it stays off the UI thread.
	    tv_chart_update_msg.setVisibility(View.INVISIBLE);
	    pb_refreshing_chart.setVisibility(View.VISIBLE);
	    btn_refresh_chart.setVisibility(View.INVISIBLE);
	    
		Thread refreshThread = new Thread(new Runnable() {
			// Downloads one image, decodes it and saves it under chartFileName; each step that
			// fails posts UPDATE_AD_CHART_FAILURE with its own message and returns, and a
			// successful save posts UPDATE_AD_CHART_SUCCESS.
			private void downloadBmp(String adPriceChartUrl, String chartFileName) {
				Log.d(TAG, "------ downloading " + adPriceChartUrl);
				final URL url;
                try {
	                url = new URL(adPriceChartUrl);
                } catch (MalformedURLException e) {
	                e.printStackTrace();
					sendFailureMsg(R.string.update_chart_failure_url);
					return;
                }
                
                final Bitmap bmTmp;
                try {
	                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	                conn.setDoInput(true);
	                conn.connect();

	                InputStream is = conn.getInputStream();
	                bmTmp = BitmapFactory.decodeStream(is);
	                is.close();
	                conn.disconnect();
                } catch (IOException e) {
	                e.printStackTrace();
					sendFailureMsg(R.string.update_chart_failure_download);
					return;
                }

                try {
	                if (!ChartFileFactory.saveBitmap(bmTmp, chartFileName)) {
						Log.e(TAG, "failed to save the chart file: " + chartFileName);
						sendFailureMsg(R.string.update_chart_failure_download);
	                } else {
						// Removing a pending success first means that if both downloads finish
						// before the main thread runs, they cause one redraw rather than two; each
						// redraw reads both files anyway.
						mActionHandler.removeMessages(UPDATE_AD_CHART_SUCCESS);
						mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_SUCCESS);
	                }
                } catch (FileNotFoundException e) {
	                e.printStackTrace();
					sendFailureMsg(R.string.update_chart_failure_download);
                } catch (IOException e) {
	                e.printStackTrace();
					sendFailureMsg(R.string.update_chart_failure_download);
                }
				
			}

			@Override
            public void run() {
				// The 72-hour download runs even when the 24-hour one failed, because downloadBmp
				// only returns, so one refresh can post a failure and then a success.
				downloadBmp(URL_AD_PRICE_CHART_24H, CHART_FILE_NAME);
				downloadBmp(URL_AD_PRICE_CHART_72H, CHART_FILE_NAME_72H);
            }

			// Sets the shared message field from this worker thread before posting; the handler
			// reads it when the message runs on the main thread.
			private void sendFailureMsg(int msgId) {
                update_ad_chart_error_msg = getText(msgId);
                mActionHandler.sendEmptyMessage(UPDATE_AD_CHART_FAILURE);
            }
		});
	
		refreshThread.start();
    }
	
	// ////////////////////// Polling Service //////////////////////

	/**
	 * Determine if the polling service is running by checking the class
	 * names of all running services.
	 * 
	 * @return true, if the polling service is running, otherwise false.
	 */
	private boolean isPollingServiceRunning() {
	    ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	    
	    // Asks for at most 1000 running services; a match on the class name alone counts as
	    // running.
	    List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(1000);
	    for (int i = 0; i < runningServices.size(); i++) {
	    	ActivityManager.RunningServiceInfo serviceInfo = runningServices.get(i);
	        if (serviceInfo.service.getClassName().equals( POLLING_SERVICE_NAME)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Broadcast receiver to receive price data broadcasted by SilverPricePollingService
	 */
	public class PriceDataReceiver extends BroadcastReceiver {

		@Override
        public void onReceive(Context context, Intent intent) {
	        Bundle bundle = intent.getExtras();
	        // The flag and every value are read under keys taken from string resources, so sender
	        // and receiver must use the same strings; a missing flag reads as false and takes the
	        // failure path.
	        boolean success = bundle.getBoolean(getString(R.string.var_name_broadcast_success));
	        if (success) {
	        	whenUpdateSucceeded(bundle);
	        } else {
	        	whenUpdateFailed(bundle);
	        }
        }

		private void whenUpdateSucceeded(Bundle bundle) {
	        String dateStr = bundle.getString(getString(R.string.var_name_aag_update_date));
		    String timeStr = bundle.getString(getString(R.string.var_name_aag_update_time));
		    String buyPriceStr = bundle.getString(getString(R.string.var_name_aag_buy_price));
		    String sellPriceStr = bundle.getString(getString(R.string.var_name_aag_sell_price));
		    String highestPriceStr = bundle.getString(getString(R.string.var_name_aag_highest_price));
		    String lowestPriceStr = bundle.getString(getString(R.string.var_name_aag_lowest_price));
		    String priceStr = bundle.getString(getString(R.string.var_name_aag_price));
		    // The board is enabled before the texts are set and recoloured, so updatePriceColor
		    // replaces the failure colour left by an earlier failed report.
		    setStatusOfPriceReport(true);
            
            tv_update_at.setText(dateStr + "  " + timeStr);
            tv_buy_price.setText(buyPriceStr);
            tv_sell_price.setText(sellPriceStr);
            tv_highest_price.setText(highestPriceStr);
            tv_lowest_price.setText(lowestPriceStr);
            tv_current_price.setText(priceStr);
            
            updatePriceColor(buyPriceStr, sellPriceStr);
        }

        public void whenUpdateFailed(Bundle bundle) {
	        setStatusOfPriceReport(false);
            // Unlike the other values, the failure text is read under the literal key "message",
            // not a resource string.
            String msg = bundle.getString("message");
            tv_msg.setText(msg);
        }
	}
	
	protected void startPollingService() {
		// Acquire the wake lock, then start the service.
		Log.v(TAG, "acquire the wake lock");
		// The lock from SilverPricePollingService.getLock is acquired before the service starts,
		// and stopPollingService releases it.
		SilverPricePollingService.getLock(this).acquire();
		
		Intent intent = new Intent(this, SilverPricePollingService.class);
		startService(intent);
	}

	protected void stopPollingService() {
		Intent intent = new Intent(this, SilverPricePollingService.class);
		stopService(intent);
		
		Log.v(TAG, "release the wake lock");
		// Releases only while the lock is held, so stopping twice, or stopping without a prior
		// start, never releases a lock that is not held.
		if (SilverPricePollingService.getLock(this).isHeld()) {
			SilverPricePollingService.getLock(this).release();
		}
	}
	
	private void updatePriceColor(String buyPriceStr, String sellPriceStr){
		// All five prices are reset to the normal colour first, so a threshold colour from an
		// earlier report does not stay when the new one no longer crosses it.
		int colorNormal = getResources().getColor(R.color.price_change_color_normal);
        tv_buy_price.setTextColor(colorNormal);
        tv_sell_price.setTextColor(colorNormal);
        tv_highest_price.setTextColor(colorNormal);
        tv_lowest_price.setTextColor(colorNormal);
        tv_current_price.setTextColor(colorNormal);
        
        float topThreshold = sp.getAagTopThreshold();
        float bottomThreshold = sp.getAagBottomThreshold();
        float buyPrice = 0;
        float sellPrice = 0;
        
		try{
	        buyPrice = new Float(buyPriceStr);
	        // A threshold of zero or less turns its check off. With a top threshold of 5.0 and
	        // a buy price of "5.20", buy and current take the increase colour.
	        if((topThreshold > 0) &&( buyPrice >= topThreshold)){
		        int colorInc = getResources().getColor(R.color.price_change_color_increase);
		        tv_buy_price.setTextColor(colorInc);
		        tv_current_price.setTextColor(colorInc);
	        }
	        
	        // Sell is checked after buy, so when both thresholds are crossed the current price
	        // ends in the decrease colour: with top 5.0, bottom 5.5, buy "5.20" and sell "5.10",
	        // buy takes the increase colour while sell and current take the decrease colour.
	        sellPrice = new Float(sellPriceStr);
	        if((bottomThreshold > 0) && (sellPrice <= bottomThreshold)){
	        	int colorDec = getResources().getColor(R.color.price_change_color_decrease);
	        	tv_sell_price.setTextColor(colorDec);
		        tv_current_price.setTextColor(colorDec);
	        }
		}catch(NumberFormatException e){
			Log.e(TAG, "Unexpected format of price");
            e.printStackTrace();
		}
        
		
	}
}
