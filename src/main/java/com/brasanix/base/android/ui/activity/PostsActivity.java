/*
 * Loads a topic's posts a page at a time and keeps the list, the pager footer and the ads in step
 * with the page shown. Every load goes through ObtainPostsTask, which runs with the pager's
 * current page or a chosen one. It is started by the first goToPage, by pull-to-refresh, by the
 * pager, and by the reply hook set in onResume through RefreshContentDelegate. Once a page
 * arrives, the task replaces postsList, rebuilds postsUserList and updates the pager from the
 * server's total, and only then asks for that page's ads. Between onStart and onStop, a broadcast
 * receiver hands the media player's state to the adapter's voice rows.
 */
package com.brasanix.base.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.base.android.ui.activity.adapter.PostsListAdapter;
import com.brasanix.base.android.ui.activity.delegate.GoToPageDelegate;
import com.brasanix.base.android.ui.activity.delegate.ReplyRetrunDelegate;
import com.brasanix.base.android.ui.activity.service.MediaService;
import com.brasanix.base.android.ui.activity.view.MCFooterPagerBar;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A topic and its replies, a page at a time (extras topicId; boardId, boardName, topicUserId,
 * baseUrl, thumbnailImageUrl, type 1 for a poll, topic_stick, topic_essence and close as the
 * topic list knew them). Page 1 starts with the topic itself. A reply sent from here, or a post
 * deleted, reloads the page.
 */
public class PostsActivity extends BaseActivity implements GoToPageDelegate {

    /**
     * Reloads the page shown.
     */
    public interface RefreshContentDelegate {
        void refreshContent();
    }

    /**
     * Posts per request; the same value goes to the adapter and to the ad positions, so all three
     * agree on the page length.
     */
    private final int pageSize = 20;

    /**
     * Starts from the extra, or 0 without it, and is replaced by the topic's board when page 1
     * loads.
     */
    private long boardId;
    private String boardName;
    private long topicId;
    private String baseUrl;
    private String thumbnailImageUrl;
    /**
     * The topic's kind, from the extra "type", handed to the adapter.
     */
    private int topicType;

    private Button backBtn;
    private TextView titleText;
    private PullToRefreshListView listView;
    private MCFooterPagerBar pagerBar;
    private PostsListAdapter adapter;
    private MCAdHelper mcAdHelper;
    private PostsService postsService;

    /**
     * The page shown, replaced rather than appended on each load; getRecycledImgUrls reads it.
     */
    private List<PostsModel> postsList = new ArrayList<PostsModel>();
    /**
     * Rebuilt from scratch on each load.
     */
    private ArrayList<UserInfoModel> postsUserList = new ArrayList<UserInfoModel>();

    /**
     * The player's state, which MediaService broadcasts for the voice pieces this screen's list
     * started (the list's tag is this activity's toString()), handed to the list's voice rows.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // The intent filter matches any player broadcast of the app, so broadcasts carrying
            // another screen's tag are ignored here.
            if (PostsActivity.this.toString().equals(intent.getStringExtra(MediaService.SERVICE_TAG))) {
                adapter.updateReceivePlayImg((SoundModel) intent.getSerializableExtra(MediaService.SERVICE_MODEL));
            }
        }
    };

    private RefreshContentDelegate refreshContentDelegate = new RefreshContentDelegate() {

        public void refreshContent() {
            // Reloads the page the pager shows now, not page 1.
            goToPage(pagerBar.getCurrentPage());
        }
    };

    /**
     * The authors on the page shown, each once, whom a reply may mention.
     */
    public ArrayList<UserInfoModel> getPostsUserList() {
        return postsUserList;
    }

    public MCFooterPagerBar getPagerBar() {
        return pagerBar;
    }

    public RefreshContentDelegate getRefreshContentDelegate() {
        return refreshContentDelegate;
    }

