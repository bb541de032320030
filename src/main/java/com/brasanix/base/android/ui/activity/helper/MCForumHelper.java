/*
 * Gives forum screens one static entry point: it holds a single shared ForumConfig and forwards
 * most click, navigation and user-home decisions to it, while a few methods start forum activities
 * directly. The config is created lazily as DefaultForumConfigImpl on the first getForumConfig
 * call. A custom config must therefore be installed through setForumConfig before that first call,
 * or through setCurrForumConfig afterwards. prepareToLaunchForum starts background services and an
 * ad check, and LogoutForum clears user access and stops those services, so the two bracket a
 * forum session.
 */
package com.brasanix.base.android.ui.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.base.android.ui.activity.PlatformLoginListActivity;
import com.brasanix.base.android.ui.activity.PublishTopicActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.BoardListFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserHomeFragmentActivity;
import com.brasanix.base.android.ui.activity.service.LoginInterceptor;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCThemeResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.helper.HeartBeatOSServiceHelper;
import com.brasanix.forum.android.os.service.helper.LocationOSServiceHelper;
import com.brasanix.forum.android.os.service.helper.MentionFriendServiceHelper;
import com.brasanix.forum.android.os.service.helper.PopNoticeServiceHelper;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.update.android.os.service.helper.UpdateOSServiceHelper;

import java.util.HashMap;

public class MCForumHelper {

    /**
     * Shared by every delegating method below; it stays null until a setter or getForumConfig
     * fills it.
     */
    private static ForumConfig forumConfig;

    /**
     * Never returns null: on the first call with nothing installed it creates and keeps the
     * default config, after which setForumConfig can no longer replace it.
     */
    public static ForumConfig getForumConfig() {
        if (forumConfig == null) {
            forumConfig = new DefaultForumConfigImpl();
        }
        return forumConfig;
    }

    /**
     * Unlike getForumConfig, this can return null when no config has been installed or created
     * yet, and it never creates one.
     */
    public static ForumConfig getCurrForumConfig() {
        return forumConfig;
    }

    /**
     * Install-once: the argument is kept only while no config exists, so a second call, or any
     * call after getForumConfig has created the default, is ignored.
     */
    public static void setForumConfig(ForumConfig config) {
        if (forumConfig == null)
            forumConfig = config;
    }


    /**
     * Overwrites unconditionally, even with null, in which case the next getForumConfig call
     * creates a fresh default.
     */
    public static void setCurrForumConfig(ForumConfig config) {
        forumConfig = config;
    }
    
    ////launch 方法
    
    public static String notificationIconStr = "msg";
    

    public static void launchForum(Context context) {
        Intent intent = new Intent(context, HomeTopicFragmentActivity.class);
        context.startActivity(intent);
    }


    public static void launchBoardList(Context context) {
        Intent intent = new Intent(context, BoardListFragmentActivity.class);
        context.startActivity(intent);
    }

    public static void launchPublishTopic(Context context, MCResource mcResource) {
        // The activity is started here only when the interceptor returns true; on false this
        // method launches nothing. The interceptor also receives the target class and an empty
        // extras map.
        if (LoginInterceptor.doInterceptorByDialog(context, mcResource,PublishTopicActivity.class, new HashMap<String, java.io.Serializable>())) {
            Intent intent = new Intent(context, PublishTopicActivity.class);
            context.startActivity(intent);
        }
    }
    
    public static void launchUserHome(Context context) {
        UserService userService = new UserServiceImpl(context);
        // Login state and user id are both read up front; the id is only used on the logged-in
        // branch.
        boolean isLogin = userService.isLogin();
        long loginUserId = userService.getLoginUserId();

        if (isLogin) {
            Intent intent = new Intent(context, UserHomeFragmentActivity.class);
            // Put as a long, so the receiving screen must read it with a long getter.
            intent.putExtra("userId", loginUserId);
            
            context.startActivity(intent);
        } else {
            // Without a login the user lands on the login platform list instead of a home page.
            Intent mIntent = new Intent(context, PlatformLoginListActivity.class);
            context.startActivity(mIntent);
        }
    }
    
    public static void launchBoard(Context context, long boardId, String boardName) {
        Intent intent = new Intent(context, TopicListFragmentActivity.class);
        // boardId goes in as a long and boardName as a String under these two keys.
        intent.putExtra("boardId", boardId);
        intent.putExtra("boardName", boardName);
        context.startActivity(intent);
    }
    
    public static void changeFavoritText(Activity activity, TextView mView) {
        // Every delegating method fetches the config through getForumConfig, so the first of them
        // to run creates and fixes the default config if none was installed.
        ForumConfig config = getForumConfig();
        config.changeFavoritText(activity, mView);
    }
    
    /**
     * type is a UserTopicFragmentActivity topic kind.
     */
    public static void onTopicClick(Activity activity, MCResource mcResource, View v,
                                    int type, long userId, UserInfoModel user) {
        ForumConfig config = getForumConfig();
        config.onTopicClick(activity, mcResource, v, type, userId, user);
    }
    
