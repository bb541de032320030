/*
 * Hosts UserHomeFragment and acts as its click listener, turning each click into the screen it
 * opens. Most of those are started with an intent whose extras come from the clicked user's model
 * or from this home's id. Each instance is in the static set from onCreate to onDestroy, and
 * getUserHomeSets hands out a copy of it. The back key goes first to MCForumHelper, which may
 * consume it.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.brasanix.base.android.ui.activity.ReportActivity;
import com.brasanix.base.android.ui.activity.fragment.UserHomeFragment;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A user's home (extra userId; 0 is the logged-in user), shown by UserHomeFragment, whose clicks
 * this screen turns into the screens they open. Every open user home is kept, so a logout can
 * close them all.
 */
public class UserHomeFragmentActivity extends BaseFragmentActivity implements
        UserHomeFragment.UserTopicClickListener {

    /**
     * Static, so it holds every open user home across the app.
     */
    private static Set<UserHomeFragmentActivity> userHomeSets = new HashSet<UserHomeFragmentActivity>();

    private long userId;

    /**
     * The open user homes; a copy, so a caller may finish them while going through it.
     */
    public static Set<UserHomeFragmentActivity> getUserHomeSets() {
        return new HashSet<UserHomeFragmentActivity>(userHomeSets);
    }

    /**
     * The id of the user whose home this is, as the intent gave it.
     */
    public long getHomeUserId() {
        return userId;
    }

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {
        userId = getIntent().getLongExtra("userId", 0);
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_home_fragment_activity"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        UserHomeFragment fragment = (UserHomeFragment) fragmentManager.findFragmentById(resource
                .getViewId("mc_forum_fragment"));
        if (fragment == null) {
            fragment = new UserHomeFragment();
            fragmentManager.beginTransaction().add(resource.getViewId("mc_forum_fragment"), fragment).commit();
        }
        // Set on both paths, because a restored fragment would otherwise have no listener.
        fragment.setUserTopicClickListener(this);
    }

    @Override
    protected void initWidgetActions() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after the base onCreate has run.
        userHomeSets.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here, so the set never keeps a destroyed home.
        userHomeSets.remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A config may take over the back key of the user home.
        if (keyCode == KeyEvent.KEYCODE_BACK && MCForumHelper.onUserHomeBackPressed(this)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onIconClick(View view, UserInfoModel userInfoModel) {
        // MCUserInfoView opens the icon itself.
    }

    public void onMessageClick(View v) {
        MCForumHelper.onMessageClick(this);
    }

    public void onReportClick(View view, UserInfoModel userInfoModel) {
        Intent intent = new Intent(this, ReportActivity.class);
        // oid carries the id of the reported user.
        intent.putExtra("reportType", 3);
        intent.putExtra("oid", userInfoModel.getUserId());
        startActivity(intent);
    }

    public void onUserFollowClick(View view, UserInfoModel userInfoModel) {
        // The follow list passes 2 and the fan list passes 1, both through startFanOrFollow.
        startFanOrFollow(userInfoModel, 2);
    }

    public void onUserFanClick(View view, UserInfoModel userInfoModel) {
        startFanOrFollow(userInfoModel, 1);
    }

    public void onUserTopicClick(View view, UserInfoModel userInfoModel, long userId) {
        // The three topic clicks differ only in the constant passed: USER_TOPIC here, then
        // USER_REPLY_TOPIC and USER_FAVORITE_TOPIC.
        MCForumHelper.onTopicClick(this, resource, view, UserTopicFragmentActivity.USER_TOPIC, userId, userInfoModel);
    }

    public void onUserReplyClick(View view, UserInfoModel userInfoModel, long userId) {
        MCForumHelper.onTopicClick(this, resource, view, UserTopicFragmentActivity.USER_REPLY_TOPIC, userId,
                userInfoModel);
    }

    public void onUserFavoritesClick(View view, UserInfoModel userInfoModel, long userId) {
        MCForumHelper.onTopicClick(this, resource, view, UserTopicFragmentActivity.USER_FAVORITE_TOPIC, userId,
                userInfoModel);
    }

    public void onUserFindSurroundClick(View view, UserInfoModel userInfoModel) {
        Intent intent = new Intent(this, UserFriendsFragmentActivity.class);
        // Uses the clicked model's user id and sets surround, so UserFriendsFragmentActivity shows
        // the nearby users.
        intent.putExtra("userId", userInfoModel.getUserId());
        intent.putExtra("surround", true);
        startActivity(intent);
    }

    public void onUserFindFriendsClick(View view) {
        Intent intent = new Intent(this, UserFriendsFragmentActivity.class);
        // Passes this home's id as the intent gave it, so a home opened with 0 sends 0.
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    public void onPrivateClick(View view, UserInfoModel userInfoModel) {
        Intent intent = new Intent(this, MsgChatRoomFragmentActivity.class);
        // The same extras as the chat click in UserFriendsFragmentActivity, taken from the clicked
        // model.
        intent.putExtra("chatUserId", userInfoModel.getUserId());
        intent.putExtra("chatUserNickname", userInfoModel.getNickname());
        intent.putExtra("chatUserIcon", userInfoModel.getIcon());
        intent.putExtra("blackUserStatus", userInfoModel.getBlackStatus());
        startActivity(intent);
    }

    public void onSettingClick(View view) {
        startActivity(new Intent(this, SetttingFragmentActivity.class));
    }

    /**
     * friendType tells FanOrFollowActivity which list to show for the user in userId.
     */
    private void startFanOrFollow(UserInfoModel userInfoModel, int friendType) {
        Intent intent = new Intent(this, FanOrFollowActivity.class);
        intent.putExtra("userId", userInfoModel.getUserId());
        intent.putExtra("friendType", friendType);
        startActivity(intent);
    }
}
