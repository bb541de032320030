/*
 * Loads Drawables for URLs on a new thread per request, keeping them in memory through weak
 * references keyed by the URL's MD5 hash and on disk under ImageLoader.LOCAL_POSITION_DIR.
 * Requests for the same hash share one load: the first creates the callback list and starts the
 * thread, and later requests only add their callback. When the load ends, the list is removed
 * under _lock and each callback is called on the loader thread with the Drawable, which may be
 * null. A single shared instance is used, from getInstance.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.brasanix.ad.android.service.impl.FileTransferServiceImpl;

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
    private final Object _lock = new Object();
    private String imagePath = null;
    /**
     * Weak references let the garbage collector drop a Drawable that nothing else holds, so a hit
     * here is never guaranteed.
     */
    private HashMap<String, WeakReference<Drawable>> _cache;
    
    private HashMap<String, List<ImageCallback>> _callbacks;
    
    private Context context;
    
	private static final long CACHE_TIMEOUT = 24*60*60*1000;
    private ImageCache(Context context) {
    	_cache = new HashMap<String, WeakReference<Drawable>>();
    	_callbacks = new HashMap<String, List<ImageCallback>>();
        this.context = context;
        imagePath = createFileDir();
    }

    
    private String createFileDir() {
		String baseDir = MCLibIOUtil.getBaseLocalLocation(context)+ImageLoader.LOCAL_POSITION_DIR;
		if(!MCLibIOUtil.isDirExist(baseDir)){
			if(!MCLibIOUtil.makeDirs(baseDir)){
				return null;
			}
		}
		return baseDir;
	}

    private Drawable drawableFromCache(String url, String hash) {
        synchronized (_lock) {
            if (_cache.containsKey(hash)) {
                WeakReference<Drawable> ref = _cache.get(hash);
                if (ref != null) {
                    Drawable drawable = ref.get();
                    // A reference already cleared by the garbage collector is removed and treated
                    // as a miss, which makes loadSync read the file again.
                    if (drawable == null) _cache.remove(hash);
                    return drawable;
                }
            }
        }
        return null;
    }
    
    public static String formatAdUrl(String url,String format){
    	if(url==null){
    		url="";
    	}else{
    		if(format!=null){
    			if(url.contains(".")){
    				url=url+"."+format+url.substring(url.lastIndexOf("."));
    			}else{
    				url = "";
    			}
    		}
    	}
    	return url;
    }
    
    public static String formatUrl(String url,String size){
    	// Unlike AsyncTaskLoaderImage.formatUrl, an empty URL also gives "" and an empty size
    	// leaves the URL unchanged.
    	if(url==null||url.length()==0){
    		url="";
    	}else{
    		if(size!=null&&size.length()!=0){
    			url = url.replace("xgsize", size);
    		}
    	}
		return url;
    }

    public static String getHash(String url) {
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            // The signed digest can give a leading "-" and a variable length; the result is both
            // the memory key and the file name.
            hash = new BigInteger(digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            hash = url;
        }
        return hash;
    }

    public static synchronized ImageCache getInstance(Context ctx) {
        if (_instance == null)
            _instance = new ImageCache(ctx);
        return _instance;
    }

    private Drawable loadSync(String url, String hash) {
        Drawable drawable = null;
        try {
            drawable = drawableFromCache(url, hash);

            File file;
            if(imagePath==null){
            	file = new File(context.getCacheDir(), hash);
            }else{
            	file = new File(imagePath + hash);
            }
            
            if (drawable == null) {
            	// An existing file is never downloaded again, even if it fails to decode.
            	if(!file.exists()){
                	FileTransferServiceImpl fileTransferServiceImpl = new FileTransferServiceImpl(context);
                	fileTransferServiceImpl.downloadFile(url, file);
                }
                if (file.exists()) {
                    // createFromPath returns null for a file it cannot decode, and that null is
                    // what the callbacks receive.
                    drawable = Drawable.createFromPath(file.getAbsolutePath());
                }
                synchronized (_lock) {
                    // A null Drawable is stored as a weak reference to null, which
                    // drawableFromCache removes on the next lookup.
                    _cache.put(hash, new WeakReference<Drawable>(drawable));
                }
            }
            return drawable;
        } catch (Exception e) {
            // Errors are logged and the method returns the Drawable obtained so far, possibly
            // null.
            Log.e(getClass().getName(), e.getMessage(), e);
        }
        return drawable;
    }

    public void loadAsync(String url, ImageCallback callback) {
    	// A null or empty URL is dropped without calling the callback.
    	if(url==null||url.equals("")){
    		return ;
    	}
        final String hash = getHash(url);

        synchronized (_lock) {
            List<ImageCallback> callbacks = _callbacks.get(hash);
            if (callbacks != null) {
            	if(callback!=null){
            		callbacks.add(callback);
            	}
                return;
            } else {
                callbacks = new ArrayList<ImageCallback>();
                if(callback!=null){
                	callbacks.add(callback);
                }
                _callbacks.put(hash, callbacks);
            }
        }

        Runnable runnable = new Runnable() {
            public void run() {
                Drawable drawable = loadSync(url, hash);
                List<ImageCallback> callbacks = null;
                synchronized (_lock) {
                    // Removing the list under the lock means a request arriving after this point
                    // starts a new load, not one joining this finished load.
                    callbacks = _callbacks.remove(hash);
                }
                for (ImageCallback callback : callbacks) {
                    callback.onImageLoaded(drawable, url);
                }
            }
        };

        // One unpooled thread per distinct pending URL; the URL in the name helps identify it in
        // thread dumps.
        Thread thread = new Thread(runnable, "ImageCache loader: " + url);
        thread.start();
    }

    public interface ImageCallback {
        void onImageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
