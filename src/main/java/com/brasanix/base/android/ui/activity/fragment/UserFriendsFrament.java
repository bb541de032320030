/*
 * Shows a paged list of users tied to one user id, with ads mixed into each page. Subclasses
 * supply the data through getUserFriendsList. Pulling down runs RefreshUserFriendListTask, which
 * resets to page 1 and replaces the list, while reaching the bottom runs
 * GetMoreUserFriendListTask, which advances currentPage and appends. Both tasks fetch ads on the
 * worker thread through getDataDoInBackground, keyed by page into the adapter's ad map, and stamp
 * each loaded item with its page in updateDataOnPostExecute. currentPage, userInfoList and the
 * adapter are shared by both tasks, and the list is swapped for a new one rather than edited in
 * place.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.app.Activity;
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
import com.brasanix.base.android.ui.activity.adapter.FriendAdapter;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户关注或粉丝列表Fragment
 * 
 * @Package com.brasanix.base.android.ui.activity.fragment
 * 
 */
public abstract class UserFriendsFrament extends BaseListViewFragment implements MCConstant, MCAdInitDataDelegate{
    
    public static final String TAG = "FriendFrament";

    //一列显示个数
    private static final int SHOW_ITEM_COUNT = 1;
    
    /**
     * Whose list is shown; if it is still 0 when initData runs, it becomes the logged-in user's
     * id.
     */
    protected long userId;
    
    /**
     * Last page loaded; starts at 1, is moved forward before a load-more and is put back when that
     * load fails.
     */
    protected int currentPage = 1; 
    
    /**
     * Number of items asked for per page, also used to place ads within each page.
     */
    protected int pageSize = 20;

    /**
     * Rows currently in the adapter; each successful load assigns a new list here instead of
     * adding to this one, and a refresh compares the old icons against it.
     */
    protected List<UserInfoModel> userInfoList;
    
    protected FriendAdapter adapter;
    
    protected Activity activity;
    
    protected UserService userService;
    
    protected PullToRefreshListView pullToRefreshListView;
    
    private GetMoreUserFriendListTask moreTask;
    
    private RefreshUserFriendListTask refreshTask;
    
    /**
     * Handed to the adapter only in initViews, so it must be set before the view is built to reach
     * the adapter.
     */
    private FriendAdapter.FriendsClickListener friendsClickListener;
    
    public static final UserFollowFragment userFollowFragment = null;
    
    /**
     * Icon URLs that dropped out of the list at the last refresh; their bitmaps are recycled when
     * the next refresh starts.
     */
    private List<String> refreshimgUrls;
    
    protected MCAdHelper mcAdHelper;

    /**
     * Ad slot setting passed to the adapter and to MCPositionUtil; it must be set before initViews
     * runs to reach the adapter.
     */
    protected int adPosition;
    
    protected boolean isLocal;

    @Override
    protected void initData() {
    	activity = getActivity();
        userInfoList = new ArrayList<UserInfoModel>();
        refreshimgUrls = new ArrayList<String>();
        activity = getActivity();
        userService = new UserServiceImpl(activity);
        mcAdHelper = new MCAdHelper(activity);
        // A zero id means no user was given, so the logged-in user's list is shown.
        if (getUserId() == 0)
            userId = userService.getLoginUserId();

    }

    @Override
    public void initDataOnPreExecute() {
        // Clears all ads before a refresh so that only ads fetched for the new pages remain.
        adapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(mcResource.getLayoutId("mc_forum_user_friends_fragment"), container, false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(mcResource.getViewId("mc_forum_lv"));
       
        
        // The adapter starts on the same list object as userInfoList; later loads pass it fresh
        // lists through setUserInfoList.
        adapter = new FriendAdapter(activity, userInfoList, mHandler, asyncTaskLoaderImage, inflater, SHOW_ITEM_COUNT,
                mcAdHelper,pageSize, adPosition,this);
        adapter.setClickListener(friendsClickListener);
        pullToRefreshListView.setAdapter(adapter);
        
        return view;
    }

    @Override
    protected void initWidgetActions() {
    	// Pull-down reloads from page 1, while the bottom listener appends the next page.
    	pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
    		
    		@Override
    		public void onRefresh() {
    			onRefreshs();
    		}
    	});
    	
    	pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
    		
