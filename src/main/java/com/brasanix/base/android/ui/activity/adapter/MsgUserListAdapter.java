/*
 * Binds the chat partners to recycled rows. getView fills a cached MsgUserAdapterHolder with the
 * nickname, role mark, unread count and icon, and sets a click that opens the chat room with the
 * user's id, nickname, icon and block status. The unread count is worked out again on each bind
 * from heartBeatModelList. Neither setter calls notifyDataSetChanged, so after
 * setHeartBeatModelList or setUserInfoList the owner must call it before the rows change. Icons
 * load through AsyncTaskLoaderImage and are applied through mHandler.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.holder.MsgUserAdapterHolder;
import com.brasanix.base.android.ui.activity.fragmentActivity.MsgChatRoomFragmentActivity;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the logged-in user has talked with. Each row shows how many of the unread messages
 * the last heart beat brought come from that user; tapping it opens the chat with the user.
 */
public class MsgUserListAdapter extends BaseAdapter implements MCConstant {

    private Activity activity;

    /**
     * Held by reference; the row count follows this list.
     */
    private List<UserInfoModel> userInfoList;

    /**
     * Starts empty, so rows can be counted before the first heart beat arrives.
     */
    private List<HeartMsgModel> heartBeatModelList = new ArrayList<HeartMsgModel>();

    /**
     * Icon updates are posted through this handler before they touch a view.
     */
    private Handler mHandler;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    private LayoutInflater inflater;

    private MCResource resource;

    public MsgUserListAdapter(Activity activity, List<UserInfoModel> userInfoList, Handler mHandler,
            AsyncTaskLoaderImage asyncTaskLoaderImage) {
        this.activity = activity;
        this.userInfoList = userInfoList;
        this.mHandler = mHandler;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.inflater = LayoutInflater.from(activity);
        this.resource = MCResource.getInstance(activity);
    }

    public void setUserInfoList(List<UserInfoModel> userInfoList) {
        this.userInfoList = userInfoList;
    }

    /**
     * The unread messages; a null list counts none.
     */
    public void setHeartBeatModelList(List<HeartMsgModel> heartBeatModelList) {
        this.heartBeatModelList = heartBeatModelList == null ? new ArrayList<HeartMsgModel>() : heartBeatModelList;
    }

    @Override
    public int getCount() {
        return userInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The user id serves as the item id.
        return userInfoList.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfoModel user = userInfoList.get(position);
        MsgUserAdapterHolder holder;
        // A row is inflated once; its views are then kept in the holder stored as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_msg_user_item"), null);
            holder = new MsgUserAdapterHolder();
            holder.setUserIconImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_user_icon_img")));
            holder.setUserRoleImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_user_role_img")));
            holder.setNewMsgImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_new_msg_img")));
            holder.setUserNicknameText((TextView) convertView.findViewById(resource.getViewId("mc_forum_user_nickname_text")));
            holder.setMsgCountText((TextView) convertView.findViewById(resource.getViewId("mc_forum_msg_count_text")));
            convertView.setTag(holder);
        } else {
            holder = (MsgUserAdapterHolder) convertView.getTag();
        }

        holder.getUserNicknameText().setText(user.getNickname());
        // administrators and moderators carry a mark
        holder.getUserRoleImg().setVisibility(user.getRoleNum() >= 4 ? View.VISIBLE : View.GONE);

        // Counts the messages whose sender is this row's user; for example, senders 5, 5 and 8
        // give 2 on user 5's row, 1 on user 8's row, and no badge elsewhere.
        int count = 0;
        for (HeartMsgModel message : heartBeatModelList) {
            if (message.getFormUserId() == user.getUserId()) {
                count++;
            }
        }
        if (count > 0) {
            holder.getNewMsgImg().setVisibility(View.VISIBLE);
            holder.getMsgCountText().setVisibility(View.VISIBLE);
            holder.getMsgCountText().setText(count + "");
        } else {
            // Hidden explicitly, so a recycled row does not keep the previous user's badge.
            holder.getNewMsgImg().setVisibility(View.GONE);
            holder.getMsgCountText().setVisibility(View.GONE);
        }

        updateUserIcon(user.getIcon(), holder.getUserIconImg());

        // A new listener on each bind captures this row's user rather than whoever the recycled
        // view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MsgChatRoomFragmentActivity.class);
                intent.putExtra("chatUserId", user.getUserId());
                intent.putExtra("chatUserNickname", user.getNickname());
                intent.putExtra("chatUserIcon", user.getIcon());
                intent.putExtra("blackUserStatus", user.getBlackStatus());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private void updateUserIcon(String icon, final ImageView iconImg) {
        // The default head goes on first, so a recycled row doesn't show the previous user's
        // picture while loading or when nothing loads.
        iconImg.setBackgroundResource(resource.getDrawableId("mc_forum_head"));
        final String url = AsyncTaskLoaderImage.formatUrl(icon, "100x100");
        // The tag tells a recycled row's late image from its own.
        iconImg.setTag(url);
        // With no icon, or with picture mode off, the default head stays.
        if (StringUtil.isEmpty(icon) || !SharedPreferencesDB.getInstance(activity).getPicModeFlag()) {
            return;
        }
        asyncTaskLoaderImage.loadAsync(url, new AsyncTaskLoaderImage.BitmapImageCallback() {

            public void onImageLoaded(final Bitmap image, String imageUrl) {
                // The view is changed only inside the posted Runnable, on the handler's thread.
                mHandler.post(new Runnable() {

                    public void run() {
                        // The icon is applied only while the row still wants this URL; a null
                        // image leaves the default head.
                        if (image != null && url.equals(iconImg.getTag())) {
                            iconImg.setBackgroundDrawable(new BitmapDrawable(image));
                        }
                    }
                });
            }
        });
    }
}
