/*
 * Shows one user's topics in a pull-to-refresh list, fetched a page at a time by a subclass
 * through getGenericTopicModelList. Pulling down or tapping the title runs RefreshTask, which
 * reloads page 1 and replaces the list. Reaching the bottom runs MoreTask, which fetches the next
 * page and appends it. Both tasks share currentPage and topicModelList. Each fetches on a worker
 * thread, requests that page's ad data there through getDataDoInBackground, and then updates the
 * adapter and the bottom bar on the UI thread. Subclasses set the title and may swap the adapter
 * in initSpecialViews.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.TopicListAdapter;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.FavoriteService;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements MCAdInitDataDelegate and passes itself to TopicListAdapter as the last constructor
 * argument.
 */
public abstract class UserGenericTopicFragment extends
        BaseListViewFragment implements MCConstant, MCAdInitDataDelegate {
    protected LayoutInflater inflater;
    private PullToRefreshListView mPullToRefreshListView;
    protected TopicListAdapter topicListAdapter;
    protected Button backBtn;
    protected TextView titleText;
    /**
     * Topics currently shown, in display order. Refresh replaces it with the fetched page, and
     * load-more replaces it with a new list holding the old topics followed by the new page;
     * getImageURL indexes into it.
     */
    protected List<TopicModel> topicModelList = new ArrayList<TopicModel>();
    /**
     * At most one refresh task and one load-more task are kept. Starting a new one cancels the
     * running one, and onDestroy cancels both.
     */
    private RefreshTask refreshTask;
    private MoreTask moreTask;
    /**
     * Passed into the adapter when the adapter is built, so a later call to setPostsClickListener
     * does not reach an adapter that already exists.
     */
    protected TopicListAdapter.PostsClickListener postsClickListener;
    public RelativeLayout tobBarBox;

    // 默认一页为50个话题数据
    protected int pageSize = 50;

    /**
     * The page counter starts at 1. Refresh sets it back to 1, and restores the previous value when
     * the refresh returns null or an error. Load-more raises it before fetching
     * and lowers it again when the fetch returns null or an error, so a retry asks for the same
     * page.
     */
    protected int currentPage = 1;
    protected PostsService postsService;
    protected FavoriteService favoriteService;

    // 用户Id
    protected long userId;
    // 用户的昵称
    protected String nickName;

    protected MCAdHelper mcAdHelper;

    /**
     * Ad slot position read by the adapter constructor and by every ad position calculation in
     * getDataDoInBackground.
     */
    protected int adPosition;

    /**
     * Image URLs whose bitmaps are recycled at the start of the next refresh; each successful
     * refresh replaces it with the result of getRefreshImgUrl.
     */
    private List<String> refreshimgUrls;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource
                .getLayoutId("mc_forum_user_generic_topic_fragment"), null);
        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(mcResource.getViewId("mc_forum_lv"));
        backBtn = (Button) view.findViewById(mcResource
                .getViewId("mc_forum_back_btn"));
        titleText = (TextView) view.findViewById(mcResource
                .getViewId("mc_forum_topic_list_title_btn"));
        tobBarBox = (RelativeLayout) view.findViewById(mcResource
                .getViewId("mc_forum_top_bar_box"));

        // initSpecialViews runs before the adapter is attached, so an adapter a subclass assigns
        // to topicListAdapter there is the one the list uses.
        initSpecialViews();
        mPullToRefreshListView.setAdapter(topicListAdapter);

        return view;
    }

    /**
     * Subclass hook for the title and other per-screen views; it may also replace
     * topicListAdapter.
     */
    protected abstract void initSpecialViews();

    @Override
    protected void initData() {
        inflater = LayoutInflater.from(activity);
        mcAdHelper = new MCAdHelper(activity);
        postsService = new PostsServiceImpl(activity);
        favoriteService = new FavoriteServiceImpl(activity);
        // The adapter starts on topicModelList with an empty title string, pageSize, and the
        // current adPosition and postsClickListener; later changes to those fields do not reach
        // this adapter.
        topicListAdapter = new TopicListAdapter(activity, topicModelList, "",
                mHandler, inflater, mcAdHelper, pageSize, asyncTaskLoaderImage,
                adPosition, postsClickListener, this);
        refreshimgUrls = new ArrayList<String>();
    }

    @Override
    public void initDataOnPreExecute() {
        // Each refresh starts with an empty ad map, so ads stored for pages of the previous list
        // are dropped before page 1 is loaded again.
        topicListAdapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());

    }

    /**
     * Runs on the task's worker thread after a page is fetched. Only a non-empty page whose first
     * topic has no error code asks for ads. Page 1 uses refresh positions and any later page uses
     * load-more positions, both computed from adPosition, pageSize, the number of topics fetched
     * and AD_NUM.
     */
    @Override
    public void getDataDoInBackground(List list, final int page) {
        if (list != null && !list.isEmpty()) {
            if (StringUtil.isEmpty(((TopicModel) list.get(0)).getErrorCode())) {
                boolean refresh;
                List<Integer> typeList;
                if (page == 1) {
                    refresh = true;
                    typeList = MCPositionUtil.createRefreshPosition(adPosition,
                            pageSize, list.size(), AD_NUM);
                }
                else {
                    refresh = false;
                    typeList = MCPositionUtil.createMorePosition(adPosition,
                            pageSize, list.size(), AD_NUM);
                }

                MCAdExhibitionHelper.getAdData(activity, this.toString(),
                        refresh, typeList, mcAdHelper, null,
                        new MCAdGetViewDelegate() {
                            @Override
                            public void updateMCAdView(List<AdModel> adList) {
                                // The callback keys the returned ads by the page captured from the
                                // argument, so a new page adds an entry and a repeated page
                                // replaces its entry. A null map from the adapter is replaced by a
                                // new one.
                                HashMap<Integer, List<AdModel>> hm = topicListAdapter
                                        .getAdHashMap();
                                if (hm == null) {
                                    hm = new HashMap<Integer, List<AdModel>>();
                                }
                                hm.put(new Integer(page), adList);
                                topicListAdapter.setAdHashMap(hm);
                                topicListAdapter.notifyDataSetInvalidated();
                                topicListAdapter.notifyDataSetChanged();
                            }
                        }, appKey);
            }
        }
    }

    @Override
    public void updateDataOnPostExecute(List list) {
        // Tags each fetched topic with currentPage, which both tasks have already set to the page
        // just loaded. Callers pass only non-null, error-free pages.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TopicModel topicModel = (TopicModel) list.get(i);
            topicModel.setPage(currentPage);
        }
    }

    @Override
    protected void initWidgetActions() {
        // Pull-down and a tap on the title both start a refresh, reaching the bottom starts
        // load-more, and the back button finishes the hosting activity.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshs();
            }
        });

        mPullToRefreshListView
                .setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

                    @Override
                    public void onRefresh() {
                        onLoadMore();

                    }

                });
        mPullToRefreshListView.setScrollListener(listOnScrollListener);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshs();
            }
        });
    }

    public void onRefreshs() {
        // A refresh still pending or running is cancelled before a new one starts, so the
        // cancelled task never runs its onPostExecute and only the newest request updates the
        // list. pageSize is passed as the task's only parameter.
        if (refreshTask != null
                && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
        refreshTask = new RefreshTask();
        refreshTask.execute(pageSize);
    }

    public void onLoadMore() {
        // Same cancel-then-start rule as onRefreshs, for load-more.
        if (moreTask != null
                && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
        moreTask = new MoreTask();
        moreTask.execute(pageSize);

    }

    private class RefreshTask extends
            AsyncTask<Integer, Void, List<TopicModel>> {

        /**
         * currentPage as it was before this refresh. It is put back if the refresh fails, so a
         * later load-more continues from the old list's page.
         */
        private int previousPage;

        @Override
        protected void onPreExecute() {
            previousPage = currentPage;
            currentPage = 1;
            initDataOnPreExecute();
            // Bitmaps for the previous refresh's image URLs are recycled through
            // asyncTaskLoaderImage before the list is reloaded.
            if (refreshimgUrls != null && !refreshimgUrls.isEmpty()
                    && refreshimgUrls.size() > 0) {
                asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
            }
        }

        @Override
        protected List<TopicModel> doInBackground(Integer... pageSize) {
            int size = pageSize[0];

            // Reads currentPage on the worker thread after onPreExecute has set it to 1.
            List<TopicModel> list = getGenericTopicModelList(currentPage, size);
            getDataDoInBackground(list, currentPage);

            return list;
        }

        @Override
        protected void onPostExecute(List<TopicModel> topicModelArray) {
            super.onPostExecute(topicModelArray);

            mPullToRefreshListView.onRefreshComplete();
            // There are three outcomes for a non-null page. An empty page clears the adapter's
            // list and sets bottom state 3. If the first topic has no error code, the page
            // replaces the list, and the bottom state is 0 when that topic's hasNext is 1 and 3
            // otherwise. If the first topic carries an error code, the old list stays, the page
            // counter is restored, the converted error is shown as a toast and the bottom state is
            // set to 0.
            if (topicModelArray != null) {
                if (topicModelArray.isEmpty()) {
                    topicListAdapter.setTopicList(topicModelArray);
                    topicListAdapter.notifyDataSetInvalidated();
                    topicListAdapter.notifyDataSetChanged();
                    mPullToRefreshListView
                            .onBottomRefreshComplete(3);
                }
                else if (StringUtil
                        .isEmpty(topicModelArray.get(0).getErrorCode())) {
                    refreshimgUrls = getRefreshImgUrl(topicModelArray);
                    updateDataOnPostExecute(topicModelArray);
                    mPullToRefreshListView.onRefreshComplete();
                    topicListAdapter.setTopicList(topicModelArray);
                    topicListAdapter.notifyDataSetInvalidated();
                    topicListAdapter.notifyDataSetChanged();
                    if (topicModelArray.get(0).getHasNext() == 1) {
                        mPullToRefreshListView
                                .onBottomRefreshComplete(0);
                    }
                    else {
                        mPullToRefreshListView
                                .onBottomRefreshComplete(3);
                    }
                    // topicModelList is replaced only after the adapter has the new list;
                    // load-more appends to this list and getImageURL reads from it.
                    topicModelList = topicModelArray;
                }
                else {
                    // For example, with currentPage 4, onPreExecute sets it to 1, and a failed
                    // refresh puts it back to 4 here.
                    currentPage = previousPage;
                    Toast.makeText(
                            activity,
                            MCForumErrorUtil.convertErrorCode(activity,
                                    topicModelArray.get(0).getErrorCode()),
                            Toast.LENGTH_SHORT).show();
                    mPullToRefreshListView
                            .onBottomRefreshComplete(0);
                }
            }
            else {
                // A null result restores the page counter and shows a toast, and the bottom bar
                // state stays as it was.
                currentPage = previousPage;
                Toast.makeText(
                        activity,
                        getString(mcResource
                                .getStringId("mc_forum_warn_no_such_data")),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    private class MoreTask extends
            AsyncTask<Integer, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            // The counter is raised before fetching, so with currentPage 2 this task requests page
            // 3. Only a null result or an error code lowers it back to 2; an empty page keeps 3.
            currentPage = currentPage + 1;
        }

        @Override
        protected List<TopicModel> doInBackground(Integer... pageSize) {
            int size = pageSize[0];

            List<TopicModel> list = getGenericTopicModelList(currentPage, size);
            getDataDoInBackground(list, currentPage);

            return list;
        }

        @Override
        protected void onPostExecute(List<TopicModel> topicModelArray) {
            super.onPostExecute(topicModelArray);

            if (topicModelArray != null) {
                // An empty page leaves the shown list as it is and sets bottom state 3.
                if (topicModelArray.isEmpty()) {
                    mPullToRefreshListView
                            .onBottomRefreshComplete(3);
                }
                else if (StringUtil
                        .isEmpty(topicModelArray.get(0).getErrorCode())) {
                    updateDataOnPostExecute(topicModelArray);

                    // The combined list is built as a new list instead of being added to
                    // topicModelList, and becomes topicModelList only after the adapter has it.
                    List<TopicModel> newList = new ArrayList<TopicModel>();
                    newList.addAll(topicModelList);
                    newList.addAll(topicModelArray);
                    topicListAdapter.setTopicList(newList);
                    topicListAdapter.notifyDataSetInvalidated();
                    topicListAdapter.notifyDataSetChanged();

                    if (topicModelArray.get(0).getHasNext() == 1) {
                        mPullToRefreshListView
                                .onBottomRefreshComplete(0);
                    }
                    else {
                        mPullToRefreshListView
                                .onBottomRefreshComplete(3);
                    }

                    topicModelList = newList;
                }
                else {
                    // Lowering the counter makes the next load-more ask for the same page again.
                    currentPage--;
                    Toast.makeText(
                            activity,
                            MCForumErrorUtil.convertErrorCode(activity,
                                    topicModelArray.get(0).getErrorCode()),
                            Toast.LENGTH_SHORT).show();
                    mPullToRefreshListView
                            .onBottomRefreshComplete(0);
                }

            }
            else {
                // A null result lowers the counter without a toast or a change to the bottom
                // state.
                currentPage--;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mPullToRefreshListView is assigned only in initViews, so this call relies on
        // super.onCreateView having built the view; it puts the list into refresh as soon as the
        // fragment's view exists.
        mPullToRefreshListView.onRefresh(true);
        return view;
    }

    /**
     * Fetches one page of topics and is called on a worker thread by both tasks. A null result
     * counts as a failure, an empty list as no more data, and a list whose first topic has an
     * error code as an error.
     */
    protected abstract List<TopicModel> getGenericTopicModelList(int page,
            int pageSize);

    public TopicListAdapter.PostsClickListener getPostsClickListener() {
        return postsClickListener;
    }

    public void setPostsClickListener(TopicListAdapter.PostsClickListener postsClickListener) {
        this.postsClickListener = postsClickListener;
    }

    /**
     * Read by subclasses when fetching and when setting the title, for example in
     * UserReplyTopicFragment.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    /**
     * Builds thumbnail URLs for the topics of topicModelList from startPosition inclusive to
     * endPosition exclusive, joining base URL and picPath and formatting with size 100x100. Topics
     * with an empty picPath are skipped, so a range of 0 to 3 whose middle topic has no picture
     * gives two URLs. The range must lie inside the list.
     */
    @Override
    protected List<String> getImageURL(int startPosition, int endPosition) {
        List<String> imgUrlList = new ArrayList<String>();
        for (int i = startPosition; i < endPosition; i++) {
            TopicModel tm = topicModelList.get(i);
            if (!StringUtil.isEmpty(tm.getPicPath())) {
                String imageURL = AsyncTaskLoaderImage.formatUrl(tm
                        .getBaseUrl()
                        + tm.getPicPath(), "100x100");
                imgUrlList.add(imageURL);
            }

        }

        return imgUrlList;

    }

    @Override
    protected List<String> getAllImageURL() {

        // Covers every shown topic, from index 0 to the list size.
        return getImageURL(0, topicModelList.size());
    }

    private List<String> getRefreshImgUrl(List<TopicModel> topicModels) {
        List<String> imgUrls = new ArrayList<String>();
        for (int i = 0; i < topicModels.size(); i++) {
            isExit(topicModels.get(i), topicModels);
        }

        return imgUrls;

    }

    private boolean isExit(TopicModel tm, List<TopicModel> topicModels) {
        boolean isExit = false;
        int size = topicModels.size();
        TopicModel other;
        for (int i = 0; i < size; i++) {
            other = topicModels.get(i);
            if (!StringUtil.isEmpty(tm.getPicPath())
                    && !StringUtil.isEmpty(other.getPicPath())
                    && tm.getPicPath().equals(other.getPicPath())) {
                isExit = true;
                break;
            }
        }

        return isExit;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending or running tasks are cancelled when the fragment is destroyed, so neither posts
        // results into the destroyed views through onPostExecute.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }

        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
    }

}
