package com.brasanix.share.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The share screen's busy indicator: the ad package's spinning image.
 */
public class MCShareProgressBar extends com.brasanix.ad.android.ui.widget.MCProgressBar {

	public MCShareProgressBar(Context context) {
		super(context);
	}

	public MCShareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
