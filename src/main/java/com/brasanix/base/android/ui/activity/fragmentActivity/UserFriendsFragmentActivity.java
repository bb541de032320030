/*
 * Hosts one of two friend lists in the container and gives it the click listener. It chooses
 * UserSurroundFragment when the extra surround is true, and otherwise RecommendUserFragment for
 * the extra userId. A restored fragment gets its listener (and, for the recommended list, its user
 * id) again, because these are set by calls and not saved with it.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.brasanix.base.android.ui.activity.adapter.FriendAdapter;
import com.brasanix.base.android.ui.activity.fragment.RecommendUserFragment;
import com.brasanix.base.android.ui.activity.fragment.UserSurroundFragment;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * Finding friends from the user home: the users recommended to the user userId, or (extra
 * surround true) the users near the logged-in user. A row opens the user's home or the chat.
 */
public class UserFriendsFragmentActivity extends BaseFragmentActivity {

    /**
     * One listener is shared by both fragment types. A home click goes through MCForumHelper, and
     * a chat click starts the chat room.
     */
    private FriendAdapter.FriendsClickListener friendsClickListener = new FriendAdapter.FriendsClickListener() {

        public void onUserHomeClick(View v, UserInfoModel user) {
            MCForumHelper.gotoUserInfo(UserFriendsFragmentActivity.this, resource, user.getUserId());
        }

        public void onMsgChatRoomClick(View v, UserInfoModel user) {
            Intent intent = new Intent(UserFriendsFragmentActivity.this, MsgChatRoomFragmentActivity.class);
            // These keys are the ones MsgChatRoomFragment reads.
            intent.putExtra("chatUserId", user.getUserId());
            intent.putExtra("chatUserNickname", user.getNickname());
            intent.putExtra("chatUserIcon", user.getIcon());
            intent.putExtra("blackUserStatus", user.getBlackStatus());
            startActivity(intent);
        }
    };

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_friends_fragment_activity"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreate the manager has already restored a fragment, which lacks what the
        // setters gave it.
        Fragment existing = fragmentManager.findFragmentById(resource.getViewId("mc_forum_fragment"));
        if (existing != null) {
            // A fragment of any other type gets nothing here.
            if (existing instanceof UserSurroundFragment) {
                ((UserSurroundFragment) existing).setFriendsClickListener(friendsClickListener);
            } else if (existing instanceof RecommendUserFragment) {
                ((RecommendUserFragment) existing).setUserId(getIntent().getLongExtra("userId", 0));
                ((RecommendUserFragment) existing).setFriendsClickListener(friendsClickListener);
            }
            // Returns so that no second fragment is added on top of the restored one.
            return;
        }
        // Defaults to false, so an intent without the extra shows the recommended users.
        if (getIntent().getBooleanExtra("surround", false)) {
            UserSurroundFragment fragment = new UserSurroundFragment();
            fragment.setFriendsClickListener(friendsClickListener);
            fragmentManager.beginTransaction().add(resource.getViewId("mc_forum_fragment"), fragment).commit();
        } else {
            RecommendUserFragment fragment = new RecommendUserFragment();
            // A missing userId extra gives 0.
            fragment.setUserId(getIntent().getLongExtra("userId", 0));
            fragment.setFriendsClickListener(friendsClickListener);
            fragmentManager.beginTransaction().add(resource.getViewId("mc_forum_fragment"), fragment).commit();
        }
    }

    @Override
    protected void initWidgetActions() {

    }
}
