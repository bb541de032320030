/*
 * Static entry points that let a host screen switch ads on or off per app key, fetch ad models and
 * place the views MCAdHelper builds into RelativeLayout boxes. A per-key show flag in
 * SharedPreferencesDB gates both fetch paths. haveAd sets that flag, starts the ad and download
 * services and starts the background ad request, so it normally runs before any fetch. The
 * setAdViewBox overloads funnel from Activity forms, which use activity.toString() as the tag,
 * into tag forms that ask MCAdHelper.getView for the view. setAdapterHolder decides for each list
 * row whether the top box, the bottom box or neither gets an ad. Static state in MCAdExhibition is
 * shared across all callers: the status list and the GIF and non-GIF view maps keyed by tag.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.GifModel;
import com.brasanix.ad.android.model.NoGifModel;
import com.brasanix.ad.android.os.service.helper.MCDownloadApkOSServiceHelper;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.task.MCAdGetDataAsyncTask;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;
import com.brasanix.ad.android.util.AdServiceUtil;
import com.brasanix.ad.android.util.AsyncTaskLoaderImage;
import com.brasanix.ad.android.util.LocationUtil;
import com.brasanix.ad.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MCAdExhibitionHelper {

    /**
     * Builds a fresh AdServiceImpl on each call and returns its checkAdDLLoading result.
     */
    public static boolean checkIsLoading(Context context) {
        AdService adService = new AdServiceImpl(context);
        return adService.checkAdDLLoading();
    }

    /**
     * Registers the shared launch receivers through the singleton helper, then initialises the ad
     * service. Repeating the call does not register the receivers again while their fields stay
     * set.
     */
    public static void checkReceiver(Context context) {
        MCAdLaunchReceiverHelper.getInstance(context).checkReceiver();
        AdServiceUtil.initAdService(context);
    }

    /**
     * Only clears the show flag for this key; views already shown stay until their boxes are
     * reset. Both getAdData forms return nothing while the flag is off.
     */
    public static void closeAd(Context context, String ak) {
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        sharedPreferencesDB.setIsShowAd(ak, false);
    }

    /**
     * Synchronous fetch that returns null when the position list is null or empty, the key's show
     * flag is off, adHelper is null, or the service has no ads, because MCAdHelper.getAdList turns
     * an empty result into null. On a non-empty result with isRemoveStatus set, statusKey is
     * dropped from the shared exhibition status list.
     */
    public static List<AdModel> getAdData(Context context, String statusKey, boolean isRemoveStatus,
                                          List<Integer> adPosiList, MCAdHelper adHelper, String TAG, String ak) {
        List<AdModel> aList = null;
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);

        if (adPosiList != null && !adPosiList.isEmpty() && sharedPreferencesDB.getIsShowAd(ak)) {
            if (adHelper != null) {
                aList = adHelper.getAdList(adPosiList, TAG, ak);
                if (aList != null && aList.size() > 0) {
                    if (isRemoveStatus) {
                        MCAdExhibition.adExhibitionStatusList.remove(statusKey);
                    }
                }
            }
        }
        return aList;
    }

    /**
     * Asynchronous form with the same gate: MCAdGetDataAsyncTask receives the positions as its
     * execute argument, together with the delegate that takes the results. When the gate fails
     * nothing is started, and this method never calls the delegate.
     */
    public static void getAdData(Context context, String statusKey, boolean isRemoveStatus,
                                 List<Integer> adPosiList, MCAdHelper adHelper,
                                 final String TAG, final MCAdGetViewDelegate getViewDelegate, String ak) {
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        if (adPosiList != null && !adPosiList.isEmpty() &&
                sharedPreferencesDB.getIsShowAd(ak)) {
            if (adHelper != null) {
                new MCAdGetDataAsyncTask(statusKey, isRemoveStatus, adHelper, getViewDelegate,
                        TAG, ak).execute(adPosiList);
            }
        }
    }

    /**
     * Order matters here. The show flag and service setup come first, and MCAdHelper.haveAd stores
     * uid for ak before its background request, so later fetches read the same user id.
     */
    public static void haveAd(Context context, String ak, List<Integer> adPosiList, long uid) {
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        sharedPreferencesDB.setIsShowAd(ak, true);
        AdServiceUtil.initAdService(context);
        MCDownloadApkOSServiceHelper.startService(context);
        MCAdHelper adHelper = new MCAdHelper(context);
        adHelper.haveAd(ak, adPosiList, uid);
    }

    /**
     * Counterpart of closeAd: it only sets the flag and, unlike haveAd, starts no services and
     * requests no ads.
     */
    public static void openAd(Context context, String ak) {
        SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
        sharedPreferencesDB.setIsShowAd(ak, true);
    }

    /**
     * Clearing adExhibitionStatusList drops the entries of every key, not only those of ak, and
     * the location state is reset as well.
     */
    public static void resetAd(Context context, String ak) {
        AdService adService = new AdServiceImpl(context);
        adService.resetAd(ak);
        MCAdExhibition.adExhibitionStatusList.clear();
        LocationUtil.resetLocation();
    }

    /**
     * Releases one screen's ad views: each GIF view under TAG is freed, and the non-GIF images are
     * recycled by URL through the loader instance for TAG. Both map entries are then removed.
     */
    public static void resetGifView(Context context, final String TAG) {
        MCLogUtil.e("", "reset compont name is " + TAG);
        AsyncTaskLoaderImage loaderImage;
        if (MCAdExhibition.gifViewList.containsKey(TAG)) {
            List<GifModel> gifViewList = MCAdExhibition.gifViewList.get(TAG);
            // A key mapped to null returns here, which also skips the non-GIF cleanup below.
            if (gifViewList == null) {
                return;
            }
            GifModel gifModel;
            for (int i = 0, count = gifViewList.size(); i < count; i++) {
                gifModel = gifViewList.get(i);
                if (gifModel.getGifView() != null) {
                    gifModel.getGifView().free();
                }
            }
            MCAdExhibition.gifViewList.remove(TAG);
        }
        if (MCAdExhibition.noGifViewList.containsKey(TAG)) {
            List<NoGifModel> noGifViewList = MCAdExhibition.noGifViewList.get(TAG);
            if (noGifViewList == null) {
                return;
            }
            // Collects each model's URL for recycleBitmaps, keeping list order.
            List<String> bitmapList = new ArrayList<String>();
            for (int i = 0, count = noGifViewList.size(); i < count; i++) {
                bitmapList.add(noGifViewList.get(i).getUrl());
            }
            loaderImage = AsyncTaskLoaderImage.getInstance(context, TAG);
            loaderImage.recycleBitmaps(bitmapList);
            MCAdExhibition.noGifViewList.remove(TAG);
        }
    }

    /**
     * The three Activity forms do nothing for a null activity. Otherwise activity.toString()
     * becomes the tag passed to getView, and resetGifView must be given that same string to
     * release those views.
     */
    public static void setAdViewBox(Activity activity, RelativeLayout adViewBox, int adPosition,
                                    LayoutInflater inflater, HashMap<Integer, List<AdModel>> adListMap,
                                    String viewStyle, MCAdHelper adHelper, int position, String ak) {
        if (activity != null) {
            setAdViewBox(activity.toString(), adViewBox, adPosition, inflater, adListMap,
                    viewStyle, adHelper, position, ak);
        }
    }

    public static void setAdViewBox(Activity activity, RelativeLayout adViewBox, int adPosition,
                                    LayoutInflater inflater, List<AdModel> adList, String viewStyle,
                                    MCAdHelper adHelper, String ak) {
        if (activity != null) {
            setAdViewBox(activity.toString(), adViewBox, adPosition, inflater, adList,
                    viewStyle, adHelper, ak);
        }
    }

    public static void setAdViewBox(Activity activity, RelativeLayout adViewBox, MCAdHelper adHelper,
                                    String viewStyle, int adPosition,
                                    HashMap<Integer, List<AdModel>> adListMap, int position,
                                    LayoutInflater inflater, String ak) {
        if (activity != null) {
            setAdViewBox(activity.toString(), adViewBox, adHelper, viewStyle, adPosition, adListMap,
                    position, inflater, ak);
        }
    }

    /**
     * Clears the box first, then delegates to the indexed form with position as the map key. With
     * a null map the box stays empty, but its visibility is left unchanged.
     */
    public static void setAdViewBox(final String TAG, RelativeLayout adViewBox, int adPosition,
                                    LayoutInflater inflater, HashMap<Integer, List<AdModel>> adListMap,
                                    String viewStyle, MCAdHelper adHelper, int position, String ak) {
        MCLogUtil.i("", "compont name is " + TAG);
        adViewBox.removeAllViews();
        if (adListMap != null) {
            setAdViewBox(TAG, adViewBox, adHelper, viewStyle, adPosition, adListMap, position, inflater, ak);
        }
    }

    /**
     * The box is cleared even when adList is null or empty, and it is only made visible when
     * getView returns a view. adHelper must be non-null once adList has items.
     */
    public static void setAdViewBox(final String TAG, RelativeLayout adViewBox, int adPosition,
                                    LayoutInflater inflater, List<AdModel> adList, String viewStyle,
                                    MCAdHelper adHelper, String ak) {
        MCLogUtil.i("", "compont name is " + TAG);
        adViewBox.removeAllViews();
        if (adList != null && adList.size() > 0) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height of the ad
            // content.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
            View view = adHelper.getView(viewStyle, TAG, adList, inflater, adPosition, ak, adViewBox);
            if (view != null) {
                adViewBox.addView(view, params);
                adViewBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up index in the map (autoboxed to Integer) and adds to the box without clearing it, so
     * callers clear it first; adListMap must be non-null. setAdapterHolder passes page as the
     * index, so all rows of one page share one ad list and differ only by adPosition, which
     * getView uses to filter models by po.
     */
    public static void setAdViewBox(final String TAG, RelativeLayout adViewBox, MCAdHelper adHelper,
                                    String viewStyle, int adPosition, HashMap<Integer, List<AdModel>> adListMap,
                                    int index, LayoutInflater inflater, String ak) {
        MCLogUtil.i("", "compont name is " + TAG);
        List<AdModel> adList = adListMap.get(index);
        if (adList != null && adList.size() > 0) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
            View view = adHelper.getView(viewStyle, TAG, adList, inflater, adPosition, ak, adViewBox);
            if (view != null) {
                adViewBox.setVisibility(View.VISIBLE);
                adViewBox.addView(view, params);
            }

        }
    }

    /**
     * Activity form: does nothing for a null activity, otherwise passes activity.toString() on as
     * the tag.
     */
    public static void setAdapterHolder(Activity activity, HashMap<Integer, List<AdModel>> adMap,
                                        List dataList, MCAdHelper adHelper, RelativeLayout adViewBoxTop,
                                        RelativeLayout adViewBoxBottom, String viewStyle, int adPosition,
                                        LayoutInflater inflater, int position, int page, int pageSize,
                                        MCAdGetDataDelegate getDataDelegate, String ak) {

        if (activity != null) {
            setAdapterHolder(activity.toString(), adMap, dataList, adHelper, adViewBoxTop,
                    adViewBoxBottom, viewStyle, adPosition, inflater, position, page,
                    pageSize, getDataDelegate, ak);
        }
    }

    /**
     * Called once per list row: both boxes are cleared, then at most one is filled.
     * getDataDelegate must be non-null and pageSize at least 2, since pageSize / 2 is used as a
     * divisor.
     */
    public static void setAdapterHolder(final String TAG, HashMap<Integer, List<AdModel>> adListMap,
                                        List dataList, MCAdHelper adHelper, RelativeLayout adViewBoxTop,
                                        RelativeLayout adViewBoxBottom, String viewStyle, int adPosition,
                                        LayoutInflater inflater, int position, int page, int pageSize,
                                        MCAdGetDataDelegate getDataDelegate, String ak) {
        MCLogUtil.i("", "compont name is " + TAG);
        adViewBoxTop.removeAllViews();
        adViewBoxBottom.removeAllViews();
        if (adListMap != null) {
            // Top box at half-page boundaries, bottom box after the last item of a full page
            List<?> list = getDataDelegate.getCurrentPageContentList();
            // Page 1 example with pageSize 20: position 0 puts an ad in the top box with adPosition
            // + 0, position 10 with adPosition + 1. The last row of a full page gets the bottom box
            // with adPosition + 2. The map key passed on is always page.
            if (page == 1) {
                // With an odd pageSize of 15 the half is 7, so rows 0, 7 and 14 all take the top
                // box, with adPosition + 0, + 1 and + 2.
                if (position == 0 || ((position % (pageSize / 2) == 0) && position < pageSize)) {
                    setAdViewBox(TAG, adViewBoxTop, adHelper, viewStyle, adPosition +
                            (position / (pageSize / 2)), adListMap, page, inflater, ak);
                } else if (position == list.size() - 1 && list.size() >= pageSize) {
                    // Fills the bottom box only when the current page is full; a short last page
                    // gets no bottom ad.
                    setAdViewBox(TAG, adViewBoxBottom, adHelper, viewStyle,
                            adPosition + 2, adListMap, page, inflater, ak);
                } else {
                    // removeAllViews above empties the boxes but leaves their visibility, so rows
                    // without an ad hide both boxes explicitly.
                    adViewBoxTop.setVisibility(View.GONE);
                    adViewBoxBottom.setVisibility(View.GONE);
                }

            } else {
                // Later pages, pageSize 20, page 2: positions 10 and 30 get the top box with
                // adPosition + 1. Positions 20 and 40 do not, because they are multiples of
                // pageSize.
                if (position % (pageSize) != 0 && (position % (pageSize / 2) == 0 && position < pageSize * page)) {
                    // The bound position < pageSize * page limits top ads to rows loaded so far;
                    // page 2 with pageSize 20 allows rows below 40.
                    setAdViewBox(TAG, adViewBoxTop, adHelper, viewStyle, adPosition + 1, adListMap, page, inflater, ak);
                } else if (position == dataList.size() - 1 && list.size() >= pageSize) {
                    // Unlike on page 1, the row is compared with the end of the whole dataList,
                    // while the fullness check still uses the current page's list.
                    setAdViewBox(TAG, adViewBoxBottom, adHelper, viewStyle, adPosition + 2, adListMap, page, inflater, ak);
                } else {
                    adViewBoxTop.setVisibility(View.GONE);
                    adViewBoxBottom.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends the user to the home screen with an ACTION_MAIN / CATEGORY_HOME intent instead of
     * finishing any activity.
     */
    public static void unExitApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }
}
