/*
 * Handles message-count broadcasts while a chat is open. It fetches the unread messages for
 * chatUserId, appends them to the chat adapter's list, scrolls to the end and passes them to
 * updateMessage. It then refreshes the user list and recomputes the message notification.
 * setAdapter must be called before any broadcast with a positive count, since the adapter is
 * dereferenced unchecked, and chatUserId stays 0 until set. The static
 * MsgChatRoomFragment.queryDBStartNum is shared with that fragment.
 */
package com.brasanix.base.android.ui.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.brasanix.base.android.ui.activity.adapter.MsgChatRoomListAdapter;
import com.brasanix.base.android.ui.activity.fragment.MsgChatRoomFragment;
import com.brasanix.base.android.ui.activity.fragment.MsgUserListFragment;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;

import java.util.List;

public class MessageReceiver extends BroadcastReceiver {
    
    private MsgUserListFragment leftFragment;
    private MsgChatRoomListAdapter adapter;
    private HeartMsgService heartMsgService;
    private HeartBeatReceiver heartbeatReceiver;
    private ListView chatRoomListView;
    private List<HeartMsgModel> unReadMessageList;
    private long chatUserId;
    
    public MessageReceiver(Context contex, ListView chatRoomListView, HeartBeatReceiver heartbeatReceiver) {
        this.chatRoomListView = chatRoomListView;
        heartMsgService = new HeartMsgServiceImpl(contex);
        this.heartbeatReceiver = heartbeatReceiver;
    }
    
    public MsgChatRoomListAdapter getAdapter() {
        return adapter;
    }

    public long getChatUserId() {
        return chatUserId;
    }

    public MsgUserListFragment getLeftFragment() {
        return leftFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if( intent.getExtras()==null){
            return;
        }
        int msg_total_num = intent.getIntExtra("msg_total_num", 0);
        if (msg_total_num > 0) {
            // Returns early when there is nothing new, so the counter, the list and the
            // notification stay as they were.
            unReadMessageList = heartMsgService.getMessageList(chatUserId);
            if (unReadMessageList == null || unReadMessageList.isEmpty()) {
                return;
            }
            // Raises the fragment's shared start index by the number of rows appended here, e.g. 4
            // new messages add 4.
            MsgChatRoomFragment.queryDBStartNum += unReadMessageList.size();
            List<HeartMsgModel> msgList = adapter.getMessageList();
            msgList.addAll(unReadMessageList);
            adapter.setMessageList(msgList);
            // The list is mutated in place and handed back, then both notifications tell the
            // ListView to redraw.
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged();
            // Selecting the last index scrolls the chat to the newest message.
            chatRoomListView.setSelection(msgList.size() - 1);
            heartMsgService.updateMessage(unReadMessageList);
            if (leftFragment != null) {
                leftFragment.invalidateUserList();
            }
            if (heartbeatReceiver != null) {
                // Passing 0 makes HeartBeatReceiver recount from local storage, cancelling the
                // message notification when none remain.
                heartbeatReceiver.setMsgNotification(0);
            } 
        }
    }
    
    public void setAdapter(MsgChatRoomListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setChatUserId(long chatUserId) {
        this.chatUserId = chatUserId;
    }

    public void setLeftFragment(MsgUserListFragment leftFragment) {
        this.leftFragment = leftFragment;
    }
    
}
