/*
 * Shows either a user's fans or the users they follow, chosen by the "friendType" extra, in one
 * fragment container. initData picks the fragment class and opens a transaction, initViews reuses
 * a fragment the FragmentManager already holds and hands it the user id, and initWidgetActions
 * sets the title, adds the fragment only if the container is empty and commits. The fragment's row
 * clicks come back through friendsClickListener, which opens a user's profile or a chat with that
 * user.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.FriendAdapter;
import com.brasanix.base.android.ui.activity.fragment.UserFanFragment;
import com.brasanix.base.android.ui.activity.fragment.UserFollowFragment;
import com.brasanix.base.android.ui.activity.fragment.UserFriendsFrament;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

public class FanOrFollowActivity extends BaseFragmentActivity implements
        MCConstant {

    private Button backBtn;

    private TextView titleText;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private UserFriendsFrament friendsFrament;

    /**
     * Target user id from the "userId" extra, 0 when the extra is absent.
     */
    private long userId;
    /**
     * 1 selects the fan list and 2 the follow list; the "friendType" extra defaults to 0.
     */
    private int friendType;

    private int fragmentId;

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {
        userId = getIntent().getLongExtra("userId", 0) ;
        friendType = getIntent().getIntExtra("friendType", 0);
        fragmentManager = getSupportFragmentManager();
        // This transaction is committed in initWidgetActions, so it is opened once here and shared
        // by both methods.
        fragmentTransaction = fragmentManager.beginTransaction();
        // 1 = fans, 2 = followed users
        if (friendType == 1) {
            friendsFrament = new UserFanFragment();
        } else if (friendType == 2) {
            friendsFrament = new UserFollowFragment();
        }
    }

    @Override
    protected void initViews() {
        setContentView(resource
                .getLayoutId("mc_forum_user_fan_and_follow_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        titleText = (TextView) findViewById(resource
                .getViewId("mc_forum_title_text"));

        fragmentId = resource.getViewId("mc_forum_user_fragment");
        // After recreation the container may already hold a fragment, and that instance replaces
        // the new one made in initData so the user id and listener reach the visible fragment.
        if (fragmentManager.findFragmentById(fragmentId) instanceof UserFriendsFrament) {
            friendsFrament = (UserFriendsFrament) fragmentManager.findFragmentById(fragmentId);
        }
        friendsFrament.setUserId(userId);
        
    }

    @Override
    protected void initWidgetActions() {
        if (friendType == 1) {
            titleText.setText(resource.getStringId("mc_forum_user_fan"));
            // Adding only into an empty container keeps a restored fragment from being duplicated.
            if (fragmentManager.findFragmentById(fragmentId) == null) {
                fragmentTransaction.add(fragmentId, friendsFrament);
            }
        } else if (friendType == 2) {
            titleText.setText(resource.getStringId("mc_forum_user_follow"));
            // The position is read from a string resource and parsed as an integer, so the
            // resource text must be numeric or a NumberFormatException is thrown.
            friendsFrament.setAdPosition(new Integer(getResources().getString(resource.getStringId("mc_forum_user_friend_position"))));
            if (fragmentManager.findFragmentById(fragmentId) == null) {
                fragmentTransaction.add(fragmentId, friendsFrament);
            }
        }
        // Commit runs even when nothing was added, giving an empty transaction.
        fragmentTransaction.commit();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        friendsFrament.setFriendsClickListener(friendsClickListener);
    }

    /**
     * Shared click handler for both list types: a home click opens the user's profile by id, and a
     * chat click starts MsgChatRoomFragmentActivity with the user's id, nickname, icon and block
     * status as extras.
     */
    private FriendAdapter.FriendsClickListener friendsClickListener = new FriendAdapter.FriendsClickListener() {

        @Override
        public void onUserHomeClick(View v, UserInfoModel user) {
            MCForumHelper.gotoUserInfo(FanOrFollowActivity.this, resource,
                    user.getUserId());
        }

        @Override
        public void onMsgChatRoomClick(View v, UserInfoModel user) {
            Intent intent = new Intent(FanOrFollowActivity.this,
                    MsgChatRoomFragmentActivity.class);
            intent.putExtra("chatUserId", user.getUserId());
            intent.putExtra("chatUserNickname",
                    user.getNickname());
            intent.putExtra("chatUserIcon", user.getIcon());
            intent.putExtra("blackUserStatus",
                    user.getBlackStatus());
            startActivity(intent);
        }
    };
}
