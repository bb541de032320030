/*
 * Binds a list of UserInfoModel rows to recycled friend-item views. Each row shows a name, gender,
 * online status, a level view or a location-and-distance line, a follow button, a blacklist button
 * and, inside a UserFollowFragment, an ad slot. getView takes the row's model, gets or inflates a
 * view through getUserFriendsConvertView, fills its holder, and wires click listeners that read
 * the model's flags when tapped. Follow, unfollow and un-blacklist requests run as AsyncTasks
 * recorded in asyncTaskList; on a null error code they update both the shared model and the row's
 * button. Icons load asynchronously, are posted back through the given Handler and are guarded by
 * a per-bind tag.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCStringBundleUtil;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.holder.UserFriendsAdapterHolder;
import com.brasanix.base.android.ui.activity.fragment.UserFollowFragment;
import com.brasanix.base.android.ui.activity.view.MCLevelView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCColorUtil;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendAdapter  extends BaseAdapter implements MCConstant {
    /**
     * Three spaces placed between the location and the distance text; they fall inside the span
     * that MCColorUtil recolors.
     */
    private final String TEXT_BLANL = "   ";
    private MCResource mcResource;
    private List<UserInfoModel> userInfoList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read once in the constructor and passed to the follow and unfollow tasks; the blacklist
     * click reads the login id again instead of using this field.
     */
    private long currentUserId;
    protected FriendsClickListener clickListener;
    private UserService userService;
    private MentionFriendService mentionFriendService;
    private HeartMsgService heartMsgService;
    private Handler mHandler;
    /**
     * Each follow, unfollow and blacklist task started from a row click is appended here and
     * handed out by getAsyncTaskList.
     */
    private List<AsyncTask> asyncTaskList;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    /**
     * Selects the row layout. 0 or 1 shows the level view and hides the location box, and 2 shows
     * location and distance when present. 0 also hides the follow button.
     */
    private int flagUserstatus;
    private MCAdHelper mcAdHelper;
    /**
     * Like pageSize, only handed on to MCAdExhibitionHelper in getView.
     */
    private int adPosition;
    /**
     * Ad lists handed to MCAdExhibitionHelper; null until setAdHashMap is called.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;
    private int pageSize;
    private String appKey;
    private Fragment fragment;

    /**
     * Creates this adapter's own service instances and reads the login user id and forum key once,
     * so later binds and follow tasks keep using these values.
     */
    public FriendAdapter(Context context, List<UserInfoModel> userInfoList, Handler mHandler, AsyncTaskLoaderImage asyncTaskLoaderImage, LayoutInflater inflater,
                         int flagUserstatus, MCAdHelper mcAdHelper, int pageSize, int adPosition, Fragment fragment) {
        this.context = context;
        this.userInfoList = userInfoList;
        this.inflater = inflater;
        this.mHandler = mHandler;
        this.mcResource = MCResource.getInstance(context);
        this.heartMsgService = new HeartMsgServiceImpl(context);
        this.userService = new UserServiceImpl(context);
        this.mentionFriendService = new MentionFriendServiceImpl(context);
        this.currentUserId = this.userService.getLoginUserId();
        this.flagUserstatus = flagUserstatus;
        this.asyncTaskList = new ArrayList<AsyncTask>();
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.adPosition = adPosition;
        this.mcAdHelper = mcAdHelper;
        this.pageSize = pageSize;
        this.appKey = new ForumServiceImpl().getForumKey(context);
        this.fragment = fragment;
    }

    /**
     * Inflates the item layout and attaches a new holder only when no view is recycled. A recycled
     * view keeps the holder set when it was first inflated, so the findViewById lookups run once
     * per view, not once per bind.
     */
    private View getUserFriendsConvertView(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(mcResource.getLayoutId("mc_forum_user_friends_item"), null);

            UserFriendsAdapterHolder holder = new UserFriendsAdapterHolder();
            initUserFriendsAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }

        UserFriendsAdapterHolder holder = (UserFriendsAdapterHolder) convertView.getTag();
        if (holder == null) {
            initUserFriendsAdapterHolder(convertView, holder);
        }

        return convertView;
    }

    private void initUserFriendsAdapterHolder(View convertView, UserFriendsAdapterHolder holder) {
        holder.setUserIconImg((ImageView)convertView.findViewById(mcResource.getViewId("mc_forum_user_icon_img")));
        holder.setUserNameText((TextView)convertView.findViewById(mcResource.getViewId("mc_forum_user_name_text")));
        holder.setUserGenderText((TextView)convertView.findViewById(mcResource.getViewId("mc_forum_user_gender_text")));
        holder.setUserStatusText((TextView)convertView.findViewById(mcResource.getViewId("mc_forum_user_status_text")));
        holder.setBlackUserBtn((Button)convertView.findViewById(mcResource.getViewId("mc_forum_black_user_btn")));
        holder.setFollowUser((Button)convertView.findViewById(mcResource.getViewId("mc_forum_follow_user_btn")));
        holder.setUserLocationBox((RelativeLayout)convertView.findViewById(mcResource.getViewId("mc_forum_user_location_box")));
        holder.setUserLocationText((TextView)convertView.findViewById(mcResource.getViewId("mc_forum_user_location_text")));
        holder.setLevelBox((LinearLayout) convertView.findViewById(mcResource.getViewId("mc_forum_level_box")));
        holder.setAdViewHeaderBox((RelativeLayout)convertView.findViewById(mcResource.getViewId("mc_ad_header_box")));
        holder.setAdViewBox((RelativeLayout)convertView.findViewById(mcResource.getViewId("mc_ad_box")));
    }

    @Override
    public int getCount() {
        // Counts only user rows. Ads go into each row's own ad boxes through the helper, not as
        // extra rows.
        return this.getUserInfoList().size();
    }

    public FriendsClickListener getClickListener() {
        return clickListener;
    }

    public List<UserInfoModel> getUserInfoList() {
        return userInfoList;
    }

    @Override
    public Object getItem(int position) {
        return this.getUserInfoList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the user id as the row id, so two entries for the same user share an id.
        return this.getUserInfoList().get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfoModel userInfoModel = this.getUserInfoList().get(position);

        // Every bind below must set or reset each view it touches, because a recycled view still
        // shows whatever the previous user's bind left on it.
        convertView = getUserFriendsConvertView(convertView);
        final UserFriendsAdapterHolder holder = (UserFriendsAdapterHolder) convertView.getTag();

        // Values other than 0, 1 and 2 skip both branches, so the location and level boxes stay as
        // the recycled view had them.
        if(flagUserstatus != 1 && flagUserstatus != 0){
            if(flagUserstatus == 2){
                // The location box is hidden only when the location is empty and the distance is
                // negative. A negative distance with a location still takes the else branch.
                if(StringUtil.isEmpty(userInfoModel.getLocation())&&userInfoModel.getDistance() < 0){
                    holder.getUserLocationBox().setVisibility(View.GONE);
                }else{
                    holder.getLevelBox().setVisibility(View.GONE);
                    holder.getUserGenderText().setPadding(0, 5, 0, 0);
                    holder.getUserStatusText().setPadding(0, 5, 0, 0);
                    holder.getUserLocationBox().setVisibility(View.VISIBLE);
                    String userLocation = userInfoModel.getLocation();
                    // distance is in meters; shown in kilometers once it reaches 1000
                    int distance = userInfoModel.getDistance() / 1000;
                    String text = "";
                    // Integer division picks the unit. 850 m gives 850/1000 = 0, so str1 is filled
                    // with 850. 2500 m gives 2, so str2 is filled with 2 and the remaining 500 m
                    // are dropped.
                    if(distance == 0){
                        int  otherDistance = userInfoModel.getDistance();
                        text = userLocation + TEXT_BLANL + MCStringBundleUtil.resolveString(mcResource.getStringId("mc_forum_surround_distance_str1"),otherDistance+"",context);
                    }else{
                        text = userLocation + TEXT_BLANL + MCStringBundleUtil.resolveString(mcResource.getStringId("mc_forum_surround_distance_str2"),distance+"",context);
                    }
                    holder.getUserLocationText().setText(text);
                    // Recolors from the end of the location to the end of the text, so the spaces
                    // and distance take the unapparent color while the location keeps the normal
                    // one.
                    MCColorUtil.setTextViewPart(context,holder.getUserLocationText(),text,userLocation.length(),text.length(), "mc_forum_text_unapparent_color");
                }
            }
        }else{
            holder.getUserLocationBox().setVisibility(View.GONE);
            holder.getLevelBox().setVisibility(View.VISIBLE);
            // Clears the views of the previous bind before a new MCLevelView is built on this box.
            holder.getLevelBox().removeAllViews();
            new MCLevelView(context, userInfoModel.getLevel(),holder.getLevelBox(),inflater,1);
        }

        holder.getUserNameText().setText(userInfoModel.getNickname());

        // Any gender value other than 1, including an unset one, shows the woman label.
        if (userInfoModel.getGender() == 1) {
            holder.getUserGenderText().setText(context.getResources().getString(mcResource.getStringId("mc_forum_user_gender_man")));
        } else {
            holder.getUserGenderText().setText(context.getResources().getString(mcResource.getStringId("mc_forum_user_gender_woman")));
        }
        // Only status 1 counts as online. The text color is set in both branches so a recycled row
        // does not keep the other state's color.
        if (userInfoModel.getStatus() == 1) {
            holder.getUserStatusText().setText(context.getResources().getString(mcResource.getStringId("mc_forum_user_status_online")));
            holder.getUserStatusText().setTextColor(mcResource.getColor("mc_forum_text_hight_color"));
        } else {
            holder.getUserStatusText().setText(context.getResources().getString(mcResource.getStringId("mc_forum_user_status_offline")));
            holder.getUserStatusText().setText("");
            holder.getUserStatusText().setTextColor(mcResource.getColor("mc_forum_text_unapparent_color"));
        }

        // The button background follows blackStatus: 1 selects icon17, and any other value selects
        // icon19.
        if (userInfoModel.getBlackStatus() == 1) {
            holder.getBlackUserBtn().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon17"));
        } else {
            holder.getBlackUserBtn().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon19"));
        }
        // flagUserstatus is fixed for the adapter's lifetime, so hiding the button here never has
        // to be undone on a recycled row.
        if(flagUserstatus == 0){
            holder.getFollowUser().setVisibility(View.GONE);
        }else{
            if(userInfoModel.getIsFollow() == 1){
                holder.getFollowUser().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon16"));
            }else{
                holder.getFollowUser().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon15"));
            }
        }
        holder.getFollowUser().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFollow is read at tap time, not bind time, so after a follow succeeds the next
                // tap on the same row sends an unfollow without a rebind.
                if (userInfoModel.getIsFollow() == 1) {
                    UnfollowUserAsyncTask unfollowUserAsyncTask = new UnfollowUserAsyncTask(holder);
                    asyncTaskList.add(unfollowUserAsyncTask);
                    unfollowUserAsyncTask.execute(currentUserId,userInfoModel);
                } else {
                    FollowUserAsyncTask followUserAsyncTask = new FollowUserAsyncTask(holder);
                    asyncTaskList.add(followUserAsyncTask);
                    followUserAsyncTask.execute(currentUserId,userInfoModel);
                }
            }
        });

        holder.getBlackUserBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // blackStatus is also read at tap time. A blacklisted user gets a request with
                // status 0. For any other user the tap goes to onMsgChatRoomClick when a listener
                // is set.
                if (userInfoModel.getBlackStatus() == 1) {
                    BlackAsyncTask blackAsyncTask = new BlackAsyncTask(holder);
                    asyncTaskList.add(blackAsyncTask);
                    // Argument order must match BlackAsyncTask.doInBackground: an Integer status,
                    // a Long user id, then the model.
                    blackAsyncTask.execute(0,new UserServiceImpl(context).getLoginUserId(), userInfoModel);
                } else {
                    if (getClickListener() != null)
                        clickListener.onMsgChatRoomClick(v, userInfoModel);
                }
            }
        });

        // The placeholder head replaces the previous user's background at once, so it stays
        // visible while loading or when picture mode is off.
        holder.getUserIconImg().setBackgroundResource(mcResource.getDrawableId("mc_forum_head"));
        updateUserIconImage(userInfoModel.getIcon(), convertView, holder.getUserIconImg());

        holder.getUserIconImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getClickListener() != null) {
                    clickListener.onUserHomeClick(v, userInfoModel);
                }
            }
        });
        // Ad slots are filled only for UserFollowFragment, passing this row's position, its page
        // and pageSize so the helper can place ads per page.
        if(fragment instanceof UserFollowFragment){
            MCAdExhibitionHelper.setAdapterHolder(fragment.toString(),getAdHashMap(),getUserInfoList(),mcAdHelper,holder.getAdViewHeaderBox(),holder.getAdViewBox(),
                    context.getResources().getString(mcResource.getStringId("mc_forum_exhibition_topic")),adPosition,inflater,position,userInfoModel.getPage(),
                    pageSize,new MCAdGetDataDelegate() {
                @Override
                public List getCurrentPageContentList() {
                    List list = new ArrayList();
                    int listSize = getUserInfoList().size();
                    for(int i=0;i<listSize;i++){
                        if(getUserInfoList().get(i).getPage() == userInfoModel.getPage()){
                            list.add(getUserInfoList().get(i));
                        }
                    }
                    return list;
                }
            }, appKey);
        }

        return convertView;
    }

    /**
     * Tags the ImageView with a new object on each bind. A later bind of the same view replaces
     * the tag, so a slower earlier load fails the identity check and is dropped. Nothing is loaded
     * while the picture-mode flag is off.
     */
    private void updateUserIconImage(String url, final View convertView, final ImageView userIconImg) {
        final Object loadTag = new Object();
        userIconImg.setTag(loadTag);
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()){
            // Requests the 100x100 form of the icon URL built by AsyncTaskLoaderImage.formatUrl.
            asyncTaskLoaderImage.loadAsync(
                    AsyncTaskLoaderImage.formatUrl(url, "100x100"),
                    new AsyncTaskLoaderImage.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            if (image != null) {
                                // The view change is posted through mHandler rather than made
                                // inside the loader callback.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        ImageView icon = (ImageView) convertView.findViewById(mcResource.getViewId("mc_forum_user_icon_img"));
                                        // Skips a bitmap that was recycled between loading and
                                        // this post, or one whose row now shows another user.
                                        if (image != null && !image.isRecycled() && icon.getTag() == loadTag)
                                            icon.setBackgroundDrawable(new BitmapDrawable(image));
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Lets the owner handle row taps. Both callbacks get the tapped view and the row's model, and
     * they fire only when a listener has been set.
     */
    public interface FriendsClickListener {

        void onMsgChatRoomClick(View convertView, UserInfoModel userInfoModel);

        void onUserHomeClick(View convertView, UserInfoModel userInfoModel);
    }

    public void setClickListener(FriendsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the list behind getCount, getItem and getView. A list view shows the change only
     * after notifyDataSetChanged is called.
     */
    public void setUserInfoList(List<UserInfoModel> userInfoList) {
        this.userInfoList = userInfoList;
    }

    public List<AsyncTask> getAsyncTaskList() {
        return asyncTaskList;
    }

    /**
     * Follows a user. The button is disabled in onPreExecute and re-enabled in
     * AbstractAsyncTask.onPostExecute whatever the result.
     */
    private class FollowUserAsyncTask extends AbstractAsyncTask {
        public FollowUserAsyncTask(UserFriendsAdapterHolder holder) {
            super(holder);
        }
        @Override
        protected void changeState(final UserInfoModel userInfoModel) {
            // Updating the shared model makes the next tap send an unfollow and makes later binds
            // draw the followed icon.
            if (userInfoModel != null) {
                userInfoModel.setIsFollow(1);
            }

            try {
                // The local mention-friend write runs on its own thread so the UI thread does not
                // wait for it. The try covers only creating and starting that thread, not the
                // write.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mentionFriendService.addLocalForumMentionFriend(currentUserId,userInfoModel);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.getFollowUser().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon16"));

            Toast.makeText(context, mcResource.getStringId("mc_forum_follow_succ"), Toast.LENGTH_LONG).show();
        }
        @Override
        protected String getFollowCode(long currentUserId, long followedUserId) {
            // A null return means success under AbstractAsyncTask's contract; any other value is
            // shown as an error.
            return userService.followUser(currentUserId, followedUserId);
        }
        @Override
        protected void onPreExecute() {
            holder.getFollowUser().setEnabled(false);
        }
    }

    /**
     * Mirrors FollowUserAsyncTask, setting isFollow to 0, removing the local mention friend and
     * restoring the unfollowed icon.
     */
    private class UnfollowUserAsyncTask extends AbstractAsyncTask {
        public UnfollowUserAsyncTask(UserFriendsAdapterHolder holder) {
            super(holder);
        }
        @Override
        protected void changeState(final UserInfoModel userInfoModel) {
            if (userInfoModel != null) {
                userInfoModel.setIsFollow(0);
            }

            // The local mention-friend delete runs on its own thread, as the add does when
            // following.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mentionFriendService.deletedLocalForumMentionFriend(currentUserId, userInfoModel);
                }
            }).start();
            mentionFriendService.getFroumMentionFriend(currentUserId);

            holder.getFollowUser().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon15"));

            Toast.makeText(context, mcResource.getStringId("mc_forum_unfollow_succ"), Toast.LENGTH_LONG).show();
        }

        @Override
        protected String getFollowCode(long currentUserId, long followedUserId) {
            return userService.unfollowUser(currentUserId, followedUserId);
        }
        @Override
        protected void onPreExecute() {
            holder.getFollowUser().setEnabled(false);
        }
    }

    /**
     * Shared flow for follow and unfollow. params[0] must be a Long user id and params[1] the
     * UserInfoModel, or the casts fail on the background thread. userInfo is kept so onPostExecute
     * can pass it to changeState.
     */
    private abstract class AbstractAsyncTask extends AsyncTask<Object, Void, String> {
        protected UserFriendsAdapterHolder holder;
        protected UserInfoModel userInfo;
        public AbstractAsyncTask(UserFriendsAdapterHolder holder) {
            this.holder = holder;
        }

        @Override
        protected String doInBackground(Object... params) {
            long currentUserId = (Long) params[0];
            userInfo = (UserInfoModel) params[1];

            // Null means success; a non-null value is an error code that onPostExecute converts
            // through MCForumErrorUtil.
            return getFollowCode(currentUserId,userInfo.getUserId());
        }
        protected abstract String getFollowCode(long currentUserId, long followedUserId);
        @Override
        protected void onPostExecute(String errorCode) {
            // Re-enabled before checking the result, so a failed request leaves the button usable
            // for a retry.
            holder.getFollowUser().setEnabled(true);

            if (errorCode != null) {
                Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, errorCode), Toast.LENGTH_SHORT).show();
            } else {
                changeState(userInfo);
            }
        }
        @Override
        protected abstract void onPreExecute();

        protected abstract void changeState(UserInfoModel userInfoModel);
    }

    /**
     * Sends a blacklist status change. The fields below are filled in doInBackground and read in
     * onPostExecute, which sees them once the background step returns.
     */
    private class BlackAsyncTask extends AsyncTask<Object, Void, String>{
        private UserFriendsAdapterHolder holder;
        public BlackAsyncTask(UserFriendsAdapterHolder holder) {
            this.holder = holder;
        }

        private int blackStatus;
        private long currentUserId;
        private long isBlackUserId;
        private UserInfoModel userInfoModel;
        @Override
        protected String doInBackground(Object... params) {
            blackStatus = (Integer)params[0];
            currentUserId = (Long) params[1];
            userInfoModel = (UserInfoModel) params[2];
            isBlackUserId = userInfoModel.getUserId();
            return heartMsgService.setUserBlack(blackStatus,currentUserId,isBlackUserId);
        }

        @Override
        protected void onPostExecute(String errorCode) {
            holder.getBlackUserBtn().setEnabled(true);
            // A non-empty code shows the converted error. The model and icon change only on a null
            // code while the user is still blacklisted, flipping status 1 to 0 and the icon to
            // icon19. An empty non-null code matches neither branch, so nothing is shown or
            // changed.
            if (!StringUtil.isEmpty(errorCode)) {
                Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, errorCode), Toast.LENGTH_SHORT).show();
            } else if(errorCode == null&&userInfoModel.getBlackStatus() == 1){
                Toast.makeText(context, context.getResources().getString(mcResource.getStringId("mc_forum_un_black_user_succ")), Toast.LENGTH_SHORT).show();
                userInfoModel.setBlackStatus(0);
                holder.getBlackUserBtn().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon19"));
            }
        }

        @Override
        protected void onPreExecute() {
            // Disabled until onPostExecute so repeated taps cannot start overlapping requests for
            // this row.
            holder.getBlackUserBtn().setEnabled(false);
        }
    }

    /**
     * Read by getView for each row inside a UserFollowFragment; null until setAdHashMap is called.
     */
    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }
}
