/*
 * Runs the forum home screen: a TabHost and ViewPager joined by a tabs adapter show four
 * fragments, and a publish button toggles a menu of post types over a transparent overlay.
 * initData creates the inflater and user service that initViews then uses to build tab indicators
 * and to decide whether the announcement option is shown. The flag isShowPublishTypeBox and
 * showPublishTypeBox keep the menu and overlay visible or hidden together, and each publish option
 * closes them before checking login and opening its editor. A static set of live instances lets
 * each new instance finish the earlier ones, and the current tab tag is saved and restored across
 * recreation.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.PublishAnnounceActivity;
import com.brasanix.base.android.ui.activity.PublishPollTopicActivity;
import com.brasanix.base.android.ui.activity.PublishTopicActivity;
import com.brasanix.base.android.ui.activity.adapter.TabsAdapter;
import com.brasanix.base.android.ui.activity.fragment.BoardListFragment;
import com.brasanix.base.android.ui.activity.fragment.HotTopicFragment;
import com.brasanix.base.android.ui.activity.fragment.NewFeedsFragment;
import com.brasanix.base.android.ui.activity.fragment.NewTopicFragment;
import com.brasanix.base.android.ui.activity.service.LoginInterceptor;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeTopicFragmentActivity extends BaseFragmentActivity {

    private TopicTabsAdapter mTabsAdapter;

    private TabHost mTabHost;
    private ViewPager mViewPager;

    private LayoutInflater inflater;

    private Button publishBtn;

    private Button backBtn;

    private TextView titleText;

    public RelativeLayout publishTypeBox;

    public RelativeLayout transparentLayout;

    private TextView publish;

    private TextView publishPoll;

    private TextView publishAnnounce;

    private String hotTopic;
    private String newTopic;
    private String feeds;
    private String boardList;

    private UserService userService;
    
    /**
     * Shared by all instances and created lazily in onCreate; instances add themselves there and
     * remove themselves in onDestroy.
     */
    private static Set<HomeTopicFragmentActivity> activitys = null;
    
    /**
     * Passes getItem straight to TabsAdapter, so it behaves like the base adapter.
     */
    public class TopicTabsAdapter extends TabsAdapter {

        public TopicTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity, tabHost, pager);
        }

        @Override
        public Fragment getItem(int position) {
            return super.getItem(position);
        }
    }

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {
        inflater = LayoutInflater.from(this);
        userService = new UserServiceImpl(this);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_home_topic_fragment_activity"));
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        publishBtn = (Button) findViewById(resource.getViewId("mc_forum_publish_btn"));
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_user_list_title_btn"));
        transparentLayout = (RelativeLayout) findViewById(resource.getViewId("mc_forum_transparent_box"));
        publishTypeBox = (RelativeLayout) findViewById(resource.getViewId("mc_forum_publish_type_box"));
        publish = (TextView) findViewById(resource.getViewId("mc_forum_publish_text"));
        publishPoll = (TextView) findViewById(resource.getViewId("mc_forum_publish_vote_text"));
        publishAnnounce = (TextView) findViewById(resource.getViewId("mc_forum_publish_announce_text"));
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(resource.getViewId("mc_forum_pager"));
        
        mTabsAdapter = new TopicTabsAdapter(this, mTabHost, mViewPager);
        hotTopic = getResources().getString(resource.getStringId("mc_forum_hot_topic"));
        newTopic = getResources().getString(resource.getStringId("mc_forum_new_topic"));
        boardList = getResources().getString(resource.getStringId("mc_forum_board_text"));
        feeds =  getResources().getString(resource.getStringId("mc_forum_home_feeds"));
        // Tabs are added in this order: board list, feeds, new topics, hot topics. Each tab's tag
        // is its localized label, and that tag is what onSaveInstanceState stores.
        mTabsAdapter.addTab(mTabHost.newTabSpec(boardList).setIndicator(
                createTabView(boardList)), BoardListFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(feeds).setIndicator(
                createTabView(feeds)), NewFeedsFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(newTopic).setIndicator(
                createTabView(newTopic)), NewTopicFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec(hotTopic).setIndicator(
                createTabView(hotTopic)), HotTopicFragment.class, null);

        // Users with role number 8 or more see the announcement option; for lower roles its
        // visibility is left as the layout sets it.
        if (userService.getRoleNum() >= 8) {
            publishAnnounce.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initWidgetActions() {
        String title;
        // The title is the app_name string, and it falls back to the home title when that resource
        // cannot be read or is empty.
        try {
            int strId = resource.getStringId("app_name");
            title = getString(strId);
        } catch (Exception e) {
            title = null;
        }
        title = StringUtil.isEmpty(title) ? getString(resource
                .getStringId("mc_forum_home_title")) : title;

        titleText.setText(title);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the menu between shown and hidden using the flag as the current
                // state.
                if (!isShowPublishTypeBox) {
                    showPublishTypeBox(true);
                } else {
                    showPublishTypeBox(false);
                }
            }
        });

        publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPublishTypeBox(false);
                HashMap<String, Serializable> paramMap = new HashMap<String, Serializable>();
                // The editor is opened only when the login check returns true; the parameter map
                // passed with it is empty.
                if (LoginInterceptor.doInterceptorByDialog(
                        HomeTopicFragmentActivity.this, resource,
                        PublishTopicActivity.class, paramMap)) {

                    Intent intent = new Intent(HomeTopicFragmentActivity.this,
                            PublishTopicActivity.class);
                    startActivity(intent);
                }
                isShowPublishTypeBox = false;
            }
        });
        publishPoll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPublishTypeBox(false);
                HashMap<String, Serializable> paramMap = new HashMap<String, Serializable>();
                if (LoginInterceptor.doInterceptorByDialog(
                        HomeTopicFragmentActivity.this, resource,
                        PublishPollTopicActivity.class, paramMap)) {

                    Intent intent = new Intent(HomeTopicFragmentActivity.this,
                            PublishPollTopicActivity.class);
                    startActivity(intent);
                }
                isShowPublishTypeBox = false;
            }
        });
        
        // Any touch on the visible overlay closes the menu; returning false leaves the touch
        // unconsumed so it is not swallowed by this listener.
        transparentLayout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (transparentLayout.getVisibility() == View.VISIBLE) {
                    showPublishTypeBox(false);
                }
                return false;
            }
        });
        
        publishAnnounce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPublishTypeBox(false);
                HashMap<String, Serializable> paramMap = new HashMap<String, Serializable>();
                // Same login-gated launch as the other publish options, here for the announcement
                // editor.
                if (LoginInterceptor.doInterceptorByDialog(
                        HomeTopicFragmentActivity.this, resource,
                        PublishAnnounceActivity.class, paramMap)) {

                    Intent intent = new Intent(HomeTopicFragmentActivity.this,
                            PublishAnnounceActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Inflates one tab indicator with no parent and writes the label into its text view.
     */
    private View createTabView(String tabText) {
        View view = inflater.inflate(resource.getLayoutId("mc_forum_tabs_item"), null);
        TextView textView = (TextView) view.findViewById(resource.getViewId("mc_forum_tab_text"));
        textView.setText(tabText);
        return view;
    }

    /**
     * Tracks whether the menu is meant to be open, and starts closed to match the layout state
     * assumed at startup.
     */
    private boolean isShowPublishTypeBox = false;

    private void showPublishTypeBox(boolean isShow) {
        // Views are only touched when the requested state differs from the flag, so repeated calls
        // with the same value do nothing.
        if (isShowPublishTypeBox != isShow) {
            isShowPublishTypeBox = isShow;
            if (isShowPublishTypeBox) {
                publishTypeBox.setVisibility(View.VISIBLE);
                transparentLayout.setVisibility(View.VISIBLE);
            } else {
                publishTypeBox.setVisibility(View.GONE);
                transparentLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes a visible menu and consumes the key; only the menu box is hidden here, not
        // the overlay or the flag.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && publishTypeBox.getVisibility() == View.VISIBLE) {
            publishTypeBox.setVisibility(View.GONE);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * mTabHost must already be set when super.onCreate returns, because the saved tab is restored
     * right after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activitys == null) {
            activitys = new HashSet<HomeTopicFragmentActivity>();
        }
        
        // Finish any earlier instances so only this one stays open
        for (HomeTopicFragmentActivity activity : activitys) {
            activity.finish();
        }
        // The new instance is registered only after the earlier ones have been told to finish, so
        // it never finishes itself.
        activitys.add(this);
        if (savedInstanceState != null) {
            // Reselects the tab whose tag was saved under "tab".
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the instance keeps the set from holding activities that are already destroyed.
        activitys.remove(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current tab tag, which is the tab's label, is saved under "tab" for onCreate to
        // restore.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }
}
