/*
 * Turns heart-beat broadcasts into status-bar notifications for reply, mention and private-message
 * counts. When the broadcast is a network check instead, it shows a dialog offering to turn
 * picture mode off on a mobile connection. onReceive stores the icon from the extras in a field
 * that the three set*Notification methods read, so they use whatever icon the last broadcast left
 * (0 before any). Each kind reuses one Notification object and one fixed id, so a new post
 * replaces the previous one, and the clear methods cancel by the same ids. Building click intents
 * casts the context to Activity, so a non-Activity context throws ClassCastException there.
 */
package com.brasanix.base.android.ui.activity.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brasanix.ad.android.util.MCStringBundleUtil;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.fragmentActivity.MessageFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.ad.android.util.MCLogUtil;

import java.util.List;

public class HeartBeatReceiver extends BroadcastReceiver implements MCConstant {
    /**
     * These ids serve both as notification ids and as PendingIntent request codes, so each kind
     * keeps its own pending intent under FLAG_UPDATE_CURRENT.
     */
    public static final int MSG_TOTAL_NUM_ID = 1;
    public static final int REPLY_NOTICE_NUM_ID = 2;
    public static final int RELATIONAL_NOTICE_NUM_ID = 3;
    private final String TAG = "HeartBeatReceiver";

    private Context context;
    private NotificationManager myNotificationManager;
    private int icon;
    
    private PostsService postsService;
    private HeartMsgService heartMsgService;
    private Notification msgNotification;
    private Notification replyNotification;
    private Notification atNotification;
    
    /**
     * These are the results of getMsgContentIntent, which decide whether setMsgNotification builds
     * a click intent at all.
     */
    private final int NONE_MESSAGE_NONE_USER = 1;
    private final int SOME_MESSAGE_ONE_USER = 2;
    private final int SOME_MESSAGE_SOME_USER = 3;
    
    /**
     * These are checked in addition to the stored PostsService preferences; MCForumReceiver sets
     * both to true on every registration.
     */
    private boolean showReplyNotification = true;
    private boolean showRelationalNotification = true;
    
    /**
     * The three Notification objects start empty and are filled in on every post, so no state
     * beyond the last post survives in them.
     */
    public HeartBeatReceiver(Context context) {
        this.context = context;
        myNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        msgNotification = new Notification(0, "", System.currentTimeMillis());
        replyNotification = new Notification(0, "", System.currentTimeMillis());
        atNotification = new Notification(0, "", System.currentTimeMillis());
        postsService = new PostsServiceImpl(context);
        heartMsgService = new HeartMsgServiceImpl(context);
    }

    /**
     * Classifies the locally stored messages by sender: an empty list gives
     * NONE_MESSAGE_NONE_USER; sender ids [5, 5] give SOME_MESSAGE_ONE_USER; [5, 7] return
     * SOME_MESSAGE_SOME_USER as soon as 7 differs from the first id.
     */
    private int getMsgContentIntent(List<HeartMsgModel> heartMsgs) {
        if (heartMsgs.size() == 0) {
            return NONE_MESSAGE_NONE_USER;
        } else {
            long fromUserId = heartMsgs.get(0).getFormUserId();
            for (HeartMsgModel heartMsgModel : heartMsgs) {
                if (heartMsgModel.getFormUserId() != fromUserId) {
                    return SOME_MESSAGE_SOME_USER;
                }
            }
            return SOME_MESSAGE_ONE_USER;
        }
    }
    
