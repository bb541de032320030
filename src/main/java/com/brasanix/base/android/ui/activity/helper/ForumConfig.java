/*
 * Declares the hooks that forum screens call for navigation and clicks, left abstract so each
 * app's config decides which activity opens and with which extras. The concrete methods are
 * feature switches and callbacks with defaults that a subclass may override. The reply-message
 * fragment and forum management are on by default, the other flags answer false, and
 * changeFavoritText changes nothing.
 */
package com.brasanix.base.android.ui.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCThemeResource;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;

public abstract class ForumConfig {

    public abstract void gotoUserInfo(Activity activity, MCResource resource,
            long userId);

    public abstract void initNav(Activity activity, MCResource resource);

    public abstract void initNav(Activity activity, MCResource resource,
            MCThemeResource tResource);

    public abstract void onPostsClick(Activity activity, MCResource resource,
            View parent, TopicModel topic, String boardName);

    public abstract void onPostsClick(Activity activity, MCResource resource,
            View parent, PostsNoticeModel model);

    public abstract void onReplyClick(Activity activity, MCResource resource,
            View parent, PostsNoticeModel model, long pageFrom);

    public abstract void onLogoutClick(Activity activity);

    public abstract void onTopicClick(Activity activity, MCResource resource,
            View parent, int type, long userId, UserInfoModel userInfo);

    public abstract void onMessageClick(Activity activity);

    /**
     * Returns the intent instead of starting it, unlike the other click hooks.
     */
    public abstract Intent onBeatClickListener(Activity activity, int messageTap);

    public boolean setNoPicModel(Activity activity) {
        return false;
    }

    public boolean setAtReplyMessageFragment(Activity activity) {
        return true;
    }

    public boolean setUserHomePublishText(Activity activity) {
        return false;
    }

    public boolean setFroumManage(Activity activity) {
        return true;
    }

    public boolean setUserHomeRefreshBtn() {
        return false;
    }

    /**
     * Empty by default, so the text view keeps its current text unless a subclass sets one.
     */
    public void changeFavoritText(Activity activity, TextView tv) {
    }

    public boolean onUserHomeSurroundTopic(Activity activity) {
        return false;
    }

    public boolean onUserHomeBackPressed(Activity activity) {
        return false;
    }

    public boolean onUserHomeFindFriend(Activity activity) {
        return false;
    }
    
    /**
     * False here; DefaultForumConfigImpl answers true.
     */
    public boolean logoutApp(){
    	return false;
    }

}
