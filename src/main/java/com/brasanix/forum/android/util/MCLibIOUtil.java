package com.brasanix.forum.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The forum's files: the ad package's MCLibIOUtil, with the forum's cache folders and image
 * saving. The cache paths end with a separator, since callers append a bare file name.
 */
public class MCLibIOUtil extends com.brasanix.ad.android.util.MCLibIOUtil {

	private static final String FORUM_DIR = FS + "brasanix" + FS + "forum" + FS;

	public static String getImageCachePath(Context context) {
		return cacheDir(context, "image");
	}

	public static String getAudioCachePath(Context context) {
		return cacheDir(context, "audio");
	}

	private static String cacheDir(Context context, String name) {
		String path = getBaseLocalLocation(context) + FORUM_DIR + name + FS;
		makeDirs(path);
		return path;
	}

	/**
	 * Copies the image file at srcPath into the device's pictures folder as fileName, and asks
	 * the media scanner to show it in the gallery.
	 */
	public static boolean addToSysGallery(Context context, String srcPath, String fileName) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!makeDirs(dir.getAbsolutePath())) {
			return false;
		}
		File dest = new File(dir, fileName);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
		return true;
	}

	public static boolean saveImageFile(Context context, Bitmap bitmap, CompressFormat format,
			String fileName, String path) {
		return saveImageFile(context, bitmap, format, fileName, path, 100);
	}

	/**
	 * Writes the bitmap to path + fileName, making the folders it needs.
	 */
	public static boolean saveImageFile(Context context, Bitmap bitmap, CompressFormat format,
			String fileName, String path, int quality) {
		File file = new File(path + fileName);
		makeDirs(file.getParent());
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
