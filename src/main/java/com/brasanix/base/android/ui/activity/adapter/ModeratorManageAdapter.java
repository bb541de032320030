/*
 * Shows a list of moderators, one row per ModeratorModel: an icon, the nickname, and the names of
 * the moderator's boards joined with commas. Each row has three click targets. The follow button
 * opens a chat room with that user, the moderator button opens ModeratorActivity, and the icon
 * opens the user's profile. getView first gets a row through getConvertView, which reuses a
 * recycled view or inflates a new one and attaches a holder. It then fills the row with
 * updateModeratorAdapter and wires the clicks with initActionsModeratorAdapter. Icons load
 * asynchronously through the shared AsyncTaskLoaderImage, and the results are posted to the
 * supplied Handler.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.ModeratorActivity;
import com.brasanix.base.android.ui.activity.adapter.holder.ModeratorManageAdapterHolder;
import com.brasanix.base.android.ui.activity.fragmentActivity.MsgChatRoomFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCTouchUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModeratorModel;

import java.util.ArrayList;
import java.util.List;

public class ModeratorManageAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * The backing rows. The list starts empty, and setModeratorList replaces the whole reference,
     * so getModeratorList returns whichever list is current at that moment.
     */
    private List<ModeratorModel> moderatorList;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * Receives the Runnables posted from the image-load callbacks, so the icon views are only
     * changed on this handler's thread.
     */
    private Handler mHandler;

    private MCResource resource;

    private Context context;

    /**
     * Overwritten on every getView call, this field and holder only ever hold the row that was
     * bound most recently.
     */
    private ModeratorModel moderatorModel;

    private ModeratorManageAdapterHolder holder;

    public ModeratorManageAdapter(Context context,
            AsyncTaskLoaderImage asyncTaskLoaderImage, Handler mHandler) {
        // This context starts the chat and moderator activities and reads SharedPreferencesDB.
        // Icon clicks cast it to Activity, so it must be an Activity for that click to work.
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.mHandler = mHandler;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.resource = MCResource.getInstance(context);
        moderatorList = new ArrayList<ModeratorModel>();
    }

    @Override
    public int getCount() {
        return moderatorList.size();
    }

    @Override
    public Object getItem(int position) {
        return moderatorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same moderator gets a different id if the list is
        // reordered.
        return position;
    }

    public List<ModeratorModel> getModeratorList() {
        return moderatorList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row view must exist and carry its holder before the model can be bound, because the
        // holder is read back from the view's tag.
        convertView = getConvertView(convertView);
        moderatorModel = moderatorList.get(position);
        holder = (ModeratorManageAdapterHolder) convertView.getTag();
        updateModeratorAdapter(moderatorModel, holder, convertView);
        initActionsModeratorAdapter(moderatorModel, holder);

        return convertView;
    }

    /**
     * Reuses the given view if it carries a holder, otherwise inflates a new item view.
     */
    private View getConvertView(View convertView) {
        View infactedView = convertView;
        ModeratorManageAdapterHolder locakHolder = null;

        if (convertView == null) {
            infactedView = inflater.inflate(resource
                    .getLayoutId("mc_forum_moderator_manager_item"), null);
            locakHolder = new ModeratorManageAdapterHolder();
            initModeratorAdapterHolder(infactedView, locakHolder);
            infactedView.setTag(locakHolder);
        } else {
            locakHolder = (ModeratorManageAdapterHolder) convertView.getTag();
            infactedView = convertView;
        }
        // Catches a recycled view whose tag is null, which casts to a null holder. That view is
        // dropped and a fresh row is inflated and tagged, exactly as in the convertView == null
        // case.
        if (locakHolder == null) {
            infactedView = inflater.inflate(resource
                    .getLayoutId("mc_forum_moderator_manager_item"), null);
            locakHolder = new ModeratorManageAdapterHolder();
            initModeratorAdapterHolder(infactedView, locakHolder);
            infactedView.setTag(locakHolder);
        }
        return infactedView;
    }

    /**
     * Listeners are set again on every bind and capture that row's model. A recycled view
     * therefore never acts on the moderator it showed before.
     */
    private void initActionsModeratorAdapter(
            final ModeratorModel moderatorModel,
            ModeratorManageAdapterHolder holder) {
        holder.getFollowBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent chatIntent = new Intent(context,
                        MsgChatRoomFragmentActivity.class);
                // MsgChatRoomFragmentActivity receives the moderator's id and nickname under the
                // keys chatUserId and chatUserNickname.
                chatIntent.putExtra("chatUserId", moderatorModel.getUserId());
                chatIntent.putExtra("chatUserNickname", moderatorModel
                        .getNickname());
                context.startActivity(chatIntent);
            }
        });

        holder.getModeratorBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent moderatorIntent = new Intent(context,
                        ModeratorActivity.class);
                moderatorIntent.putExtra("userId", moderatorModel.getUserId());
                context.startActivity(moderatorIntent);
            }
        });
        holder.getIconImg().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs context to be an Activity, or this cast throws when the icon is clicked.
                MCForumHelper.gotoUserInfo((Activity) context, resource,
                        moderatorModel.getUserId());
            }
        });
    }

    private void initModeratorAdapterHolder(View convertView,
            ModeratorManageAdapterHolder holder) {
        holder.setIconImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_user_icon_img")));
        holder.setBoardText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_text")));
        holder.setUserNameText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_user_name_text")));
        holder.setFollowBtn((Button) convertView.findViewById(resource
                .getViewId("mc_forum_follow_user_btn")));
        holder.setModeratorBtn((Button) convertView.findViewById(resource
                .getViewId("mc_forum_moderator_btn")));
    }

    private void updateModeratorAdapter(ModeratorModel moderatorModel,
            ModeratorManageAdapterHolder holder, View convertView) {
        updateUserIconImage(moderatorModel.getIcon(), convertView,
                holder.getIconImg());
        holder.getUserNameText().setText(moderatorModel.getNickname());

        // Appends each board name followed by a comma. For example, boards "A" and "B" build
        // "A,B,".
        String boardName = "";
        for (int i = 0; i < moderatorModel.getBoardList().size(); i++) {
            boardName += moderatorModel.getBoardList().get(i).getBoardName()
                    + ",";
        }

        // Drops the trailing comma: "A,B," has length 4, so substring(0, 3) gives "A,B". With no
        // boards the string is empty, and Math.max keeps the end index at 0 instead of -1.
        holder.getBoardText().setText(
                boardName.substring(0, Math.max(0, boardName.length() - 1)));

        MCTouchUtil.createTouchDelegate(holder.getModeratorBtn(), 10);

    }

    private void updateUserIconImage(final String imageUrl, final View convertView,
            final ImageView iconImg) {
        // Shows the default head first, so a recycled row does not keep the previous user's
        // picture while loading, or when picture mode is off.
        iconImg.setBackgroundResource(resource.getDrawableId("mc_forum_head"));
        // The tag records which URL this icon view is waiting for. The callback compares against
        // it before drawing.
        iconImg.setTag(imageUrl);
        // Images are only requested when the picture-mode flag in SharedPreferencesDB is set.
        // Otherwise the default head stays.
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            String url = AsyncTaskLoaderImage.formatUrl(imageUrl, "100x100");
            asyncTaskLoaderImage.loadAsync(url,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {

                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            if (image != null) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The icon is looked up again from the row. The bitmap is
                                        // applied only if the view's tag still equals this
                                        // request's URL, or if both are null. If the row was
                                        // rebound to another moderator in the meantime, the stale
                                        // image is skipped.
                                        ImageView iconImg = (ImageView) convertView
                                                .findViewById(resource
                                                        .getViewId("mc_forum_user_icon_img"));
                                        if (image != null && !image.isRecycled()
                                                && (imageUrl == null ? iconImg.getTag() == null
                                                        : imageUrl.equals(iconImg.getTag()))) {
                                            iconImg
                                                    .setBackgroundDrawable(new BitmapDrawable(
                                                            image));
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up in this adapter.
     */
    public void setModeratorList(List<ModeratorModel> moderatorList) {
        this.moderatorList = moderatorList;
    }

}