    public static void onPostsClick(Activity activity, MCResource mcResource, View view, TopicModel topic, String boardName) {
        ForumConfig config = getForumConfig();
        config.onPostsClick(activity, mcResource, view, topic, boardName);
    }

    public static void onPostsClick(Activity activity, MCResource mcResource, View view, PostsNoticeModel notice) {
        ForumConfig config = getForumConfig();
        config.onPostsClick(activity, mcResource, view, notice);
    }
    
    public static void onReplyClick(Activity activity, MCResource mcResource, View view, PostsNoticeModel notice, long pageFrom) {
        ForumConfig config = getForumConfig();
        config.onReplyClick(activity, mcResource, view, notice, pageFrom);
    }
    
    public static void onLogoutClick(Activity activity) {
        ForumConfig config = getForumConfig();
        config.onLogoutClick(activity);
    }

    public static boolean setAtReplyMessageFragment(Activity activity) {
        ForumConfig config = getForumConfig();
        return  config.setAtReplyMessageFragment(activity);
    }
    
    public static boolean setFroumManage(Activity activity) {
        ForumConfig config = getForumConfig();
        return  config.setFroumManage(activity);
    }
    
    public static boolean onNoPicModel(Activity activity) {
        ForumConfig config = getForumConfig();
        // Forwards to setNoPicModel; the config method's name differs from this one.
        return config.setNoPicModel(activity);
    }
    
    public static boolean logoutApp() {
        ForumConfig config = getForumConfig();
        return config.logoutApp();
    }
    
    public static void onMessageClick(Activity activity) {
        ForumConfig config = getForumConfig();
        config.onMessageClick(activity);
    }
    
    public static void gotoUserInfo(Activity activity, MCResource mcResource, long userId) {
        ForumConfig config = getForumConfig();
        config.gotoUserInfo(activity, mcResource, userId);
    }
    
    public static boolean setUserHomePublishView(Activity activity) {
        ForumConfig config = getForumConfig();
       // Forwards to setUserHomePublishText and returns its result unchanged.
       return config.setUserHomePublishText(activity);
    }
    
    public static boolean onUserHomeFindFriend(Activity activity) {
        ForumConfig config = getForumConfig();
        return config.onUserHomeFindFriend(activity);
    }
    
    public static boolean onUserHomeSurroundTopic(Activity activity) {
        ForumConfig config = getForumConfig();
        return config.onUserHomeSurroundTopic(activity);
    }
    
    public static boolean onUserHomeBackPressed(Activity activity) {
        ForumConfig config = getForumConfig();
        return config.onUserHomeBackPressed(activity);
    }
    
    public static boolean setUserHomeRefreshBtn() {
        ForumConfig config = getForumConfig();
       return config.setUserHomeRefreshBtn();
    }
    
    /**
     * Returns whatever Intent the config builds for the beat type; this method does not start it.
     */
    public static Intent onBeatClickListener(Activity activity, int beatType) {
        ForumConfig config = getForumConfig();
        return config.onBeatClickListener(activity, beatType);
    }
    
    public static void initNav(Activity activity, MCResource mcResource) {
        ForumConfig config = getForumConfig();
        config.initNav(activity, mcResource);
     }
    
    public static void initNav(Activity activity, MCResource mcResource, MCThemeResource mcThemeResource) {
        ForumConfig config = getForumConfig();
        config.initNav(activity, mcResource, mcThemeResource);
     }
    
    /**
     * Stops the same five services that prepareToLaunchForum starts, and forgets the logged-in
     * user's access.
     */
    public static void LogoutForum(Context context) {
        // User access is removed before the services are stopped.
        SharedPreferencesDB.getInstance(context).removeUserAccess();
        HeartBeatOSServiceHelper.stopHeartBeatService(context);
        MentionFriendServiceHelper.stopMentionFriendService(context);
        LocationOSServiceHelper.stopLocationOSService(context);
        UpdateOSServiceHelper.stopUpdateNoticeService(context);
        PopNoticeServiceHelper.stopPopNoticeService(context);
    }
    
    public static void prepareToLaunchForum(Context context) {
        // Ad availability is checked with the stored forum key, a null third argument and the
        // login user id from a fresh UserServiceImpl.
        MCAdExhibitionHelper.haveAd(context, SharedPreferencesDB.getInstance(context).getForumKey(),
                null, new UserServiceImpl(context).getLoginUserId());
        
        HeartBeatOSServiceHelper.startHeartBeatService(context, 
                MCResource.getInstance(context).getDrawableId(notificationIconStr));
        MentionFriendServiceHelper.startMentionFriendService(context);
        LocationOSServiceHelper.startLocationOSService(context);
        // Started with a null second argument.
        UpdateOSServiceHelper.startUpdateNoticeService(context, null);
        PopNoticeServiceHelper.startPopNoticeService(context);
    }
}
