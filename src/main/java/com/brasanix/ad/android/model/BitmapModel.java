package com.brasanix.ad.android.model;

/**
 * The size, in pixels, that an ad image is shown at.
 */
public class BitmapModel {

	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
