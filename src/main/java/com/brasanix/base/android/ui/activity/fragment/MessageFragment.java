/*
 * Shows a pull-to-refresh list of reply notices for message screens, with subclasses supplying the
 * page fetch (getPostsNoticeList) and the mark-as-read call (updateNoitce). initData builds the
 * services and an empty noticeList, initViews wraps that list in the adapter and starts the first
 * refresh, and initWidgetActions maps pull-down to onRefreshs and bottom pull to onLoadMore. Each
 * load is an AsyncTask that fetches a page and requests ads for it off the UI thread, then on the
 * UI thread replaces or extends noticeList and advances page when the first item reports more
 * data. Every successful load then starts a task that gathers unread ids into replyIds before
 * calling updateNoitce. page, noticeList and replyIds are read and written across these tasks.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.PostsNoticeListAdapter;
import com.brasanix.base.android.ui.activity.service.MediaService;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 消息类列表共用的抽象Fragment
 */
public abstract class MessageFragment extends BaseListViewFragment implements MCConstant, MCAdInitDataDelegate {
    
    /**
     * Created in initData and left for subclasses to use; nothing in this class calls it.
     */
    protected PostsService postsService;
    /**
     * Id of the logged-in user, read once in initData; it stays 0 before that.
     */
    protected long userId = 0l;
    private MCAdHelper mcAdHelper;
    
    private PostsNoticeListAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;

    /**
     * Base ad slot, used for ad position calculation and passed by value to the adapter in
     * initViews, so it has to be set through setAdPosition before initViews runs for the adapter
     * to see it.
     */
    protected int adPosition;
    /**
     * Next page to load: onRefreshs resets it to 1 and each successful load whose first item
     * reports hasNext adds one.
     */
    protected int page = 1;

    /** The page before the latest refresh set it to 1, restored when that refresh fails. */
    private int pageBeforeRefresh = 1;
    /**
     * Page size handed to the adapter and to both tasks' execute parameters.
     */
    protected int pageSize = 20;

    /**
     * Kept so a new request of the same kind can cancel one still running, and so onDestroy can
     * cancel both.
     */
    private RefreshNoticeListTask refreshTask;
    private GetMoreNoticeListTask moreTask;
    // 存放提醒对列表的数据
    private List<PostsNoticeModel> noticeList;
    /**
     * Comma-separated reply remind ids of unread notices, rebuilt by UpdateReplyRemindStateTask
     * just before it calls updateNoitce.
     */
    protected String replyIds;
    
    private List<String> refreshimgUrls;// 新刷新出来的图片地址
    
    private List<String> getRefreshImgUrl(List<PostsNoticeModel> noticeList){
        ArrayList<String>  tempList  = new ArrayList<String>();
        for (int i = 0; i < noticeList.size(); i++) {
            PostsNoticeModel postsNoticeModel   =  noticeList.get(i);
            isExit(postsNoticeModel,this.noticeList);
            isExitInfor(postsNoticeModel,this.noticeList);
        }
        
        return tempList;
    }
    
    
    
