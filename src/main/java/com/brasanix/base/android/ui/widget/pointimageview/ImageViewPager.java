package com.brasanix.base.android.ui.widget.pointimageview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the image viewer. A zoomed PointImageView keeps the touch to itself (through
 * requestDisallowInterceptTouchEvent) until it has panned to its edge, and only then lets the
 * pager turn the page.
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context) {
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While the image had the touch the pager saw no pointer go up or down, so when a pinch ends
	 * and the image lets go, the pointer the pager follows may be gone: the pager then waits for
	 * the next touch instead of failing on it. (A missing pointer index throws
	 * IllegalArgumentException on a device, IllegalStateException under Robolectric.)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException | IllegalStateException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException | IllegalStateException e) {
			return false;
		}
	}
}
