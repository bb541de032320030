package com.brasanix.base.forum.android.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class MCTouchUtil {

	/**
	 * Lets a small view take touches up to extra pixels beyond each of its edges, through a
	 * delegate on its parent (one delegate a parent: the last call wins).
	 */
	public static void createTouchDelegate(final View view, final int extra) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		parent.post(new Runnable() {
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.inset(-extra, -extra);
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
