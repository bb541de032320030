/*
 * Shows the conversation with one user: initData reads the extras and resets the shared count,
 * initViews builds the list over messageList and starts LoadMessageTask, and the listeners send
 * messages, toggle the black list and page back through older messages. messageList is the one
 * list the adapter, the tasks and the pull-down listener all change. queryDBStartNum counts the
 * kept messages now shown, so each pull-down asks for the page after them. The two receivers exist
 * only from onResume to onPause. The delegate passed to setChatRetrunDelegate is told to redraw
 * after the first load and again when the screen is destroyed.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.MsgChatRoomListAdapter;
import com.brasanix.base.android.ui.activity.delegate.ChatRetrunDelegate;
import com.brasanix.base.android.ui.activity.receiver.HeartBeatReceiver;
import com.brasanix.base.android.ui.activity.receiver.MessageReceiver;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The chat with one user (the activity's extras chatUserId, chatUserNickname, chatUserIcon,
 * blackUserStatus): the conversation kept on the device, oldest first, then the messages the user
 * sent that were not read yet, which are marked read. Pulling down shows older ones; a heart beat
 * that brings new messages adds them through a MessageReceiver.
 */
public class MsgChatRoomFragment extends BaseFragment {

    /**
     * How many messages of the conversation kept on the device are shown; the next older page
     * starts there. The MessageReceiver raises it by the messages it adds.
     */
    public static int queryDBStartNum = 0;

    /**
     * Static, so it is shared by every chat room and stays set until replaced. While it is null,
     * the null checks skip the redraws and the left fragment.
     */
    private static ChatRetrunDelegate chatRetrunDelegate;

    /**
     * Used both for the first load and for each pull-down.
     */
    private final int pageSize = 20;

    private long chatUserId;
    private String chatUserNickname;
    private String chatUserIcon;
    private int blackUserStatus;
    private long currentUserId;

    private Button backBtn;
    private Button blackBtn;
    private Button sendBtn;
    private TextView titleText;
    private EditText contentEdit;
    private PullToRefreshListView listView;

    private HeartMsgService heartMsgService;
    private List<HeartMsgModel> messageList;
    private MsgChatRoomListAdapter adapter;
    private MessageReceiver messageReceiver;
    private BroadcastReceiver mediaReceiver;

    public static void setChatRetrunDelegate(ChatRetrunDelegate delegate) {
        chatRetrunDelegate = delegate;
    }

