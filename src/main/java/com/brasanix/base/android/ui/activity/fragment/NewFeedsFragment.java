/*
 * Shows a feed of NewFeedsModel rows in a pull-to-refresh list, loaded through the support
 * LoaderManager. Loader id 1 refreshes and replaces the rows: from local data when the activity is
 * created, and remotely on each pull at the top. Loader id 2 appends the next batch when the
 * bottom is pulled, using endTime from the last batch as its cursor. Both build a
 * RefreshTaskLoader and report to onLoadFinished, which routes by id. Image URLs from appended
 * batches collect in allImgUrls, and when scrolling stops, the bitmaps of those outside a window
 * around the visible rows are recycled.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.NewFeedsAdapter;
import com.brasanix.base.android.ui.activity.asyncTaskLoader.BaseAsyncTaskLoader;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;
import com.brasanix.forum.android.constant.FeedsConstant;
import com.brasanix.forum.android.model.NewFeedsModel;
import com.brasanix.forum.android.model.UserFeedModel;
import com.brasanix.forum.android.model.UserTopicFeedModel;
import com.brasanix.forum.android.service.impl.FeedsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewFeedsFragment extends BaseListViewFragment implements
        LoaderManager.LoaderCallbacks<List<NewFeedsModel>>, FeedsConstant {

    private NewFeedsAdapter adapter;

    /**
     * Image URLs reported by appended batches. The scroll listener recycles those not used near
     * the visible rows.
     */
    private Set<String> allImgUrls;

    private List<NewFeedsModel> feedsList;

    /**
     * Cursor taken from the first row of the last successful batch. Loader 2 receives it so it
     * continues after the rows shown.
     */
    private long endTime = 0;

    private PullToRefreshListView pullToRefreshListView;

    /**
     * Set on the first completed refresh, so the adapter is set on the list a second time only
     * once.
     */
    private boolean hasFooter = false;

    private int pageSize = 10;

    /**
     * Counted up on load more and taken back in onMoreDone on an error or a null result. The
     * loader itself receives only endTime and local.
     */
    private int currentPage = 1;

    /**
     * Records the last scroll position and, once scrolling stops, recycles bitmaps for URLs
     * outside a window that reaches pageSize rows above and below the visible ones.
     */
    protected PullToRefreshListView.OnScrollListener feedListOnScrollListener = new PullToRefreshListView.OnScrollListener() {

        private int total;

        private int visibleItemCount;

        private int firstVisibleItem;

        private Set<String> getRecycleImgUrls(int pageSize) {
            Set<String> imageurlList = null;

            // For example, firstVisibleItem 15 with 5 visible and pageSize 10 gives start 5 and
            // end 30. With total 22, end is clipped to 22; a start below 0 is clipped to 0.
            int end = firstVisibleItem + visibleItemCount + pageSize;

            int start = firstVisibleItem - pageSize;
            if (start <= 0) {
                start = 0;
            }
            if (end >= total) {
                end = total;
            }

            imageurlList = getRecycleImageURL(start, end);

            return imageurlList;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            // total is kept two below the list's item count and caps the window's end.
            this.total = totalItemCount - 2;

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Recycling runs only when scrolling comes to rest, not on each onScroll call.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Set<String> imageurlList = getRecycleImgUrls(pageSize);
                asyncTaskLoaderImage.recycleBitmaps(imageurlList);
            }

        }
    };

    @Override
    protected Collection<String> getAllImageURL() {

        return allImgUrls;
    }

    @Override
    protected List<String> getImageURL(int start, int end) {
        return null;

    }

    /**
     * Starts from every known URL and removes those used by rows in the range from pageSize up to,
     * but not including, endPostion; what remains gets recycled. Here pageSize is the start index.
     */
    protected Set<String> getRecycleImageURL(int pageSize, int endPostion) {

        Set<String> imgUrls = new HashSet<String>();
        imgUrls.addAll(allImgUrls);
        if (feedsList != null && !feedsList.isEmpty()) {
            for (; pageSize < endPostion; pageSize++) {
                NewFeedsModel newFeedsModel = feedsList.get(pageSize);
                // Type 1 rows keep their user icon and the pictures of any topic whose ftype is 1,
                // 6, 10 or 11 and that has an image. Type 2 rows keep only the topic feed's user
                // icon. Other types keep nothing.
                if (newFeedsModel.getType() == 1) {
                    UserFeedModel userFeedModel = newFeedsModel.getUserFeed();
                    if (!StringUtil.isEmpty(userFeedModel.getUserInfo()
                            .getIcon())) {
                        imgUrls.remove(userFeedModel.getUserInfo().getIcon());
                    }

                    int size = userFeedModel.getUserTopicList().size();
                    for (int i = 0; i < size; i++) {
                        UserTopicFeedModel tempUserTopicFeed = userFeedModel
                                .getUserTopicList().get(i);
                        if (tempUserTopicFeed.getFtype() == 1
                                || tempUserTopicFeed.getFtype() == 6
                                || tempUserTopicFeed.getFtype() == 10
                                || tempUserTopicFeed.getFtype() == 11) {
                            if (tempUserTopicFeed.getTopic().isHasImg()) {
                                imgUrls.remove(tempUserTopicFeed.getTopic()
                                        .getPic());
                            }
                        }

                    }
                } else if (newFeedsModel.getType() == 2) {
                    if (!StringUtil.isEmpty(newFeedsModel.getTopicFeed()
                            .getUserInfo().getIcon())) {
                        imgUrls.remove(newFeedsModel.getTopicFeed()
                                .getUserInfo().getIcon());
                    }
                }
            }
        }

        return imgUrls;

    }

    @Override
    protected void initData() {
        // initViews passes feedsList to the adapter and getRecycleImageURL copies allImgUrls, so
        // both must exist first.
        feedsList = new ArrayList<NewFeedsModel>();
        allImgUrls = new HashSet<String>();

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(
                mcResource.getLayoutId("mc_forum_topic_fragment"), container,
                false);
        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(mcResource.getViewId("mc_forum_lv"));
        // The adapter starts with the same list object as feedsList; later changes reach it
        // through setFeedsList.
        adapter = new NewFeedsAdapter(activity, inflater, mHandler,
                asyncTaskLoaderImage, pullToRefreshListView, feedsList);
        pullToRefreshListView.setScrollListener(feedListOnScrollListener);
        pullToRefreshListView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void initWidgetActions() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                NewFeedsFragment.this.onRefreshs();

            }
        });

        pullToRefreshListView
                .setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

                    @Override
                    public void onRefresh() {
                        NewFeedsFragment.this.onLoadMore();

                    }
                });

    }

    /**
     * Handles a batch from loader 2. An empty batch sets footer state 3. An error code on the
     * first row takes back currentPage and shows the converted message. A null batch only takes
     * back currentPage.
     */
    private void onMoreDone(List<NewFeedsModel> result) {

        if (result != null) {
            if (result.isEmpty()) {
                pullToRefreshListView.onBottomRefreshComplete(3);
            } else {

                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    currentPage--;
                    Toast.makeText(
                            activity,
                            MCForumErrorUtil.convertErrorCode(activity, result
                                    .get(0).getErrorCode()),
                            Toast.LENGTH_SHORT).show();
                    pullToRefreshListView.onBottomRefreshComplete(0);
                } else {
                    // Builds a new list of the old rows plus the batch, adds the batch's image set
                    // to allImgUrls and moves endTime to the batch's end.
                    List<NewFeedsModel> moreDate = new ArrayList<NewFeedsModel>();
                    moreDate.addAll(feedsList);
                    moreDate.addAll(result);
                    allImgUrls.addAll(result.get(0).getImgSet());

                    adapter.setFeedsList(moreDate);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();

                    // getHasNext of 1 leaves the footer at state 0 so more can be pulled; any
                    // other value sets 3.
                    if (result.get(0).getHasNext() == 1) {
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(3);
                    }
                    feedsList = moreDate;
                    endTime = result.get(0).getEndTime();
                }

            }
        } else {

            currentPage--;

        }

    }

    /**
     * Handles loader 1, closing the top indicator first for every result.
     */
    private void onRefreshDone(List<NewFeedsModel> result) {

        pullToRefreshListView.onRefreshComplete(true);
        if (!hasFooter) {
            hasFooter = true;
            pullToRefreshListView.setAdapter(adapter);
        }

        if (result != null) {

            // An empty result clears the rows in the adapter but leaves feedsList and endTime as
            // they were.
            if (result.isEmpty()) {
                pullToRefreshListView.onBottomRefreshComplete(3);

                adapter.setFeedsList(result);
                adapter.notifyDataSetInvalidated();
                adapter.notifyDataSetChanged();
                Toast.makeText(
                        activity,
                        getString(mcResource
                                .getStringId("mc_forum_warn_no_such_data")),
                        Toast.LENGTH_LONG).show();

            } else {
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(
                            activity,
                            MCForumErrorUtil.convertErrorCode(activity, result
                                    .get(0).getErrorCode()), Toast.LENGTH_SHORT)
                            .show();
                    pullToRefreshListView.onBottomRefreshComplete(0);
                } else {
                    adapter.setFeedsList(result);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();

                    if (result.get(0).getHasNext() == 1) {
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    } else if (result.get(0).getHasNext() == -1) {
                        String updates = MCStringBundleUtil.resolveString(
                                mcResource
                                        .getStringId("mc_forum_last_update"),
                                MCStringBundleUtil.timeToString(activity,
                                        new Long(result.get(0).getLastUpdate())
                                                .longValue()), activity);
                        pullToRefreshListView.onBottomRefreshComplete(3,
                                updates);
                        pullToRefreshListView.onRefresh();
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(3);
                    }
                    // endTime moves to this batch's end, so load more continues after the
                    // refreshed rows.
                    feedsList = result;
                    endTime = result.get(0).getEndTime();
                }

            }
        } else {
            Toast.makeText(
                    activity,
                    getString(mcResource
                            .getStringId("mc_forum_warn_no_such_data")),
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Shows the refresh indicator without calling onRefreshs, then starts loader 1 on local
        // data. On recreation, initLoader reuses an existing loader 1 rather than starting a new
        // load.
        pullToRefreshListView.onRefreshWithOutListener();
        Bundle arg = new Bundle();
        currentPage = 1;
        arg.putLong("endTime", endTime);
        arg.putBoolean("local", true);
        getLoaderManager().initLoader(1, arg, this);

    }

    @Override
    public Loader<List<NewFeedsModel>> onCreateLoader(int id, Bundle args) {

        // Both ids build the same loader type; only endTime and local differ.
        long endTime = args.getLong("endTime", 0);
        boolean isLocal = args.getBoolean("local");
        return new RefreshTaskLoader(getActivity(), endTime, isLocal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onLoadFinished(Loader<List<NewFeedsModel>> loader,
            List<NewFeedsModel> result) {
        // Ids 1 and 2 are the only ones started here, so any other id means a load-more result.
        if (loader.getId() == 1) {
            onRefreshDone(result);
        } else {
            onMoreDone(result);
        }

    }

    @Override
    public void onLoaderReset(Loader<List<NewFeedsModel>> loader) {
        loader.reset();

    }

    /**
     * initLoader would return an existing loader 2 with its old endTime, so once that loader
     * exists restartLoader is used to load with the new arguments.
     */
    public void onLoadMore() {

        currentPage++;
        Bundle arg = new Bundle();
        arg.putLong("endTime", endTime);
        arg.putBoolean("local", false);
        Loader<List<NewFeedsModel>> loader = getLoaderManager().getLoader(2);
        if (loader == null) {
            getLoaderManager().initLoader(2, arg, this);
        } else {
            getLoaderManager().restartLoader(2, arg, this);
        }

    }

    public void onRefreshs() {
        Bundle arg = new Bundle();

        currentPage = 1;
        // The refresh asks for the newest page; endTime changes only when it arrives, so a failed
        // refresh leaves load-more where the rows shown end.
        arg.putLong("endTime", 0);
        arg.putBoolean("local", false);
        // restartLoader replaces any earlier loader 1, so each pull loads with these arguments
        // even if a refresh ran before.
        getLoaderManager().restartLoader(1, arg, this);
    }

    /**
     * Being static, it holds no reference to the fragment while LoaderManager keeps it. Each load
     * builds a new FeedsServiceImpl and returns getNewFeeds(endTime, isLocal) on a background
     * thread.
     */
    public static class RefreshTaskLoader extends
            BaseAsyncTaskLoader<List<NewFeedsModel>> {
        private long endTime = 0;

        private boolean isLocal = false;

        /**
         * Leaves endTime at 0 and isLocal false.
         */
        public RefreshTaskLoader(Context context) {
            super(context);

        }

        public RefreshTaskLoader(Context context, long endTime,
                boolean isLocal) {
            super(context);
            this.endTime = endTime;
            this.isLocal = isLocal;

        }

        @Override
        public List<NewFeedsModel> loadInBackground() {
            FeedsServiceImpl feedsServiceImpl = new FeedsServiceImpl(
                    getContext());
            return feedsServiceImpl.getNewFeeds(endTime, isLocal);
        }

    }

}
