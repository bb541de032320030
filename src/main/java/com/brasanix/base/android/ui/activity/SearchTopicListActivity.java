/*
 * Shows forum topics that match a keyword, optionally limited to one board, in a pull-to-refresh
 * list with paging and ad slots. A pull or a tap on the title starts RefreshTopicInfoAsyncTask,
 * which resets to page 1 and replaces the adapter's list. Reaching the bottom starts
 * GetMoreTopicInfoAsyncTask, which moves currentPage forward and appends the new page. Both tasks
 * fetch through postsService off the UI thread and call getDataDoInBackground to request ads for
 * the same page, which end up in the adapter's map keyed by page number. The search button and the
 * Enter key both go through searchClick, which checks the keyword before it starts a fresh
 * refresh.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.brasanix.base.forum.android.util.MCForumSearchUtil;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchTopicListActivity extends BaseActivity implements MCConstant,
    MCAdInitDataDelegate {

    private final String  TAG        = "SearchTopicListActivity";
    private LayoutInflater inflater;
    private Button         backBtn;
    private TextView         keywordBtn;
    private Button         searchBtn;
    private EditText       searchEdit;
    private PullToRefreshListView pullToRefreshListView;
    private TopicListAdapter      adapter;
    private PostsService      postsService;
    /**
     * Page last requested. A refresh sets it to 1, and load-more raises it before fetching and
     * lowers it again on an error or null result, so it always names the last page that loaded.
     */
    private int                           currentPage = 1;
    private List<TopicModel>              topicList;
    private long                          userId      = 0;
    private int                           pageSize    = 20;
    private long                          boardIdSearch;
    /**
     * Static, so every instance of this activity shares one value, and it keeps it until initData
     * reads the intent again. Both tasks read it in doInBackground.
     */
    private static String                 keywordStr;
    private String boardNameStr;
    /**
     * Ad slot position. It stays 0 until onCreate reads it from a string resource, and that read
     * only happens while it is still 0.
     */
    private int adPostion = 0;
    private MCAdHelper mcAdHelper;
    /**
     * Ads per page, parsed in onCreate from a string resource and passed to the MCPositionUtil
     * position builders.
     */
    private int AD_NUM ;
    /**
     * URLs that the next refresh hands to recycleBitmaps in onPreExecute before it loads new data.
     */
    private List<String> refreshimgUrls;


    /**
     * Calls isExit for each topic against the whole list. Its result replaces refreshimgUrls after
     * a successful refresh.
     */
    private List<String> getRefreshImgUrl(List<TopicModel> topicList) {
        List<String> refreshImgUrls = new ArrayList<String>();
        for (int i = 0; i < topicList.size(); i++) {
            isExit(topicList.get(i), topicList);
        }
        return refreshImgUrls;
    }

    /**
     * True when some entry has the same non-empty picPath as topicModel. When topicModel comes
     * from the list itself, as in getRefreshImgUrl, it matches its own entry whenever its picPath
     * is set.
     */
    private boolean isExit(TopicModel topicModel, List<TopicModel> topicList) {
        boolean isExit = false;
        int size = topicList.size();
        for (int i = 0; i < size; i++) {
            TopicModel tmp = topicList.get(i);
            if (!StringUtil.isEmpty(topicModel.getPicPath()))
                if (!StringUtil.isEmpty(tmp.getPicPath()))
                    if (topicModel.getPicPath().equals(tmp.getPicPath())) {
                        isExit = true;
                        break;
                    }
        }
        return isExit;
    }

    protected List<String> getAllImageURL() {
        return getImageURL(0, topicList.size());
    }

    @Override
    public void getDataDoInBackground(List listData, final int page) {

        // The first element's error code marks a failed fetch. When it is set, or the list is null
        // or empty, no ads are requested.
        if ((listData != null) && !listData.isEmpty()) {
            TopicModel topicModel = (TopicModel) listData.get(0);
            if (StringUtil.isEmpty(topicModel.getErrorCode())) {
                List<Integer> positionList;
                boolean isRefresh;
                // Page 1 uses refresh positions and later pages use "more" positions. Both are
                // built from adPostion, pageSize, the number of topics returned and AD_NUM.
                if (page == 1) {
                    positionList = MCPositionUtil.createRefreshPosition(adPostion,
                        pageSize,
                        listData.size(),
                        AD_NUM);
                    isRefresh = true;
                } else {
                    positionList = MCPositionUtil.createMorePosition(adPostion,
                        pageSize,
                        listData.size(),
                        AD_NUM);
                    isRefresh = false;
                }
                MCAdExhibitionHelper.getAdData(this,
                    this.toString(),
                    isRefresh,
                    positionList,
                    mcAdHelper,
                    keywordStr,
                    new MCAdGetViewDelegate() {
                        @Override
                        public void updateMCAdView(List<AdModel> adModelList) {
                            // Each page keeps its own ad list. Fetching the same page again
                            // replaces the earlier entry, and the map is created if the adapter
                            // has none yet.
                            HashMap<Integer, List<AdModel>> currentMap = adapter.getAdHashMap();
                            if (currentMap == null) {
                                currentMap = new HashMap<Integer, List<AdModel>>();
                            }
                            currentMap.put(new Integer(page), adModelList);
                            adapter.setAdHashMap(currentMap);
                            adapter.notifyDataSetInvalidated();
                            adapter.notifyDataSetChanged();
                        }
                    },
                    appKey);
            }
        }


    }

    /**
     * fromIndex is inclusive and toIndex is exclusive. Topics with an empty picPath add nothing,
     * so indices 0 to 20 with three picture-less topics give 17 URLs, each baseUrl plus picPath
     * formatted at 100x100.
     */
    protected List<String> getImageURL(int fromIndex, int toIndex) {
        List<String> refreshImgUrls = new ArrayList<String>();
        for (int i = fromIndex; i < toIndex; i++) {
            TopicModel topicModel = topicList.get(i);
            if (!StringUtil.isEmpty(topicModel.getPicPath())) {
                String imgString = AsyncTaskLoaderImage.formatUrl(topicModel.getBaseUrl()
                    + topicModel.getPicPath(), "100x100");
                refreshImgUrls.add(imgString);
            }
        }
        return refreshImgUrls;
    }

    @Override
    protected List<String> getRecycledImgUrls() {
        // Returns null. This activity recycles its images itself in the refresh task's
        // onPreExecute.
        return null;
    }

    @Override
    protected void initData() {
        inflater = LayoutInflater.from(this);
        mcAdHelper = new MCAdHelper(this);
        userId = new UserServiceImpl(this).getLoginUserId();
        // Defaults to 0 when the extra is absent, and that makes initViews show the general
        // keyword hint instead of the board hint.
        boardIdSearch = getIntent().getLongExtra("boardId", 0);
        boardNameStr = getIntent().getStringExtra("boardName");
        keywordStr = getIntent().getStringExtra("keyword");
        postsService = new PostsServiceImpl(this);
        topicList = new ArrayList<TopicModel>();
        refreshimgUrls = new ArrayList<String>();

    }

    @Override
    public void initDataOnPreExecute() {
        // A new empty ad map on every refresh, so ads from an earlier search or page set do not
        // carry over.
        adapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_search_topic_list_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        keywordBtn = (TextView) findViewById(resource.getViewId("mc_forum_keyword_btn"));
        searchBtn = (Button) findViewById(resource.getViewId("mc_forum_search_btn"));
        searchEdit = (EditText) findViewById(resource.getViewId("mc_forum_search_edit"));
        pullToRefreshListView = (PullToRefreshListView) findViewById(resource
            .getViewId("mc_forum_lv"));

        // The adapter starts with the same list object as topicList. Both tasks later hand it new
        // lists through setTopicList.
        adapter = new TopicListAdapter(this, topicList, null, mHandler, inflater, mcAdHelper, pageSize, asyncTaskLoaderImage, adPostion, null, null);
        pullToRefreshListView.setAdapter(adapter);

        // A null boardNameStr passes the first test, because "".equals(null) is false, and then
        // fails the null check, so the default title is shown.
        if(!"".equals(boardNameStr) && boardNameStr != null) {
            keywordBtn.setText(boardNameStr);
        } else {
            keywordBtn.setText(resource.getStringId("mc_forum_search_title"));
        }

        if(boardIdSearch > 0) {
            searchEdit.setHint(resource.getStringId("mc_forum_search_division_board"));
        } else {
            searchEdit.setHint(resource.getStringId("mc_forum_search_keywords"));
        }
        searchEdit.setText(keywordStr);
        // The preset keyword starts in the hint colour. The click listener switches it to the
        // normal colour once the user taps the field.
        searchEdit.setTextColor(resource.getColorId("mc_forum_input_hint_text_color"));

        Editable ea = searchEdit.getText();
        // Puts the cursor after the preset keyword.
        Selection.setSelection(ea, ea.length());
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Tapping the title runs the current search again from page 1.
        keywordBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRefreshs();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 隐藏虚拟键盘
                InputMethodManager m = (InputMethodManager) SearchTopicListActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                searchClick();
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MCLogUtil.d(TAG, keywordStr + "---->");
                searchEdit.setTextColor(resource.getColorId("mc_forum_input_normal_text_color"));
                Editable ea = searchEdit.getText();
                Selection.setSelection(ea, ea.length());
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter searches, so one key press does not search twice.
                // Returning false below leaves every key for the EditText to handle as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    searchEdit.setFocusable(false);
                    searchEdit.setFocusableInTouchMode(true);
                    hideSoftKeyboard();
                    searchClick();
                }
                searchEdit.setFocusable(true);
                return false;
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                onRefreshs();
            }
        });

        pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
            public void onRefresh() {
                onLoadMore();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the refresh header without firing the refresh listener, and the next line starts
        // the first load directly. pullToRefreshListView must already be assigned here.
        pullToRefreshListView.onRefreshWithOutListener();
        onRefreshs();
        AD_NUM=new Integer(getResources().getString(resource.getStringId("mc_forum_ad_num")));
        // Keeps any non-zero position and reads the resource only while it is still 0.
        if (adPostion == 0) {
            adPostion = new Integer((getResources().getString(resource.getStringId("mc_forum_search_topic_position"))));
        }
    }

    public void onLoadMore() {
        new GetMoreTopicInfoAsyncTask().execute(pageSize);
    }

    public void onRefreshs() {
        new RefreshTopicInfoAsyncTask().execute(pageSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        keywordBtn.setEnabled(true);
    }

    /**
     * Rejects an empty keyword, or one longer than 10 characters (for example "abcdefghijk" has
     * 11), with a toast and no request.
     */
    public void searchClick() {
        String keyword = searchEdit.getText().toString();
        if ("".equals(keyword)) {
            Toast.makeText(this, resource.getStringId("mc_forum_no_keywords"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (keyword.length() > 10) {
            Toast.makeText(this, resource.getStringId("mc_forum_keywords_length_warn"), Toast.LENGTH_SHORT)
                .show();
            return;
        }

        // MCForumSearchUtil decides whether another search is allowed. The refresh task reports
        // each completed search through monitorSearchAction.
        boolean isSearchEnable = MCForumSearchUtil.isSearchEnable();
        if (!isSearchEnable) {
            Toast.makeText(this, resource.getStringId("mc_forum_search_over_times"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears the visible results at once, before the new search returns.
        topicList = new ArrayList<TopicModel>();
        adapter.setTopicList(topicList);
        adapter.notifyDataSetInvalidated();
        adapter.notifyDataSetChanged();
        // Stored in the static field that both tasks read in doInBackground.
        keywordStr = keyword;
        pullToRefreshListView.onRefreshWithOutListener();
        onRefreshs();
    }

    @Override
    public void updateDataOnPostExecute(List listData) {
        // Stamps each topic with the page it was loaded for, which is the value currentPage holds
        // when the task finishes.
        int dataSize = listData.size();
        for (int i = 0; i < dataSize; i++) {
            TopicModel topicModel = (TopicModel) listData.get(i);
            topicModel.setPage(currentPage);
        }
    }

    /**
     * 刷新数据
     */
    private class RefreshTopicInfoAsyncTask extends AsyncTask<Object, Void, List<TopicModel>> {

        @Override
        protected List<TopicModel> doInBackground(Object... params) {
            // The page size comes from the execute argument and hides the field of the same name.
            int pageSize = (Integer) params[0];
            List<TopicModel> topicList = postsService.searchTopicList(userId,
                boardIdSearch,
                keywordStr,
                currentPage,
                pageSize);
            // Requests ads in the background, so the ad request starts before the topics reach the
            // UI thread.
            getDataDoInBackground(topicList, currentPage);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> topicList) {
            pullToRefreshListView.onRefreshComplete();
            if (topicList != null) {

                // An empty result still counts as a completed search for MCForumSearchUtil.
                if (topicList.isEmpty()) {

                    MCForumSearchUtil.monitorSearchAction();
                    pullToRefreshListView.onBottomRefreshComplete(3);
                } else if (!StringUtil.isEmpty(topicList.get(0).getErrorCode())) {

                    Toast.makeText(SearchTopicListActivity.this,
                        MCForumErrorUtil.convertErrorCode(
                            SearchTopicListActivity.this, topicList.get(0).getErrorCode()), Toast.LENGTH_SHORT)
                        .show();
                    pullToRefreshListView.onBottomRefreshComplete(0);
                } else {
                    // Keeps the URLs to recycle on the next refresh before the new list replaces
                    // the old.
                    refreshimgUrls = getRefreshImgUrl(topicList);
                    updateDataOnPostExecute(topicList);
                    MCForumSearchUtil.monitorSearchAction();
                    adapter.setTopicList(topicList);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    // With totalNum 45 and pageSize 20, the first page shows 20 topics, and since
                    // 45 > 20 the list takes the 0 state that leaves further loading possible.
                    if (topicList.get(0).getTotalNum() > topicList.size()) {
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(3);
                    }
                    // The field is replaced last. GetMoreTopicInfoAsyncTask appends to this list.
                    SearchTopicListActivity.this.topicList = topicList;
                }
            } else {
                pullToRefreshListView.onBottomRefreshComplete(3);
            }
        }

        @Override
        protected void onPreExecute() {
            // Resets to page 1, scrolls to the top and clears ads before doInBackground reads
            // currentPage.
            SearchTopicListActivity.this.currentPage = 1;
            pullToRefreshListView.setSelection(0);
            initDataOnPreExecute();
            if (refreshimgUrls != null && !refreshimgUrls.isEmpty() && refreshimgUrls.size() > 0) {
                // Releases the bitmaps loaded by the previous refresh.
                asyncTaskLoaderImage.recycleBitmaps(refreshimgUrls);
            }
        }
    }

    /**
     * 读取更多数据
     */
    private class GetMoreTopicInfoAsyncTask extends AsyncTask<Object, Void, List<TopicModel>> {
        @Override
        protected List<TopicModel> doInBackground(Object... params) {
            int pageSize = (Integer) params[0];
            List<TopicModel> topicList = postsService.searchTopicList(userId,
                boardIdSearch,
                keywordStr,
                currentPage,
                pageSize);

            getDataDoInBackground(topicList, currentPage);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> list) {
            if (list != null) {
                if (list.isEmpty()) {
                    pullToRefreshListView.onBottomRefreshComplete(3);
                } else if (!StringUtil.isEmpty(list.get(0).getErrorCode())) {
                    // Undoes the increment from onPreExecute, so the next load-more asks for the
                    // same page again.
                    SearchTopicListActivity.this.currentPage--;
                    Toast.makeText(SearchTopicListActivity.this,
                        MCForumErrorUtil.convertErrorCode(
                            SearchTopicListActivity.this, list.get(0).getErrorCode()), Toast.LENGTH_SHORT)
                        .show();
                    pullToRefreshListView.onBottomRefreshComplete(0);

                } else {
                    updateDataOnPostExecute(list);
                    // Builds a new combined list, leaving the old list object unchanged.
                    List<TopicModel> tmp = new ArrayList<TopicModel>();
                    tmp.addAll(topicList);
                    tmp.addAll(list);
                    adapter.setTopicList(tmp);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                    // Continuing the 45-topic example, page 2 brings tmp to 40 and 45 > 40 gives
                    // 0. Page 3 brings it to 45, which gives 3.
                    if (list.get(0).getTotalNum() > tmp.size()) {
                        pullToRefreshListView.onBottomRefreshComplete(0);
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(3);
                    }
                    SearchTopicListActivity.this.topicList = tmp;
                }
            } else {
                // A null result also undoes the page increment.
                SearchTopicListActivity.this.currentPage--;
            }
        }

        @Override
        protected void onPreExecute() {
            // Raised here, on the UI thread, before doInBackground uses currentPage for the
            // request.
            SearchTopicListActivity.this.currentPage++;
        }
    }
}
