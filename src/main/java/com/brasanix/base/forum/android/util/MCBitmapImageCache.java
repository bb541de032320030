/*
 * Loads bitmaps by URL through three layers, all keyed by the MD5 hex of the URL: a per-instance
 * memory map, a file on disk and a network download. loadAsync records waiting callbacks per key
 * under _lock and runs loadSync on a shared eight-thread pool, so concurrent requests for one URL
 * share a single load. loadSync checks memory, then the file, downloads the file when it is
 * missing, and keeps any decoded bitmap in memory. Instances are shared per name through
 * getInstance.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brasanix.forum.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.io.FileDescriptor;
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

    /**
     * Decoded bitmaps keyed by URL hash; read and written under _lock, and recycled entries are
     * dropped when read.
     */
    public HashMap<String, Bitmap> _cache;
    private static Map<String, MCBitmapImageCache> _instanceMap = new HashMap<String, MCBitmapImageCache>();
    private final Object _lock = new Object();
    /**
     * In-flight loads: a key is present from the first loadAsync call until its worker removes it,
     * and its list holds every callback waiting for that result.
     */
    private HashMap<String, List<BitmapImageCallback>> _callbacks;
    private static final long CACHE_TIMEOUT = 86400000L;
    /**
     * Shared by all instances, so at most eight loads run at once and the rest queue.
     */
    public static ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);
    /**
     * Directory for downloaded files, or null when it could not be created, in which case loadSync
     * uses the context's cache dir.
     */
    private String imagePath = null;
    private Context context;

    private MCBitmapImageCache(Context context) {
        this._cache = new HashMap<String, Bitmap>();
        this._callbacks = new HashMap<String, List<BitmapImageCallback>>();
        this.context = context;
        this.imagePath = this.createFileDir();
    }

    /**
     * Returns the memory entry for hash or null; a recycled bitmap is removed so the caller
     * reloads it instead of drawing it.
     */
    private Bitmap bitmapFromCache(String url, String hash) {
        Object object = this._lock;
        synchronized (object) {
            Bitmap bm = null;
            if (this._cache.containsKey(hash)) {
                bm = this._cache.get(hash);
                if (bm != null && bm.isRecycled()) {
                    this._cache.remove(hash);
                    bm = null;
                }
            }
            return bm;
        }
    }

    /**
     * Drops every named instance so later getInstance calls build new ones; instances already held
     * by callers keep their own maps.
     */
    public static void clearInstanceMap() {
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, MCBitmapImageCache>();
        } else {
            _instanceMap.clear();
        }
    }

    /**
     * Returns the cache path if it exists or can be created, otherwise null.
     */
    private String createFileDir() {
        String imagePath = MCLibIOUtil.getImageCachePath(this.context);
        if (MCLibIOUtil.isDirExist(imagePath)) {
            return imagePath;
        }
        if (!MCLibIOUtil.makeDirs(imagePath)) {
            return null;
        }
        return imagePath;
    }

    /**
     * Null or empty originUrl becomes an empty string, and every "xgsize" is replaced, e.g.
     * "img/xgsize.jpg" with "100x100" gives "img/100x100.jpg"; an empty formatStr leaves the URL
     * unchanged.
     */
    public static String formatUrl(String originUrl, String formatStr) {
        String url = originUrl == null || originUrl.length() == 0 ? "" : originUrl;
        if (formatStr == null || formatStr.length() == 0) {
            return url;
        }
        url = url.replace("xgsize", formatStr);
        return url;
    }

    /**
     * Decodes the file at path uri, returning null when it is missing, unreadable, not an image or
     * too large for memory.
     */
    private Bitmap getBitmap(String uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPurgeable = true;
            FileInputStream is = null;
            try {
                is = new FileInputStream(uri);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (is != null) {
                try {
                    // The finally block closes the stream on both the return path and the error
                    // path.
                    FileDescriptor fd = is.getFD();
                    bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
                    return bitmap;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (OutOfMemoryError error) {
            // decoding ran out of memory; give back whatever was decoded so far
        }
        return bitmap;
    }

    /**
     * MD5 of the platform-default bytes of value, as hex. The digest is read as a signed
     * BigInteger, so the text may start with '-' and carries no leading zeros.
     */
    public static String getHash(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());
            value = new BigInteger(md.digest()).toString(16);
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            // no MD5 available: the value itself is used as the key
        }
        return value;
    }

    /**
     * Synchronized so two threads asking for one name get the same instance; the Context from the
     * first call is kept for that name.
     */
    public static synchronized MCBitmapImageCache getInstance(Context context, String name) {
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, MCBitmapImageCache>();
        }
        if (_instanceMap.get(name) == null) {
            MCBitmapImageCache imgCache = new MCBitmapImageCache(context);
            _instanceMap.put(name, imgCache);
        }
        return _instanceMap.get(name);
    }

    /**
     * Runs on a pool thread. Each failure is logged and ends the load with whatever bitmap exists
     * at that point, possibly null.
     */
    private Bitmap loadSync(String url, String hash) {
        Bitmap bitmap = null;
        try {
            bitmap = this.bitmapFromCache(url, hash);
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
            return bitmap;
        }
        File file = null;
        try {
            // imagePath and hash are joined as plain strings, so the file location depends on the
            // path exactly as MCLibIOUtil returns it.
            file = this.imagePath == null ? new File(this.context.getCacheDir(), hash) : new File(String.valueOf(this.imagePath) + hash);
            if (bitmap != null) return bitmap;
            if (file.exists()) {
                bitmap = this.getBitmap(file.getAbsolutePath());
                // A file that does not decode is deleted so the next step downloads it again.
                if (bitmap == null) {
                    try {
                        file.delete();
                    }
                    catch (Exception e) {
                        Log.e(this.getClass().getName(), e.getMessage(), e);
                        return bitmap;
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
            return bitmap;
        }
        try {
            // Trace: the cached file existed but was corrupt, so it was deleted above, exists() is
            // now false and it is fetched again.
            if (file.exists() == false) {
                new FileTransferServiceImpl(this.context).downloadFile(url, file);
            }
            // The bitmap == null check keeps a file that was already decoded above from being
            // decoded twice.
            if (file.exists() && bitmap == null) {
                bitmap = this.getBitmap(file.getAbsolutePath());
                if (bitmap == null) {
                    file.delete();
                }
            }
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
            return bitmap;
        }
        try {
            Object object = this._lock;
            synchronized (object) {
                // Only usable bitmaps enter memory; a null result leaves no entry, so the next
                // request tries again.
                if (bitmap != null && !bitmap.isRecycled()) {
                    this._cache.put(hash, bitmap);
                }
            }
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
        return bitmap;
    }

    /**
     * A null or empty url returns without calling back. The callback runs on a pool thread and
     * receives null when loading failed.
     */
    public void loadAsync(final String url, BitmapImageCallback callback) {
        if (url == null || url.equals("")) {
            return;
        }
        final String hash = MCBitmapImageCache.getHash(url);
        Object object = this._lock;
        synchronized (object) {
            List<BitmapImageCallback> callbacks = this._callbacks.get(hash);
            // An existing list means a load for this hash is running; the callback joins it and no
            // second load starts.
            if (callbacks != null) {
                if (callback != null) {
                    callbacks.add(callback);
                }
                return;
            }
            // A null callback still starts a load, which then only fills the caches.
            callbacks = new ArrayList<BitmapImageCallback>();
            if (callback != null) {
                callbacks.add(callback);
            }
            this._callbacks.put(hash, callbacks);
        }
        Thread loader = new Thread(new Runnable(){

            @Override
            public void run() {
                List<BitmapImageCallback> callbacks;
                Bitmap bitmap = MCBitmapImageCache.this.loadSync(url, hash);
                // Removing the list under the lock before calling back means a request arriving
                // after this point starts a fresh load instead of joining a list nobody reads.
                Object lock = MCBitmapImageCache.this._lock;
                synchronized (lock) {
                    callbacks = MCBitmapImageCache.this._callbacks.remove(hash);
                }
                for (BitmapImageCallback call : callbacks) {
                    call.onImageLoaded(bitmap, url);
                }
                return;
            }
        }, "BitmapImageCache loader: " + url);
        // The pool only calls run on the Thread object, so the load executes on a pool thread and
        // the thread name is not applied.
        originalThreadPool.execute(loader);
    }

    public interface BitmapImageCallback {
        public void onImageLoaded(Bitmap bitmap, String url);
    }

}
