/*
 * Builds ad views and drives the ad request for one context. haveAd stores the user id and starts
 * location, then asks the service for ads at the given positions on a new thread, and afterwards
 * schedules follow-up work for installed and finished APKs on the caller's handler. getAdList
 * reads ads for the positions. getView inflates a style layout whose ad content is added in a
 * later handler pass, with the builder chosen by the first model's dt.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;
import com.brasanix.ad.android.ui.widget.MCAdRelativeLayout;
import com.brasanix.ad.android.util.LocationUtil;
import com.brasanix.base.forum.android.util.MCResource;

import java.util.ArrayList;
import java.util.List;

public class MCAdHelper implements MCAdConstant {

    private Context context;

    public MCAdHelper(Context context) {
        this.context = context;
    }

    /**
     * The work runs on the handler's thread 3000 ms later, not on the worker thread that calls
     * this method; the handler was created in haveAd, so it uses the Looper of the thread that
     * called haveAd. Each installed APK model goes to activeAd and each finished one to
     * downloadAd, both with true, and a null list is skipped.
     */
    private void activeDownAd(final AdService adService, Handler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<AdApkModel> installAdList = adService.getInstallAdApkList();
                List<AdApkModel> finishAdList = adService.getFinishAdApkList();
                adService.getDLAdApkList();
                if (installAdList != null) {
                    for (int i = 0, length = installAdList.size(); i < length; i++) {
                        adService.activeAd(installAdList.get(i), true);
                    }
                }
                if (finishAdList != null) {
                    for (int i = 0, length = finishAdList.size(); i < length; i++) {
                        adService.downloadAd(finishAdList.get(i), true);
                    }
                }
            }
        }, 3000);
    }

    /**
     * Only the first model's dt picks the builder on the shared MCAdExhibition instance, and the
     * whole list is passed to it. A dt outside 1 to 9, or an empty list, yields null. The image
     * and big-view builders (3, 4 and 9) also receive adView.
     */
    private View createView(Context context, String TAG, List<AdModel> adList,
                            MCAdRelativeLayout adRelativeLayout, Handler handler, RelativeLayout adView) {
        View adExhibitionView = null;
        int position = 0;
        if (position < adList.size()) {
            AdModel adModel = adList.get(position);
            switch (adModel.getDt()) {
                case 1: {
                    adExhibitionView = MCAdExhibition.getInstance(context, handler)
                            .createOneLongText(TAG, adList, adRelativeLayout);
                    break;
                }
                case 2: {
                    adExhibitionView = MCAdExhibition.getInstance(context, handler)
                            .createThreeShortText(TAG, adList, adRelativeLayout);
                    break;
                }
                case 3: {
                    adExhibitionView = MCAdExhibition.getInstance(context, handler)
                            .createOneLongImage(TAG, adList, adRelativeLayout, adView);
                    break;
                }
                case 4: {
                    adExhibitionView = MCAdExhibition.getInstance(context, handler)
                            .createTwoShortImage(TAG, adList, adRelativeLayout, adView);
                    break;
                }
                case 5: {
                    adExhibitionView = MCAdExhibition.getInstance(context, handler)
                            .createThreeKeyWord(TAG, adList, adRelativeLayout);
                    break;
                }
                case 6: {
                    adExhibitionView = MCAdExhibition.getInstance(context, handler)
                            .createSearchKeyWord(TAG, adList, adRelativeLayout);
                    break;
                }
                case 7: {
                    adExhibitionView = MCAdExhibition.getInstance(context, handler)
                            .createTwoShortText(TAG, adList, adRelativeLayout);
                    break;
                }
                case 8: {
                    adExhibitionView = MCAdExhibition.getInstance(context, handler)
                            .createTwoKeyWord(TAG, adList, adRelativeLayout);
                    break;
                }
                case 9: {
                    adExhibitionView = MCAdExhibition.getInstance(context, handler)
                            .createOneBigView(TAG, adList, adRelativeLayout, adView);
                    break;
                }
            }
        }
        return adExhibitionView;
    }

    /**
     * Keeps models whose po equals adPosition and preserves their order. The result is a new list,
     * never null, and is empty when nothing matches.
     */
    private static List<AdModel> getAdList(List<AdModel> adList, int adPosition) {
        List<AdModel> list = new ArrayList<AdModel>();
        for (int i = 0, size = adList.size(); i < size; i++) {
            AdModel model = adList.get(i);
            if (adPosition == model.getPo()) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Queries the service for ak with the user id stored for that key, which haveAd writes. An
     * empty result becomes null, so callers only need to test for null.
     */
    public List<AdModel> getAdList(List<Integer> adPosiList, String TAG, String ak) {
        AdService adService = new AdServiceImpl(context);
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        List<AdModel> adList = adService.getAd(ak, adPosiList, TAG,
                sharedPreferencesDB.getUserId(ak));
        return (adList == null || adList.size() == 0) ? null : adList;
    }


    /**
     * Returns the inflated shell at once; the ad content is added later, when the posted runnable
     * runs on this thread's Looper, so the caller needs a thread that has one. The layout name is
     * "mc_ad_exhibition_" plus viewStyle, so viewStyle "a" looks up mc_ad_exhibition_a.
     */
    public View getView(final String viewStyle, final String TAG,
                        final List<AdModel> adList, LayoutInflater inflater, final int adPosition, final String ak, final RelativeLayout adView) {
        MCResource adResource = MCResource.getInstance(context);
        View exhibitionView = inflater.inflate(adResource.getLayoutId(
                "mc_ad_exhibition_" + viewStyle), null);
        // Filtering happens before posting, so a model whose po differs from adPosition never
        // appears in this view.
        final List<AdModel> adModelList = getAdList(adList, adPosition);
        final MCAdRelativeLayout adRelativeLayout =
                (MCAdRelativeLayout) exhibitionView.findViewById(adResource.getViewId("mc_ad_box"));
        // The same handler serves the deferred fill and is passed on to the MCAdExhibition
        // builders in createView.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                // -1 is RelativeLayout.TRUE for this rule, which centres the ad inside mc_ad_box.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                if (adModelList != null && adModelList.size() > 0) {
                    SharedPreferencesDB sharedPreferencesDB
                            = SharedPreferencesDB.getInstance(context);
                    // A null ak falls back to the app key saved in preferences. Only the first
                    // model is stamped with the key and the uid.
                    String appKey = ak == null ? sharedPreferencesDB.getAppKey() : ak;
                    long uid = SharedPreferencesDB.getInstance(context).getUserId(appKey);
                    adModelList.get(0).setAk(appKey);
                    adModelList.get(0).setUid(uid);
                    // If the layout has no mc_ad_box view, the shell is returned empty.
                    if (adRelativeLayout != null) {
                        View view = createView(context, TAG, adModelList, adRelativeLayout, handler, adView);
                        if (view != null) {
                            adRelativeLayout.addView(view, params);
                        }
                    }
                }
            }
        });
        return exhibitionView;
    }

    /**
     * uid is saved before the thread starts, so getAdList calls made after this one read it. The
     * request runs off the calling thread, while the follow-up in activeDownAd returns to this
     * thread's handler, so the calling thread needs a Looper.
     */
    public void haveAd(final String ak, final List<Integer> positions, final long uid) {
        final AdService adService = new AdServiceImpl(context);
        final Handler handler = new Handler();
        SharedPreferencesDB prefs = SharedPreferencesDB.getInstance(context);
        prefs.setUserId(ak, uid);
        LocationUtil.startLocation(context.getApplicationContext(), true);
        new Thread() {
            @Override
            public void run() {
                adService.haveAd(positions, ak, uid);
                activeDownAd(adService, handler);
            }
        }.start();
    }

}
