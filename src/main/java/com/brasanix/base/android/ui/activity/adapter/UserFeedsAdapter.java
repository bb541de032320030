/*
 * Shows one user's activity feed as list rows. Each row repeats the same user header (nickname,
 * role, avatar, level) above one feed entry that is chosen by its ftype. getView hands off to
 * getUserItemView, which reuses or inflates a row through getUserConvertView, hides all four
 * content boxes, and then shows only the one that matches the entry type. The context, inflater,
 * resource and the view and dialog builders it calls are inherited from AbstractFeedsAdapter. The
 * user model and the feed list can be replaced through the setters.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.holder.FeedUserAdapterHolder;
import com.brasanix.base.android.ui.activity.view.MCLevelView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.constant.FeedsConstant;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.model.UserTopicFeedModel;
import com.brasanix.forum.android.util.DateUtil;

import java.util.List;

public class UserFeedsAdapter extends AbstractFeedsAdapter implements
        FeedsConstant {

    private UserInfoModel userInfoModel;

    private List<UserTopicFeedModel> feedsList;

    /**
     * One dialog shared by all rows. It is built on the first avatar tap and kept for later taps.
     */
    private AlertDialog userFunctionDialog;

    public UserFeedsAdapter(Context context, LayoutInflater inflater,
            Handler mHandler, AsyncTaskLoaderImage asyncTaskLoaderImage,
            UserInfoModel userInfoModel, ListView feedsListView,
            List<UserTopicFeedModel> feedsList) {
        super(context, inflater, mHandler, asyncTaskLoaderImage, feedsListView);
        this.userInfoModel = userInfoModel;
        this.feedsList = feedsList;
    }

    public UserInfoModel getUserInfoModel() {
        return userInfoModel;
    }

    public void setUserInfoModel(UserInfoModel userInfoModel) {
        this.userInfoModel = userInfoModel;
    }

    public int getCount() {
        return this.feedsList.size();
    }

    public Object getItem(int position) {
        return this.feedsList.get(position);
    }

    /**
     * The position is used as the id, so ids follow positions rather than feed entries.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        return getUserItemView(position, convertView, parent);
    }

    /**
     * Works like the topic row reuse, but a recycled view whose tag holds another type is also
     * replaced by a new row.
     */
    private View getUserConvertView(View convertView) {
        FeedUserAdapterHolder holder = null;
        View view = null;
        if (convertView == null) {
            View UserFeedView = inflater.inflate(
                    resource.getLayoutId("mc_forum_user_feeds_item"), null);
            holder = new FeedUserAdapterHolder();
            this.initFeedUserAdapterHolder(UserFeedView, holder);
            UserFeedView.setTag(holder);
            view = UserFeedView;
        } else {
            // A tag of another holder type makes the cast throw; holder is then left null, which
            // leads to inflating a new row below.
            try {
                holder = (FeedUserAdapterHolder) convertView.getTag();
                view = convertView;
            } catch (Exception e) {
                holder = null;
                view = convertView;
            }

        }

        if (holder == null) {
            View UserFeedView = inflater.inflate(
                    resource.getLayoutId("mc_forum_user_feeds_item"), null);
            holder = new FeedUserAdapterHolder();
            this.initFeedUserAdapterHolder(UserFeedView, holder);
            UserFeedView.setTag(holder);
            view = UserFeedView;
        }

        return view;
    }

    private void initFeedUserAdapterHolder(View convertView,
            FeedUserAdapterHolder holder) {
        holder.setIconImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_feeds_icon")));
        holder.setUserNameText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_user_name")));
        holder.setRoleText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_role_text")));
        holder.setLevelBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_level_box")));
        holder.setFeedsBox((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_feeds_box")));
        holder.setUserTopicBox((LinearLayout) convertView
                .findViewById(resource.getViewId("mc_forum_user_topic_box")));
        holder.setUserReplyBox((LinearLayout) convertView
                .findViewById(resource.getViewId("mc_forum_user_reply_box")));
        holder.setFollowUserBox((LinearLayout) convertView
                .findViewById(resource.getViewId("mc_forum_follow_user_box")));
        holder.setRegisterUserBox((LinearLayout) convertView
                .findViewById(resource
                        .getViewId("mc_forum_register_user_box")));
        holder.setFollowTimeText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_follow_time_text")));
        holder.setFollowUserNameText((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_follow_user_name_text")));
        holder.setRegisterText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_register_text")));
        holder.setRegisterTimeText((TextView) convertView
                .findViewById(resource
                        .getViewId("mc_forum_register_time_text")));
    }

    private View getUserItemView(int position, View convertView,
            final ViewGroup parent) {
        View itemView = getUserConvertView(convertView);
        FeedUserAdapterHolder holder = (FeedUserAdapterHolder) itemView
                .getTag();
        // The header comes from userInfoModel rather than from the feed entry, so every row shows
        // the same user.
        holder.getUserNameText().setText(userInfoModel.getNickname());
        this.showUserRole(holder.getRoleText(), userInfoModel.getRoleNum());
        this.updateUserIcon(userInfoModel.getIcon(), holder.getIconImg());
        // The level box is emptied before the level view is built into it, so content from the
        // previous bind does not stay.
        holder.getLevelBox().removeAllViews();
        new MCLevelView(context, userInfoModel.getLevel(), holder
                .getLevelBox(), inflater, 0);
        // All four boxes are hidden first, so a recycled row shows only this entry's box. An ftype
        // outside the handled values, such as 3, leaves only the header visible.
        holder.getUserTopicBox().setVisibility(View.GONE);
        holder.getUserReplyBox().setVisibility(View.GONE);
        holder.getFollowUserBox().setVisibility(View.GONE);
        holder.getRegisterUserBox().setVisibility(View.GONE);
        final UserTopicFeedModel userTopicFeedModel = feedsList.get(position);
        // ftype 1, 5, 6, 7, 8, 10 and 11 show the topic box; 2 shows the reply box; 4 shows the
        // follow box; 9 shows the registration box.
        if (userTopicFeedModel.getFtype() == 1
                || userTopicFeedModel.getFtype() == 6
                || userTopicFeedModel.getFtype() == 10
                || userTopicFeedModel.getFtype() == 11
                || userTopicFeedModel.getFtype() == 7
                || userTopicFeedModel.getFtype() == 8
                || userTopicFeedModel.getFtype() == 5) {
            holder.getUserTopicBox().setVisibility(View.VISIBLE);
            // The box is reused across binds, so old child views are removed before the new topic
            // view is added.
            holder.getUserTopicBox().removeAllViews();
            holder.getUserTopicBox().addView(
                    getUserTopicView(userTopicFeedModel.getTopic(),
                            userTopicFeedModel.getFtype()));
        } else if (userTopicFeedModel.getFtype() == 2) {
            holder.getUserReplyBox().setVisibility(View.VISIBLE);
            holder.getUserReplyBox().removeAllViews();
            holder.getUserReplyBox().addView(
                    getUserReplyView(userTopicFeedModel.getTopic(),
                            userTopicFeedModel.getReply(), userTopicFeedModel
                                    .getReplyQuote()));
        } else if (userTopicFeedModel.getFtype() == 4) {
            holder.getFollowUserBox().setVisibility(View.VISIBLE);
            // A follow entry shows the followed user's nickname and the time, formatted with the
            // year.
            holder.getFollowUserNameText().setText(userTopicFeedModel.getToUser().getNickname());
            holder.getFollowTimeText().setText(
                    DateUtil.getFormatTimeByYear(userTopicFeedModel.getTime()));
        } else if (userTopicFeedModel.getFtype() == 9) {
            holder.getRegisterUserBox().setVisibility(View.VISIBLE);
            holder.getRegisterTimeText().setText(
                    DateUtil.getFormatTimeByYear(userTopicFeedModel.getTime()));
        }

        // The first tap builds the dialog through getUserFunctionDialog and caches it in the
        // field; later taps call show on the cached instance.
        holder.getIconImg().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (userFunctionDialog == null) {
                    userFunctionDialog = getUserFunctionDialog(userInfoModel);
                } else {
                    userFunctionDialog.show();
                }
            }
        });

        return itemView;
    }

    /**
     * Replaces the list that getCount, getItem and getUserItemView read.
     */
    public void setFeedsList(List<UserTopicFeedModel> feedsList) {
        this.feedsList = feedsList;
    }

    public List<UserTopicFeedModel> getFeedsList() {
        return feedsList;
    }

}
