/*
 * Hosts MsgChatRoomFragment in the container, adding it only when the container is empty so a
 * recreated activity keeps the restored one. On every pause it asks MediaService to stop the voice
 * message this screen plays.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.brasanix.base.android.ui.activity.fragment.MsgChatRoomFragment;
import com.brasanix.base.android.ui.activity.service.MediaService;

import java.util.List;

/**
 * The chat with one user (extras chatUserId, chatUserNickname, chatUserIcon, blackUserStatus,
 * read by MsgChatRoomFragment).
 */
public class MsgChatRoomFragmentActivity extends BaseFragmentActivity {

    @Override
    protected List<String> getAllImageURL() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_msg_chat_room_activity"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(resource.getViewId("mc_forum_fragment")) == null) {
            fragmentManager.beginTransaction()
                    .add(resource.getViewId("mc_forum_fragment"), new MsgChatRoomFragment()).commit();
        }
    }

    @Override
    protected void initWidgetActions() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // stops a voice message this screen plays
        Intent intent = new Intent(this, MediaService.class);
        // The tag is this activity's toString, the same string the fragment compares on media
        // broadcasts, so only this screen's playback is addressed.
        intent.putExtra("service_tag", toString());
        intent.putExtra("service_status", 6);
        startService(intent);
    }
}