    /**
     * Shows nothing unless the broadcast reports a mobile network and MCForumHelper.onNoPicModel
     * returns false; confirming clears the stored picture-mode flag, cancelling only dismisses.
     */
    private void setNetNotification(Context context, boolean isMobileNet) {
        if (isMobileNet && !MCForumHelper.onNoPicModel((Activity)context)) {
            MCResource resource = MCResource.getInstance(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(resource.getStringId("mc_forum_dialog_tip"))
                    .setMessage(resource.getStringId("mc_forum_warn_net_title"));
            builder.setPositiveButton(resource.getStringId("mc_forum_warn_net_ok"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesDB.getInstance(context).setPicModeFlag(false);
                        }
                    });
            builder.setNegativeButton(resource.getStringId("mc_forum_warn_net_cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            builder.show();
        }
    }
    
    /**
     * A count of zero or less posts nothing and leaves any earlier mention notification in place;
     * otherwise the count is substituted as text into the content string, e.g. 3 becomes "3".
     */
    private void setRelationalNotification(int count) {
        if (showRelationalNotification) {            
            if(count > 0) {
                String ticker = context.getResources().getString(MCResource.getInstance(context)
                        .getStringId("mc_forum_heart_beat_at_title"));
                // Tapping opens the message screen on the mention tab; RELATIONAL_NOTICE_NUM_ID as
                // request code keeps this pending intent apart from the reply and message ones.
                Intent intent = MCForumHelper.onBeatClickListener((Activity)context, MessageFragmentActivity.AT_NOTICE_ID);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, RELATIONAL_NOTICE_NUM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                String content = MCStringBundleUtil.resolveString(MCResource.getInstance(context)
                        .getStringId("mc_forum_heart_beat_at_content"), count + "", context);
                // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                atNotification.flags = Notification.FLAG_AUTO_CANCEL;
                atNotification.icon = icon;
                atNotification.tickerText = content;
                atNotification.when = System.currentTimeMillis();
                atNotification.setLatestEventInfo(context, ticker, content, pendingIntent);
                myNotificationManager.notify(RELATIONAL_NOTICE_NUM_ID, atNotification);
            }
        }
    }
    
    /**
     * Same flow as the mention notification, with its own strings, tab, request code and
     * notification id; a non-positive count posts nothing.
     */
    private void setReplyNotification(int count) {
        if (showReplyNotification) {            
            if(count > 0) {
                String ticker = context.getResources().getString(MCResource.getInstance(context)
                        .getStringId("mc_forum_heart_beat_reply_title"));
                Intent intent = MCForumHelper.onBeatClickListener((Activity)context, MessageFragmentActivity.REPLY_NOTICE_ID);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, REPLY_NOTICE_NUM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                String content = MCStringBundleUtil.resolveString(MCResource.getInstance(context)
                        .getStringId("mc_forum_heart_beat_reply_content"), count + "", context);
                replyNotification.flags = Notification.FLAG_AUTO_CANCEL;
                replyNotification.icon = icon;
                replyNotification.tickerText = content;
                replyNotification.when = System.currentTimeMillis();
                replyNotification.setLatestEventInfo(context, ticker, content, pendingIntent);
                myNotificationManager.notify(REPLY_NOTICE_NUM_ID, replyNotification);
            }
        }
    }
    
    /**
     * Each clear method cancels by the id its set method posts under, so cancelling a kind that is
     * not showing does nothing.
     */
    public void clearMsgNotification() {
        myNotificationManager.cancel(MSG_TOTAL_NUM_ID);
    }
    
    public void clearRelationNotification() {
        myNotificationManager.cancel(RELATIONAL_NOTICE_NUM_ID);
    }
    
    public void clearReplyNotification() {
        myNotificationManager.cancel(REPLY_NOTICE_NUM_ID);    
    }
    
    public boolean isShowRelationalNotification() {
        return showRelationalNotification;
    }

    public boolean isShowReplyNotification() {
        return showReplyNotification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without any extras is ignored entirely, including the network check.
        if(intent.getExtras() == null){
            return;
        }
        boolean isCheckNet = intent.getBooleanExtra("netCheck", false);
        if (isCheckNet) {
            boolean isMobileNet = intent.getBooleanExtra("mobileNet", false);
            setNetNotification(context, isMobileNet);
        } else {       
            // Missing count extras default to 0, which posts no notification for that kind.
            int reply_notice_num = 0;
            int msg_total_num = 0;
            int relational_notice_num = 0;
            reply_notice_num = intent.getIntExtra("reply_notice_num", 0);
            msg_total_num = intent.getIntExtra("msg_total_num", 0);
            relational_notice_num = intent.getIntExtra("relational_notice_num", 0);

            // A missing or non-positive icon extra falls back to the drawable resource
            // mc_forum_msg.
            icon = intent.getIntExtra("receiver_app_icon", 0);
            if (icon <= 0) {
                icon = MCResource.getInstance(context).getDrawableId("mc_forum_msg");
            }
           
            // A reply notification needs both the stored reply preference and
            // showReplyNotification; mentions likewise need their stored preference and
            // showRelationalNotification.
            if (postsService.getReplyNotificationFlag()) {
               setReplyNotification(reply_notice_num);
            }
            
            if (postsService.getMentionFriendNotificationFlag()) {
                setRelationalNotification(relational_notice_num);
            }
            
            // Zero is skipped here; only MessageReceiver calls setMsgNotification with 0 to force
            // a recount.
            if(msg_total_num > 0) {
                setMsgNotification(msg_total_num);
            }
        }
    }

    /**
     * With count 0 the count is taken from the local list: two stored messages show "2", while
     * none cancel the notification and return. The click intent comes only from the list's
     * classification, so a positive count with an empty local list builds no pending intent and
     * posts nothing.
     */
    public void setMsgNotification(int count) {
        List<HeartMsgModel> heartMsgs = heartMsgService.getHeartBeatListLocally();
        MCLogUtil.i(TAG, "update heart beat:" + count);
        if (count == 0) {
            if(heartMsgs.size() > 0){
                count = heartMsgs.size();
                MCLogUtil.i(TAG, "update heart beat:" + count);
            }else{
               myNotificationManager.cancel(MSG_TOTAL_NUM_ID);
               return; 
            }
        }
        
        String ticker = context.getResources().getString(
                MCResource.getInstance(context).getStringId("mc_forum_heart_beat_msg_title"));
        
        String content = MCStringBundleUtil.resolveString(
                MCResource.getInstance(context).getStringId("mc_forum_heart_beat_msg_content"), count + "", context);
        
        Intent intent = null;
        PendingIntent pendingIntent = null;
        
        int sign = getMsgContentIntent(heartMsgs);
        // Both non-empty cases open the same message tab; index 0 exists because this case needs a
        // non-empty list.
        if (sign == SOME_MESSAGE_ONE_USER) {
            MCLogUtil.i(TAG, "SOME_MESSAGE_ONE_USER" + heartMsgs.get(0).getFormUserId() + ":");
            intent = MCForumHelper.onBeatClickListener((Activity) context, MessageFragmentActivity.MSG_NOTICE_ID);
        } else if (sign == SOME_MESSAGE_SOME_USER) {
            MCLogUtil.i(TAG, "SOME_MSG_SOME_USER");
            intent = MCForumHelper.onBeatClickListener((Activity) context, MessageFragmentActivity.MSG_NOTICE_ID);
        }
        
        if(intent!=null){
            pendingIntent = PendingIntent.getActivity(
                    context, MSG_TOTAL_NUM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The null check skips posting when no case above produced an intent.
        if (pendingIntent != null) {
            msgNotification.flags = Notification.FLAG_AUTO_CANCEL;
            msgNotification.icon = icon;
            msgNotification.tickerText = content;
            msgNotification.when = System.currentTimeMillis();
            msgNotification.setLatestEventInfo(context, ticker, content, pendingIntent);
            myNotificationManager.notify(MSG_TOTAL_NUM_ID, msgNotification);
        }
    }
    
    public void setShowReplyNotification(boolean showReplyNotification) {
        this.showReplyNotification = showReplyNotification;
    }
    
    public void setShowRelationalNotification(boolean showRelationalNotification) {
        this.showRelationalNotification = showRelationalNotification;
    }

}
