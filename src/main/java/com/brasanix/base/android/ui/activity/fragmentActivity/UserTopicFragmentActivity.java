/*
 * Shows one list of topics for one user, chosen by the intent extras read in initData. initViews
 * relies on those fields being set first. It adds a single list fragment to the layout's fragment
 * container, or nothing if the container already holds one. Before adding it, the fragment is
 * given the user, the nickname, an ad position read from a string resource, and a listener that
 * hands topic taps to MCForumHelper.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.brasanix.base.android.ui.activity.adapter.TopicListAdapter;
import com.brasanix.base.android.ui.activity.fragment.UserFavoriteTopicFragment;
import com.brasanix.base.android.ui.activity.fragment.UserGenerateTopicFragment;
import com.brasanix.base.android.ui.activity.fragment.UserGenericTopicFragment;
import com.brasanix.base.android.ui.activity.fragment.UserReplyTopicFragment;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.forum.android.model.TopicModel;

import java.util.List;

/**
 * A user's topics (extra replyTopic 1), the topics the user replied to (0) or the logged-in
 * user's favourites (2), for the user userId whose nickname is nickname.
 */
public class UserTopicFragmentActivity extends BaseFragmentActivity {

    public static final int USER_REPLY_TOPIC = 0;
    public static final int USER_TOPIC = 1;
    public static final int USER_FAVORITE_TOPIC = 2;

    private int replyTopic;
    private long userId;
    private String nickname;

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {
        // A missing extra gives USER_TOPIC, and so does any value other than 0 or 2, since the
        // else branch below takes every other number.
        replyTopic = getIntent().getIntExtra("replyTopic", USER_TOPIC);
        // Without the extra the user id is 0.
        userId = getIntent().getLongExtra("userId", 0);
        nickname = getIntent().getStringExtra("nickname");
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_topic_fragment_activity"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // When the fragment manager already holds a fragment in the container, such as one it
        // restored after the activity was recreated, adding another would stack a second list over
        // it.
        if (fragmentManager.findFragmentById(resource.getViewId("mc_forum_fragment")) != null) {
            return;
        }
        UserGenericTopicFragment fragment;
        String positionName;
        if (replyTopic == USER_REPLY_TOPIC) {
            fragment = new UserReplyTopicFragment();
            positionName = "mc_forum_user_joined_position";
        } else if (replyTopic == USER_FAVORITE_TOPIC) {
            fragment = new UserFavoriteTopicFragment();
            positionName = "mc_forum_user_favorite_position";
        } else {
            fragment = new UserGenerateTopicFragment();
            positionName = "mc_forum_user_generate_position";
        }
        // The position string must hold a whole number, since it is parsed with new Integer, which
        // throws NumberFormatException on anything else.
        fragment.setUserId(userId);
        fragment.setNickName(nickname);
        // The ad requests read this position; the fragments give theirs only to the adapter.
        fragment.setAdPosition(new Integer(getResources().getString(resource.getStringId(positionName))));
        fragment.setPostsClickListener(new TopicListAdapter.PostsClickListener() {

            public void onPostsClick(View v, TopicModel topicModel, String boardName) {
                MCForumHelper.onPostsClick(UserTopicFragmentActivity.this, resource, v, topicModel, boardName);
            }
        });
        // The commit is run by the fragment manager later, not during this call.
        fragmentManager.beginTransaction().add(resource.getViewId("mc_forum_fragment"), fragment).commit();
    }

    @Override
    protected void initWidgetActions() {

    }
}
