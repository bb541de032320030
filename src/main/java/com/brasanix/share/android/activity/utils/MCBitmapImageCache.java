/*
 * Loads bitmaps by URL and keeps them in memory and on disk, with one cache object per label
 * string, created lazily by getInstance and kept in _instanceMap. Memory and disk entries are
 * keyed by getHash(url). loadAsync groups requests by that key under _lock, so only the first
 * request queues a loader on the shared pool and later ones just add their callback. The loader
 * runs loadSync, which tries memory, then the disk file, then a download into that file. It then
 * removes the key's callbacks and calls each one with the bitmap, which may be null.
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brasanix.android.service.impl.FileTransferServiceImpl;
import com.brasanix.android.utils.MCLibIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCBitmapImageCache {

	public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS
			+ "share" + MCLibIOUtil.FS + "imageCache" + MCLibIOUtil.FS;

	private static final long CACHE_TIMEOUT = 1000 * 60 * 60 * 24; // 24小时

	/**
	 * Static, so loaders for every label share at most eight worker threads.
	 */
	public static ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);

	private static Map<String, MCBitmapImageCache> _instanceMap = new HashMap<String, MCBitmapImageCache>();

	public static interface BitmapImageCallback {
		public void onImageLoaded(Bitmap bitmap, String url);
	}

	/**
	 * Guards both _cache and _callbacks; it is never held while decoding or downloading.
	 */
	private final Object _lock = new Object();

	private String imagePath = null;

	public HashMap<String, Bitmap> _cache = new HashMap<String, Bitmap>();

	/**
	 * A key is present only while a load for it is queued or running, and its list holds the
	 * callbacks waiting for that load.
	 */
	private HashMap<String, List<BitmapImageCallback>> _callbacks = new HashMap<String, List<BitmapImageCallback>>();
	private Context context;

	public static void clearInstanceMap() {
		if (_instanceMap == null) {
			_instanceMap = new HashMap<String, MCBitmapImageCache>();
		} else {
			_instanceMap.clear();
		}
	}

	private MCBitmapImageCache(Context context) {
		this.context = context;
		imagePath = createFileDir();
	}

	/**
	 * A null url becomes an empty string, and every "xgsize" in it is replaced by replaceSize. A
	 * null replaceSize leaves the url unchanged.
	 */
	public static String formatUrl(String url, String replaceSize) {
		if (url == null) {
			url = "";
		} else if (replaceSize != null) {
			url = url.replace("xgsize", replaceSize);
		}
		return url;
	}

	/**
	 * Returns null for a missing key and also for a recycled bitmap, which is dropped so the next
	 * load decodes it again.
	 */
	private Bitmap bitmapFromCache(String url, String key) {
		synchronized (_lock) {
			Bitmap result = null;
			if (_cache.containsKey(key)) {
				result = _cache.get(key);

				if ((result != null) && result.isRecycled()) {
					result = null;
					_cache.remove(key);
				}
			}

			return result;
		}
	}

	/**
	 * Recycles any live bitmap stored under each given string and drops its cache and callback
	 * entries.
	 */
	public void clearBitmap(ArrayList<String> urls) {
		synchronized (_lock) {
			for (String url : urls) {
				Bitmap bmp = _cache.get(url);

				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}

				_cache.remove(url);
				_callbacks.remove(url);
			}
		}
	}

	/**
	 * Synchronized on the class so concurrent first calls for one label create a single instance;
	 * the context from that first call is the one kept.
	 */
	public static synchronized MCBitmapImageCache getInstance(Context context, String label) {
		if (_instanceMap == null) {
			_instanceMap = new HashMap<String, MCBitmapImageCache>();
		}

		if (_instanceMap.get(label) == null) {
			_instanceMap.put(label, new MCBitmapImageCache(context));
		}

		return _instanceMap.get(label);
	}

	/**
	 * The MD5 digest is read as a signed BigInteger, so a digest whose first byte has its high bit
	 * set prints with a leading '-', and leading zero bytes vanish. If MD5 is unavailable, the
	 * input string itself is the key.
	 */
	public static String getHash(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			BigInteger i = new BigInteger(digest.digest());
			return i.toString(16);
		} catch (NoSuchAlgorithmException e) {
			// ignore
		}
		return str;
	}

	/**
	 * Returns null when the directory cannot be created; loadSync then stores files in the
	 * context's cache directory instead.
	 */
	private String createFileDir() {
		String path = MCLibIOUtil.getBaseLocalLocation(context) + LOCAL_POSITION_DIR;
		if (!MCLibIOUtil.isDirExist(path)) {
			boolean isSuccess = MCLibIOUtil.makeDirs(path);
			if (!isSuccess) {
				return null;
			}
		}
		return path;
	}

	/**
	 * Returns null when the file is missing, reading fails or decoding runs out of memory; the
	 * stream is closed in every case once opened.
	 */
	private Bitmap getBitmap(final String fileName) {
		Bitmap bitmap = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fileName);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			if (fis != null) {
				try {
					bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
				} catch (IOException ex1) {
					ex1.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (OutOfMemoryError ex) {
			// not enough memory to decode; no bitmap is returned
		}
		return bitmap;
	}

	private Bitmap loadSync(String url, String key) {
		Bitmap bitmap = null;

		try {
			bitmap = bitmapFromCache(url, key);

			File file = null;
			if (imagePath == null) {
				file = new File(context.getCacheDir(), key);
			} else {
				file = new File(imagePath + key);
			}

			if (bitmap != null) {
				return bitmap;
			}

			// A file that exists but does not decode is deleted, so the next step downloads it
			// again.
			if (bitmap == null && file.exists()) {
				bitmap = getBitmap(file.getAbsolutePath());
				if (bitmap == null) {
					file.delete();
				}
			}

			// Downloads both when no file existed and when a corrupt one was just deleted.
			if (!file.exists()) {
				new FileTransferServiceImpl(context).downloadFile(url, file);
			}

			// This second decode only runs for a freshly downloaded file, since a good disk copy
			// already produced a bitmap.
			if (file.exists() && bitmap == null) {
				bitmap = getBitmap(file.getAbsolutePath());
				if (bitmap == null) {
					file.delete();
				}
			}

			// Only live bitmaps are cached; any exception is logged and the method returns
			// whatever it has, often null.
			synchronized (_lock) {
				if (bitmap != null && !bitmap.isRecycled()) {
					_cache.put(key, bitmap);
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}

		return bitmap;
	}

	public void loadAsync(String url, BitmapImageCallback callback) {
		// An empty or null url returns at once and no callback is ever called.
		if (url == null || url.equals("")) {
			return;
		}

		final String hash = getHash(url);

		synchronized (_lock) {
			List<BitmapImageCallback> callbacks = _callbacks.get(hash);

			if (callbacks != null) {
				if (callback != null) {
					callbacks.add(callback);
				}
				return;
			}

			callbacks = new ArrayList<BitmapImageCallback>();

			// A null callback still registers the key, so a load starts and later requests for the
			// same URL join it.
			if (callback != null) {
				callbacks.add(callback);
			}

			_callbacks.put(hash, callbacks);
		}

		final String key = hash;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = loadSync(url, key);
				List<BitmapImageCallback> callbacks;
				synchronized (_lock) {
					// The list is removed under the lock before the callbacks run, so a request
					// arriving later starts a new load instead of joining a list that is never
					// called again. Callbacks run on the pool thread.
					callbacks = _callbacks.remove(hash);
				}
				if (callbacks != null) {
					for (BitmapImageCallback cb : callbacks) {
						cb.onImageLoaded(bitmap, url);
					}
				}
			}
		}, "BitmapImageCache loader: " + url);
		originalThreadPool.execute(thread);
	}
}
