package com.brasanix.base.android.ui.widget.gifview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The forum's GIF view: the ad package's GifView, whose nested types it inherits.
 */
public class GifView extends com.brasanix.ad.android.util.gif.GifView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