    /**
     * True when some entry in oldList has the same icon as the given notice; an empty icon on
     * either side never counts as a match.
     */
    private boolean isExit(PostsNoticeModel postsNoticeModel,List<PostsNoticeModel> oldList){
        final  int length = oldList.size();
        for (int i = 0; i < length; i++) {
            if (!StringUtil.isEmpty(postsNoticeModel.getIcon()) &&!StringUtil.isEmpty( oldList.get(i).getIcon())
                    && postsNoticeModel.getIcon().equals(oldList.get(i).getIcon())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when some entry in oldList has the same topic id; a topic id of 0 on either side is
     * treated as no topic and never matches.
     */
    private boolean isExitInfor(PostsNoticeModel postsNoticeModel,List<PostsNoticeModel> oldList){
        final  int length = oldList.size();
        for (int i = 0; i < length; i++) {
            if (postsNoticeModel.getTopicId() != 0 && oldList.get(i).getTopicId() != 0
                    && postsNoticeModel.getTopicId() == oldList.get(i).getTopicId()) {
                return true;
            }
        }
        return false;
    }
    

    /**
     * Covers every index of the current noticeList.
     */
    @Override
    protected List<String> getAllImageURL() {
        return getImageURL(0, noticeList.size());
    }

    /**
     * Called on a background thread by both tasks. A null result shows a no-data toast, an empty
     * one clears the list, and a first element carrying an error code is treated as a failed
     * request.
     */
    protected abstract List<PostsNoticeModel> getPostsNoticeList();

    /**
     * Called on a background thread once replyIds holds at least one id; the returned flag is not
     * read here.
     */
    protected abstract boolean updateNoitce();

    /**
     * Runs on the loading task's thread and asks for ads only when the list is non-empty and its
     * first item has no error code. The position argument is the page number: page 1 uses the
     * refresh position rule, any other page the load-more rule, both with a fixed 20 rather than
     * pageSize. The delegate stores the returned ads in the adapter's map keyed by that page,
     * creating the map if the adapter has none.
     */
    @Override
    public void getDataDoInBackground(List list, final int position) {
        boolean isRefresh = true;
        List<Integer> positions;
        if (list != null && !list.isEmpty() 
                && StringUtil.isEmpty(((PostsNoticeModel) list.get(0)).getErrorCode())) {
            if (position == 1) {
                positions = MCPositionUtil.createRefreshPosition(adPosition, 20, list.size(), AD_NUM);
            } else {
                positions = MCPositionUtil.createMorePosition(adPosition, 20, list.size(), AD_NUM);
                isRefresh = false;
            }
            MCAdExhibitionHelper.getAdData(getActivity(), this
                    .toString(), isRefresh, positions, mcAdHelper, null, new MCAdGetViewDelegate() {
                public void updateMCAdView(List<AdModel> adModelList) {
                    HashMap<Integer, List<AdModel>> adHashMap;
                    adHashMap = adapter.getAdHashMap();
                    if (adHashMap == null) {
                        adHashMap = new HashMap<Integer, List<AdModel>>();
                    }
                    adHashMap.put(new Integer(position), adModelList);
                    adapter.setAdHashMap(adHashMap);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                }
            }, appKey);
        }
    }
    


    /**
     * Walks indices start up to end minus one, so end must not exceed noticeList's size. For each
     * notice it adds reply-content pictures (type 1 with a base URL that is not blank and not the
     * text "null") at 320x480, then the notice icon at 100x100. Example: a notice with one type-1
     * content item and an icon yields two URLs, content first.
     */
    @Override
    protected List<String> getImageURL(int start, int end) {
        PostsNoticeModel noitce;
        List<TopicContentModel> contentList;
        TopicContentModel contentModel;
        List<String> urlList = new ArrayList<String>();
        for (; start < end; start++) {
            noitce = noticeList.get(start);
            // 添加回复内容图片地址
            contentList = noitce.getReplyContentList();
            if (contentList != null && !contentList.isEmpty()) {
                int length = contentList.size();
                for (int i = 0; i < length; i++) {
                    contentModel = contentList.get(i);
                    if (contentModel.getType() == 1
                            && contentModel.getBaseUrl() != null
                            && !contentModel.getBaseUrl().trim().equals("")
                            && !contentModel.getBaseUrl().trim().equals("null")) {
                        urlList.add(AsyncTaskLoaderImage.formatUrl(
                                contentModel.getBaseUrl()
                                        + contentModel.getInfor(), "320x480"));
                    }
                }
            }
            // 添加用户发表的图片信息
            if (!StringUtil.isEmpty(noitce.getIcon())) {
                urlList.add(AsyncTaskLoaderImage.formatUrl(
                        noitce.getIconUrl() + noitce.getIcon(), "100x100"));
            }
        }
        return urlList;
    }

    /**
     * Called from the refresh task's onPreExecute so each refresh starts with no ads; load-more
     * keeps the existing map.
     */
    @Override
    public void initDataOnPreExecute() {
        adapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());
    }

    /**
     * Stamps every item with the current page, before the caller increments page; on the first
     * refresh the items get 1 and page then becomes 2.
     */
    @Override
    public void updateDataOnPostExecute(List list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ((PostsNoticeModel) list.get(i)).setPage(page);
        }
    }

    /**
     * initViews builds the adapter over noticeList and mcAdHelper, so these must exist before it
     * runs.
     */
    @Override
    protected void initData() {
        mcAdHelper = new MCAdHelper(activity);
        postsService = new PostsServiceImpl(activity);
        userId = new UserServiceImpl(activity).getLoginUserId();
        noticeList = new ArrayList<PostsNoticeModel>();
        
        refreshimgUrls =  new ArrayList<String>();
        
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills the inherited view field that onCreateView returns.
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_message_fragment"), null);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(mcResource.getViewId("mc_forum_lv"));
        adapter = new PostsNoticeListAdapter(activity, noticeList, mHandler, mcAdHelper,inflater, pageSize, adPosition, this);
        mPullRefreshListView.setAdapter(adapter);
        // Shows the refreshing header, then onRefreshs starts the first load.
        mPullRefreshListView.onRefresh(true);
        onRefreshs();
        return view;
    }

    @Override
    protected void initWidgetActions() {
        // Hands the adapter the listener the field holds at this moment, so
        // setPostsNoticeClickListener must be called earlier for clicks to reach it.
        adapter.setPostsNoticeClickListener(postsNoticeClickListener);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        onRefreshs();
                    }

                });
        mPullRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
            public void onRefresh() {
                onLoadMore();
            }
        });
        mPullRefreshListView.setScrollListener(listOnScrollListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result of super is discarded; the fragment's view field is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling an unfinished AsyncTask stops its onPostExecute from running, so a late
        // result does not touch the list or views after destruction.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
    }

    /**
     * 获取更多帖子
     */
    public void onLoadMore() {
        // Only one load-more runs at a time; an unfinished one is cancelled before a new one
        // starts.
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        } 
        moreTask = new GetMoreNoticeListTask();
        moreTask.execute(Long.valueOf(page), Long.valueOf(pageSize));
    }

    /**
     * 刷新帖子数据
     */
    public void onRefreshs() {
        // Saved so a refresh that comes back with an error code can put page back; at page 3 a
        // failed refresh restores 3 instead of leaving 1.
        pageBeforeRefresh = page;
        page = 1;
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
        refreshTask = new RefreshNoticeListTask();
        refreshTask.execute(Long.valueOf(page), Long.valueOf(pageSize));
    }

    /**
     * 更新回复列表状态的线程
     */
    private class UpdateReplyRemindStateTask extends AsyncTask<List<PostsNoticeModel>, Void, Void> {

        /**
         * Resets replyIds, appends the remind id and a comma for each notice with isRead 0, trims
         * the trailing comma and calls updateNoitce only when something was collected. Example:
         * ids 5 unread, 7 read and 9 unread give "5,9,", trimmed to "5,9"; with no unread notices
         * it stays empty and nothing is called.
         */
        @Override
        protected Void doInBackground(List<PostsNoticeModel>... params) {
            List<PostsNoticeModel> postsNoticeList = params[0];
            if (postsNoticeList != null) {
                PostsNoticeModel notice;
                replyIds = "";
                for (Iterator<PostsNoticeModel> iterator = postsNoticeList.iterator(); iterator.hasNext();) {
                    notice = iterator.next();
                    if (notice.getIsRead() == 0) {
                        replyIds += notice.getReplyRemindId() +",";
                    }
                }
                // Any collected id leaves at least two characters, for example "5,", so this trims
                // only when something was appended.
                if (replyIds.length() > 1) {
                    replyIds = replyIds.substring(0, replyIds.length() - 1);
                }
                if (!StringUtil.isEmpty(replyIds)) {
                    updateNoitce();
                }
            }
            return null;
        }

    }
    
    
    /**
     * 第一次或刷新时获取数据的线程
     */
    private class RefreshNoticeListTask extends AsyncTask<Long, Void, List<PostsNoticeModel>> {

        @Override
        protected List<PostsNoticeModel> doInBackground(Long... param) {
            // page is 1 here after onRefreshs, so the ads use the refresh position rule.
            List<PostsNoticeModel> postsNoticeList =  getPostsNoticeList();
            getDataDoInBackground(postsNoticeList, page);
            return postsNoticeList;
        }

        @Override
        protected void onPostExecute(List<PostsNoticeModel> result) {
            // The header is stopped first, whatever the outcome.
            mPullRefreshListView.onRefreshComplete();
            // 数据存放在list集合中
            if(result !=null){
                // An empty result is shown as an empty list and the footer gets state 3, the same
                // state used when there is no next page.
                if(result.isEmpty()){
                    adapter.setNoticeList(result);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onBottomRefreshComplete(3);
                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    // The list and adapter stay as they were; only the page counter is restored
                    // and the converted error message is shown.
                    page = pageBeforeRefresh;
                    Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity,result.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
                    mPullRefreshListView.onBottomRefreshComplete(0);
                } else {
                    // Stamped before page++ so items carry the page they were loaded as.
                    updateDataOnPostExecute(result);
                    // 对数据集合数据进行赋值
                    adapter.setNoticeList(result);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    if (result.get(0).isHasNext()) {
                        page++;
                        mPullRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        mPullRefreshListView.onBottomRefreshComplete(3);
                    }
                    //更新提醒状态
                    new UpdateReplyRemindStateTask().execute(result);
                    // Replaced so a later load-more appends to the refreshed list and getImageURL
                    // indexes the list that is on screen.
                    noticeList = result;
                }
            } else {
                mPullRefreshListView.onBottomRefreshComplete(3);
                // 弹出提示信息
                Toast.makeText(activity, getString(mcResource.getStringId("mc_forum_warn_no_such_data")), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initDataOnPreExecute();
            // Clears ads, then starts MediaService tagged with this fragment's toString and status
            // 6.
            Intent mcService = new Intent(getActivity(), MediaService.class);
            mcService.putExtra("service_tag", MessageFragment.this.toString());
            mcService.putExtra("service_status", 6);
            getActivity().startService(mcService);
        }
    }
    
    /**
     * 加载更多时获取数据的线程
     */
    private class GetMoreNoticeListTask extends AsyncTask<Long, Void, List<PostsNoticeModel>> {

        @Override
        protected List<PostsNoticeModel> doInBackground(Long... param) {
            // page is the value left by the previous successful load, so ads use the load-more
            // rule whenever page is above 1.
            List<PostsNoticeModel> postsNoticeList =  getPostsNoticeList();
            getDataDoInBackground(postsNoticeList, page);
            return postsNoticeList;
        }

        @Override
        protected void onPostExecute(List<PostsNoticeModel> result) {
            mPullRefreshListView.onRefreshComplete();
            // 获取list集合数据成功
            if (result != null && result.size() > 0) {
                // On an error code the footer is set to 3 and then 0 and the message is shown;
                // page and the list are unchanged.
                if(!StringUtil.isEmpty(result.get(0).getErrorCode())){
                    mPullRefreshListView.onBottomRefreshComplete(3);
                    Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity,result.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
                    mPullRefreshListView.onBottomRefreshComplete(0);
                } else {
                    updateDataOnPostExecute(result);
                    // 定义临时的集合用来存放数据集合
                    List<PostsNoticeModel> tempList = new ArrayList<PostsNoticeModel>();
                    // 将已存在的数据添加到临时集合中
                    tempList.addAll(noticeList);
                    // 将新增的数据添加到临时集合中
                    tempList.addAll(result);
                    adapter.setNoticeList(tempList);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    noticeList = tempList;
                    // Only the newly loaded page is passed, so earlier items are not reported
                    // again.
                    new UpdateReplyRemindStateTask().execute(result);
                    if (result.get(0).isHasNext()) {
                        mPullRefreshListView.onBottomRefreshComplete(0);
                        page++;
                    } else {
                        mPullRefreshListView.onBottomRefreshComplete(3);
                    }
                }
            } else {
                mPullRefreshListView.onBottomRefreshComplete(3);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Package-visible field; initWidgetActions passes its current value to the adapter.
     */
    PostsNoticeListAdapter.PostsNoticeClickListener postsNoticeClickListener;

    public PostsNoticeListAdapter.PostsNoticeClickListener getPostsNoticeClickListener() {
        return postsNoticeClickListener;
    }

    public void setPostsNoticeClickListener(PostsNoticeListAdapter.PostsNoticeClickListener postsNoticeClickListener) {
        this.postsNoticeClickListener = postsNoticeClickListener;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }
    
    /**
     * Forwards to the adapter, which exists only after initViews.
     */
    public  void updateReceivePlayImg(SoundModel soundModel){
        adapter.updateReceivePlayImg(soundModel);
    }

    public PostsNoticeListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces only the field; the list view keeps the adapter given to it in initViews.
     */
    public void setAdapter(PostsNoticeListAdapter adapter) {
        this.adapter = adapter;
    }

}
