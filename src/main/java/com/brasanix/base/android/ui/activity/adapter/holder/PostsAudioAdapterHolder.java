/*
 * A plain container for the views of one voice clip: setters fill it once when the clip's view is
 * built, and getters hand the same views back later. It holds references only and contains no
 * logic.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.view.MCProgressBar;

/**
 * Holds the views of one voice clip: its length, the play button, the playing animation and the
 * download spinner.
 */
public class PostsAudioAdapterHolder {

	private TextView timeText;

	/**
	 * Shows the clip's play state; its getter and setter keep this spelling.
	 */
	private ImageView playStautsImg;

	private ImageView playingImg;

	private MCProgressBar downProgressBar;

	public TextView getTimeText() {
		return timeText;
	}

	public void setTimeText(TextView timeText) {
		this.timeText = timeText;
	}

	public ImageView getPlayStautsImg() {
		return playStautsImg;
	}

	public void setPlayStautsImg(ImageView playStautsImg) {
		this.playStautsImg = playStautsImg;
	}

	public ImageView getPlayingImg() {
		return playingImg;
	}

	public void setPlayingImg(ImageView playingImg) {
		this.playingImg = playingImg;
	}

	public MCProgressBar getDownProgressBar() {
		return downProgressBar;
	}

	public void setDownProgressBar(MCProgressBar downProgressBar) {
		this.downProgressBar = downProgressBar;
	}
}
