/*
 * Decides, for the row being bound in a paged list, whether that row gets an ad in its top or
 * bottom container, and fills the container with a view built by MCAdHelper. Overloads that take
 * an Activity or an AdExhibitionModel unpack their arguments and forward to the String-key
 * versions. An Activity becomes a key through toString(), and a null Activity does nothing.
 * show2Ad places at most two ads per page and show3Ad at most three, and both read per-page row
 * counts from a map keyed by page number. Every placement goes through showAd, which clears the
 * container and shows a view only when MCAdHelper.getView returns one.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.model.AdExhibitionModel;
import com.brasanix.ad.android.model.AdModel;

import java.util.HashMap;
import java.util.List;

/**
 * Description: show ad
 * 
 */
public class MCExhibitionManager {

    /**
     * Sums the row counts of pages 1 through page, which gives the index one past the last row of
     * that page in the whole list. For example, sizes {1:10, 2:10, 3:4} with page 3 give 24. Every
     * page from 1 to page must be in the map, because get returns null for a missing key and
     * unboxing that null throws NullPointerException. A null map, or a page of 0 or less, gives 0.
     */
    private static int getLastPageContentSize(
            HashMap<Integer, Integer> pageContentSizHash, int page) {
        int lastPageContentSize = 0;
        if (pageContentSizHash != null) {
            for (int i = page; i > 0; i--) {
                lastPageContentSize += pageContentSizHash.get(i);
            }

        }
        return lastPageContentSize;
    }

    /**
     * The activity's toString() becomes the key handed to MCAdHelper. When activity is null the
     * call returns without clearing either container.
     */
    public static void show2Ad(Activity activity,
            RelativeLayout topAdRelativeLayout,
            RelativeLayout bottomAdRelativeLayout, int adPosition,
            LayoutInflater inflater, List<AdModel> adList,
            String exhibitionName, MCAdHelper mcAdHelper, int listViewItem,
            HashMap<Integer, Integer> pageContentSizeHash, int page,
            int pageSize) {

        if (activity != null) {
            show2Ad(activity.toString(), topAdRelativeLayout,
                    bottomAdRelativeLayout, adPosition, inflater, adList,
                    exhibitionName, mcAdHelper, listViewItem,
                    pageContentSizeHash, page, pageSize);
        }
    }

    /**
     * adExhibitionModel must be non-null. Its fields are passed unchanged to the Activity overload
     * above.
     */
    public static void show2Ad(Activity activity,
            RelativeLayout topAdRelativeLayout,
            RelativeLayout bottomAdRelativeLayout,
            AdExhibitionModel adExhibitionModel) {
        show2Ad(activity, topAdRelativeLayout, bottomAdRelativeLayout,
                adExhibitionModel.getAdPosition(),
                adExhibitionModel.getInflater(),
                adExhibitionModel.getAdList(),
                adExhibitionModel.getExhibitioinName(),
                adExhibitionModel.getMcAdHelper(),
                adExhibitionModel.getListViewItem(),
                adExhibitionModel.getPageContentSizes(),
                adExhibitionModel.getPage(), adExhibitionModel.getPageSize());
    }

