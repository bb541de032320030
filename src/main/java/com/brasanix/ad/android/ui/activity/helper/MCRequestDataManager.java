/*
 * Starts a background ad request for one exhibition, but only when a current app key is stored,
 * ads are on for that key and a helper is given. Otherwise it returns silently. The key comes from
 * SharedPreferencesDB, as written by MCOffersManager.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.content.Context;

import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.ui.activity.interfaces.MCUIRequestDataMemory;
import com.brasanix.ad.android.ui.activity.task.MCUIRequestDataAsyncTask;

import java.util.List;

/**
 * Description: request ad from server
 * 
 */
public class MCRequestDataManager {

    public static void getAdData(Context context, String exhibitionName,
            boolean isShowAd, List<Integer> adPositionIndexList,
            MCAdHelper mcAdHelper, String tag, MCUIRequestDataMemory adDataMemory) {
        
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB
                .getInstance(context);
        
        String key = sharedPreferencesDB.getAppKey();

        // The isShowAd argument does not gate the request; it is only passed to the task. Each
        // call that passes these checks starts a new task.
        if (key != null && sharedPreferencesDB.getIsShowAd(key) && mcAdHelper != null) {
            new MCUIRequestDataAsyncTask(exhibitionName, isShowAd, mcAdHelper,
                    adDataMemory, tag, key).execute(adPositionIndexList);
        }
    }
}
