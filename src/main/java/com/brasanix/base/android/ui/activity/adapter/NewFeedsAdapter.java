/*
 * Turns a list of NewFeedsModel entries into list rows of two layouts, picked per entry by its
 * type. getView sends type 1 to getUserFeedView and every other type to getTopicFeedView. Each of
 * these inflates a fresh layout, collects its views in a holder, and fills the user header through
 * the shared updateUserView, which sets name, role, icon, level and a tap to the user's profile.
 * The user row then adds one child view per action. The topic row takes its header from the first
 * action and adds one view for each action that carries a reply.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.holder.FeedTopicAdapterHolder;
import com.brasanix.base.android.ui.activity.adapter.holder.FeedUserAdapterHolder;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.view.MCLevelView;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.model.NewFeedsModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserFeedModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.model.UserTopicFeedModel;
import com.brasanix.forum.android.util.DateUtil;

import java.util.List;

/**
 * The friends' feed of the forum home. A type 1 row is a followed user with their latest actions
 * (topics and replies, as on the user's own feed); a type 2 row is someone's replies to a topic of
 * the logged-in user, under that topic.
 */
public class NewFeedsAdapter extends AbstractFeedsAdapter {

    /**
     * Held by reference and never copied, so changes to the caller's list show on the next redraw;
     * setFeedsList swaps it, and nothing here refreshes the list view afterwards.
     */
    private List<NewFeedsModel> feedsList;

    public NewFeedsAdapter(Activity activity, LayoutInflater inflater, Handler mHandler,
            AsyncTaskLoaderImage asyncTaskLoaderImage, PullToRefreshListView listView,
            List<NewFeedsModel> feedsList) {
        super(activity, inflater, mHandler, asyncTaskLoaderImage, listView);
        this.feedsList = feedsList;
    }

    public void setFeedsList(List<NewFeedsModel> feedsList) {
        this.feedsList = feedsList;
    }

    public int getCount() {
        return feedsList.size();
    }

    public Object getItem(int position) {
        return feedsList.get(position);
    }

