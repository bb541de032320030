/*
 * Shows a forum user's profile header and responds to its taps. The constructor inflates the
 * layout, creates the user and mention-friend services, and reads the logged-in user id.
 * updateUserInfo fills name, role, gender, status, level, counters and icon from a UserInfoModel
 * and wires each tap target. The follow button starts FollowUserAsyncTask or
 * UnfollowUserAsyncTask, which call UserService off the UI thread. On success they flip the
 * model's follow flag, swap the button drawable and update local mention friends on a new thread.
 * updateUserInfo and these tasks share userInfoModel, followBtn and currUserId.
 */
package com.brasanix.base.android.ui.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.UserMyInfoActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.FanOrFollowActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.ImageViewerFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;

public class MCUserInfoView implements MCConstant {

    private Context context;
    private LayoutInflater layoutInflater;
    private View userInfoView;
    private UserService userService;
    /**
     * The logged-in user id. It is read in the constructor, read again on every updateUserInfo
     * call, and sent as the first id to the follow tasks.
     */
    private long currUserId;
    /**
     * The images handed to the image viewer when the icon is tapped. Each updateUserInfo call with
     * a non-null icon appends one entry.
     */
    private ArrayList<RichImageModel> richImageModelList;
    protected MCResource resource;
    private UserInfoModel userInfoModel;
    private Button followBtn;
    /**
     * Found in the constructor rather than in updateUserInfo, so getPublishNumText and publishView
     * work before any user data is shown.
     */
    public TextView publishNumText;
    /**
     * Lets icon updates move from the image loader's callback onto this handler's thread.
     */
    protected Handler mHandler;

    protected AsyncTaskLoaderImage asyncTaskLoaderImage;
    private MentionFriendService mentionFriendService;

    public MCUserInfoView(Context context, LayoutInflater layoutInflater,
            long userId, AsyncTaskLoaderImage asyncTaskLoaderImage,
            Handler mHandler) {

        this.context = context;
        this.layoutInflater = layoutInflater;
        // Resources and services take the application context. The stored context is kept for
        // startActivity and for the Activity cast in the topic click handlers.
        this.resource = MCResource.getInstance(context.getApplicationContext());
        userInfoView = layoutInflater.inflate(
                resource.getLayoutId("mc_forum_user_info_view"), null);
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.mHandler = mHandler;
        userService = new UserServiceImpl(context.getApplicationContext());
        currUserId = userService.getLoginUserId();
        mentionFriendService = new MentionFriendServiceImpl(
                context.getApplicationContext());
        publishNumText = (TextView) userInfoView.findViewById(resource
                .getViewId("mc_forum_user_topic_num_text"));

        richImageModelList = new ArrayList<RichImageModel>();
    }

