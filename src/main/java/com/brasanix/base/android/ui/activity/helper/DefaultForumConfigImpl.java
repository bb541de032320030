/*
 * Supplies the forum's default navigation: each hook builds an Intent for the matching forum
 * activity, fills its extras from a model or from the login state, and starts it from the calling
 * activity. The two initNav variants find the six bottom-bar ImageViews by resource name through
 * MCResource and attach click handlers. The themed variant also picks each icon's drawable, and
 * uses the "_d" image for the tab of the screen now shown. The message and user buttons ask a
 * fresh UserServiceImpl whether someone is logged in, and send a guest to the login screen
 * instead. The plaza button puts a search delegate into the shared PlazaConfig singleton before
 * starting PlazaActivity, so search clicks made there come back to PlazaSearchConfigImpl.
 */
package com.brasanix.base.android.ui.activity.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.PicTopicListActivity;
import com.brasanix.base.android.ui.activity.PostsActivity;
import com.brasanix.base.android.ui.activity.ReplyTopicActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.BoardListFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.MessageFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserHomeFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserLoginFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.receiver.HeartBeatReceiver;
import com.brasanix.base.android.ui.activity.service.LoginInterceptor;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCThemeResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.ForumService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.brasanix.plaza.android.service.model.SearchModel;
import com.brasanix.plaza.android.ui.activity.IntentPlazaModel;
import com.brasanix.plaza.android.ui.activity.PlazaActivity;
import com.brasanix.plaza.android.ui.activity.delegate.PlazaConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Concrete ForumConfig whose logoutApp answers true, where the base answers false. It also adds
 * clearNotification for the heart beat notices.
 */
