/*
 * Downloads audio files into a disk cache named by the MD5 hash of each URL, using a static
 * 8-thread pool, and reports the local path through a callback. The singleton's constructor sets
 * the static audioPath that getPath and the callback path rely on. loadSync skips the download
 * when the cached file exists; otherwise it downloads under a temporary name from
 * MCStringBundleUtil.getPathName and then renames the file to the hash.
 */
package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.util.Log;

import com.brasanix.forum.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioCache {
    private static AudioCache audioCache;
    public static ExecutorService originalThreadPool = Executors
            .newFixedThreadPool(8);
    /**
     * Set only by the constructor, so getPath needs getInstance to have run first.
     */
    private static String audioPath = null;

    private Context context;

    private AudioCache(Context context) {
        this.context = context;
        audioPath = MCLibIOUtil.getAudioCachePath(context);
    }

    /**
     * Uses the same hashing as AsyncTaskLoaderImage.getHash, so both produce identical keys for
     * the same URL.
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

    public synchronized static AudioCache getInstance(Context context) {
        if (audioCache == null) {
            audioCache = new AudioCache(context);
        }
        return audioCache;
    }

    public static String getPath(String url) {
        return audioPath + getHash(url);
    }

    /**
     * Returns true when the file is already cached or the download code completes. On an exception
     * it deletes the cache file and returns false.
     */
    private boolean loadSync(String url, String key, String pathName) {
        File f = null;
        String cacheDir = null;
        if (audioPath == null) {
            cacheDir = context.getCacheDir().getAbsolutePath();
        } else {
            cacheDir = audioPath;
        }
        try {
            f = new File(cacheDir + key);
            if (f.exists()) {
                return true;
            }
            if (!f.exists()) {
                // download into a temporary file, then rename it to the cache name
                File file = new File(cacheDir + pathName);
                if (file.exists()) {
                    file.delete();
                }

                FileTransferServiceImpl fileTransferServiceImpl = new FileTransferServiceImpl(
                        context);
                fileTransferServiceImpl.downloadFile(url, file);
                // The cache name appears only after downloadFile returns, so the exists check
                // above does not see a half-written file.
                file.renameTo(f);
                return true;
            }
        } catch (Exception e) {
            f.delete();
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
        return false;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * A null or empty URL is ignored. callback must be non-null, since it is invoked without a
     * check, and it runs on a pool thread only when loadSync succeeds.
     */
    public void loadAsync(final String url, final AudioDownCallback callback) {
        if (url == null || url.equals("")) {
            return;
        }
        final String key = getHash(url);
        final String pathName = MCStringBundleUtil.getPathName(url);

        // Wrapped in a Thread, but the pool calls only its run method.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isCorrect = loadSync(url, key, pathName);
                if (isCorrect) {
                    callback.onAudioLoaded(url, audioPath + key);
                }
            }
        }, "AudioCache loader: " + url);
        originalThreadPool.execute(thread);
    };

    public interface AudioDownCallback {
        public void onAudioLoaded(String url, String audioPath);
    }

}
