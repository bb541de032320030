/*
 * Started service that, on each start, refreshes the logged-in user's mention list on a background
 * thread and then stops itself. When nobody is logged in, it stops without fetching.
 */
package com.brasanix.forum.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

/**
 * Started service that fetches the logged-in user's friends to mention (@) onto the device, then
 * stops.
 */
public class MentionFriendOSService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, final int startId) {
        super.onStart(intent, startId);
        // The network fetch runs off the main thread, where onStart is called.
        new Thread() {
            public void run() {
                UserService userService = new UserServiceImpl(MentionFriendOSService.this);
                if (userService.isLogin()) {
                    new MentionFriendServiceImpl(MentionFriendOSService.this)
                            .getFroumMentionFriend(userService.getLoginUserId());
                }
                // With this startId, the service stops only if no later start has arrived, so
                // overlapping starts each finish their own work.
                stopSelf(startId);
            }
        }.start();
    }
}
