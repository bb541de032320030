/*
 * Shows a paged list of UserInfoModel rows from HeartMsgService.getMsgUserList in a
 * pull-to-refresh list, and hands heartbeat messages read locally to the same adapter. A pull at
 * the top runs RefreshTask, which resets to page 1 and replaces the rows. A pull at the bottom
 * runs MoreTask, which advances currentPage and appends. Both tasks fetch 50 rows off the main
 * thread, then update msgUserInfoList, the adapter and the list's footer state in onPostExecute.
 * Icon URLs that drop out on a refresh are kept in refreshimgUrls and their bitmaps recycled
 * before the next refresh.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.MsgUserListAdapter;
import com.brasanix.base.android.ui.activity.delegate.ChatRetrunDelegate;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgUserListFragment extends BaseFragment {

    private PullToRefreshListView mPullRefreshListView;

    /**
     * Rows currently shown. Each successful task replaces this list rather than changing it, and
     * only after the adapter has been given the new list.
     */
    private List<UserInfoModel> msgUserInfoList = new ArrayList<UserInfoModel>();

    private MsgUserListAdapter msgUserListAdapter;

    /**
     * One-based page index. RefreshTask resets it to 1, MoreTask's onPreExecute adds 1, and its
     * onPostExecute takes 1 off again on an error or a null result.
     */
    private int currentPage = 1;

    private RefreshTask refreshTask;

    private MoreTask moreTask;

    private HeartMsgService msgService;

    /**
     * Icon URLs that were in the list before the last successful refresh but not in its result;
     * their bitmaps are recycled before the next refresh.
     */
    private List<String> refreshimgUrls;

    protected ViewPager mPager;

    /**
     * Keeps the pager. The framework recreates fragments through the no-argument constructor,
     * which leaves mPager null.
     */
    public MsgUserListFragment(ViewPager pager) {
        mPager = pager;
    }

    public MsgUserListFragment() {
    }

    /**
     * Passed to MsgChatRoomFragment.setChatRetrunDelegate in initData, so that fragment can get
     * this instance and ask it to reload heartbeat data.
     */
    private ChatRetrunDelegate chatRetrunDelegate = new ChatRetrunDelegate() {

        @Override
        public MsgUserListFragment getMsgUserListFragment() {
            return MsgUserListFragment.this;
        }

        @Override
        public void invalidateUserList() {

            MsgUserListFragment.this.invalidateUserList();

        }

    };

    /**
     * Collects the 100x100 icon URLs of rows in msgUserInfoList whose icon appears nowhere in
     * userInfoModels, so it must run before msgUserInfoList is replaced. A row with an empty icon
     * never matches and is always included.
     */
    private List<String> getRefreshImgUrl(List<UserInfoModel> userInfoModels) {

        List<String> imgUrls = new ArrayList<String>();
        for (int i = 0; i < msgUserInfoList.size(); i++) {
            UserInfoModel userInfoModel = msgUserInfoList.get(i);
            if (!isExit(userInfoModel, userInfoModels)) {
                imgUrls.add(AsyncTaskLoaderImage
                        .formatUrl(userInfoModel.getIcon(), "100x100"));
            }
        }
        return imgUrls;
    }

    /**
     * Linear search of userInfoModels for a row with the same icon string. Pairs where either icon
     * is empty are skipped, so an empty icon always gives false.
     */
    private boolean isExit(UserInfoModel userInfoModel,
            List<UserInfoModel> userInfoModels) {
        boolean isExit = false;
        int list = userInfoModels.size();
        UserInfoModel newuserInfoModel;
        for (int j = 0; j < list; j++) {
            newuserInfoModel = userInfoModels.get(j);
            if (StringUtil.isEmpty(userInfoModel.getIcon())
                    || StringUtil.isEmpty(newuserInfoModel.getIcon())) {
                continue;
            }
            if (userInfoModel.getIcon().equals(newuserInfoModel.getIcon())) {
                isExit = true;
                break;
            }
        }
        return isExit;
    }

    @Override
    protected List<String> getAllImageURL() {

        return getImageURL(0, msgUserInfoList.size());
    }

    /**
     * Half-open range: start is included and end is not, so getImageURL(0, size) covers every row.
     * end must not exceed msgUserInfoList.size().
     */
    protected List<String> getImageURL(int start, int end) {
        List<String> imgUrlList = new ArrayList<String>();
        for (; start < end; start++) {

            UserInfoModel userInfoModel = msgUserInfoList.get(start);
            imgUrlList.add(AsyncTaskLoaderImage.formatUrl(
                    userInfoModel.getIcon(), "100x100"));
        }

        return imgUrlList;
    }

    @Override
    protected void initData() {
        // The tasks and invalidateUserList call msgService, and initViews sets this adapter on the
        // list, so both rely on these being built first.
        msgService = new HeartMsgServiceImpl(activity);
        // The adapter starts with the same list object as msgUserInfoList; later changes reach it
        // through setUserInfoList.
        msgUserListAdapter = new MsgUserListAdapter(activity,
                msgUserInfoList, mHandler, asyncTaskLoaderImage);
        refreshimgUrls = new ArrayList<String>();
        MsgChatRoomFragment.setChatRetrunDelegate(chatRetrunDelegate);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(mcResource
                .getLayoutId("mc_forum_msg_user_list_fragment"), container,
                false);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(mcResource.getViewId("mc_forum_lv"));
        mPullRefreshListView.setAdapter(msgUserListAdapter);
        return view;
    }

    @Override
    protected void initWidgetActions() {

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                MsgUserListFragment.this.onRefresh();

            }
        });

        mPullRefreshListView
                .setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

                    @Override
                    public void onRefresh() {

                        MsgUserListFragment.this.onLoadMore();

                    }
                });

    }

    /**
     * Reloads only the heartbeat data from local storage and redraws. Each null check returns
     * quietly, so a call before initData, or with nothing stored, does nothing.
     */
    public void invalidateUserList() {

        if (msgService == null) {
            return;
        }

        List<HeartMsgModel> heartMsgModels = msgService
                .getHeartBeatListLocally();
        if (heartMsgModels == null) {
            return;
        }

        if (msgUserListAdapter == null) {
            return;
        }

        msgUserListAdapter.setHeartBeatModelList(heartMsgModels);
        msgUserListAdapter.notifyDataSetInvalidated();
        msgUserListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // mPullRefreshListView is assigned only in initViews, so super.onCreateView must already
        // have built the views before the list is asked to refresh.
        mPullRefreshListView.onRefresh(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so neither task touches
        // the views or the adapter after the fragment is destroyed.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }

        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
    }

    /**
     * Only one MoreTask runs at a time: an unfinished one is cancelled and replaced. The argument
     * 50 is the page size read in doInBackground.
     */
    public void onLoadMore() {
        if (null != moreTask && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
        moreTask = new MoreTask();

        moreTask.execute(50);

    }

    public void onRefresh() {

        // Frees the bitmaps of icons that left the list on the previous successful refresh.
        if (refreshimgUrls != null && !refreshimgUrls.isEmpty()
                && refreshimgUrls.size() > 0) {
            asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
        }
        if (null != refreshTask
                && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }

        refreshTask = new RefreshTask();

        refreshTask.execute(50);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private class MoreTask extends AsyncTask<Integer, Void, List<UserInfoModel>> {

        @Override
        protected List<UserInfoModel> doInBackground(Integer... params) {
            int pageSize = params[0];
            // currentPage was already advanced in onPreExecute, so this call fetches the next
            // page.
            return msgService.getMsgUserList(currentPage, pageSize);
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            super.onPostExecute(result);

            if (result != null) {
                // An empty page sets footer state 3 and leaves currentPage advanced.
                if (result.isEmpty()) {
                    mPullRefreshListView.onBottomRefreshComplete(3);

                } else {

                    // An error is reported through the first row's error code. Taking the page
                    // back means the next attempt asks for the same page.
                    if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                        currentPage--;
                        Toast.makeText(
                                activity,
                                MCForumErrorUtil.convertErrorCode(activity,
                                        result.get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                        mPullRefreshListView.onBottomRefreshComplete(0);

                    } else {
                        // Builds a new list of the old rows plus this page and hands it to the
                        // adapter before it becomes msgUserInfoList.
                        List<UserInfoModel> moreDate = new ArrayList<UserInfoModel>();
                        moreDate.addAll(msgUserInfoList);
                        moreDate.addAll(result);

                        List<HeartMsgModel> heartMsgModels = msgService
                                .getHeartBeatListLocally();
                        msgUserListAdapter
                                .setHeartBeatModelList(heartMsgModels);
                        msgUserListAdapter.setUserInfoList(moreDate);
                        msgUserListAdapter.notifyDataSetInvalidated();
                        msgUserListAdapter.notifyDataSetChanged();

                        // Compares getTotalNum of the first row with the rows now held. For
                        // example, with 120 total and 50 + 50 loaded, 100 is less, so the state is
                        // 0. After a third page of 20, 120 is not greater, so the state is 3.
                        if (result.get(0).getTotalNum() > moreDate.size()) {
                            mPullRefreshListView.onBottomRefreshComplete(0);

                        } else {
                            mPullRefreshListView.onBottomRefreshComplete(3);
                        }
                        msgUserInfoList = moreDate;

                    }

                }

            } else {
                // A null result only takes back the page advance; no message is shown and the rows
                // stay.
                currentPage--;
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the fetch sees the new page
            // number.
            currentPage = currentPage + 1;
        }

    }

    private class RefreshTask extends
            AsyncTask<Integer, Void, List<UserInfoModel>> {

        @Override
        protected List<UserInfoModel> doInBackground(Integer... params) {

            int pageSize = params[0];
            return msgService.getMsgUserList(currentPage, pageSize);
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            super.onPostExecute(result);

            // Closes the top refresh indicator whatever the result is.
            mPullRefreshListView.onRefreshComplete();
            if (result != null) {
                // Empty and null results show the same message and keep the old rows; only the
                // empty case also sets footer state 3.
                if (result.isEmpty()) {
                    mPullRefreshListView.onBottomRefreshComplete(3);
                    Toast.makeText(
                            activity,
                            getString(mcResource
                                    .getStringId("mc_forum_no_msg_user")),
                            Toast.LENGTH_LONG).show();

                } else {
                    // An error code shows the converted message, sets footer state 0 and keeps the
                    // old rows.
                    if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                        Toast.makeText(
                                activity,
                                MCForumErrorUtil.convertErrorCode(activity,
                                        result.get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                        mPullRefreshListView.onBottomRefreshComplete(0);

                    } else {
                        // Must run before msgUserInfoList = result, because it compares the old
                        // rows with the new ones.
                        refreshimgUrls = getRefreshImgUrl(result);
                        List<HeartMsgModel> heartMsgModels = msgService
                                .getHeartBeatListLocally();
                        msgUserListAdapter
                                .setHeartBeatModelList(heartMsgModels);
                        msgUserListAdapter.setUserInfoList(result);
                        msgUserListAdapter.notifyDataSetInvalidated();
                        msgUserListAdapter.notifyDataSetChanged();

                        // Same footer rule as MoreTask, but against this first page alone: 120
                        // total with 50 rows gives state 0.
                        if (result.get(0).getTotalNum() > result.size()) {
                            mPullRefreshListView.onBottomRefreshComplete(0);
                        } else {
                            mPullRefreshListView.onBottomRefreshComplete(3);

                        }

                        msgUserInfoList = result;

                    }

                }

            } else {
                Toast.makeText(
                        activity,
                        getString(mcResource
                                .getStringId("mc_forum_no_msg_user")),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {

            // Resets paging, scrolls to the first row and recycles the icons that dropped out on
            // the previous refresh, all before the fetch starts.
            currentPage = 1;
            mPullRefreshListView.setSelection(0);

            asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);

        }

    }

}
