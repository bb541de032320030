package com.brasanix.ad.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The bitmap helpers the ad image loader needs; base.forum.android.util.ImageUtil has the same
 * two with more beside them.
 */
public class ImageUtil {

	/**
	 * Bytes of the bitmap's pixels; 0 for a null or recycled one.
	 */
	public static int getBitmapByteCount(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return 0;
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Decodes the image file, sampled down by width / threshold when it is threshold pixels wide
	 * or wider; null when it cannot be decoded.
	 */
	public static Bitmap getBitmapFromMedia(Context context, String uri, float scale, int threshold) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uri, options);
			options.inJustDecodeBounds = false;
			if (options.outWidth >= threshold) {
				options.inSampleSize = options.outWidth / threshold;
			}
			return BitmapFactory.decodeFile(uri, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}
}
