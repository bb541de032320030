/*
 * On startup, runs the forum application's own setup first and then initialises the push service
 * with debug logging turned off.
 */
package com.calvomex.metalPrice;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brasanix.forum.android.application.McForumApplication;

public class PreciousMetalPriceApplication extends McForumApplication {

	private static final String TAG = "PreciousMetalPriceApplication";
	
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

}