    @Override
    protected void initData() {
        boardId = getIntent().getLongExtra("boardId", 0);
        boardName = getIntent().getStringExtra("boardName");
        // Without the extra, topicId is 0 and that is what the request sends.
        topicId = getIntent().getLongExtra("topicId", 0);
        baseUrl = getIntent().getStringExtra("baseUrl");
        thumbnailImageUrl = getIntent().getStringExtra("thumbnailImageUrl");
        topicType = getIntent().getIntExtra("type", 0);
        mcAdHelper = new MCAdHelper(this);
        postsService = new PostsServiceImpl(this);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_posts_list_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
        listView = (PullToRefreshListView) findViewById(resource.getViewId("mc_forum_lv"));
        // The layout's own title stays when no board name came.
        if (!StringUtil.isEmpty(boardName)) {
            titleText.setText(boardName);
        }

        pagerBar = new MCFooterPagerBar(this, this);
        // The pager footer stays hidden until the first page arrives and gives it a total.
        pagerBar.getView().setVisibility(View.GONE);
        listView.addFooterView(pagerBar.getView());
        adapter = new PostsListAdapter(this, postsList, boardId, boardName, baseUrl, thumbnailImageUrl, mHandler,
                LayoutInflater.from(this), mcAdHelper, pageSize, topicType, asyncTaskLoaderImage);
        // The topic's flags from the opening screen are shown until page 1 brings the server's
        // values.
        adapter.setTop(getIntent().getIntExtra("topic_stick", 0));
        adapter.setEssence(getIntent().getIntExtra("topic_essence", 0));
        adapter.setClose(getIntent().getIntExtra("close", 0));
        listView.setAdapter(adapter);
        listView.removeFooterLayout();
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                back();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            public void onRefresh() {
                // Pull-to-refresh reloads the current page.
                new ObtainPostsTask().execute(pagerBar.getCurrentPage());
            }
        });
        // Starts the first load, for page 1.
        pagerBar.goToPage(1);
    }

    public void goToPage(int page) {
        // Shows the list's refreshing state and starts the task itself, instead of going through
        // the refresh listener.
        listView.onRefreshWithOutListener();
        new ObtainPostsTask().execute(page);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the receiver works only while the
        // screen is visible, and each register has its unregister.
        registerReceiver(mediaReceiver, new IntentFilter(MediaService.INTENT_TAG + getPackageName()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mediaReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a reply sent from here comes back to the topic shown last
        ReplyTopicActivity.setReplyRetrunDelegate(new ReplyRetrunDelegate() {

            public void replyReturn() {
                refreshContentDelegate.refreshContent();
            }
        });
    }

    @Override
    protected Collection<String> getRecycledImgUrls() {
        // The page authors' icon URLs in the 100x100 size the rows load, rewritten in place in the
        // returned list.
        List<String> urls = adapter.getAllUserIconURL(postsList);
        for (int i = 0; i < urls.size(); i++) {
            urls.set(i, AsyncTaskLoaderImage.formatUrl(urls.get(i), "100x100"));
        }
        return urls;
    }

    private void updatePostsUserList(List<PostsModel> list) {
        // Cleared first, so it holds only the authors of the latest page.
        postsUserList.clear();
        List<Long> userIds = new ArrayList<Long>();
        for (PostsModel posts : list) {
            long userId;
            String nickname;
            // Post type 1 is the topic itself, taken from its topic model; anything else is a
            // reply. For example, a topic by user 7 with replies by 7 and 9 gives the list [7, 9].
            if (posts.getPostType() == 1) {
                userId = posts.getTopic().getUserId();
                nickname = posts.getTopic().getUserNickName();
            } else {
                userId = posts.getReply().getReplyUserId();
                nickname = posts.getReply().getUserNickName();
            }
            // The first post of an author decides the nickname kept.
            if (!userIds.contains(userId)) {
                userIds.add(userId);
                UserInfoModel user = new UserInfoModel();
                user.setUserId(userId);
                user.setNickname(nickname);
                postsUserList.add(user);
            }
        }
    }

    /**
     * The ads of the page: the main post's and those between the replies, all under key 1.
     */
    private void getAdData(List<PostsModel> list) {
        // The ad count is a string resource parsed as an integer, so it must hold digits only.
        int adNum = Integer.valueOf(getResources().getString(resource.getStringId("mc_forum_ad_num")));
        List<Integer> positions = MCPositionUtil.createRefreshPosition(
                Integer.valueOf(resource.getString("mc_forum_posts_position")), pageSize, list.size(), adNum);
        // The main post's ad position goes in front of the positions between replies.
        positions.add(0, Integer.valueOf(resource.getString("mc_forum_main_posts_position")));
        MCAdExhibitionHelper.getAdData(this, toString(), true, positions, mcAdHelper, null,
                new MCAdGetViewDelegate() {

                    public void updateMCAdView(List<AdModel> adList) {
                        HashMap<Integer, List<AdModel>> adHashMap = new HashMap<Integer, List<AdModel>>();
                        adHashMap.put(new Integer(1), adList);
                        // The new map replaces the empty one set when the page loaded.
                        adapter.setAdHashMap(adHashMap);
                        adapter.notifyDataSetChanged();
                    }
                }, appKey);
    }

    private class ObtainPostsTask extends AsyncTask<Integer, Void, List<PostsModel>> {

        @Override
        protected List<PostsModel> doInBackground(Integer... params) {
            // params[0] is the page number, starting at 1.
            return postsService.getPosts(boardId, topicId, params[0], pageSize);
        }

        @Override
        protected void onPostExecute(List<PostsModel> list) {
            // The refreshing state ends before any early return, so it never stays on after a
            // failed load.
            listView.onRefreshComplete();
            // With no data, the previous page stays on screen and only a toast appears.
            if (list == null || list.isEmpty()) {
                Toast.makeText(PostsActivity.this, resource.getStringId("mc_forum_warn_no_such_data"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The server reports an error in the first element of the list.
            if (!StringUtil.isEmpty(list.get(0).getErrorCode())) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(PostsActivity.this, list.get(0).getErrorCode()));
                return;
            }
            if (list.get(0).getPostType() == 1) {
                // The topic as the server has it now, whatever the opening screen knew.
                TopicModel topic = list.get(0).getTopic();
                // Later loads use the topic's real board.
                boardId = topic.getBoardId();
                adapter.setTop(topic.getTop());
                adapter.setEssence(topic.getEssence());
                adapter.setClose(topic.getStatus());
            }
            // Replacing the list here lets getRecycledImgUrls see the new page.
            postsList = list;
            updatePostsUserList(list);
            // The total count comes from the first post and sets the number of pages.
            pagerBar.updatePagerInfo(list.get(0).getTotalNum(), pageSize);
            pagerBar.getView().setVisibility(View.VISIBLE);
            // The old page's ads are cleared before the new posts show, so they don't sit at new
            // positions until getAdData answers.
            adapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());
            adapter.setPostsList(list);
            adapter.notifyDataSetChanged();
            // Each new page opens at its top.
            listView.setSelection(0);
            // Ads are requested only after the posts show, with positions computed from this
            // page's size.
            getAdData(list);
        }
    }
}
