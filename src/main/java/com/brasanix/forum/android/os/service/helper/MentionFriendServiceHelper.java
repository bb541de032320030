/*
 * Static shortcuts that start and stop the mention-friend service by explicit intent; each start
 * makes that service run one refresh of the logged-in user's mention list.
 */
package com.brasanix.forum.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.forum.android.os.service.MentionFriendOSService;

public class MentionFriendServiceHelper {

    public static void startMentionFriendService(Context context) {
        context.startService(new Intent(context, MentionFriendOSService.class));
    }

    public static void stopMentionFriendService(Context context) {
        context.stopService(new Intent(context, MentionFriendOSService.class));
    }
}