    		@Override
    		public void onRefresh() {
    			onLoadMore();
    		}
    	});
    	pullToRefreshListView.setScrollListener(listOnScrollListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Relies on super.onCreateView having set view and pullToRefreshListView, so the refresh
        // is requested as soon as the view exists.
        pullToRefreshListView.onRefresh(true);
        return view;
    }

    @Override
    protected List<String> getAllImageURL() {
        return getImageURL(0, userInfoList.size());
    }

    @Override
    protected List<String> getImageURL(int start, int end) {
        List<String> list = new ArrayList<String>();
        for (int i = start; i < end; i++) {
            UserInfoModel userInfoModel = userInfoList.get(i);
            list.add(AsyncTaskLoaderImage.formatUrl(userInfoModel.getIcon(), "100x100"));
        }
        return list;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling unfinished loads keeps their onPostExecute from touching the list after the
        // fragment is destroyed.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
    }

    public void onLoadMore() {
        // Only one load-more runs at a time; a newer request cancels the older one before
        // starting.
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
        }
        moreTask = new GetMoreUserFriendListTask();
		moreTask.execute(pageSize);
		isLocal = false;

    }
    
public void onRefreshs() {
    	
        // A new pull-down replaces any refresh still running.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
        }
	refreshTask = new RefreshUserFriendListTask();
	refreshTask.execute(pageSize);
	isLocal = false;
    }

    public FriendAdapter.FriendsClickListener getFriendsClickListener() {
        return friendsClickListener;
    }

    public void setFriendsClickListener(FriendAdapter.FriendsClickListener friendsClickListener) {
        this.friendsClickListener = friendsClickListener;
    }
    
    
    /**
     * Called on a worker thread; callers read getErrorCode and getHasNext from the first item
     * only, and treat an empty list as no more users.
     */
    protected abstract List<UserInfoModel> getUserFriendsList();

    private class GetMoreUserFriendListTask extends AsyncTask<Integer, Void, List<UserInfoModel>> {

        @Override
        protected List<UserInfoModel> doInBackground(Integer... params) {
            List<UserInfoModel> moreList = getUserFriendsList();
            // currentPage was already raised in onPreExecute, so ads are fetched for the page
            // being loaded.
            getDataDoInBackground(moreList, currentPage);
            return moreList;
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {

            if (result != null) {
                if (!result.isEmpty()) {
                    if (StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    	updateDataOnPostExecute(result);
                    	// Copies the old rows, then the new ones, into a fresh list; for example,
                    	// 20 shown plus 20 returned gives 40 rows, with currentPage now 2.
                    	List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();
                    	userInfoModels.addAll(userInfoList);
                    	userInfoModels.addAll(result);
                        adapter.setUserInfoList(userInfoModels);
                        adapter.notifyDataSetInvalidated();
                        adapter.notifyDataSetChanged();
                        // A hasNext of 1 on the first item keeps bottom loading open (state 0);
                        // any other value passes state 3.
                        if (result.get(0).getHasNext() == 1) {
                            pullToRefreshListView.onBottomRefreshComplete(0);
                        } else {
                            pullToRefreshListView.onBottomRefreshComplete(3);
                        }
                        userInfoList = userInfoModels;
                    } else {
                        // The page failed, so currentPage steps back and the next load-more asks
                        // for the same page again.
                        currentPage--;
                        Toast.makeText(activity,
                                MCForumErrorUtil.convertErrorCode(activity, result.get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    }
                } else {
                    // An empty page means nothing more, so bottom loading gets state 3.
                    pullToRefreshListView.onBottomRefreshComplete(3);
                }
            } else {
                // A null result leaves the list as it is and only steps the counter back by one.
                currentPage--;
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the fetch sees the next page
            // number.
            currentPage++;
        }

    }

    private class RefreshUserFriendListTask extends AsyncTask<Integer, Void, List<UserInfoModel>> {

        /**
         * Page in effect before this refresh, restored if the refresh fails.
         */
        private int previousPage;

        @Override
        protected List<UserInfoModel> doInBackground(Integer... params) {
        	List<UserInfoModel> refreshList =  getUserFriendsList();
            getDataDoInBackground(refreshList,currentPage);
            return refreshList;
        }

        @Override
        protected void onPostExecute(List<UserInfoModel> result) {
            super.onPostExecute(result);
            pullToRefreshListView.onRefreshComplete();
			// Scrolls back to the first row whatever the outcome.
			pullToRefreshListView.setSelection(0);
            if (result != null && !result.isEmpty()) {
                if (!result.isEmpty()) {
                    if (StringUtil.isEmpty(result.get(0).getErrorCode())) {
                        updateDataOnPostExecute(result);
                        // Must run before userInfoList is replaced, since it compares the old rows
                        // with the new result.
                        refreshimgUrls = getRefreshImgUrl(result);
                        adapter.setUserInfoList(result);
                        adapter.notifyDataSetInvalidated();
                        adapter.notifyDataSetChanged();
                        pullToRefreshListView.onRefreshComplete();
                        if (result.get(0).getHasNext() == 1) {
                            pullToRefreshListView.onBottomRefreshComplete(0);
                        } else {
                            pullToRefreshListView.onBottomRefreshComplete(3);
                        }
                        userInfoList = result;
                    } else {
                        // The old list stays, so the page counter goes back to match it.
                        currentPage = previousPage;
                        Toast.makeText(activity,
                                MCForumErrorUtil.convertErrorCode(activity, result.get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    }
                }
            } else {
                // Puts back the page that was in effect before this refresh.
                currentPage = previousPage;
            	 // A null result or an empty first page (the service gives an empty list when
            	 // there are no users) shows the no-follow message.
            	 Toast.makeText(activity, getString(mcResource.getStringId("mc_forum_no_follow_user")), Toast.LENGTH_LONG).show();
			}
        }

        @Override
        protected void onPreExecute() {
            previousPage = currentPage;
            // A refresh always loads page 1, which getDataDoInBackground treats as a refresh for
            // ad placement.
            currentPage = 1;
            // Frees the bitmaps of icons dropped at the previous refresh before new ones load.
            if (refreshimgUrls != null && !refreshimgUrls.isEmpty() && refreshimgUrls.size() > 0) {
                asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
            }
            initDataOnPreExecute();
        }

    }

    @Override
    public void getDataDoInBackground(List refreshList , int page) {
        // Ads are fetched only for a non-empty page whose first item has no error code.
        if (refreshList != null && !refreshList.isEmpty() && StringUtil.isEmpty(((UserInfoModel) refreshList.get(0)).getErrorCode())) {
            List<Integer> positionList;
            boolean isRefresh = false;
            // Page 1 uses refresh positions and any other page uses load-more positions, both
            // worked out from adPosition, pageSize and the returned count.
            if(page == 1){
                positionList = MCPositionUtil.createRefreshPosition(adPosition, pageSize, refreshList.size(), AD_NUM);
                isRefresh = true;
            }
            else {
                positionList = MCPositionUtil.createMorePosition(adPosition, pageSize, refreshList.size(), AD_NUM);
            }
            
            MCAdExhibitionHelper.getAdData(getActivity(), toString(), isRefresh, positionList, mcAdHelper, null,
                    new MCAdGetViewDelegate() {

                        @Override
                        public void updateMCAdView(List<AdModel> adModels) {
                            HashMap<Integer, List<AdModel>> adHashMap = adapter.getAdHashMap();
                            if (adHashMap == null) {
                                adHashMap = new HashMap<Integer, List<AdModel>>();
                            }
                            // page is taken from the argument, so ads land under the page that
                            // requested them even if currentPage has moved on.
                            adHashMap.put(new Integer(page), adModels);
                            adapter.setAdHashMap(adHashMap);
                            adapter.notifyDataSetInvalidated();
                            adapter.notifyDataSetChanged();
                        }
                    }, appKey);
        }
    }

    @Override
    public void updateDataOnPostExecute(List updateList) {
        // Tags each item with currentPage, the same number that getDataDoInBackground used as the
        // ad-map key.
        for (UserInfoModel userinfo : (List<UserInfoModel>) updateList) {
            userinfo.setPage(currentPage);
        }
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }
    
    /**
     * Collects icon URLs from the current userInfoList that no item in the new list shares; for
     * example, old icons a, b, c and new b, c, d give just a.
     */
    private List<String> getRefreshImgUrl(List<UserInfoModel> userInfoModels){
        List<String> urlList = new ArrayList<String>();
        for(int i=0 ;i<userInfoList.size();i++){
            UserInfoModel model = userInfoList.get(i);
            if(!isExit(model,userInfoModels)){
                urlList.add(AsyncTaskLoaderImage.formatUrl(model.getIcon(), "100x100"));
            }
        }
        return urlList;
   
    }
    
    /**
     * Returns true when some item in models has the same non-empty icon as model; a model with an
     * empty icon never matches, so its URL is always collected.
     */
    private boolean isExit(UserInfoModel model,List<UserInfoModel> models){
        int size = models.size();
        boolean isExit = false;
        for(int i=0;i<size;i++){
            UserInfoModel userInfo = models.get(i);
            if(!StringUtil.isEmpty(model.getIcon()) && !StringUtil.isEmpty(userInfo.getIcon())){
                if(model.getIcon().equals(userInfo.getIcon())){
                    isExit = true;
                	break;
                }
            }
        }   
        return isExit;
    }
}
