/*
 * Resolves where the ad SDK keeps its files and wraps small java.io checks: existence, size,
 * directory creation and reading a stream as text.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * File-system helpers. The base local location is the SD card when one is mounted, else the
 * app's files folder; it has no trailing separator, since callers append paths that start with
 * FS.
 */
public class MCLibIOUtil {

	public static final String FS = File.separator;

	/**
	 * Falls back to internal storage only when external media is not mounted, so the base can
	 * change between calls as a card comes or goes.
	 */
	public static String getBaseLocalLocation(Context context) {
		String sdCard = getSDCardPath();
		if (sdCard != null) {
			return sdCard;
		}
		return context.getFilesDir().getAbsolutePath();
	}

	public static boolean getExternalStorageState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDCardPath() {
		if (getExternalStorageState()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	public static boolean isDirExist(String path) {
		return new File(path).isDirectory();
	}

	public static boolean makeDirs(String path) {
		File dir = new File(path);
		// True when the directory already exists or mkdirs made it along with any missing parents;
		// false when a plain file sits at the path or creation fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean isFileExist(String path) {
		return new File(path).isFile();
	}

	/**
	 * A missing file and an empty one both give 0.
	 */
	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			// Every line gains a trailing \n, so "a\r\nb" comes back as "a\nb\n"; on a read error
			// the text read so far is returned, and the stream is closed either way.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