    /**
     * Does nothing when the picture-mode flag is off, so the icon view stays as it was. Otherwise
     * it shows the default head drawable at once and replaces it when the bitmap arrives; a null
     * bitmap keeps the default.
     */
    private void updateUserIcon(String imageUrl, final ImageView imgView) {
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            // Records the requested URL on the view itself.
            imgView.setTag(imageUrl);
            imgView.setBackgroundDrawable(resource
                    .getDrawable("mc_forum_head"));
            asyncTaskLoaderImage.loadAsync(imageUrl,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        public void onImageLoaded(final Bitmap image,
                                String imageUrl) {

                            if (image != null) {
                                // Posting runs the drawable change on mHandler's thread rather
                                // than on the thread that delivers the callback.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        if (image != null) {
                                            imgView.setBackgroundDrawable(new BitmapDrawable(image));
                                        }
                                    }
                                });
                            }

                        }
                    });
        }
    }

    public TextView getPublishNumText() {
        return publishNumText;
    }

    public View getUserInfoView() {
        return userInfoView;
    }

    /**
     * true shows the topic-count text, and false removes it from the layout with GONE.
     */
    public void publishView(boolean flag) {
        if (flag) {
            publishNumText.setVisibility(View.VISIBLE);
        } else {
            publishNumText.setVisibility(View.GONE);
        }

    }

    public void setPublishNumText(TextView publishNumText) {
        this.publishNumText = publishNumText;
    }

    public void setUserInfoView(View userInfoView) {
        this.userInfoView = userInfoView;
    }

    /**
     * A null model is stored but changes no view or click handler. Views are looked up again on
     * each call, so the method can run again with new data, and each call replaces the click
     * listeners.
     */
    public void updateUserInfo(final UserInfoModel userInfoModel) {
        this.userInfoModel = userInfoModel;

        if (this.userInfoModel != null && this.userInfoModel.getIcon() != null) {
            RichImageModel richImageModel = new RichImageModel();
            // The viewer gets the URL with "100x100" replaced by "original"; an icon URL without
            // that text is passed unchanged.
            richImageModel.setImageUrl(this.userInfoModel.getIcon().replace(
                    "100x100", "original"));
            richImageModelList.add(richImageModel);
        }

        if (this.userInfoModel != null) {
            final ImageView iconView = (ImageView) userInfoView
                    .findViewById(resource
                            .getViewId("mc_forum_user_icon_img"));

            TextView userNameText = (TextView) userInfoView.findViewById(resource.getViewId("mc_forum_user_name_text"));
            TextView userStatusText = (TextView) userInfoView.findViewById(resource.getViewId("mc_forum_user_status"));
            TextView userGenderText = (TextView) userInfoView.findViewById(resource.getViewId("mc_forum_user_gender_text"));
            followBtn = (Button) userInfoView.findViewById(resource
                    .getViewId("mc_forum_add_follow_btn"));
            Button setUpBtn = (Button) userInfoView.findViewById(resource
                    .getViewId("mc_forum_user_info_setting_btn"));

            TextView replyNumText = (TextView) userInfoView.findViewById(resource.getViewId("mc_forum_user_reply_num_text"));
            TextView followView = (TextView) userInfoView.findViewById(resource.getViewId("mc_forum_follow_text"));
            TextView fanView = (TextView) userInfoView.findViewById(resource.getViewId("mc_forum_user_fan_num_text"));

            LinearLayout levelBox = (LinearLayout)userInfoView.findViewById(resource.getViewId("mc_froum_user_level_box"));
            // Clears whatever an earlier call left in the box before the level view is built with
            // it.
            levelBox.removeAllViews();
            new MCLevelView(context,this.userInfoModel.getLevel(), levelBox, layoutInflater, 1);

            updateUserIcon(this.userInfoModel.getIcon(), iconView);

            TextView userRoleText = (TextView) userInfoView.findViewById(resource.getViewId("mc_forum_user_role"));
            // Maps role numbers to labels: 8 is administrator, 4 is moderator and 16 is super
            // administrator. Any other value hides the role text.
            if(this.userInfoModel.getRoleNum() == 8){
                userRoleText.setVisibility(View.VISIBLE);
                userRoleText.setText(resource.getString("mc_forum_role_administrator"));
            }else if(this.userInfoModel.getRoleNum() == 4){
                userRoleText.setVisibility(View.VISIBLE);
                userRoleText.setText(resource.getString("mc_forum_role_moderator"));
            }else if(this.userInfoModel.getRoleNum() == 16){
                userRoleText.setVisibility(View.VISIBLE);
                userRoleText.setText(resource.getString("mc_forum_role_super_administrator"));
            }else{
                userRoleText.setVisibility(View.GONE);
            }
            
            // Only 1 selects the man label; 0 or any other value shows the woman label. The status
            // check below works the same way, with 1 meaning online.
            if (this.userInfoModel.getGender() == 1) {
                userGenderText.setText(resource.getStringId("mc_forum_user_gender_man"));
            } else {
                userGenderText.setText(resource.getStringId("mc_forum_user_gender_woman"));
            }
            

            if (this.userInfoModel.getStatus() == 1) {
                userStatusText.setText(resource.getStringId("mc_forum_user_status_online"));
            } else {
                userStatusText.setText(resource.getStringId("mc_forum_user_status_offline"));
            }
            

            userNameText.setText(this.userInfoModel.getNickname());

            // A negative count is written back into the model as 0 before display, so a topic
            // count of -3 shows as 0. The three counters below follow the same pattern.
            if (this.userInfoModel.getTopicNum() < 0) {
                this.userInfoModel.setTopicNum(0);
            }
            // A newline splits the number from its label, so 12 topics shows "12", then the topic
            // label on the next line.
            publishNumText.setText(this.userInfoModel.getTopicNum() + "\n"
                    + resource.getString("mc_forum_user_topic_num_label"));

            if (this.userInfoModel.getUserFriendsNum() < 0) {
                this.userInfoModel.setUserFriendsNum(0);
            }
            followView.setText(this.userInfoModel.getUserFriendsNum() + "\n"
                    + resource.getString("mc_forum_user_follow"));

            if (this.userInfoModel.getFollowNum() < 0) {
                this.userInfoModel.setFollowNum(0);
            }
            fanView.setText(this.userInfoModel.getFollowNum() + "\n"
                    + resource.getString("mc_forum_user_fan"));

            if (this.userInfoModel.getReplyPostsNum() < 0) {
                this.userInfoModel.setReplyPostsNum(0);
            }
            replyNumText.setText(this.userInfoModel.getReplyPostsNum() + "\n"
                    + resource.getString("mc_forum_user_reply_num_label"));

            // Read again so that a login change since construction decides between the follow and
            // settings buttons.
            currUserId = userService.getLoginUserId();
            // On one's own profile the settings button takes the place of the follow button.
            // Otherwise, isFollow 1 shows drawable icon2 and any other value shows icon1, the same
            // two drawables the follow tasks switch between.
            if (this.userInfoModel.getUserId() == currUserId) {
                followBtn.setVisibility(View.GONE);
                setUpBtn.setVisibility(View.VISIBLE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                setUpBtn.setVisibility(View.GONE);
                if (this.userInfoModel.getIsFollow() == 1) {
                    followBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_icon2"));
                } else {
                    followBtn.setBackgroundResource(resource.getDrawableId("mc_forum_personal_icon1"));
                }
            }

            iconView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Opens the viewer only when an icon exists, passing the collected list and
                    // the full-size URL of the current icon.
                    if (MCUserInfoView.this.userInfoModel != null && !StringUtil.isEmpty(userInfoModel.getIcon())) {
                        Intent intent = new Intent(context, ImageViewerFragmentActivity.class);
                        intent.putExtra("richImageList", richImageModelList);
                        intent.putExtra("imageUrl", userInfoModel.getIcon().replace("100x100", "original"));
                        context.startActivity(intent);
                    }
                }
            });

            setUpBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (MCUserInfoView.this.userInfoModel != null) {
                        Intent intent = new Intent(context, UserMyInfoActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

            followBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // When isFollow is 1 the tap unfollows; any other value follows. Both tasks
                    // get the logged-in id first and the profile's id second, the order
                    // doInBackground reads them in.
                    if (MCUserInfoView.this.userInfoModel != null) {
                        if (MCUserInfoView.this.userInfoModel.getIsFollow() == 1) {
                            new UnfollowUserAsyncTask().execute(new Long[] {
                                    currUserId,
                                    MCUserInfoView.this.userInfoModel.getUserId() });
                        } else {
                            new FollowUserAsyncTask().execute(new Long[] {
                                    currUserId,
                                    MCUserInfoView.this.userInfoModel.getUserId() });
                        }
                    }
                }
            });

            replyNumText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The reply and topic counters differ only in the topic kind passed here.
                    MCForumHelper.onTopicClick((Activity)context, resource, v, UserTopicFragmentActivity.USER_REPLY_TOPIC,
                            MCUserInfoView.this.userInfoModel.getUserId(),MCUserInfoView.this.userInfoModel);
                }
            });

            publishNumText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    MCForumHelper.onTopicClick((Activity)context, resource, v, UserTopicFragmentActivity.USER_TOPIC,
                            MCUserInfoView.this.userInfoModel.getUserId(),MCUserInfoView.this.userInfoModel);
                }
            });

            followView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The follow counter sends friendType 2 and the fan counter below sends 1,
                    // each with the profile's user id.
                    Intent intent = new Intent(context, FanOrFollowActivity.class);
                    intent.putExtra("userId", userInfoModel.getUserId());
                    intent.putExtra("friendType", 2);
                    context.startActivity(intent);
                }
            });

            fanView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(context, FanOrFollowActivity.class);
                    intent.putExtra("userId", userInfoModel.getUserId());
                    intent.putExtra("friendType", 1);
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * Unfollows the profile user. doInBackground makes the service call off the UI thread.
     * onPostExecute runs on the UI thread and treats a null result as success, while any other
     * string is an error code to convert and show.
     */
    private class UnfollowUserAsyncTask extends
            AsyncTask<Long, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Long... params) {
            long currUserId = params[0];
            long userId = params[1];
            return userService.unfollowUser(currUserId, userId);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(context,
                        result));
            } else {
                if (userInfoModel != null) {
                    // Setting the flag to 0 makes the next follow tap start FollowUserAsyncTask.
                    userInfoModel.setIsFollow(0);
                }

                warnMessageById("mc_forum_unfollow_succ");
                followBtn.setBackgroundResource(resource
                        .getDrawableId("mc_forum_personal_icon1"));

                // The local mention-friend removal runs on its own thread so onPostExecute returns
                // at once. It uses the view's currUserId field and whichever model is current when
                // the thread runs.
                new Thread(new Runnable() {
                    public void run() {
                        mentionFriendService.deletedLocalForumMentionFriend(
                                currUserId, userInfoModel);
                    }
                }).start();
            }
        }
    }

    /**
     * Works like UnfollowUserAsyncTask, with the same id order and the same null-means-success
     * rule. On success it sets the flag to 1, shows the follow message, switches to icon2 and adds
     * the user to local mention friends.
     */
    private class FollowUserAsyncTask extends
            AsyncTask<Long, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Long... params) {
            long currUserId = params[0];
            long userId = params[1];
            return userService.followUser(currUserId, userId);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                warnMessageByStr(MCForumErrorUtil.convertErrorCode(context,
                        result));
            } else {
                if (userInfoModel != null) {
                    userInfoModel.setIsFollow(1);
                }
                warnMessageById("mc_forum_follow_succ");
                followBtn.setBackgroundResource(resource
                        .getDrawableId("mc_forum_personal_icon2"));

                // The catch covers only creating and starting the thread; an exception thrown
                // inside run is not caught here.
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            mentionFriendService.addLocalForumMentionFriend(
                                    currUserId, userInfoModel);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks the key up as a string resource id and shows that string as a short toast.
     */
    protected void warnMessageById(String resourceId) {
        Toast.makeText(context, resource.getStringId(resourceId), 0).show();
    }

    /**
     * Shows text that has already been resolved, such as the converted error message from the
     * follow tasks.
     */
    protected void warnMessageByStr(String resourceStr) {
        Toast.makeText(context, resourceStr, 0).show();
    }

}