    /**
     * Both containers are cleared before anything else, even when there are no ads, so a reused
     * row never keeps an earlier ad. On page 1, row 0 gets a top ad at adPosition. The last row of
     * a full page 1 gets a bottom ad at adPosition + 1, and other rows are left empty with their
     * visibility unchanged. On later pages only the page's last row in the whole list can get a
     * bottom ad; every other row hides both containers.
     */
    public static void show2Ad(String key, RelativeLayout topAdRelativeLayout,
            RelativeLayout bottomAdRelativeLayout, int adPosition,
            LayoutInflater inflater, List<AdModel> adList,
            String exhibitionName, MCAdHelper mcAdHelper, int listViewItem,
            HashMap<Integer, Integer> pageContentSizes, int page, int pageSize) {

        topAdRelativeLayout.removeAllViews();
        bottomAdRelativeLayout.removeAllViews();

        if (adList == null || adList.isEmpty()) {
            return;
        }

        // The map must hold an entry for page, or unboxing the null result throws
        // NullPointerException.
        int pageContentSize = pageContentSizes.get(page);
        int lastPageContentSize = getLastPageContentSize(pageContentSizes, page);

        if (page == 1) {
            if (listViewItem == 0) {
                // listViewItem is 0 here, so the offset is 0. pageSize must still be at least 2,
                // because integer division by zero throws ArithmeticException even with a zero
                // numerator.
                showAd(key, topAdRelativeLayout, adPosition + listViewItem
                        / (pageSize / 2), inflater, adList, page,
                        exhibitionName, mcAdHelper);
            } else if ((listViewItem == pageContentSize - 1)
                    && pageContentSize >= pageSize) {
                showAd(key, bottomAdRelativeLayout, adPosition + 1, inflater,
                        adList, page, exhibitionName, mcAdHelper);
            }
        } else {
            // Rows are compared against the cumulative count. With sizes {1:10, 2:10} and page 2,
            // the sum is 20, so only row 19 gets the bottom ad.
            if ((listViewItem == (lastPageContentSize - 1))
                    && pageContentSize >= pageSize) {
                showAd(key, bottomAdRelativeLayout, adPosition + 1, inflater,
                        adList, page, exhibitionName, mcAdHelper);
            } else {
                // showAd sets a container VISIBLE when it adds a view, so rows bound after an ad
                // row must be hidden again here.
                topAdRelativeLayout.setVisibility(View.GONE);
                bottomAdRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    public static void show2Ad(String key, RelativeLayout topAdRelativeLayout,
            RelativeLayout bottomAdRelativeLayout,
            AdExhibitionModel adExhibitionModel) {
        show2Ad(key, topAdRelativeLayout, bottomAdRelativeLayout,
                adExhibitionModel.getAdPosition(),
                adExhibitionModel.getInflater(),
                adExhibitionModel.getAdList(),
                adExhibitionModel.getExhibitioinName(),
                adExhibitionModel.getMcAdHelper(),
                adExhibitionModel.getListViewItem(),
                adExhibitionModel.getPageContentSizes(),
                adExhibitionModel.getPage(), adExhibitionModel.getPageSize());
    }

    public static void show3Ad(Activity activity,
            RelativeLayout topAdRelativeLayout,
            RelativeLayout bottomAdRelativeLayout, int adPosition,
            LayoutInflater inflater, List<AdModel> adList,
            String exhibitionName, MCAdHelper mcAdHelper, int listViewItem,
            HashMap<Integer, Integer> pageContentSizeHash, int page,
            int pageSize) {

        if (activity != null) {
            show3Ad(activity.toString(), topAdRelativeLayout,
                    bottomAdRelativeLayout, adPosition, inflater, adList,
                    exhibitionName, mcAdHelper, listViewItem,
                    pageContentSizeHash, page, pageSize);
        }
    }

    public static void show3Ad(Activity activity,
            RelativeLayout topAdRelativeLayout,
            RelativeLayout bottomAdRelativeLayout,
            AdExhibitionModel adExhibitionModel) {
        show3Ad(activity, topAdRelativeLayout, bottomAdRelativeLayout,
                adExhibitionModel.getAdPosition(),
                adExhibitionModel.getInflater(),
                adExhibitionModel.getAdList(),
                adExhibitionModel.getExhibitioinName(),
                adExhibitionModel.getMcAdHelper(),
                adExhibitionModel.getListViewItem(),
                adExhibitionModel.getPageContentSizes(),
                adExhibitionModel.getPage(), adExhibitionModel.getPageSize());
    }

    /**
     * On page 1 a top ad goes on row 0 and on each row below pageSize that is a multiple of
     * pageSize/2. With pageSize 10, rows 0 and 5 get ads at adPosition and adPosition + 1. A
     * bottom ad at adPosition + 2 goes on the last row of a full page. Unlike show2Ad, rows that
     * match nothing on later pages are cleared but not hidden.
     */
    public static void show3Ad(String key, RelativeLayout topAdRelativeLayout,
            RelativeLayout bottomAdRelativeLayout, int adPosition,
            LayoutInflater inflater, List<AdModel> adList,
            String exhibitionName, MCAdHelper mcAdHelper, int listViewItem,
            HashMap<Integer, Integer> pageContentSizes, int page, int pageSize) {

        topAdRelativeLayout.removeAllViews();
        bottomAdRelativeLayout.removeAllViews();

        if (adList == null || adList.isEmpty()) {
            return;
        }

        int pageContentSize = pageContentSizes.get(page);
        int lastPageContentSize = getLastPageContentSize(pageContentSizes, page);

        if (page == 1) {
            if (listViewItem == 0
                    || (listViewItem % (pageSize / 2) == 0 && listViewItem < pageSize)) {
                showAd(key, topAdRelativeLayout, adPosition + listViewItem
                        / (pageSize / 2), inflater, adList, page,
                        exhibitionName, mcAdHelper);
            } else if ((listViewItem == pageContentSize - 1)
                    && pageContentSize >= pageSize) {
                showAd(key, bottomAdRelativeLayout, adPosition + 2, inflater,
                        adList, page, exhibitionName, mcAdHelper);
            }

        } else {
            // This test matches odd multiples of pageSize/2 below pageSize * page. With pageSize
            // 10 and page 2, rows 5 and 15 match, and both use adPosition + 1.
            if (listViewItem % pageSize != 0
                    && listViewItem % (pageSize / 2) == 0
                    && listViewItem < pageSize * page) {
                showAd(key, topAdRelativeLayout, adPosition + 1, inflater,
                        adList, page, exhibitionName, mcAdHelper);
            } else if ((listViewItem == (lastPageContentSize - 1))
                    && pageContentSize >= pageSize) {
                showAd(key, bottomAdRelativeLayout, adPosition + 2, inflater,
                        adList, page, exhibitionName, mcAdHelper);
            }
        }
    }

    public static void show3Ad(String key, RelativeLayout topAdRelativeLayout,
            RelativeLayout bottomAdRelativeLayout,
            AdExhibitionModel adExhibitionModel) {
        show3Ad(key, topAdRelativeLayout, bottomAdRelativeLayout,
                adExhibitionModel.getAdPosition(),
                adExhibitionModel.getInflater(),
                adExhibitionModel.getAdList(),
                adExhibitionModel.getExhibitioinName(),
                adExhibitionModel.getMcAdHelper(),
                adExhibitionModel.getListViewItem(),
                adExhibitionModel.getPageContentSizes(),
                adExhibitionModel.getPage(), adExhibitionModel.getPageSize());
    }

    /**
     * A null activity skips everything. Otherwise its toString() becomes the key.
     */
    private static void showAd(Activity activity,
            RelativeLayout adRelativeLayout, int adPosition,
            LayoutInflater inflater, List<AdModel> adList, int page,
            String exhibitionName, MCAdHelper mcAdHelper) {

        if (activity != null) {
            showAd(activity.toString(), adRelativeLayout, adPosition, inflater,
                    adList, page, exhibitionName, mcAdHelper);
        }
    }

    /**
     * The model's page is not read here; the call goes to the seven-argument overload.
     */
    public static void showAd(Activity activity,
            RelativeLayout adRelativeLayout,
            AdExhibitionModel adExhibitionModel) {
        showAd(activity, adRelativeLayout,
                adExhibitionModel.getAdPosition(),
                adExhibitionModel.getInflater(), adExhibitionModel.getAdList(),
                adExhibitionModel.getExhibitioinName(),
                adExhibitionModel.getMcAdHelper());
    }

    public static void showAd(Activity activity,
            RelativeLayout adRelativeLayout, int adPosition,
            LayoutInflater inflater, List<AdModel> adList, String exhibitionName,
            MCAdHelper mcAdHelper) {

        if (activity != null) {
            showAd(activity.toString(), adRelativeLayout, adPosition, inflater,
                    adList, exhibitionName, mcAdHelper);
        }
    }

    /**
     * The container is cleared first. When the ad list is null or empty, the method returns with
     * the container empty and its visibility unchanged. mcAdHelper must be non-null. The container
     * is passed to getView as the parent, and the returned view is added at full width and its own
     * height. When getView returns null, the container stays empty and keeps its earlier
     * visibility.
     */
    private static void showAd(String key, RelativeLayout adRelativeLayout,
            int adPosition, LayoutInflater inflater, List<AdModel> adList,
            int page, String exhibitionName, MCAdHelper mcAdHelper) {
        
        adRelativeLayout.removeAllViews();

        if (adList == null || adList.size() <= 0)
            return;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View adView = mcAdHelper.getView(exhibitionName, key, adList, inflater,
                adPosition, null, adRelativeLayout);
        if (adView != null) {
            adRelativeLayout.addView(adView, layoutParams);
            adRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as the private overload above, without a page argument.
     */
    public static void showAd(String key, RelativeLayout adRelativeLayout,
            int adPosition, LayoutInflater inflater, List<AdModel> adList,
            String exhibitionName, MCAdHelper mcAdHelper) {

        adRelativeLayout.removeAllViews();

        if (adList == null || adList.size() <= 0)
            return;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View adView = mcAdHelper.getView(exhibitionName, key, adList, inflater,
                adPosition, null, adRelativeLayout);
        if (adView != null) {
            adRelativeLayout.addView(adView, layoutParams);
            adRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    public static void showAd(String key, RelativeLayout adRelativeLayout,
            AdExhibitionModel adExhibitionModel) {
        // adExhibitionModel must be non-null. Its page-related fields are ignored on this path.
        showAd(key, adRelativeLayout, adExhibitionModel.getAdPosition(),
                adExhibitionModel.getInflater(), adExhibitionModel.getAdList(),
                adExhibitionModel.getExhibitioinName(),
                adExhibitionModel.getMcAdHelper());
    }

}
