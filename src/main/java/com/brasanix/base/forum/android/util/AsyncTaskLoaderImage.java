/*
 * Loads bitmaps for URLs in the background, checking an in-memory LRU cache first, then a disk
 * file named by the URL's MD5 hash, and downloading the file when neither has it. loadAsync queues
 * callbacks per hash key under _lock, so concurrent requests for one URL share a single
 * LoaderImageThread on the static pool. That thread runs loadSync and then hands the result to
 * every queued callback. recycleBitmap, recycleBitmaps and interruptLoadImageThread set a volatile
 * flag on the loader and drop its callbacks, so a cancelled load delivers nothing. Instances come
 * either as one shared singleton or one per tag.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.brasanix.forum.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCLogUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskLoaderImage {
    
    private final String TAG = "AsyncTaskLoaderImage";
    
    /**
     * Shared by all instances: at most 8 loads run at once and the rest wait in the pool's queue.
     */
    public static ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);

    /**
     * Guards _callbacks, the cache lookup in getbitmapFromCache and the cache insert in loadSync.
     */
    private final Object _lock = new Object();
    public LruCache<String, Bitmap> _cache;
    
    /**
     * Maps a hash key to the callbacks waiting for it; a key being present means a load for it is
     * in flight.
     */
    private HashMap<String, List<BitmapImageCallback>> _callbacks;
    /**
     * Holds the loader for each key so that callers can flag it as cancelled.
     */
    private HashMap<String, LoaderImageThread> loaderImageThreads;
    private static AsyncTaskLoaderImage asyncTaskLoadImage = null;
    private Context context;
    /**
     * Holds the instances returned by getInstance(context, tag), one per tag; clearInstanceMap
     * empties it.
     */
    private static Map<String, AsyncTaskLoaderImage> _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
    private String imagePath = null;
    
    public static void clearInstanceMap(){
        if(_instanceMap == null){
            _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
        }else{
            _instanceMap.clear();
        }
    }

    /**
     * Replaces every "xgsize" placeholder with size, e.g. "a_xgsize.jpg" with "100" gives
     * "a_100.jpg". A null avatar gives "" and a null size leaves the URL unchanged.
     */
    public static String formatUrl(String avatar, String size){
        String avatarUrl = avatar == null ? "" : avatar;
        if(size != null){
            if(avatarUrl.contains("xgsize")){
                avatarUrl = avatarUrl.replace("xgsize", size);
            }
        }
        return avatarUrl;
    }

    /**
     * The cache capacity comes from MCPhoneUtil.getCacheSize and is counted in sizeOf units, which
     * are bytes: a bitmap with 400-byte rows and 300 rows counts as 120000.
     */
    private AsyncTaskLoaderImage(Context context){
        int size = MCPhoneUtil.getCacheSize(context);
        _cache = new LruCache<String, Bitmap>(size){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        this.context = context;
        _callbacks = new HashMap<String, List<BitmapImageCallback>>();
        loaderImageThreads = new HashMap<String, LoaderImageThread>();
        imagePath = MCLibIOUtil.getImageCachePath(context);
    }
    
    /**
     * Created lazily from the first caller's Context; the Context passed on later calls is
     * ignored.
     */
    public synchronized static AsyncTaskLoaderImage getInstance(Context context){
        if(asyncTaskLoadImage == null){
            asyncTaskLoadImage = new AsyncTaskLoaderImage(context);
        }
        return asyncTaskLoadImage;
    }
    
    /**
     * A given tag always gets back the same instance; a null map is recreated before the lookup.
     */
    public synchronized static AsyncTaskLoaderImage getInstance(Context context, String tag){
        if(_instanceMap == null){
            _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
        }
        if(_instanceMap.get(tag) == null){
            _instanceMap.put(tag, new AsyncTaskLoaderImage(context));
        }
        return _instanceMap.get(tag);
    }

    /**
     * A recycled bitmap still in the cache is evicted and reported as a miss, so callers never get
     * back a recycled bitmap.
     */
    private Bitmap getbitmapFromCache(String url, String key){
        synchronized(_lock){
            Bitmap bitmap = _cache.get(key);
            if(bitmap != null && bitmap.isRecycled()){
                _cache.remove(key);
                bitmap = null;
            }
            return bitmap;
        }
    }
    
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            _cache.put(key, bitmap);
        }
    }
    
    /**
     * Tries memory, then disk, then a download, and caches any decoded result in memory. It
     * returns null when the load was cancelled after the download, or when any exception is
     * thrown. The key is appended to imagePath with no separator added.
     */
    private Bitmap loadSync(String url, String key, LoaderImageThread loaderImageThread){
        Bitmap bitmap = null;
        try{
            MCLogUtil.i(TAG, "url=" + url);
            bitmap = getbitmapFromCache(url, key);
            
            File f = null;
            if(imagePath == null){
                f = new File(context.getCacheDir(), key);
            }else{
                f = new File(imagePath + key);
            }
            
            if(bitmap != null){
                return bitmap;
            }
            
            // a cached file that cannot be decoded is deleted and downloaded again
            if(f.exists()) {
                bitmap = ImageUtil.getBitmapFromMedia(context, f.getAbsolutePath(), 0.8f, 320);
                if(bitmap == null){
                    f.delete();
                }
            }
            if(!f.exists()) {
                FileTransferServiceImpl service = new FileTransferServiceImpl(context);
                service.downloadFile(url, f);
            }
            // Cancellation is checked only here, so a cancelled load still downloads the file to
            // disk but skips decoding and caching.
            if(loaderImageThread.isInterrupted()){
                return null;
            }
            // The bitmap == null guard avoids decoding a second time when the first disk decode
            // succeeded.
            if(f.exists() && bitmap == null){
                bitmap = ImageUtil.getBitmapFromMedia(context, f.getAbsolutePath(), 0.8f, 320);
                if(bitmap == null){
                    f.delete();
                }
            }
            if(bitmap != null){
                synchronized(_lock){addBitmapToMemoryCache(key, bitmap);}
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Recycles and evicts the in-memory copy, flags any running loader and drops its callbacks;
     * the disk file is kept. A later loadAsync for this URL therefore starts a fresh load.
     */
    public void recycleBitmap(String url){
        String key = getHash(url);
        Bitmap bitmap = _cache.get(key);
        if(bitmap != null){
            if(!bitmap.isRecycled()){
                bitmap.recycle();
                MCLogUtil.i(TAG, "recycleBitmap");
            }
            _cache.remove(key);
        }
        LoaderImageThread loaderImageThread = loaderImageThreads.get(key);
        if(loaderImageThread != null){
            loaderImageThread.setInterrupted(true);
        }
        loaderImageThreads.remove(key);
        synchronized(_lock){_callbacks.remove(key);}
    }
    
    /**
     * Does the same as recycleBitmap for each URL; a null or empty collection does nothing.
     */
    public void recycleBitmaps(Collection<String> imageUrls) {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        for (String imageUrl : imageUrls) {
            String key = getHash(imageUrl);

            Bitmap bitmap = _cache.get(key);
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    MCLogUtil.i(TAG, "recycleBitmap imageUrl = " + imageUrl);
                }
                _cache.remove(key);
            }

            LoaderImageThread loaderImageThread = loaderImageThreads.get(key);
            if (loaderImageThread != null) {
                loaderImageThread.setInterrupted(true);
            }
            loaderImageThreads.remove(key);
            synchronized(_lock){_callbacks.remove(key);}

        }
    }
    
    private Bitmap getBitmap(String absPath) {
        return ImageUtil.getBitmapFromMedia(context, absPath, 0.8f, 320);
    }
    
    /**
     * A memory hit calls the callback at once on the caller's thread. Otherwise the first request
     * for a key creates its callback list and starts a loader, and later requests only join that
     * list. A null callback still starts the load, which fills the caches.
     */
    public void loadAsync(String url, BitmapImageCallback callback){
        if (url == null || url.equals("")) {
            return;
        }
        
        String key = getHash(url);
        
        Bitmap bitmap = getbitmapFromCache(url, key);
        if(bitmap != null && !bitmap.isRecycled()){
            if(callback != null){callback.onImageLoaded(bitmap, url);}
            return;
        }
        
        // a load for this key is already running: just queue the callback
        List<BitmapImageCallback> callbacks = null;
        synchronized(_lock){
            callbacks = _callbacks.get(key);
            if(callbacks != null){
                if(callback != null){callbacks.add(callback);}
                return;
            }
            
            // The list is stored even when callback is null, so the key is marked as in flight.
            callbacks = new ArrayList<BitmapImageCallback>();
            if(callback != null){callbacks.add(callback);}
            _callbacks.put(key, callbacks);
        }
        LoaderImageThread loaderImageThread = new LoaderImageThread(url, key);
        loaderImageThreads.put(key, loaderImageThread);
        originalThreadPool.execute(loaderImageThread);
    }
    
    /**
     * Returns the disk path only when the file already exists, otherwise null.
     */
    public String getImagePath(String imageUrl) {
        String key = getHash(imageUrl);
        String imageP = null;
        if (imagePath == null) {
            if (new File(context.getCacheDir() + key).exists()) {
                imageP = context.getCacheDir() + key;
            }
        } else {
            if (new File(imagePath + key).exists()) {
                imageP = imagePath + key;
            }
        }
        return imageP;
    }
    
    /**
     * Submitted to the pool as a Runnable, so only run() executes. isInterrupted is overridden to
     * read the cancellation flag rather than the thread's interrupt status.
     */
    private class LoaderImageThread extends Thread {

        private String url;
        private String key;
        /**
         * Volatile so a flag set from the caller's thread is seen by the pool thread.
         */
        private volatile boolean isInterrupted;

        public LoaderImageThread(String url, String key) {
            this.url = url;
            this.key = key;
        }

        @Override
        public boolean isInterrupted() {
            return isInterrupted;
        }

        public void setInterrupted(boolean isInterrupted) {
            this.isInterrupted = isInterrupted;
        }

        @Override
        public void run() {
            try {
                Bitmap bitmap = loadSync(url, key, this);
                List<BitmapImageCallback> callbacks = null;
                synchronized (_lock) {
                    // Taking the list out under the lock ends the in-flight state, so a later
                    // loadAsync either hits the cache or starts a new load. A cancelled loader
                    // gets an empty list and calls no one.
                    callbacks = isInterrupted() ? new ArrayList<BitmapImageCallback>() : _callbacks.remove(key);
                }
                for (BitmapImageCallback callback : callbacks) {
                    // The flag is rechecked before each callback; a cancellation during delivery
                    // recycles the bitmap and skips the remaining callbacks.
                    if (isInterrupted()) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return;
                    } else {
                        // Runs on a pool thread, so a callback that touches views must post to the
                        // main thread.
                        callback.onImageLoaded(bitmap, url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    
    /**
     * Cancels a pending load without touching any bitmap already in memory.
     */
    public void interruptLoadImageThread(String url){
        String key = getHash(url);
        LoaderImageThread loaderImageThread = loaderImageThreads.get(key);
        if(loaderImageThread != null){
            loaderImageThread.setInterrupted(true);
        }
        loaderImageThreads.remove(key);
        synchronized(_lock){_callbacks.remove(key);}
    }

    public interface BitmapImageCallback {
        void onImageLoaded(Bitmap image, String url);
    }
    
    /**
     * Hashes the platform-default bytes with MD5 and prints the digest as a signed BigInteger in
     * hex. Leading zero nibbles are dropped, and a digest whose top bit is set gets a "-" prefix.
     * If MD5 is unavailable, the URL itself is returned.
     */
    public static String getHash(String url) {
        String hash = url;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(hash.getBytes());
            hash = new BigInteger(digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
        }

        return hash;
    }

}
