/*
 * Registers three receivers on one context for actions named after the package: heart-beat,
 * pop-notice and update broadcasts. The heart-beat and pop-notice receivers are created on first
 * registration and reused afterwards, while a new update receiver is created on every
 * registration. unregBroadcastReceiver unregisters only the receivers that exist, so it is meant
 * to follow regBroadcastReceiver on the same context.
 */
package com.brasanix.base.android.ui.activity.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.brasanix.update.android.ui.activity.receiver.UpdateNoticeReceiver;

public class MCForumReceiver {
    
    private Context context;
    private HeartBeatReceiver heartBeatReceiver;
    private UpdateNoticeReceiver updateRecevier;
    private PopNoticeReceiver popNoticeReceiver = null;

    public MCForumReceiver(Context context) {
        this.context = context;
    }
    
    public void regBroadcastReceiver() {
        if (heartBeatReceiver == null) {
            heartBeatReceiver = new HeartBeatReceiver(context);
        }

        if(popNoticeReceiver == null){
            popNoticeReceiver = new PopNoticeReceiver(context);
        }

        // Registration re-enables both notification kinds, overriding any earlier setter calls.
        heartBeatReceiver.setShowReplyNotification(true);
        heartBeatReceiver.setShowRelationalNotification(true);
        
        IntentFilter beatFilter = new IntentFilter();
        beatFilter.addAction(context.getPackageName() + ".forum.service.heart.beat.notify");
        context.registerReceiver(heartBeatReceiver, beatFilter);
        
        //pop notice filter 
        IntentFilter popFilter = new IntentFilter();
        popFilter.addAction(context.getPackageName() + ".forum.service.pop.notice.notify");
        // From Android 13 on, the pop-notice and update receivers are registered with
        // RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach them; the heart-beat
        // receiver is registered without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(popNoticeReceiver, popFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(popNoticeReceiver, popFilter);
        }
        
        // The field is replaced on each registration, so unregistering only reaches the most
        // recently created update receiver.
        updateRecevier = new UpdateNoticeReceiver();
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(context.getPackageName() + ".forum.service.update.notify");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(updateRecevier, updateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(updateRecevier, updateFilter);
        }
    }
    
    public void unregBroadcastReceiver() {
        if (heartBeatReceiver != null) {
            context.unregisterReceiver(heartBeatReceiver);
        }
        
        if(popNoticeReceiver != null){
            context.unregisterReceiver(popNoticeReceiver);
        }
        if(updateRecevier!=null){
            context.unregisterReceiver(updateRecevier);
        }
    }

}
