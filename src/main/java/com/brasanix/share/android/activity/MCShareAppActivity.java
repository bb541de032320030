package com.brasanix.share.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brasanix.share.android.activity.utils.MCShareResourceUtil;
import com.brasanix.share.android.view.MCShareStatusView;

import java.util.Locale;

/**
 * The share screen. It takes the extras the launch helpers put (appKey, shareContent, shareUrl,
 * smsUrl, sharePic, shareImageFilePath); the sites are asked for in the device's language and
 * country.
 */
public class MCShareAppActivity extends Activity {

	private MCShareStatusView shareStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MCShareResourceUtil.getR(this, "layout", "mc_share_share_status"));
		shareStatusView = (MCShareStatusView) findViewById(MCShareResourceUtil.getR(this, "id",
				"mcShareStatus"));
		Intent intent = getIntent();
		Locale locale = Locale.getDefault();
		shareStatusView.initData(intent.getStringExtra("appKey"), locale.getLanguage(),
				locale.getCountry(), intent.getStringExtra("shareUrl"),
				intent.getStringExtra("smsUrl"), intent.getStringExtra("shareContent"),
				intent.getStringExtra("sharePic"), intent.getStringExtra("shareImageFilePath"));
	}

	@Override
	protected void onDestroy() {
		shareStatusView.recycleBitmap();
		super.onDestroy();
	}
}