public class DefaultForumConfigImpl extends ForumConfig implements MCConstant {
    @Override
    public void initNav(final Activity activity, MCResource resource) {
        try {
            ImageView ivHome = (ImageView) activity.findViewById(resource
                    .getViewId("mc_forum_nav_home_img"));
            ImageView ivRecommend = (ImageView) activity
                    .findViewById(resource
                            .getViewId("mc_forum_nav_recommend_img"));
            ImageView ivPic = (ImageView) activity.findViewById(resource
                    .getViewId("mc_forum_nav_pic_img"));
            ImageView ivMsg = (ImageView) activity.findViewById(resource
                    .getViewId("mc_forum_nav_msg_img"));
            ImageView ivUser = (ImageView) activity.findViewById(resource
                    .getViewId("mc_forum_nav_user_img"));
            ImageView ivPlaza = (ImageView)activity.findViewById(resource
            		.getViewId("mc_forum_nav_plaza_img"));
            	
            // Unlike the other tabs, home has no check for the current screen, so it is started
            // even when the home screen is already shown.
            ivHome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            HomeTopicFragmentActivity.class);
                    activity.startActivity(intent);
                }
            });

            ivRecommend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The instanceof guard keeps a tap on the active tab from stacking a second
                    // copy of the same screen.
                    if (!(activity instanceof BoardListFragmentActivity)) {
                        Intent intent = new Intent(activity,
                                BoardListFragmentActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });

            ivPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(activity instanceof PicTopicListActivity)) {
                        Intent intent = new Intent(activity,
                                PicTopicListActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });

            // The message tab needs a login: a logged-in user gets the message screen, and a guest
            // gets the login screen.
            ivMsg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login state is read when the tab is tapped, not when initNav runs, so a
                    // login or logout after wiring is still seen.
                    UserService userService = new UserServiceImpl(activity);
                    boolean isLogin = userService.isLogin();
                    if (isLogin) {
                        if (!(activity instanceof MessageFragmentActivity)) {
                            Intent intent = new Intent(activity,
                                    MessageFragmentActivity.class);
                            activity.startActivity(intent);
                        }
                    } else {
                        // A guest who is already on the login screen is left where they are.
                        if (!(activity instanceof UserLoginFragmentActivity)) {
                            Intent intent = new Intent(activity,
                                    UserLoginFragmentActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });

            ivUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserService userService = new UserServiceImpl(activity);
                    boolean isLogin = userService.isLogin();
                    
                    long loginUserId = userService.getLoginUserId();
                    // On a user home, the screen is reopened only if getHomeUserId differs from the
                    // login id. For example, viewing user 42 while logged in as 7 opens the home
                    // of user 7.
                    if (isLogin) {
                        // 如果当前是UserHomeFragmentActivity则不需要跳转，否则跳转到用户自己的UserHomeActivity。
                        if (!(activity instanceof UserHomeFragmentActivity)
                                || ((UserHomeFragmentActivity) activity)
                                        .getHomeUserId() != loginUserId) {
                            // The login id goes in the "userId" extra, the same key that
                            // gotoUserInfo uses, so the home screen opens for the logged-in user.
                            Intent intent = new Intent(activity,
                                    UserHomeFragmentActivity.class);
                            intent.putExtra("userId", loginUserId);
                            activity.startActivity(intent);
                        }
                    } else {
                        if (!(activity instanceof UserLoginFragmentActivity)) {
                            Intent intent = new Intent(activity,
                                    UserLoginFragmentActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
            
          ivPlaza.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The delegate on the PlazaConfig singleton is replaced on every tap and before
            	// PlazaActivity starts, so the screen opened next finds this class as its
            	// delegate.
            	PlazaConfig.getInstance().setPlazaDelegate(new PlazaSearchConfigImpl());
            	Intent intent = new Intent(activity, PlazaActivity.class);
            	ForumService forumService = new ForumServiceImpl();
            	UserService userService = new UserServiceImpl(activity);
				SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB
						.getInstance(activity);
            	// Carries the forum id from SharedPreferencesDB, the forum key from
            	// ForumServiceImpl, the login user id and a one-element search type array. It
            	// reaches PlazaActivity under the "plazaIntentModel" extra.
            	IntentPlazaModel plazaIntentModel = new IntentPlazaModel();
            	plazaIntentModel.setForumId(sharedPreferencesDB.getForumid());
            	plazaIntentModel.setForumKey(forumService.getForumKey(activity));
            	plazaIntentModel.setUserId(userService.getLoginUserId());
            	int[] searchType = {1};
            	plazaIntentModel.setSearchTypes(searchType);
            	intent.putExtra("plazaIntentModel", plazaIntentModel);
            	activity.startActivity(intent);
            }
          });

        } catch (Exception e) {
        }
    }

    /**
     * Applies the theme icons first, then the same click wiring as the two-argument initNav.
     */
    @Override
    public void initNav(final Activity activity, MCResource resource,
            MCThemeResource tResource) {
        try {
            ImageView ivHome = (ImageView) activity.findViewById(resource
                    .getViewId("mc_forum_nav_home_img"));
            ImageView ivRecommend = (ImageView) activity
                    .findViewById(resource
                            .getViewId("mc_forum_nav_recommend_img"));
            ImageView ivPic = (ImageView) activity.findViewById(resource
                    .getViewId("mc_forum_nav_pic_img"));
            ImageView ivMsg = (ImageView) activity.findViewById(resource
                    .getViewId("mc_forum_nav_msg_img"));
            ImageView ivUser = (ImageView) activity.findViewById(resource
                    .getViewId("mc_forum_nav_user_img"));
            ImageView ivPlaza = (ImageView) activity.findViewById(resource
                    .getViewId("mc_forum_nav_plaza_img"));

            // Each icon is first set to its normal drawable, then overwritten with the "_d"
            // drawable only when the current activity is that tab's screen. A tab therefore looks
            // selected only on its own screen.
            ivHome.setImageDrawable(tResource
                    .getDrawable("mc_forum_main_bar2_button1"));
            if (activity instanceof HomeTopicFragmentActivity) {
            	
                ivHome.setImageDrawable(tResource
                        .getDrawable("mc_forum_main_bar2_button1_d"));
            }
            ivRecommend.setImageDrawable(tResource
                    .getDrawable("mc_forum_main_bar2_button14"));
            if (activity instanceof BoardListFragmentActivity) {
                ivRecommend.setImageDrawable(tResource
                        .getDrawable("mc_forum_main_bar2_button14_d"));
            }
            ivPic.setImageDrawable(tResource
                    .getDrawable("mc_forum_main_bar2_button8"));
            if (activity instanceof PicTopicListActivity) {
                ivPic.setImageDrawable(tResource
                        .getDrawable("mc_forum_main_bar2_button8_d"));
            }
            ivMsg.setImageDrawable(tResource
                    .getDrawable("mc_forum_main_bar2_button4"));
            if (activity instanceof MessageFragmentActivity) {
                ivMsg.setImageDrawable(tResource
                        .getDrawable("mc_forum_main_bar2_button4_d"));
            }
            ivUser.setImageDrawable(tResource
                    .getDrawable("mc_forum_main_bar2_button2"));
            // The user tab is marked only on the logged-in user's own home. Viewing home user 7
            // while logged in as 7 shows the "_d" image, while viewing user 42 keeps the normal
            // one.
            if (activity instanceof UserHomeFragmentActivity) {
                UserHomeFragmentActivity uActivity = (UserHomeFragmentActivity) activity;
                // A UserServiceImpl is built here only to read the login id for the comparison
                // below.
                UserService userService = new UserServiceImpl(uActivity);
                long loginUserId = userService.getLoginUserId();
                if(uActivity.getHomeUserId() == loginUserId){
                	ivUser.setImageDrawable(tResource
                            .getDrawable("mc_forum_main_bar2_button2_d"));
                }
                
            }

            ivHome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            HomeTopicFragmentActivity.class);
                    activity.startActivity(intent);
                }
            });

            ivRecommend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(activity instanceof BoardListFragmentActivity)) {
                        Intent intent = new Intent(activity,
                                BoardListFragmentActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });

            ivPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(activity instanceof PicTopicListActivity)) {
                        Intent intent = new Intent(activity,
                                PicTopicListActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });

            // Same login rule as the message tab of the two-argument initNav: message screen when
            // logged in, login screen otherwise.
            ivMsg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserService userService = new UserServiceImpl(activity);
                    boolean isLogin = userService.isLogin();
                    if (isLogin) {
                        if (!(activity instanceof MessageFragmentActivity)) {
                            Intent intent = new Intent(activity,
                                    MessageFragmentActivity.class);
                            activity.startActivity(intent);
                        }
                    } else {
                        if (!(activity instanceof UserLoginFragmentActivity)) {
                            Intent intent = new Intent(activity,
                                    UserLoginFragmentActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });

            // Same rule as the user tab of the two-argument initNav: the login user's own home
            // opens unless it is already the one shown.
            ivUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserService userService = new UserServiceImpl(activity);
                    boolean isLogin = userService.isLogin();
                    long loginUserId = userService.getLoginUserId();
                    if (isLogin) {
                        // 如果当前是UserHomeFragmentActivity则不需要跳转，否则跳转到用户自己的UserHomeActivity。
                        if (!(activity instanceof UserHomeFragmentActivity)
                                || ((UserHomeFragmentActivity) activity)
                                        .getHomeUserId() != loginUserId) {
                            Intent intent = new Intent(activity,
                                    UserHomeFragmentActivity.class);
                            intent.putExtra("userId", loginUserId);
                            
                            activity.startActivity(intent);
                        }
                    } else {
                        if (!(activity instanceof UserLoginFragmentActivity)) {
                            Intent intent = new Intent(activity,
                                    UserLoginFragmentActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                    
                }
            });
            
            // Builds the same IntentPlazaModel and installs the same delegate as the plaza tab of
            // the two-argument initNav, so a change to one should be mirrored in the other.
            ivPlaza.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				PlazaConfig.getInstance().setPlazaDelegate(new PlazaSearchConfigImpl());
				Intent intent = new Intent(activity, PlazaActivity.class);
				ForumService forumService = new ForumServiceImpl();
				UserService userService = new UserServiceImpl(activity);
				SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB
						.getInstance(activity);
				IntentPlazaModel plazaIntentModel = new IntentPlazaModel();
				plazaIntentModel.setForumId(sharedPreferencesDB.getForumid());
				plazaIntentModel.setForumKey(forumService.getForumKey(activity));
				plazaIntentModel.setUserId(userService.getLoginUserId());
				int[] searchTypes = {1};
				plazaIntentModel.setSearchTypes(searchTypes);
				intent.putExtra("plazaIntentModel", plazaIntentModel);
				activity.startActivity(intent);
			}
		});

        } catch (Exception e) {
        }

    }

    /**
     * Returns true where ForumConfig returns false.
     */
    @Override
    public boolean logoutApp() {
        return true;
    }

    @Override
    public void onPostsClick(final Activity activity, MCResource resource,
            View parent, PostsNoticeModel model) {
        // Opens a topic from a notice with only the topic and board ids. The extra PostsActivity
        // fields that the TopicModel overload sends are absent here.
        Intent intent = new Intent(activity, PostsActivity.class);
        intent.putExtra("topicId", model.getTopicId());
        intent.putExtra("boardId", model.getBoardId());
        activity.startActivity(intent);
    }

    @Override
    public void onPostsClick(final Activity activity, MCResource resource,
            View parent, TopicModel model, String boardName) {
        // Copies the topic's board, author, image, type, stick and essence flags into extras, so
        // PostsActivity gets them with the intent. boardName comes from the caller, not the model,
        // and the "close" extra carries getStatus().
        Intent intent = new Intent(activity, PostsActivity.class);
        intent.putExtra("boardId", model.getBoardId());
        intent.putExtra("boardName", boardName);
        intent.putExtra("topicId", model.getTopicId());
        intent.putExtra("topicUserId", model.getUserId());
        intent.putExtra("baseUrl", model.getBaseUrl());
        intent.putExtra("thumbnailImageUrl", model.getPicPath());
        intent.putExtra("type", model.getType());
        intent.putExtra("topic_stick", model.getTop());
        intent.putExtra("topic_essence", model.getEssence());
        intent.putExtra("close", model.getStatus());
        activity.startActivity(intent);
    }

    @Override
    public void onReplyClick(final Activity activity, MCResource resource,
            View parent, PostsNoticeModel model, long pageFrom) {
        // Opens the reply editor on the noticed post. toReplyId is the notice's reply post id,
        // isQuoteTopic is always true, pageFrom is passed through unchanged and postsUserList
        // starts empty.
        Intent intent = new Intent(activity, ReplyTopicActivity.class);
        intent.putExtra("boardId", model.getBoardId());
        intent.putExtra("topicId", model.getTopicId());
        intent.putExtra("toReplyId", model.getReplyPostsId());
        intent.putExtra("isQuoteTopic", true);
        intent.putExtra("pageFrom", pageFrom);
        intent.putExtra("postsUserList", new ArrayList<String>());
        activity.startActivity(intent);
    }

    @Override
    public void onLogoutClick(Activity activity) {
        // Every user home screen held in getUserHomeSets is finished first, so none of the
        // previous session's home screens stay open. Then the session is logged out, the forum is
        // prepared and relaunched, and the calling activity is closed last.
        for (UserHomeFragmentActivity uhActivity : UserHomeFragmentActivity
                .getUserHomeSets()) {
            uhActivity.finish();
        }
        MCForumHelper.LogoutForum(activity);
        MCForumHelper.prepareToLaunchForum(activity);
        MCForumHelper.launchForum(activity);
        activity.finish();
    }

    @Override
    public void onTopicClick(Activity activity, MCResource resource,
            View parent, int type, long userId, UserInfoModel userInfo) {
        // type travels as the "replyTopic" extra. userInfo must not be null, because its nickname
        // is read here.
        Intent intent = new Intent(activity, UserTopicFragmentActivity.class);
        intent.putExtra("replyTopic", type);
        intent.putExtra("userId", userId);
        intent.putExtra("nickname", userInfo.getNickname());
        activity.startActivity(intent);
    }

    @Override
    public void onMessageClick(Activity activity) {
        Intent intent = new Intent(activity, MessageFragmentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public Intent onBeatClickListener(Activity activity, int messageTap) {
        // Only builds the intent and does not start it, so the caller decides when to launch it.
        // The tab index rides in the "messageTap" extra.
        Intent i = new Intent(activity, MessageFragmentActivity.class);
        i.putExtra("messageTap", messageTap);
        return i;
    }

    /**
     * Cancels the heart beat's three notifications. Ids that are not showing are ignored,
     * and the order of the calls has no effect.
     */
    public void clearNotification(Activity activity) {
        NotificationManager myNotiManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        myNotiManager.cancel(HeartBeatReceiver.MSG_TOTAL_NUM_ID);
        myNotiManager.cancel(HeartBeatReceiver.RELATIONAL_NOTICE_NUM_ID);
        myNotiManager.cancel(HeartBeatReceiver.REPLY_NOTICE_NUM_ID);
    }

    @Override
    public void gotoUserInfo(Activity activity, MCResource resource,
            long userId) {
        // The target class and this map, with userId boxed as a Long, are handed to the login
        // interceptor. This method starts the home screen itself only when the interceptor returns
        // true.
        HashMap<String, Serializable> bundle = new HashMap<String, Serializable>();
        bundle.put("userId", userId);
        if (LoginInterceptor.doInterceptorByDialog(activity, resource,
                UserHomeFragmentActivity.class, bundle)) {
            Intent intent = new Intent(activity, UserHomeFragmentActivity.class);
            intent.putExtra("userId", userId);
            activity.startActivity(intent);
        }
    }

    
    /**
     * The plaza search delegate that each plaza tap installs. A new instance is created on every
     * tap.
     */
    private class PlazaSearchConfigImpl implements PlazaConfig.PlazaDelegate{

		@Override
		public long getUserId(Context context) {
			 // Gives 0 as the user id when LoginInterceptor.doInterceptor returns false, and the
			 // stored login id otherwise.
			 if (!LoginInterceptor.doInterceptor(context, null)) {
                 return 0; // 如果当前没有登录直接跳出。
             }
			 UserService userService = new UserServiceImpl(context);
			long loginUserId = userService.getLoginUserId();
			
			return loginUserId;
		}

		@Override
		public boolean onPlazaBackPressed(Context context) {
			return false;
		}

		@Override
		public void onSearchItemClick(Context context, SearchModel searchModel) {
			System.out.println("getBaikeType:" + searchModel.getBaikeType());
			// Only results whose baike type is 1 open a topic, with the board, topic and author
			// ids as extras. Every other result is ignored.
			if(searchModel.getBaikeType() == 1){
				Intent intent = new Intent(context, PostsActivity.class);
				intent.putExtra("boardId", searchModel.getBoardId());
				intent.putExtra("topicId", searchModel.getTopicId());
				intent.putExtra("topicUserId",searchModel.getUserId());
				context.startActivity(intent);
			}
			
		}

		@Override
		public void onAppItemClick(Context context, PlazaAppModel plazaAppModel) {
			
		}
    	
    }
	
}
