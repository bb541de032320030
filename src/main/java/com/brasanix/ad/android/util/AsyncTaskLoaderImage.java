/*
 * Loads bitmaps for URLs off the calling thread, keeping them in an LRU memory cache sized in
 * bytes and in files named by the URL's MD5 hash. loadAsync groups requests by hash: only the
 * first request for a hash queues a LoaderImageThread on the shared pool of 8, and later requests
 * just add their callback to the pending list. The worker runs loadSync, which tries memory, then
 * the file, then a download, then decodes, and afterwards takes the callback list under _lock and
 * calls each callback. recycleBitmap and recycleBitmaps recycle the cached bitmap, flag the worker
 * as interrupted and drop pending callbacks, which stops delivery. There is one shared instance,
 * or one per widget id.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.brasanix.ad.android.service.impl.FileTransferServiceImpl;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskLoaderImage {
	/**
	 * Shared by every instance; LoaderImageThread objects are run here as plain Runnables and are
	 * never started as threads of their own.
	 */
	public static ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);

	private static AsyncTaskLoaderImage asyncTaskLoadImage = null;
	private static Map<String, AsyncTaskLoaderImage> _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();

	/**
	 * Read only when an instance is built, so setImageCacheDir affects only instances created
	 * afterwards.
	 */
	public static String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix"
			+ MCLibIOUtil.FS + "ad" + MCLibIOUtil.FS + "imageCache"
			+ MCLibIOUtil.FS;

	/**
	 * Guards _callbacks and most cache access; loaderImageThreads is used outside this lock.
	 */
	private final Object _lock = new Object();
	private String imagePath = null;
	public LruCache<String, Bitmap> _cache;
	private Context context;

	private HashMap<String, List<BitmapImageCallback>> _callbacks;
	private HashMap<String, LoaderImageThread> loaderImageThreads;

	private AsyncTaskLoaderImage(Context context) {
		int cacheSize = PhoneUtil.getCacheSize(context);
		// sizeOf makes the limit from PhoneUtil.getCacheSize count the bitmap byte totals from
		// ImageUtil, not the number of entries.
		_cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return ImageUtil.getBitmapByteCount(bitmap);
			}
		};

		this.context = context;
		_callbacks = new HashMap<String, List<BitmapImageCallback>>();
		loaderImageThreads = new HashMap<String, AsyncTaskLoaderImage.LoaderImageThread>();
		imagePath = createFileDir();
	}

	public static void clearInstanceMap() {
		if (_instanceMap == null) {
			_instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
		} else {
			_instanceMap.clear();
		}
	}

	private String createFileDir() {
		String baseDir = MCLibIOUtil.getBaseLocalLocation(context)
				+ LOCAL_POSITION_DIR;
		if (!MCLibIOUtil.isDirExist(baseDir)) {
			if (!MCLibIOUtil.makeDirs(baseDir)) {
				// A null path makes loadSync fall back to the context's cache directory.
				return null;
			}
		}
		return baseDir;
	}

	public static String formatAdUrl(String url, String format) {
		if (url == null) {
			url = "";
		} else {
			if (format != null) {
				// Inserts the format before the last extension, e.g. "a/b.jpg" with "200x200"
				// gives "a/b.jpg.200x200.jpg"; a URL with no dot gives "" when a format is given.
				if (url.contains(".")) {
					url = url + "." + format
							+ url.substring(url.lastIndexOf("."));
				} else {
					url = "";
				}
			}
		}
		return url;
	}

	public static String formatUrl(String url, String size) {
		if (url == null) {
			url = "";
		} else {
			if (size != null) {
				// Replaces every "xgsize" token, e.g. "img/xgsize/a.png" with "100" gives
				// "img/100/a.png".
				url = url.replace("xgsize", size);
			}
		}
		return url;
	}

	private Bitmap getBitmap(String path) {
		return ImageUtil.getBitmapFromMedia(context, path, 0.8f, 320);
	}

	public static String getHash(String url) {
		String hash;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(url.getBytes());
			// The digest is read as a signed number, so the hex string may start with "-" and has
			// no fixed length; it serves as both the cache key and the file name.
			hash = new BigInteger(digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			hash = url;
		}
		return hash;
	}

	public static synchronized AsyncTaskLoaderImage getInstance(Context context) {
		if (asyncTaskLoadImage == null) {
			asyncTaskLoadImage = new AsyncTaskLoaderImage(context);
		}
		return asyncTaskLoadImage;
	}

	public static synchronized AsyncTaskLoaderImage getInstance(Context context, String widgetId) {
		if (_instanceMap == null) {
			_instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
		}
		if (_instanceMap.get(widgetId) == null) {
			_instanceMap.put(widgetId, new AsyncTaskLoaderImage(context));
		}
		return _instanceMap.get(widgetId);
	}

	private Bitmap getbitmapFromCache(String url, String hash) {
		synchronized (_lock) {
			Bitmap result = _cache.get(hash);
			// A bitmap recycled elsewhere counts as a miss and is evicted, so callers never get a
			// recycled bitmap from the cache.
			if (result != null && result.isRecycled()) {
				_cache.remove(hash);
				result = null;
			}
			return result;
		}
	}

	private Bitmap loadSync(String url, String hash, LoaderImageThread imageThread) {
		Bitmap bitmap = null;
		try {
			bitmap = getbitmapFromCache(url, hash);
			File file;
			if (imagePath == null) {
				file = new File(context.getCacheDir(), hash);
			} else {
				file = new File(imagePath + hash);
			}

			if (bitmap == null) {
				if (file.exists()) {
					bitmap = getBitmap(file.getAbsolutePath());
					if (bitmap == null) {
						// Deleting a file that will not decode makes the next step download it
						// again.
						file.delete();
					}
				}
				if (!file.exists()) {
					new FileTransferServiceImpl(context).downloadFile(url, file);
				}

				// A load cancelled during the download stops here, before decoding or caching.
				if (imageThread.isInterrupted()) {
					return null;
				}

				if (file.exists() && bitmap == null) {
					bitmap = getBitmap(file.getAbsolutePath());
					if (bitmap == null) {
						file.delete();
					}
				}

				synchronized (_lock) {
					// A null bitmap is ignored by addBitmapToMemoryCache, so failed loads leave no
					// cache entry.
					addBitmapToMemoryCache(hash, bitmap);
				}
			}
		} catch (Exception e) {
			// Any failure is only logged; the caller gets whatever bitmap was obtained so far,
			// possibly null.
			e.printStackTrace();
		}
		return bitmap;
	}

	public static void setImageCacheDir(String imageCacheDir) {
		LOCAL_POSITION_DIR = imageCacheDir;
	}

	public void addBitmapToMemoryCache(String data, Bitmap bitmap) {
		if ((bitmap != null) && (!bitmap.isRecycled())) {
			_cache.put(data, bitmap);
		}
	}

	public void loadAsync(String url, BitmapImageCallback callback) {
		// A null or empty URL is ignored, and no callback is ever called for it.
		if (url != null && !url.equals("")) {
			final String hash = getHash(url);

			synchronized (_lock) {
				List<BitmapImageCallback> callbacks = _callbacks.get(hash);
				if (callbacks != null) {
					if (callback != null) {
						callbacks.add(callback);
					}
					// A load for this hash is already pending, and its worker will deliver to the
					// callback just added.
					return;
				} else {
					callbacks = new ArrayList<BitmapImageCallback>();
					if (callback != null) {
						callbacks.add(callback);
					}
					// The list is registered even when the callback is null, so the load still
					// runs and fills the caches.
					_callbacks.put(hash, callbacks);
				}
			}

			final LoaderImageThread imageThread = new LoaderImageThread(url, hash);
			loaderImageThreads.put(hash, imageThread);
			originalThreadPool.execute(imageThread);
		}
	}

	public void recycleBitmap(String url) {
		if (url != null) {
			final String hash = getHash(url);
			Bitmap bmp = _cache.get(hash);
			if(bmp!=null){
				if (!bmp.isRecycled()) {
					bmp.recycle();
					MCLogUtil.i("AsyncTaskLoaderImage", "recycleBitmap");
				}
				_cache.remove(hash);
			}

			// Flagging the worker before removing the callbacks lets a running load skip delivery;
			// a load still queued in the pool will still run loadSync, then deliver nothing.
			LoaderImageThread imageThread = loaderImageThreads.get(hash);
			if (imageThread != null) {
				imageThread.setInterrupted(true);
			}
			loaderImageThreads.remove(hash);
			synchronized (_lock) {
				_callbacks.remove(hash);
			}
		}
	}

	public void recycleBitmaps(List<String> urls) {
		if (urls != null && !urls.isEmpty()) {
			for (String url : urls) {
				final String hash = getHash(url);
				Bitmap bmp = _cache.get(hash);
				if (bmp != null) {
					if (!bmp.isRecycled()) {
						bmp.recycle();
						MCLogUtil.i("AsyncTaskLoaderImage", "recycleBitmap");
					}
					_cache.remove(hash);
				}

				LoaderImageThread imageThread = loaderImageThreads.get(hash);
				if (imageThread != null) {
					imageThread.setInterrupted(true);
				}
				loaderImageThreads.remove(hash);
				synchronized (_lock) {
					_callbacks.remove(hash);
				}
			}
		}
	}

	/**
	 * Cancellation relies on its own volatile flag, because the pool thread's interrupt status is
	 * never set.
	 */
	private class LoaderImageThread extends Thread {
		private String url;
		private String hash;
		private volatile boolean isInterrupted;

		public LoaderImageThread(String url, String hash) {
			this.url = url;
			this.hash = hash;
		}

		@Override
		public boolean isInterrupted() {
			return isInterrupted;
		}

		@Override
		public void run() {
			try {
				Bitmap bitmap = loadSync(url, hash, this);
				List<BitmapImageCallback> callbacks;
				synchronized (_lock) {
					// A cancelled load gets an empty list, so no callback runs; otherwise the list
					// is removed so a new request for the same hash starts a fresh load.
					callbacks = isInterrupted() ? new ArrayList<BitmapImageCallback>() : _callbacks.remove(hash);
				}
				for (BitmapImageCallback callback : callbacks) {
					if (isInterrupted()) {
						if (bitmap != null && !bitmap.isRecycled()) {
							// A cancel during delivery recycles the bitmap; the copy left in the
							// memory cache is then evicted on its next lookup.
							bitmap.recycle();
						}
						return;
					}
					callback.onImageLoaded(bitmap, url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setInterrupted(boolean isInterrupted) {
			this.isInterrupted = isInterrupted;
		}
	}

	/**
	 * Called on a pool thread, not the UI thread; the bitmap is null when loading failed.
	 */
	public interface BitmapImageCallback {
		void onImageLoaded(Bitmap imageBitmap, String url);
	}
}
