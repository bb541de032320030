/*
 * Bitmap helpers. compressBitmap decodes a file downsampled toward a target size adjusted for
 * screen density. rotateBitmap returns a rotated copy and recycles the input.
 */
package com.brasanix.share.android.activity.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.brasanix.android.utils.MCLogUtil;
import com.brasanix.android.utils.MCSharePhoneUtil;

import java.io.File;

public class MCShareImageHelper {

	/**
	 * The target is pixel at low or unlisted densities, 0.8 times pixel at default density and
	 * twice pixel at high density. For example, a 2000x1500 image with pixel 500 at high density
	 * gives a target of 1000 and a sample size of 2.
	 */
	public static Bitmap compressBitmap(String imagePath, float pixel, Activity activity) {
		int dpi = MCSharePhoneUtil.getDisplayDpi(activity);
		float wpixel = pixel;
		if (dpi == DisplayMetrics.DENSITY_LOW) {
			wpixel = pixel * 1.0f;
		} else if (dpi == DisplayMetrics.DENSITY_DEFAULT) {
			wpixel = (float) (pixel * 0.8);
		} else if (dpi == DisplayMetrics.DENSITY_HIGH) {
			wpixel = pixel * 2.0f;
		}
		File file = new File(imagePath);
		if (file.exists() && file.isFile()) {
			// 求出r
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// This bounds-only pass fills outWidth and outHeight without allocating pixels; its
			// result is discarded.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);

			opts.inJustDecodeBounds = false;
			int w = opts.outWidth;
			int h = opts.outHeight;
			int rSize = (h > w ? h : w);
			float fsize = rSize / wpixel;
			int size = (int) fsize;
			MCLogUtil.e("", "be=" + size);
			// An image smaller than the target would give 0, which is raised to 1 so it decodes at
			// full size.
			if (size <= 0)
				size = 1;
			opts.inSampleSize = size;
			bitmap = BitmapFactory.decodeFile(imagePath, opts);
			return bitmap;
		} else {
			return null;
		}
	}
	
	
	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		if (bitmap == null) {
			return null;
        }
		if(bitmap.isRecycled()) {
			return null;
		}
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// When createBitmap hands back the source itself, it must not be recycled because it
			// is the result.
			if (newBitmap != bitmap) {
				bitmap.recycle();
				bitmap = newBitmap;
			}
		} catch (OutOfMemoryError ex) {
			// Not enough memory to rotate.
			return null;
		}catch (Exception e) {
			return null;
		}
		return bitmap;
	}
}
