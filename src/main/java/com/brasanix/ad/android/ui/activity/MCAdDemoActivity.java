/*
 * Demo screen that loads the "main" layout, looks up the box1 container and records position 201
 * in its list; the inherited init hooks stay empty.
 */
package com.brasanix.ad.android.ui.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.base.forum.android.util.MCResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:客户端演示类
 * 
 */
public class MCAdDemoActivity extends BaseActivity implements MCAdConstant {
	 /**
	  * This field hides the inherited protected adResource, so code in this class sees only the
	  * value assigned in onCreate.
	  */
	 private MCResource adResource;
	 private List<Integer> positions = new ArrayList<Integer>();

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate already runs the three empty init hooks before the layout below is set.
		super.onCreate(savedInstanceState);
		adResource = MCResource.getInstance(this);
		setContentView(adResource.getLayoutId("main"));
		RelativeLayout box1 = (RelativeLayout) findViewById(adResource.getViewId("box1"));
        positions.add(new Integer(201));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void initViews() {
	}
	@Override
	protected void initWidgetActions() {
	}
	@Override
	protected void initData() {
	}
	  
}
