package com.brasanix.base.android.ui.widget.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brasanix.base.forum.android.util.MCResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a bitmap shown in a CropImageView: crop() puts a region on it for the user to move and
 * size, cropAndSave() cuts that region out, saveToLocal() writes it to a file.
 */
public class CropImage {

	private Activity activity;
	private CropImageView imageView;

	public CropImage(Activity activity, CropImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	/**
	 * Starts with a square of four fifths of the bitmap's shorter side, in its centre.
	 */
	public void crop(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height) * 4 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		MCResource resource = MCResource.getInstance(activity);
		imageView.setCropRect(new RectF(left, top, left + side, top + side),
				resource.getDrawable("mc_forum_camera_crop_width"), resource.getDrawable("mc_forum_camera_crop_height"));
	}

	/**
	 * @return the chosen region of the bitmap, in the bitmap's own pixels
	 */
	public Bitmap cropAndSave(Bitmap bitmap) {
		Rect r = new Rect();
		imageView.getCropRect().round(r);
		return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
	}

	/**
	 * Writes the bitmap to path as a JPEG, making its folder first.
	 * 
	 * @return false when the file could not be written
	 */
	public boolean saveToLocal(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
