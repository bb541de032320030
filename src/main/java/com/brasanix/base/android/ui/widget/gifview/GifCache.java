package com.brasanix.base.android.ui.widget.gifview;

import android.content.Context;

/**
 * The forum's GIF loader: the ad package's GifCache, whose callback type it inherits.
 */
public class GifCache extends com.brasanix.ad.android.util.gif.GifCache {

	public GifCache(Context context, String url, GifCallback callback) {
		super(context, url, callback);
	}
}
