/*
 * Presents message notices as a tab strip kept in step with a ViewPager: a reply-notice tab, an
 * @-mention tab that is added only when MCForumHelper allows it, and a private-message tab.
 * Fragments are captured as they attach, and a shared click listener routes post, reply and user
 * taps to MCForumHelper. Audio is coordinated with MediaService through intents tagged with a
 * page's toString(): switching pages or pausing sends stop requests, and a receiver that is
 * registered between onStart and onStop passes playback updates to the reply or @-mention page
 * whose tag matches. A new intent re-selects and refreshes a tab chosen by its "messageTap" extra.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.PostsNoticeListAdapter;
import com.brasanix.base.android.ui.activity.adapter.TabsAdapter;
import com.brasanix.base.android.ui.activity.fragment.AtReplyMessageFragment;
import com.brasanix.base.android.ui.activity.fragment.MsgUserListFragment;
import com.brasanix.base.android.ui.activity.fragment.ReplyMessageFragment;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.service.MediaService;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.SoundModel;

import java.util.List;

public class MessageFragmentActivity extends BaseFragmentActivity {

    TabHost mTabHost;
    ViewPager mViewPager;
    MessageTabsAdapter mTabsAdapter;
    Button backBtn;

    private MediaPlayerBroadCastReceiver mediaPlayerBroadCastReceiver = null;

    /**
     * Values of the "messageTap" extra that pick the opening tab; other values fall back to the
     * reply tab.
     */
    public static final int REPLY_NOTICE_ID = 0;
    public static final int AT_NOTICE_ID = 1;
    public static final int MSG_NOTICE_ID = 2;

    /**
     * Tab titles loaded from resources, also used as the tab tags for setCurrentTabByTag.
     */
    String reply;
    String atReply;
    String msg;
    private int defaultTab = REPLY_NOTICE_ID;


    private ReplyMessageFragment replyFragment = null;
    private AtReplyMessageFragment atReplyFragment = null;
    private MsgUserListFragment msgFragment = null;

    /**
     * Shared by the reply and @-mention pages; each callback passes this activity and its resource
     * lookup to MCForumHelper.
     */
    PostsNoticeListAdapter.PostsNoticeClickListener postsNoticeClickListener = new PostsNoticeListAdapter.PostsNoticeClickListener() {
        @Override
        public void onPostsNoticeClick(View view, PostsNoticeModel postsNoticeModel) {
            MCForumHelper.onPostsClick(MessageFragmentActivity.this, resource, view, postsNoticeModel);
        }

        @Override
        public void onReplyNoticeClick(View view,
                PostsNoticeModel postsNoticeModel, long floorNum) {
            MCForumHelper.onReplyClick(MessageFragmentActivity.this, resource, view,
                    postsNoticeModel,floorNum);
        }

        @Override
        public void onUserHomeClick(View view, PostsNoticeModel postsNoticeModel) {
            MCForumHelper.gotoUserInfo(MessageFragmentActivity.this, resource, postsNoticeModel.getUserId());
        }
    };

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }
    
    @Override
    protected void initData() {

        // The inflater must be set here because createTabView, called from initViews, uses it.
        inflater = LayoutInflater.from(this);
        defaultTab = getIntent().getIntExtra("messageTap",REPLY_NOTICE_ID);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId(
                "mc_forum_message_fragment_activity"));
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        backBtn=(Button)findViewById(resource.getViewId("mc_forum_back_btn"));
        // setup() must run before tabs are added to a TabHost found by id.
        mTabHost.setup();

        mViewPager = (ViewPager)findViewById(resource.getViewId("mc_forum_pager"));

        mTabsAdapter = new MessageTabsAdapter(this, mTabHost, mViewPager);

        reply = getResources().getString(resource.getStringId("mc_forum_warn_photo_reply_topic"));
        atReply = getResources().getString(resource.getStringId("mc_forum_mention_friends"));
        msg = getResources().getString(resource.getStringId("mc_forum_user_private_msg"));

        mTabsAdapter.addTab(mTabHost.newTabSpec(reply).setIndicator(createTabView(reply)),ReplyMessageFragment.class,null);
        // The @-mention tab is optional, so the tab count is two or three depending on this check.
        if(MCForumHelper.setAtReplyMessageFragment(this)){
            mTabsAdapter.addTab(mTabHost.newTabSpec(atReply).setIndicator(createTabView(atReply)),AtReplyMessageFragment.class,null);
        }
        mTabsAdapter.addTab(mTabHost.newTabSpec(msg).setIndicator(createTabView(msg)),MsgUserListFragment.class,null);

        // Selects the opening tab by tag, using the titles loaded above.
        if(defaultTab == AT_NOTICE_ID){
            mTabHost.setCurrentTabByTag(atReply);
        }else if(defaultTab == MSG_NOTICE_ID){
            mTabHost.setCurrentTabByTag(msg);
        }else {
            mTabHost.setCurrentTabByTag(reply);
        }



    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTabHost is used right after super.onCreate, so it must already be set by then; the tab
        // is restored from a "tab" string in the saved state.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the same extra as initData, then selects that tab and refreshes its page if the
        // page has already attached.
        defaultTab = intent.getIntExtra("messageTap",REPLY_NOTICE_ID);
        if(defaultTab == AT_NOTICE_ID){
            mTabHost.setCurrentTabByTag(atReply);
            if (atReplyFragment != null) {
                atReplyFragment.onRefreshs();
            }
        }else if(defaultTab == MSG_NOTICE_ID){
            mTabHost.setCurrentTabByTag(msg);
            if (msgFragment != null) {
                msgFragment.onRefresh();
            }
        }else {
            mTabHost.setCurrentTabByTag(reply);
            if (replyFragment != null) {
                replyFragment.onRefreshs();
            }
        }
    }

    private LayoutInflater inflater;
    /**
     * Inflates the tab item layout without a parent and sets its title text, giving the view used
     * as the tab indicator.
     */
    private View createTabView(String title) {
        View view=inflater.inflate(resource.getLayoutId("mc_forum_tabs_item"), null);
        TextView text= (TextView) view.findViewById(resource.getViewId("mc_forum_tab_text"));
        text.setText(title);
        return view;
    }


    /**
     * Wires each fragment once, when it is attached: a new page when the adapter adds it, a
     * restored page while the activity is created again. The ad positions are parsed from string
     * resources, so those resources must hold whole numbers or new Integer throws
     * NumberFormatException.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Exact class comparison, so only fragments of these three classes are captured.
        if (fragment.getClass() == ReplyMessageFragment.class) {
            if (replyFragment == null) {
                replyFragment = (ReplyMessageFragment)fragment;
                replyFragment.setPostsNoticeClickListener(postsNoticeClickListener);
                replyFragment.setAdPosition(new Integer(getResources().getString(MCResource.getInstance(this).getStringId("mc_forum_posts_notice_position"))));
            }
        } else if (fragment.getClass() == AtReplyMessageFragment.class) {
            if (atReplyFragment == null) {
                atReplyFragment = (AtReplyMessageFragment)fragment;
                atReplyFragment.setPostsNoticeClickListener(postsNoticeClickListener);
                atReplyFragment.setAdPosition(new Integer(getResources().getString(MCResource.getInstance(this).getStringId("mc_forum_posts_at_notice_position"))));


            }
        }else if (fragment.getClass() == MsgUserListFragment.class) {
            if (msgFragment == null) {
                msgFragment = (MsgUserListFragment) fragment;
            }
        }
    }

    public class MessageTabsAdapter extends TabsAdapter {

        public MessageTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity, tabHost, pager);
        }

        /**
         * The empty body does not call super, so the pager's requests to drop a page do nothing
         * here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void onTabChanged(String tabId) {
            // Moves the pager to the index of the selected tab, keeping tab and page positions in
            // step.
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
        }

        @Override
        public void onPageSelected(int position) {
            TabWidget widget = mTabHost.getTabWidget();
            // Blocks focus on the tab widget's children while setCurrentTab moves the selection,
            // then restores the earlier setting.
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
            
            // Positions are matched as fixed numbers: at 0 the @-mention page's audio is stopped,
            // at 1 the reply page's, and at any other index both are.
            if (position == 0) {
                // 停止@回复页面的音频播放
                if (atReplyFragment != null) {
                    Intent intent = new Intent(MessageFragmentActivity.this, MediaService.class);
                    intent.putExtra("service_tag", atReplyFragment.toString());
                    // Sends the same stop request that onPause sends, addressed by the fragment's
                    // toString() tag.
                    intent.putExtra("service_status", 6);
                    startService(intent);
                }
            } else if (position == 1) {
                if (replyFragment != null) {
                    // 停止回复页面的音频播放
                    Intent intent = new Intent(MessageFragmentActivity.this, MediaService.class);
                    intent.putExtra("service_tag", replyFragment.toString());
                    intent.putExtra("service_status", 6);
                    startService(intent);
                }
            } else {
                if (atReplyFragment != null) {
                    // 停止@回复页面的音频播放
                    Intent intent = new Intent(MessageFragmentActivity.this, MediaService.class);
                    intent.putExtra("service_tag", atReplyFragment.toString());
                    intent.putExtra("service_status", 6);
                    startService(intent);
                }
                
                if (replyFragment != null) {
                    // 停止回复页面的音频播放
                    Intent intent = new Intent(MessageFragmentActivity.this, MediaService.class);
                    intent.putExtra("service_tag", replyFragment.toString());
                    intent.putExtra("service_status", 6);
                    startService(intent);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 停止本页面的音频播放
        Intent intent = new Intent(MessageFragmentActivity.this, MediaService.class);
        // Uses the activity's own toString() as the tag, which differs from the fragments' tags.
        intent.putExtra("service_tag", MessageFragmentActivity.this.toString());
        intent.putExtra("service_status", 6);
        startService(intent);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // One receiver is created and reused; it is registered in each onStart and unregistered in
        // each onStop.
        if (mediaPlayerBroadCastReceiver == null) {
            mediaPlayerBroadCastReceiver = new MediaPlayerBroadCastReceiver();
        }
        // The action is a fixed prefix joined with the package name, so the filter matches only
        // broadcasts built with this app's package.
        IntentFilter filter = new IntentFilter("com_brasanix_media_service"
                + getPackageName());
        registerReceiver(mediaPlayerBroadCastReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mediaPlayerBroadCastReceiver != null) {
            unregisterReceiver(mediaPlayerBroadCastReceiver);
        }

    }

    /**
     * Routes playback broadcasts to the page whose toString() equals the broadcast's
     * "service_tag"; any other tag is ignored.
     */
    public class MediaPlayerBroadCastReceiver extends BroadcastReceiver {

        private String tag;
        private SoundModel currSoundModel = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            tag = intent.getStringExtra("service_tag");

            boolean isReplyTag = replyFragment != null && tag != null && tag.equals(replyFragment.toString());
            boolean isAtReplyTag = atReplyFragment != null && tag != null && tag.equals(atReplyFragment.toString());
            if (tag != null && (isReplyTag || isAtReplyTag)) {
                // 声音

                currSoundModel = (SoundModel) intent
                                .getSerializableExtra("service_model");


                if (isReplyTag) {
                    replyFragment.updateReceivePlayImg(currSoundModel);
                }else if(isAtReplyTag){
                    atReplyFragment.updateReceivePlayImg(currSoundModel);
                }
            }
        }
    }

}
