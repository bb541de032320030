package com.brasanix.base.android.ui.activity.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The forum's busy indicator: the ad package's spinning image.
 */
public class MCProgressBar extends com.brasanix.ad.android.ui.widget.MCProgressBar {

	public MCProgressBar(Context context) {
		super(context);
	}

	public MCProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