    @Override
    protected void initData() {
        // Falls back to 0 when the extra is missing.
        chatUserId = activity.getIntent().getLongExtra("chatUserId", 0);
        chatUserNickname = activity.getIntent().getStringExtra("chatUserNickname");
        chatUserIcon = activity.getIntent().getStringExtra("chatUserIcon");
        blackUserStatus = activity.getIntent().getIntExtra("blackUserStatus", 0);
        currentUserId = new UserServiceImpl(activity).getLoginUserId();
        heartMsgService = new HeartMsgServiceImpl(activity);
        messageList = new ArrayList<HeartMsgModel>();
        // The count is static and would still hold the previous chat room's value. Without this
        // reset, the first pull-down here would skip that many messages.
        queryDBStartNum = 0;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_msg_chat_room_list_fragment"), null);
        backBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_back_btn"));
        blackBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_black_btn"));
        sendBtn = (Button) view.findViewById(mcResource.getViewId("mc_forum_send_btn"));
        titleText = (TextView) view.findViewById(mcResource.getViewId("mc_forum_title_text"));
        contentEdit = (EditText) view.findViewById(mcResource.getViewId("mc_forum_content_edit"));
        listView = (PullToRefreshListView) view.findViewById(mcResource.getViewId("mc_forum_lv"));

        titleText.setText(chatUserNickname);
        updateBlackBtn();
        // The adapter gets messageList itself, so changes made to the list show up after
        // notifyDataSetChanged.
        adapter = new MsgChatRoomListAdapter(activity, currentUserId, chatUserIcon, messageList, mHandler,
                listView, asyncTaskLoaderImage);
        listView.setAdapter(adapter);
        // Older messages come only through the pull-down at the top, so the list has no footer.
        listView.removeFooterLayout();
        // Started after the adapter is set, because onPostExecute notifies it.
        new LoadMessageTask().execute();
        return view;
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                back();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only the trimmed text is tested: "  " returns here and leaves the box as it is,
                // while " hi " is sent with its spaces.
                String content = contentEdit.getText().toString();
                if (StringUtil.isEmpty(content.trim())) {
                    return;
                }
                contentEdit.setText("");
                HeartMsgModel message = new HeartMsgModel();
                message.setContent(content);
                // The message is built here, added to the list and shown before the server
                // answers. sendStatus -1 is what it carries until SendMessageTask ends.
                message.setType(1);
                message.setFormUserId(currentUserId);
                message.setCreateDate(System.currentTimeMillis());
                message.setSendStatus(-1);
                messageList.add(message);
                showMessages(true);
                new SendMessageTask().execute(message);
            }
        });
        blackBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A status of 1 asks for 0, and anything else asks for 1. blackUserStatus itself
                // changes only when BlackUserTask succeeds.
                new BlackUserTask().execute(blackUserStatus == 1 ? 0 : 1);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            public void onRefresh() {
                // older messages kept on the device go on top
                List<HeartMsgModel> older = heartMsgService.getMessageListLocally(chatUserId, queryDBStartNum,
                        pageSize);
                if (older != null && !older.isEmpty()) {
                    // Reversed so the page is oldest first, like messageList, before it goes in at
                    // the top.
                    Collections.reverse(older);
                    messageList.addAll(0, older);
                    queryDBStartNum += older.size();
                    adapter.notifyDataSetChanged();
                    // With 20 rows added above, position 20 is the message that was first before,
                    // so the view stays where the user was.
                    listView.setSelection(older.size());
                }
                // Runs on every path, also when nothing older is found, so the refresh header
                // always closes.
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver each time, because onPause unregisters the previous one.
        messageReceiver = new MessageReceiver(activity, listView, new HeartBeatReceiver(activity));
        messageReceiver.setAdapter(adapter);
        messageReceiver.setChatUserId(chatUserId);
        if (chatRetrunDelegate != null) {
            messageReceiver.setLeftFragment(chatRetrunDelegate.getMsgUserListFragment());
        }
        activity.registerReceiver(messageReceiver,
                new IntentFilter(activity.getPackageName() + HeartMsgOSService.SERVER_NOTIFICATION_MSG));
        // the play state of a voice message, sent by MediaService under this screen's tag
        mediaReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                // Only broadcasts tagged with this activity's toString are handled; the activity
                // uses the same tag when it stops playback on pause.
                if (activity.toString().equals(intent.getStringExtra("service_tag"))) {
                    adapter.updateReceivePlayImg((SoundModel) intent.getSerializableExtra("service_model"));
                }
            }
        };
        activity.registerReceiver(mediaReceiver, new IntentFilter("com_brasanix_media_service"
                + activity.getPackageName()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // These pair with the registrations in onResume, so no broadcast reaches this screen while
        // it is paused.
        activity.unregisterReceiver(messageReceiver);
        activity.unregisterReceiver(mediaReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the list of chat partners shows what was read here
        if (chatRetrunDelegate != null) {
            // The list of chat partners is redrawn a second time here, after the one
            // LoadMessageTask asks for.
            chatRetrunDelegate.invalidateUserList();
        }
    }

    @Override
    protected Collection<String> getAllImageURL() {
        // No image URLs are collected for this screen.
        return null;
    }

    private void updateBlackBtn() {
        // A status of 1 means the user is on the black list, so the button offers to cancel that.
        blackBtn.setText(mcResource.getStringId(blackUserStatus == 1 ? "mc_forum_cancel_black"
                : "mc_forum_add_black"));
    }

    private void showMessages(boolean toEnd) {
        adapter.setMessageList(messageList);
        adapter.notifyDataSetChanged();
        if (toEnd) {
            // A position at the list's size lands on the last row.
            listView.setSelection(messageList.size());
        }
    }

    /**
     * The newest page kept on the device, then the unread messages from the server.
     */
    private class LoadMessageTask extends AsyncTask<Void, Void, List<HeartMsgModel>> {

        /**
         * Kept as a field because doInBackground returns only the unread messages, while
         * onPostExecute needs both lists.
         */
        private List<HeartMsgModel> local;

        @Override
        protected List<HeartMsgModel> doInBackground(Void... params) {
            local = heartMsgService.getMessageListLocally(chatUserId, 0, pageSize);
            List<HeartMsgModel> unread = heartMsgService.getMessageList(chatUserId);
            if (unread != null && !unread.isEmpty()) {
                // Only a non-empty list is passed on to be marked read.
                heartMsgService.updateMessage(unread);
            }
            return unread;
        }

        @Override
        protected void onPostExecute(List<HeartMsgModel> unread) {
            if (local != null) {
                Collections.reverse(local);
                // Inserted at 0, so the kept page goes above any message sent while the task ran.
                messageList.addAll(0, local);
                queryDBStartNum += local.size();
            }
            if (unread != null) {
                messageList.addAll(unread);
                // The unread messages count toward the start too, so a pull-down does not fetch
                // them a second time.
                queryDBStartNum += unread.size();
            }
            showMessages(true);
            if (chatRetrunDelegate != null) {
                // Asks the list of chat partners to redraw, now that the unread messages have been
                // fetched here.
                chatRetrunDelegate.invalidateUserList();
            }
        }
    }

    private class SendMessageTask extends AsyncTask<HeartMsgModel, Void, String> {

        @Override
        protected String doInBackground(HeartMsgModel... params) {
            return heartMsgService.sendMessage(chatUserId, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means success. The count grows by one so the sent message is not
            // fetched again by the next pull-down.
            if (result == null) {
                queryDBStartNum++;
            } else {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity, result));
            }
            // Redraws without scrolling, whether the send succeeded or failed.
            showMessages(false);
        }
    }

    private class BlackUserTask extends AsyncTask<Integer, Void, String> {

        /**
         * Kept so onPostExecute can apply the requested status only after the server accepts it.
         */
        private int status;

        @Override
        protected String doInBackground(Integer... params) {
            status = params[0];
            return heartMsgService.setUserBlack(status, currentUserId, chatUserId);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                blackUserStatus = status;
                updateBlackBtn();
            } else {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(activity, result));
            }
        }
    }
}
