package com.brasanix.share.android.activity.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class MCShareTouchUtil {

	/**
	 * Lets the view take touches up to the given pixels beyond its top, bottom, left and right
	 * edges, through its parent. Each parent holds one delegate, so the last call for a parent
	 * wins.
	 */
	public static void createTouchDelegate(final View view, final int top, final int bottom,
			final int left, final int right) {
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
