/*
 * Plain holder that pairs a character range, given by start and end positions, with a color name
 * and a click listener. It only stores these values and applies nothing itself.
 */
package com.brasanix.base.forum.android.util;

import android.view.View;

public class ClickSpan {
	private int startPostion;

	private int endPostion;

	/**
	 * Kept as a string; nothing here parses it.
	 */
	private String colorName;
	private View.OnClickListener clickListener;

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public String getColorName() {
		return colorName;
	}

	public int getEndPostion() {
		return endPostion;
	}

	public int getStartPostion() {
		return startPostion;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public void setEndPostion(int endPostion) {
		this.endPostion = endPostion;
	}

	public void setStartPostion(int startPostion) {
		this.startPostion = startPostion;
	}

}
