/*
 * Shows one user's profile header above a pull-to-refresh list of that user's topic feeds, fetched
 * page by page from FeedsService. initData picks the target user (the intent's userId, or the
 * logged-in user when none is given), and initViews wires the list, header view and adapter;
 * onCreate then starts a first RefreshFeedsTask. A pull at the top runs RefreshFeedsTask, which
 * resets to page 1 and replaces the list. A pull at the bottom runs MoreFeedsTask, which advances
 * currentPage and appends. Both tasks share currentPage, userInfoModel and userTopicFeeds, and
 * when scrolling stops the listener hands image URLs no longer used by the feed to the loader for
 * recycling.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.UserFeedsAdapter;
import com.brasanix.base.android.ui.activity.view.MCUserInfoView;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.forum.android.model.UserFeedModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.model.UserTopicFeedModel;
import com.brasanix.forum.android.service.FeedsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.FeedsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserFeedActivity extends BaseActivity {

    private TextView titleText;

    private Button backBtn;

    private PullToRefreshListView pullToRefreshListView;

    private LayoutInflater layoutInflater;

    private MCUserInfoView userInfoView;

    private String userName;

    private UserInfoModel userInfoModel;

    private long userId;

    private long currUserId;

    /**
     * 1-based index of the last requested page; RefreshFeedsTask resets it to 1, and MoreFeedsTask
     * increments it before fetching and rolls it back on failure.
     */
    protected int currentPage = 1;

    /**
     * Used both as the number of feeds requested per page and as the row margin kept on each side
     * of the visible window when recycling images.
     */
    private int pageSize = 25;

    /**
     * Image URLs that are candidates for recycling; getRecycledImgUrls adds the profile icon and
     * returns this same set rather than a copy.
     */
    private Set<String> allImgUrls;

    /**
     * Feeds currently shown by the adapter; after each successful load it is replaced by the same
     * list the adapter was given.
     */
    private List<UserTopicFeedModel> userTopicFeeds;

    private UserFeedsAdapter adapter;

    private FeedsService feedsService;

    /**
     * Starts from a copy of allImgUrls and removes the picture URL of every loaded feed whose
     * topic has an image, so pictures still in the feed are kept and the rest are returned for
     * recycling; feeds with a null topic are skipped.
     */
    protected Set<String> getRecycleImageURL(int start, int end) {
        Set<String> set = new HashSet<String>();
        set.addAll(allImgUrls);

        int size = userTopicFeeds.size();

        for (int i = 0; i < size; i++) {
            UserTopicFeedModel feeds = userTopicFeeds.get(i);
            if (feeds.getTopic() != null && feeds.getTopic().isHasImg()) {
                set.remove(feeds.getTopic().getPic());
            }

        }

        return set;
    }

    @Override
    protected Collection<String> getRecycledImgUrls() {
        allImgUrls.add(userInfoModel.getIcon());
        return allImgUrls;
    }

    @Override
    protected void initData() {
        allImgUrls = new HashSet<String>();

        userTopicFeeds = new ArrayList<UserTopicFeedModel>();

        UserService userService = new UserServiceImpl(getApplicationContext());
        currUserId = userService.getLoginUserId();
        feedsService = new FeedsServiceImpl(getApplicationContext());

        Intent it = getIntent();

        // Without a userId extra, the feed of the logged-in user is shown.
        userId = it.getLongExtra("userId", currUserId);
        userName = it.getStringExtra("nickname");
    }

    @Override
    protected void initViews() {

        setContentView(resource.getLayoutId("mc_forum_user_feeds_activity"));

        backBtn = (Button) this.findViewById(resource
                .getViewId("mc_forum_back_btn"));

        titleText = (TextView) this.findViewById(resource
                .getViewId("mc_forum_title_text"));
        titleText.setText(userName);

        layoutInflater = LayoutInflater.from(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(resource
                .getViewId("mc_forum_lv"));

        pullToRefreshListView.setScrollListener(feedListOnScrollListener);

        userInfoView = new MCUserInfoView(this, layoutInflater, currUserId,
                asyncTaskLoaderImage, mHandler);

        // The user info view is added as a non-selectable header row above the feeds.
        pullToRefreshListView.addHeaderView(userInfoView.getUserInfoView(),
                null, false);
        // userInfoModel is still null at this point; the tasks later hand the loaded model to the
        // adapter and header through setUserInfoModel and updateUserInfo.
        adapter = new UserFeedsAdapter(this, layoutInflater, mHandler,
                asyncTaskLoaderImage, userInfoModel, pullToRefreshListView,
                userTopicFeeds);

        pullToRefreshListView.setAdapter(adapter);

    }

    /**
     * Records the latest scroll position and, once scrolling settles, recycles bitmaps for URLs
     * that the feed no longer uses.
     */
    protected PullToRefreshListView.OnScrollListener feedListOnScrollListener = new PullToRefreshListView.OnScrollListener() {

        private int firstVisibleItem;

        private int visibleItemCount;

        private int totalItemCount;

        private Set<String> getRecycleImgUrls(int pageSize) {
            // The window is the visible rows widened by pageSize on both sides and clamped to 0
            // and totalItemCount; e.g. first=30, visible=10, stored total=50 gives vcount 65
            // clamped to 50, and fcount 5.
            int vcount = firstVisibleItem + visibleItemCount + pageSize;
            int fcount = 0;
            if ((firstVisibleItem - pageSize) > 0) {
                fcount = firstVisibleItem - pageSize;
            }
            if (vcount >= totalItemCount) {
                vcount = totalItemCount;
            }

            return getRecycleImageURL(fcount, vcount);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            // Two is subtracted from the reported count before it serves as the upper clamp in
            // getRecycleImgUrls.
            this.totalItemCount = totalItemCount - 2;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the idle state triggers recycling; touch scrolling and flinging leave bitmaps
            // alone.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Set<String> set = getRecycleImgUrls(pageSize);
                asyncTaskLoaderImage.recycleBitmaps(set);
            }
        }
    };

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                back();
            }
        });

        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new RefreshFeedsTask().execute();
                    }
                });

        pullToRefreshListView
                .setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new MoreFeedsTask().execute();
                    }
                });
    }

    /**
     * Reloads the first page and replaces the whole feed list with it.
     */
    private class RefreshFeedsTask extends
            AsyncTask<Void, Void, UserFeedModel> {

        @Override
        protected UserFeedModel doInBackground(Void... params) {

            return feedsService.getUserFeed(userId, currentPage, pageSize);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch, so the request asks for page 1.
            currentPage = 1;
        }

        @Override
        protected void onPostExecute(UserFeedModel result) {
            super.onPostExecute(result);

            // The refresh header and the scroll position are reset before the result is checked,
            // so they are reset even when the result is an error or null.
            pullToRefreshListView.onRefreshComplete();

            pullToRefreshListView.setSelection(0);

            if (result != null) {
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    warnMessageByStr(result.getErrorCode());
                    pullToRefreshListView
                            .onBottomRefreshComplete(0);
                } else {
                    // The user info is taken only from the first successful response; later
                    // responses keep the stored model.
                    if (userInfoModel == null) {
                        userInfoModel = result.getUserInfo();
                        adapter.setUserInfoModel(userInfoModel);
                        userInfoView.updateUserInfo(userInfoModel);
                    }

                    adapter.setFeedsList(result.getUserTopicList());
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();

                    // A hasNext of 1 puts the bottom bar in state 0; any other value puts it in
                    // state 3.
                    if (result.getHasNext() == 1) {
                        pullToRefreshListView
                                .onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshListView
                                .onBottomRefreshComplete(3);

                    }

                    // Stored after the adapter update so that MoreFeedsTask appends to this fresh
                    // first page.
                    userTopicFeeds = result.getUserTopicList();
                }
            } else {
                warnMessageById("mc_forum_warn_no_such_data");
            }
        }

    }

    /**
     * Loads the next page and appends it to the current feeds.
     */
    private class MoreFeedsTask extends AsyncTask<Void, Void, UserFeedModel> {

        @Override
        protected UserFeedModel doInBackground(Void... params) {

            return feedsService.getUserFeed(userId, currentPage, pageSize);
        }

        @Override
        protected void onPreExecute() {
            // Incremented before the fetch so doInBackground requests the next page; e.g. from
            // page 1 it asks for page 2.
            currentPage++;
        }

        @Override
        protected void onPostExecute(UserFeedModel result) {

            if (result != null) {
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    // Rolls back so that the next bottom pull requests the same page again.
                    currentPage--;
                    warnMessageByStr(result.getErrorCode());
                    pullToRefreshListView
                            .onBottomRefreshComplete(0);
                } else {
                    if (userInfoModel == null) {
                        userInfoModel = result.getUserInfo();
                        adapter.setUserInfoModel(userInfoModel);
                        userInfoView.updateUserInfo(userInfoModel);
                    }

                    // A new list holding the old feeds followed by the new page is built, so
                    // neither userTopicFeeds nor the result's list is changed in place.
                    List<UserTopicFeedModel> list = new ArrayList<UserTopicFeedModel>();
                    list.addAll(userTopicFeeds);
                    list.addAll(result.getUserTopicList());

                    adapter.setFeedsList(list);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();

                    if (result.getHasNext() == 1) {
                        pullToRefreshListView
                                .onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshListView
                                .onBottomRefreshComplete(3);

                    }

                    userTopicFeeds = list;
                }
            } else {
                // A null result also rolls the page back.
                currentPage--;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pullToRefreshListView is used straight after super.onCreate, so initViews must have set
        // it by then; the list shows its refreshing state without firing its listener, and the
        // task is started directly instead.
        pullToRefreshListView.onRefreshWithOutListener();
        new RefreshFeedsTask().execute();

    }
}
