/*
 * Fits a bitmap into a box the size of the screen divided by scale, keeping its aspect ratio, and
 * returns the width and height in a BitmapModel; the Context must be an Activity because it is
 * cast to one.
 */
package com.brasanix.ad.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brasanix.ad.android.model.BitmapModel;

public class BitmapUtil {

	//得到相对适应屏幕宽度高度的尺寸,scale是用来设置缩放比例的
	public static BitmapModel getBitmapWidHeightByScreen(Context context,
			int bitmapWidth, int bitmapHeight, boolean isBig, int scale) {
		
		int bmpMaxWidth = PhoneUtil.getDisplayWidth((Activity) context) / scale;
		int bmpMaxHeight = PhoneUtil.getDisplayHeight((Activity) context) / scale;
		
		// Each ratio above 1 means the bitmap overflows the box on that side; the larger ratio
		// decides which side is pinned to the box.
		float xPer = (float) bitmapWidth / (float) bmpMaxWidth;

		float yPer = (float) bitmapHeight / (float) bmpMaxHeight;

		float heightFactor = (float) bitmapHeight / (float) bitmapWidth;

		float widthFactor = (float) bitmapWidth / (float) bitmapHeight;

		BitmapModel bitmapModel = new BitmapModel();
		// With isBig true a bitmap smaller than the box is enlarged to touch its limiting side; with
		// isBig false it keeps its size.
		if (xPer <= 1 && yPer <= 1 && isBig) {
			if (xPer >= yPer) {
				bitmapModel.setWidth(bmpMaxWidth);
				bitmapModel.setHeight((int) (bmpMaxWidth * heightFactor));
			} else if (xPer < yPer) {
				bitmapModel.setHeight(bmpMaxHeight);
				bitmapModel.setWidth((int) (bmpMaxHeight * widthFactor));
			}
		} else if (xPer <= 1 && yPer <= 1 && !isBig) {
			bitmapModel.setWidth(bitmapWidth);
			bitmapModel.setHeight(bitmapHeight);
		} else if (xPer > 1 && yPer <= 1) {
			// Example with a 1080x1920 box: a 2160x1920 bitmap gives xPer 2 and yPer 1, so the
			// width becomes 1080 and the height 1080 * 1920 / 2160 = 960.
			bitmapModel.setWidth(bmpMaxWidth);
			bitmapModel.setHeight((int) (bmpMaxWidth * heightFactor));
		} else if (xPer <= 1 && yPer > 1) {
			bitmapModel.setHeight(bmpMaxHeight);
			bitmapModel.setWidth((int) (bmpMaxHeight * widthFactor));
		} else if (xPer > 1 && yPer > 1) {
			if (xPer >= yPer) {
				bitmapModel.setWidth(bmpMaxWidth);
				bitmapModel.setHeight((int) (bmpMaxWidth * heightFactor));
			} else {
				bitmapModel.setHeight(bmpMaxHeight);
				bitmapModel.setWidth((int) (bmpMaxHeight * widthFactor));
			}

		}
		return bitmapModel;
	}
	
	//同上，用 Bitmap 来设置宽高
	public static BitmapModel getBitmapWidHeightByScreen(Context context, Bitmap bitmap, boolean isBig){
		// Uses scale 1, so the box is the full screen.
		return getBitmapWidHeightByScreen(context, bitmap.getWidth(), bitmap.getHeight(), isBig, 1);
	}
}
