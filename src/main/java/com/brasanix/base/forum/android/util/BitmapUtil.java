/*
 * Works out the displayed width and height of an image from its pixel size and the screen size
 * divided by fit, keeping the aspect ratio, and returns them in a BitmapModel. The Context must be
 * an Activity because of the cast.
 */
package com.brasanix.base.forum.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brasanix.forum.android.model.BitmapModel;
import com.brasanix.forum.android.util.PhoneUtil;

public class BitmapUtil {
	
	public static BitmapModel getBitmapWidHeightByScreen(Context context, Bitmap bm, boolean isBig){
		return getBitmapWidHeightByScreen(context, bm.getWidth(), bm.getHeight(), isBig, 1);
	}

	 /**
	  * wh and hh are the image-to-screen ratios, and the larger one decides which side is pinned
	  * to the screen. Example: screen 1080x1920, fit 1, image 2160x1000 gives wh 2 and hh about
	  * 0.52, so width is 1080 and height is (1000/2160)*1080 = 500.
	  */
	 public static BitmapModel getBitmapWidHeightByScreen(Context context, int bw,int bh, boolean isBig, int fit) {
		int widthSc = PhoneUtil.getDisplayWidth((Activity) context)/fit;
		int heightSc = PhoneUtil.getDisplayHeight((Activity) context)/fit;
		float wh = (float) bw / widthSc;
		float hh = (float) bh / heightSc;
		float hw = (float) bh/bw;
		float wright =(float)bw/bh;
		BitmapModel bitmapModel =new BitmapModel();
		// When the image already fits, isBig scales it up until its limiting side fills the
		// screen; otherwise the original size is kept.
		if (wh <= 1 && hh <= 1) {
			if (isBig) {
				if (wh >= hh) {
					bitmapModel.setWidth(widthSc);
					bitmapModel.setHeight((int) (hw * widthSc));
				} else if (wh < hh) {
					bitmapModel.setHeight(heightSc);
					bitmapModel.setWidth((int) (wright* heightSc));
				}
 
			} else {
				bitmapModel.setWidth(bw);
				bitmapModel.setHeight(bh);
			}
		} else if (wh > 1 && hh <= 1) {
			bitmapModel.setWidth(widthSc);
			bitmapModel.setHeight((int) (hw * widthSc));

		} else if (wh <= 1 && hh > 1) {
			bitmapModel.setHeight(heightSc);
			bitmapModel.setWidth((int) (wright * heightSc));
			
		} else if (wh > 1 && hh > 1) {
			if (wh >= hh) {
				bitmapModel.setWidth(widthSc);
				bitmapModel.setHeight((int) (hw * widthSc));

			} else {
				bitmapModel.setHeight(heightSc);
				bitmapModel.setWidth((int) (wright * heightSc));
			}
		}
		return bitmapModel;
	}

}
