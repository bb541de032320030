/*
 * Static entry points that a host app calls to switch ads on or off for an app key, start the ad
 * services and free ad images. The on/off state lives in SharedPreferencesDB. Each switching
 * method stores the key as the current app key and writes a per-key show flag.
 * MCRequestDataManager reads both before it requests ads. resetMemory frees bitmaps and GIF views
 * held in MCAdExhibition's static maps under the same key.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.GifModel;
import com.brasanix.ad.android.model.NoGifModel;
import com.brasanix.ad.android.os.service.helper.MCDownloadApkOSServiceHelper;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;
import com.brasanix.ad.android.util.AdServiceUtil;
import com.brasanix.ad.android.util.AsyncTaskLoaderImage;
import com.brasanix.ad.android.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: detect ad status
 * 
 */
public class MCOffersManager {

    public static void checkAd(Context context) {
        AdServiceUtil.initAdService(context);
    }

    /**
     * A new AdServiceImpl is built on every call, and its checkAdDLLoading result is returned.
     */
    public static boolean checkLoadStatus(Context context) {
        return new AdServiceImpl(context).checkAdDLLoading();
    }

    /**
     * The key also becomes the current app key, so the next ad request reads this key's flag as
     * false and is skipped.
     */
    public static void closeAd(Context context, String key) {
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        sharedPreferencesDB.setAppKey(key);
        sharedPreferencesDB.setIsShowAd(key, false);
    }

    /**
     * Order: store the key and the flag, initialise the ad service, start the APK download
     * service, then call MCAdHelper.haveAd with a null second argument.
     */
    public static void haveAd(final Context context, String key, long userId) {
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        sharedPreferencesDB.setAppKey(key);
        sharedPreferencesDB.setIsShowAd(key, true);
        AdServiceUtil.initAdService(context);
        MCDownloadApkOSServiceHelper.startService(context);
        new MCAdHelper(context).haveAd(key, null, userId);
    }

    /**
     * Writes the same two values as openAd, and starts no service.
     */
    public static void initAd(Context context, String key) {
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        sharedPreferencesDB.setAppKey(key);
        sharedPreferencesDB.setIsShowAd(key, true);
    }

    public static void openAd(Context context, String key) {
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        sharedPreferencesDB.setAppKey(key);
        sharedPreferencesDB.setIsShowAd(key, true);
    }

    // close no GIF ad bitmap
    private static void recycleBitmap(Context context, String key) {
        // Collects the image URLs of every NoGifModel under the key and hands them to the key's
        // image loader to recycle. The map entry is removed only when its list is non-null.
        if (MCAdExhibition.noGifViewList.containsKey(key)) {
            List<NoGifModel> picmodelList = MCAdExhibition.noGifViewList.get(key);

            if (picmodelList != null) {
                List<String> picurlList = new ArrayList<String>();
                for (int i = 0, n = picmodelList.size(); i < n; i++) {
                    picurlList.add(picmodelList.get(i).getUrl());
                }
                AsyncTaskLoaderImage.getInstance(context, key).recycleBitmaps(picurlList);
                MCAdExhibition.noGifViewList.remove(key);
            }

        }
    }

    // close GIF ad bitmap 
    private static void recycleGif(String key) {
        // Frees each GIF view that exists, then removes the key's entry.
        if (MCAdExhibition.gifViewList.containsKey(key)) {
            List<GifModel> gifmodelList = MCAdExhibition.gifViewList.get(key);
            if (gifmodelList != null) {
                for (int i = 0, n = gifmodelList.size(); i < n; i++) {
                    GifModel gifmodel = gifmodelList.get(i);
                    if (gifmodel.getGifView() != null) {
                        gifmodel.getGifView().free();
                    }
                }
                MCAdExhibition.gifViewList.remove(key);
            }

        }
    }

    public static void resetAd(Context context, String key) {
        new AdServiceImpl(context).resetAd(key);
        // The status list is cleared for all keys, not just the one given.
        MCAdExhibition.adExhibitionStatusList.clear();
        LocationUtil.resetLocation();

    }

    public static void resetMemory(Context context, String key) {
        // Bitmaps are freed before GIF views.
        recycleBitmap(context, key);
        recycleGif(key);
    }

    public static void unExitApp(Context context) {
        // ACTION_MAIN with CATEGORY_HOME brings up the home screen, which sends the app to the
        // background without finishing it. No FLAG_ACTIVITY_NEW_TASK is added, so callers are
        // expected to pass an Activity context.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(home);

    }

}
