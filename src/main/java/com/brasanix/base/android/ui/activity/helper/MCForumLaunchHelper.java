package com.brasanix.base.android.ui.activity.helper;

import android.content.Context;

/**
 * Opens the forum from the host app: starts the forum's background services, then its home.
 */
public class MCForumLaunchHelper {

    public static void launchForum(Context context) {
        MCForumHelper.prepareToLaunchForum(context);
        MCForumHelper.launchForum(context);
    }
}
