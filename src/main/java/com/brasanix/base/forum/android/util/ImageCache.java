/*
 * Process-wide singleton that turns image URLs into Drawables, keyed by an MD5-hex filename.
 * loadAsync records a callback under that key, and only the first request for a key starts a
 * thread; later requests join its callback list. The thread runs loadSync, which checks the weak
 * memory cache, then the disk file, then downloads, and it notifies every callback on that
 * background thread. _lock guards both maps.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.brasanix.forum.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageCache {

	private static ImageCache _instance = null;

	private static final long CACHE_TIMEOUT = 24 * 60 * 60 * 1000; // 24 hours

	private String imagePath = null;

	/**
	 * Weak references let drawables be garbage-collected; drawableFromCache drops entries whose
	 * referent is gone.
	 */
	private HashMap<String, WeakReference<Drawable>> _cache;

	/**
	 * A present key means a load is in flight. The loader thread removes the key before notifying.
	 */
	private HashMap<String, List<ImageCallback>> _callbacks;

	private final Object _lock = new Object();

	private Context context;

	private ImageCache(Context context) {
		this.context = context;
		_cache = new HashMap<String, WeakReference<Drawable>>();
		_callbacks = new HashMap<String, List<ImageCallback>>();
		// imagePath is null if the directory cannot be found or made, and loadSync then falls back
		// to the context cache dir.
		imagePath = createFileDir();
	}

	private String createFileDir() {
		String url_prefix = MCLibIOUtil.getImageCachePath(context);
		if (MCLibIOUtil.isDirExist(url_prefix)) {
			return url_prefix;
		}
		if (MCLibIOUtil.makeDirs(url_prefix)) {
			return url_prefix;
		}
		return null;
	}

	private Drawable drawableFromCache(String url, String filename) {
		synchronized (_lock) {
			if (_cache.containsKey(filename)) {
				WeakReference<Drawable> ref = _cache.get(filename);
				if (ref != null) {
					Drawable d = ref.get();
					if (d == null) {
						_cache.remove(filename);
					}
					return d;
				}
			}
		}
		return null;
	}

	/**
	 * Example: "a/b.jpg" with "100x100" becomes "a/b.jpg.100x100.jpg". A null url, or a url
	 * without a dot, gives "".
	 */
	public static String formatAdUrl(String url, String adsize) {

		if (url == null) {
			return "";
		}

		if (adsize != null) {
			if (url.contains(".")) {
				url = url.concat("." + adsize
						+ url.substring(url.lastIndexOf(".")));
			} else {
				return "";
			}
		}
		return url;

	}

	/**
	 * Every "xgsize" placeholder is replaced, so "img_xgsize.png" with "200" becomes
	 * "img_200.png".
	 */
	public static String formatUrl(String url, String size) {

		if (url == null || url.length() == 0) {
			url = "";
			return url;
		}
		if (size != null && size.length() != 0) {
			url = url.replace("xgsize", size);
		}
		return url;
	}

	/*
	 * 采用MD5摘要中的HEX值作为文件名，以减少命名的长度
	 */
	public static String getHash(String in) {
		String result = in;
		MessageDigest mDigest = null;
		try {
			mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(in.getBytes());
			// BigInteger is signed, so a digest with the top bit set gets a leading minus sign,
			// and leading zeros are dropped. If MD5 is missing, the input is returned unchanged.
			result = new BigInteger(mDigest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
		}

		return result;
	}

	/**
	 * Only the first Context is kept; later ones are ignored.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (_instance == null)
			_instance = new ImageCache(context);
		return _instance;
	}

	private Drawable loadSync(String url, String filename) {
		Drawable d = null;
		try {
			d = drawableFromCache(url, filename);
			File f = null;
			if (imagePath == null) {
				f = new File(context.getCacheDir(), filename);
			} else {
				f = new File(imagePath + filename);
			}

			if (d == null) {
				// An existing file is reused whatever its age.
				if (!f.exists()) {
					new FileTransferServiceImpl(context).downloadFile(url, f);
				}

				if (f.exists()) {
					d = Drawable.createFromPath(f.getAbsolutePath());
				}
				// On a failed download d stays null and a null reference is stored; the next
				// lookup removes it and tries again.
				synchronized (_lock) {
					_cache.put(filename, new WeakReference<Drawable>(d));
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}

		return d;
	}

	public void loadAsync(final String url, ImageCallback c) {
		if (url == null || url.equals(""))
			return;

		final String filename = this.getHash(url);

		synchronized (_lock) {
			List<ImageCallback> callbacks = _callbacks.get(filename);
			// A duplicate request only adds its callback and waits on the running load.
			if (callbacks != null) {
				if (c != null)
					callbacks.add(c);
				return;
			}

			callbacks = new ArrayList<ImageCallback>();
			// A null callback still creates the list, so the load runs even with no listener.
			if (c != null)
				callbacks.add(c);
			_callbacks.put(filename, callbacks);
		}

		new Thread(new Runnable() {
			public void run() {
				final Drawable d = loadSync(url, filename);
				List<ImageCallback> callbacks;
				synchronized (_lock) {
					callbacks = _callbacks.remove(filename);
				}

				// notify every waiting callback
				for (final ImageCallback c : callbacks) {
					// This runs on the loader thread, so any UI work must be posted by the
					// callback.
					c.onImageLoaded(d, url);
				}

			}

		}, "ImageCache loader: " + url).start();
	}

	public interface ImageCallback {
		public void onImageLoaded(Drawable d, String url);
	}
}
