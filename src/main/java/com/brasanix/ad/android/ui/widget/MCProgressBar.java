/*
 * Spins its image about its own centre while shown, and stops it or hides it on request.
 */
package com.brasanix.ad.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A busy indicator: an image that spins while shown.
 */
public class MCProgressBar extends ImageView {

	public MCProgressBar(Context context) {
		super(context);
	}

	public MCProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// The pivot sits at half the view's own width and height, and the view makes one linear
		// turn per second, repeated endlessly until stop or hide clears it; calling show again
		// replaces the running animation.
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setDuration(1000);
		spin.setRepeatCount(Animation.INFINITE);
		spin.setInterpolator(new LinearInterpolator());
		startAnimation(spin);
	}

	public void hide() {
		stop();
		setVisibility(View.GONE);
	}

	public void stop() {
		clearAnimation();
	}
}