    /**
     * The id is just the position, so ids are not stable when entries are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NewFeedsModel feeds = feedsList.get(position);
        // The two row kinds have different layouts, so a row is built anew each time.
        if (feeds.getType() == 1) {
            // Only type 1 takes the user layout; 0, 2 or any unknown value falls through to the
            // topic layout below.
            return getUserFeedView(feeds.getUserFeed());
        }
        return getTopicFeedView(feeds.getTopicFeed());
    }

    private View getUserFeedView(UserFeedModel userFeed) {
        View view = inflater.inflate(resource.getLayoutId("mc_forum_new_feeds_user_item"), null);
        // The holder only gathers views for filling this row; it is never stored as the view's
        // tag, because rows are never reused.
        FeedUserAdapterHolder holder = new FeedUserAdapterHolder();
        holder.setIconImg((ImageView) view.findViewById(resource.getViewId("mc_forum_feeds_icon")));
        holder.setUserNameText((TextView) view.findViewById(resource.getViewId("mc_forum_user_name")));
        holder.setRoleText((TextView) view.findViewById(resource.getViewId("mc_forum_role_text")));
        holder.setLevelBox((LinearLayout) view.findViewById(resource.getViewId("mc_forum_level_box")));
        holder.setFeedsBox((LinearLayout) view.findViewById(resource.getViewId("mc_forum_feeds_box")));

        final UserInfoModel user = userFeed.getUserInfo();
        updateUserView(user, holder.getIconImg(), holder.getUserNameText(), holder.getRoleText(),
                holder.getLevelBox());
        for (UserTopicFeedModel action : userFeed.getUserTopicList()) {
            // An ftype of 2 is built from the topic, the reply and the quoted text; every other
            // ftype goes to the topic builder, which also receives the ftype.
            if (action.getFtype() == 2) {
                holder.getFeedsBox().addView(
                        getUserReplyView(action.getTopic(), action.getReply(), action.getReplyQuote()));
            } else {
                holder.getFeedsBox().addView(getUserTopicView(action.getTopic(), action.getFtype()));
            }
        }
        return view;
    }

    private View getTopicFeedView(UserFeedModel topicFeed) {
        View view = inflater.inflate(resource.getLayoutId("mc_forum_new_feeds_topic_item"), null);
        FeedTopicAdapterHolder holder = new FeedTopicAdapterHolder();
        holder.setIconImg((ImageView) view.findViewById(resource.getViewId("mc_forum_feeds_icon")));
        holder.setUserNameText((TextView) view.findViewById(resource.getViewId("mc_forum_user_name")));
        holder.setRoleText((TextView) view.findViewById(resource.getViewId("mc_forum_role_text")));
        holder.setLevelBox((LinearLayout) view.findViewById(resource.getViewId("mc_forum_level_box")));
        holder.setFeedsBox((LinearLayout) view.findViewById(resource.getViewId("mc_forum_feeds_box")));
        holder.setFeedType((TextView) view.findViewById(resource.getViewId("mc_forum_feed_type")));
        holder.setTimeText((TextView) view.findViewById(resource.getViewId("mc_forum_time_text")));
        holder.setFeedTitle((TextView) view.findViewById(resource.getViewId("mc_forum_feed_title_text")));
        holder.setContentText((TextView) view.findViewById(resource.getViewId("mc_forum_feed_content_text")));
        holder.setHasVoice((ImageView) view.findViewById(resource.getViewId("mc_forum_voice_img")));
        holder.setMoreBtn((ImageButton) view.findViewById(resource.getViewId("mc_forum_more_btn")));

        UserInfoModel user = topicFeed.getUserInfo();
        updateUserView(user, holder.getIconImg(), holder.getUserNameText(), holder.getRoleText(),
                holder.getLevelBox());
        List<UserTopicFeedModel> actions = topicFeed.getUserTopicList();
        // With no actions only the user header is filled; type, time, title, content and voice
        // keep their layout defaults and the more button gets no listener.
        if (actions.isEmpty()) {
            return view;
        }
        // The first action supplies the topic and time for the whole header; later actions only
        // add replies. For example, three actions of which two have replies give a header from
        // action 0 and two reply views.
        final TopicModel topic = actions.get(0).getTopic();
        holder.getFeedType().setText(resource.getString("mc_forum_home_reply"));
        holder.getTimeText().setText(DateUtil.getFormatTimeByYear(actions.get(0).getTime()));
        holder.getFeedTitle().setText(topic.getTitle());
        holder.getContentText().setText(topic.getThumbnail());
        // A hasVoice of 1 shows the voice icon; any other value hides it without keeping its
        // space.
        holder.getHasVoice().setVisibility(topic.getHasVoice() == 1 ? View.VISIBLE : View.GONE);
        for (UserTopicFeedModel action : actions) {
            // Actions without a reply add nothing to the box.
            if (action.getReply() != null) {
                holder.getFeedsBox().addView(getTopicPeplyView(action.getReply(),
                        inflater.inflate(resource.getLayoutId("mc_forum_new_feeds_topic_reply"), null)));
            }
        }
        // The more button opens the inherited topic dialog for the header topic, captured when the
        // row was built.
        holder.getMoreBtn().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getTopicFunctionDialog(topic);
            }
        });
        return view;
    }

    /**
     * Shared by both row kinds, so header behaviour changes here apply to user and topic rows
     * alike.
     */
    private void updateUserView(final UserInfoModel user, ImageView iconImg, TextView nameText,
            TextView roleText, LinearLayout levelBox) {
        nameText.setText(user.getNickname());
        showUserRole(roleText, user.getRoleNum());
        updateUserIcon(user.getIcon(), iconImg);
        // The level box is emptied before a new MCLevelView is created over it.
        levelBox.removeAllViews();
        new MCLevelView(context, user.getLevel(), levelBox, inflater, 0);
        iconImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The context must be an Activity, or this cast throws when the icon is tapped.
                MCForumHelper.gotoUserInfo((Activity) context, resource, user.getUserId());
            }
        });
    }
}
