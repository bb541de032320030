/*
 * Renders a chat conversation as a list with two row layouts. Messages whose sender id equals
 * userId use the current-user layout, and all other messages use the chat-user layout. Each row
 * shows one of three bodies depending on the message type: text with faces, an audio view, or an
 * image that opens the full image viewer. Clicking a row that has a sound starts MediaService. The
 * constructor starts UserInfoAsynTask to fetch the current user's profile; when it arrives the
 * adapter stores it and asks the list to redraw so that user's icon appears. updateReceivePlayImg
 * receives playback state from outside, copies it into the matching message, and updates the
 * visible audio view directly by its tag.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.holder.MsgChatUserAdapterHolder;
import com.brasanix.base.android.ui.activity.adapter.holder.MsgCurrentUserAdapterHolder;
import com.brasanix.base.android.ui.activity.fragmentActivity.ImageViewerFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.android.ui.activity.service.MediaService;
import com.brasanix.base.android.ui.activity.view.MCBaseMsgAudioView;
import com.brasanix.base.android.ui.activity.view.MCMsgChatAudioView;
import com.brasanix.base.android.ui.activity.view.MCMsgCurrAudioView;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.ImageCache;
import com.brasanix.base.forum.android.util.MCFaceUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.ad.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgChatRoomListAdapter extends BaseAdapter implements MCConstant {

    private LayoutInflater inflater;

    private List<HeartMsgModel> messageList;

    private MCResource forumResource;

    private Handler mHandler;

    /**
     * The sender id whose messages use the current-user layout. It is also the id fetched by
     * UserInfoAsynTask and opened when that layout's icon is clicked.
     */
    private long userId;

    /**
     * Icon URL drawn on every row that was not sent by userId.
     */
    private String chatUserIcon;

    private Context context;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * Starts as an empty UserInfoModel. It is replaced when UserInfoAsynTask succeeds and set to
     * null when the task reports an error code; while it is null, current-user rows skip loading
     * the icon.
     */
    private UserInfoModel currUserModel;

    /**
     * Rebuilt at the start of every getView, so image clicks pass the viewer the image list as it
     * is at the latest bind.
     */
    private ArrayList<RichImageModel> richImageModelList;
    
    /**
     * for play sound use.
     */
    private ListView listView;

    /**
     * Loads the profile for a single user id in the background and publishes the result to
     * currUserModel on the main thread.
     */
    private class UserInfoAsynTask extends
            AsyncTask<Long, Void, UserInfoModel> {

        @Override
        protected void onPostExecute(UserInfoModel result) {
           
            if (result != null) {
                // A non-empty error code counts as failure. A null result leaves currUserModel
                // unchanged.
                if (result.getErrorCode() != null
                        && !"".equals(result.getErrorCode())) {
                    
                    currUserModel = null;
                } else {
                    currUserModel = result;
                    // Redraws the rows so that current-user rows pick up the icon URL that just
                    // arrived.
                    notifyDataSetInvalidated();
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            
        }

        @Override
        protected UserInfoModel doInBackground(Long... params) {
            // Only the first id passed to execute is used.
            long uid = params[0];
            return new UserServiceImpl(context).getUserInfo(uid);
        }

    }

    public MsgChatRoomListAdapter(Context context, long userId,
            String chatUserIcon, List<HeartMsgModel> messageList,
            Handler mHandler, ListView listView, AsyncTaskLoaderImage asyncTaskLoaderImage) {
        this.context = context;
        this.userId = userId;
        // Started before most fields are set. doInBackground only needs context, which is assigned
        // just above, and onPostExecute is delivered to the main thread later.
        new UserInfoAsynTask().execute(Long.valueOf(userId));
        this.messageList = messageList;
        this.chatUserIcon = chatUserIcon;
        this.mHandler = mHandler;

        forumResource = MCResource.getInstance(context);
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.currUserModel = new UserInfoModel();
    }
    
    /**
     * Collects the content of every type-2 message, in list order, as a RichImageModel. Type 2 is
     * the image branch in the row builders. The result is the image list handed to the viewer.
     */
    private ArrayList<RichImageModel> getAllImageUrl(
            List<HeartMsgModel> messageList) {
        ArrayList<RichImageModel> richImageModelList = new ArrayList<RichImageModel>();
        RichImageModel imageModel;
        for (int i = 0; i < messageList.size(); i++) {
            HeartMsgModel heartMsgModel = messageList.get(i);
            if (heartMsgModel.getType() == 2) {
                imageModel = new RichImageModel();
                imageModel.setImageUrl(heartMsgModel.getContent());
                richImageModelList.add(imageModel);
            }
        }
        return richImageModelList;
    }

    private View getChatUserView(final HeartMsgModel messageModel,
            View converView, ViewGroup parent) {
        View infactedView = converView;
        MsgChatUserAdapterHolder holder = null;

        if (converView == null) {
            infactedView = inflater.inflate(forumResource
                    .getLayoutId("mc_forum_msg_chat_user_item"), null);
            holder = new MsgChatUserAdapterHolder();
            initMsgChatUserAdapterHolder(infactedView, holder);
            infactedView.setTag(holder);
        } else {
            // A recycled view from the other layout carries the other holder type. That makes the
            // cast throw, so a fresh chat-user row is inflated instead.
            try {
                holder = (MsgChatUserAdapterHolder) converView.getTag();
            } catch (ClassCastException e) {
                infactedView = inflater.inflate(forumResource
                        .getLayoutId("mc_forum_msg_chat_user_item"), null);
                holder = new MsgChatUserAdapterHolder();
                initMsgChatUserAdapterHolder(infactedView, holder);
                infactedView.setTag(holder);
            }
        }

        // Every row from the other participant uses the same chatUserIcon, whichever message it
        // shows.
        setMsgChatRoomUserIcon(chatUserIcon, holder.getUserIcon());
        
        SoundModel soundModel = messageModel.getSoundModel();
        // Type 1 shows the content as text, passed through MCFaceUtil. Type 3 shows the audio
        // view, and type 2 shows the image view. Each branch hides the other two body views, so a
        // recycled row does not keep another message's body.
        if (messageModel.getType() == 1) {
            holder.getAudioView().setVisibility(View.GONE);
            holder.getImgView().setVisibility(View.GONE);
            holder.getContent().setVisibility(View.VISIBLE);
            MCFaceUtil.setStrToFace(holder.getContent(), messageModel
                    .getContent(), context);
        } else if(messageModel.getType() == 3){
            if (soundModel != null) {
                holder.getAudioView().setVisibility(View.VISIBLE);
                holder.getContent().setVisibility(View.GONE);
                holder.getImgView().setVisibility(View.GONE);
                // The sound path becomes the audio view's tag, so updateReceivePlayImg can find
                // this view with findViewWithTag.
                holder.getAudioView().setTag(soundModel.getSoundPath());
                holder.getAudioView().updateView(soundModel);
            }

        } else if(messageModel.getType() == 2) {
            holder.getContent().setVisibility(View.GONE);
            holder.getAudioView().setVisibility(View.GONE);
            holder.getImgView().setVisibility(View.VISIBLE);
            // Requests the image in 320x480 form. The click below passes the unformatted content
            // URL to the viewer as imageUrl.
            updateImageView(AsyncTaskLoaderImage.formatUrl(messageModel
                    .getContent(), "320x480"), holder.getImgView());

            holder.getImgView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent imageViewerIntent = new Intent(context,
                            ImageViewerFragmentActivity.class);
                    imageViewerIntent.putExtra("richImageList",
                            richImageModelList);
                    imageViewerIntent.putExtra("imageUrl", messageModel
                            .getContent());
                    context.startActivity(imageViewerIntent);
                }
            });
        }

        // Timestamps are formatted by DateUtil from the message's createDate.
        holder.getChatTime().setText(
                DateUtil.getFormatTime(messageModel.getCreateDate()));
        
        initMsgChatUserIconListener(holder, messageModel);

        return infactedView;
    }

    private View getCurrUserView(final HeartMsgModel messageModel,
            View converView, final ViewGroup parent) {
        View infactedView = converView;
        MsgCurrentUserAdapterHolder holder = null;

        if (converView == null) {
            infactedView = inflater.inflate(forumResource
                    .getLayoutId("mc_forum_msg_current_user_item"), null);

            holder = new MsgCurrentUserAdapterHolder();
            inidMsgCurrentUserAdapterHolder(infactedView, holder);
            infactedView.setTag(holder);
        } else {
            try {
                // As in getChatUserView, a recycled chat-user row fails this cast and is replaced
                // by a freshly inflated current-user row.
                holder = (MsgCurrentUserAdapterHolder) converView.getTag();
            } catch (ClassCastException e) {
                infactedView = inflater.inflate(forumResource
                        .getLayoutId("mc_forum_msg_current_user_item"), null);

                holder = new MsgCurrentUserAdapterHolder();
                inidMsgCurrentUserAdapterHolder(infactedView, holder);
                infactedView.setTag(holder);
            }

        }
        
        // Clears any listener left on a recycled view. getView then attaches the sound-playing
        // listener after this method returns.
        infactedView.setOnClickListener(null);

        if (currUserModel != null) {
            setMsgChatRoomUserIcon(currUserModel.getIcon(),
                    holder.getUserIcon());
        }
        
        SoundModel soundModel = messageModel.getSoundModel();
        if (messageModel.getType() == 1) {
            holder.getContent().setVisibility(View.VISIBLE);
            holder.getAudioView().setVisibility(View.GONE);
            holder.getImgView().setVisibility(View.GONE);
            MCFaceUtil.setStrToFace(holder.getContent(), messageModel
                    .getContent(), context);
        } else if(messageModel.getType() == 3){
            if (soundModel != null) {
                holder.getContent().setVisibility(View.GONE);
                holder.getImgView().setVisibility(View.GONE);
                holder.getAudioView().setVisibility(View.VISIBLE);
                holder.getAudioView().setTag(soundModel.getSoundPath());
                holder.getAudioView().updateView(soundModel);
            }
        } else if(messageModel.getType() == 2) {
            holder.getContent().setVisibility(View.GONE);
            holder.getAudioView().setVisibility(View.GONE);
            holder.getImgView().setVisibility(View.VISIBLE);
            updateImageView(AsyncTaskLoaderImage.formatUrl(messageModel
                    .getContent(), "320x480"), holder.getImgView());
            holder.getImgView().setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent imageViewerIntent = new Intent(context,
                            ImageViewerFragmentActivity.class);
                    imageViewerIntent.putExtra("richImageList", richImageModelList);
                    imageViewerIntent.putExtra("imageUrl", messageModel
                            .getContent());
                    context.startActivity(imageViewerIntent);
                }
            });
        }

        holder.getChatTime().setText(
                DateUtil.getFormatTime(messageModel.getCreateDate()));
        
        // Send status 0 hides both the spinner and the status text. Status -2 shows the status
        // text without the spinner, and -1 shows the spinner only. Any other value leaves both as
        // the recycled view had them.
        if (messageModel.getSendStatus() == 0) {
            holder.getLoading().hide();
            holder.getSendStatus().setVisibility(View.INVISIBLE);
        } else if (messageModel.getSendStatus() == -2) {
            holder.getLoading().hide();
            holder.getSendStatus().setVisibility(View.VISIBLE);
        } else if (messageModel.getSendStatus() == -1) {
            holder.getLoading().show();
            holder.getSendStatus().setVisibility(View.INVISIBLE);
        }
        
        initMsgCurrentUserIconListener(holder, messageModel);
        return infactedView;
    }

    /**
     * Looks up each child view of the current-user layout once and stores it in the holder, so
     * rebinding a row does not search the view tree again.
     */
    private void inidMsgCurrentUserAdapterHolder(View converView,
            MsgCurrentUserAdapterHolder holder) {

        holder.setUserIcon((Button) converView.findViewById(forumResource
                .getViewId("mc_forum_current_user_img")));

        holder.setContent((TextView) converView.findViewById(forumResource
                .getViewId("mc_forum_current_user_content_text")));

        holder.setChatTime((TextView) converView.findViewById(forumResource
                .getViewId("mc_forum_current_user_time_text")));

        holder.setSendStatus((TextView) converView
                .findViewById(forumResource
                        .getViewId("mc_forum_current_user_send_status")));
        
        holder.setAudioView((MCMsgCurrAudioView) converView.findViewById(forumResource.getViewId("mc_forum_msg_curr_audio_view")));
        holder.setLoading((MCProgressBar) converView.findViewById(forumResource.getViewId("mc_forum_current_loading")));
        
        holder.setImgView((ImageView) converView.findViewById(forumResource.getViewId("mc_forum_msg_curr_img_view")));
    }

    /**
     * Same as the current-user holder, but for the chat-user layout, which has no send-status text
     * and no loading bar.
     */
    private void initMsgChatUserAdapterHolder(View converView,
            MsgChatUserAdapterHolder holder) {
        holder.setUserIcon((Button) converView.findViewById(forumResource
                .getViewId("mc_forum_chat_user_icon_img")));

        holder.setContent((TextView) converView.findViewById(forumResource
                .getViewId("mc_forum_chat_user_content_text")));

        holder.setChatTime((TextView) converView.findViewById(forumResource
                .getViewId("mc_forum_chat_user_time_text")));
        
        holder.setAudioView((MCMsgChatAudioView) converView.findViewById(forumResource.getViewId("mc_forum_msg_chat_audio_view")));
        
        holder.setImgView((ImageView) converView.findViewById(forumResource.getViewId("mc_forum_msg_chat_img_view")));
    }

    private void initMsgChatUserIconListener(MsgChatUserAdapterHolder holder, final HeartMsgModel model) {
        holder.getUserIcon().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the profile of the message's sender. The cast requires context to be an
                // Activity.
                MCForumHelper.gotoUserInfo((Activity) context, forumResource, model.getFormUserId());
            }
        });
    }
    
    private void initMsgCurrentUserIconListener(MsgCurrentUserAdapterHolder holder, final HeartMsgModel model) {
        holder.getUserIcon().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Always opens userId's profile, because every current-user row belongs to that
                // user.
                MCForumHelper.gotoUserInfo((Activity) context, forumResource, userId);
            }
        });
    }

    public String getChatUserIcon() {
        return chatUserIcon;
    }

    @Override
    public int getCount() {
        return getMessageList().size();
    }

    @Override
    public HeartMsgModel getItem(int position) {
        return getMessageList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the message's own id as the item id, unlike a position.
        return getMessageList().get(position).getMsgId();
    }

    public List<HeartMsgModel> getMessageList() {
        return messageList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rebuilt on every bind, so images added to messageList after construction are included
        // when the viewer opens.
        richImageModelList = getAllImageUrl(messageList);

        final HeartMsgModel messageModel = messageList.get(position);
        // Picks the layout by comparing the sender with userId. Both builders replace a recycled
        // view of the wrong layout, so the views can be mixed freely.
        if (userId == messageModel.getFormUserId()) {
            convertView = getCurrUserView(messageModel, convertView, parent);
        } else {
            convertView = getChatUserView(messageModel, convertView, parent);
        }
        
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Reads the item when the click happens, not when the row is bound. It only starts
                // MediaService when the message has a SoundModel, and tags the request with
                // context.toString().
                SoundModel soundModel = getItem(position).getSoundModel();
                if (soundModel != null) {
                    Intent intent = new Intent(context, MediaService.class);
                    intent.putExtra("service_model", soundModel);
                    intent.putExtra("service_tag", context.toString());
                    context.startService(intent);
                }
            }
        });

        return convertView;
    }
    
    private void setMsgChatRoomUserIcon(String url, final Button userIcon) {
        // Does nothing when picture mode is off, so the icon keeps whatever background the view
        // already has. When a drawable loads, it is posted to mHandler and set as the button's
        // background.
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            ImageCache.getInstance(context).loadAsync(
                    ImageCache.formatUrl(url, "100x100"),
                    new ImageCache.ImageCallback() {

                        @Override
                        public void onImageLoaded(final Drawable image,
                                String imageUrl) {
                            if (image != null) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (image != null) {
                                            userIcon
                                                    .setBackgroundDrawable(image);
                                        }
                                    }
                                });
                            }
                        }
                    });

        }
    }

    private void updateImageView(String url, final ImageView imageView) {
        final String requestUrl = url;
        // Tags the view with the requested URL before loading. The posted Runnable then applies
        // the bitmap only if the view still has that tag, which drops results for rows recycled in
        // the meantime.
        imageView.setTag(requestUrl);
        if (SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            asyncTaskLoaderImage.loadAsync(url,
                    new AsyncTaskLoaderImage.BitmapImageCallback() {

                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            // Posts even when the image is null. The null check happens inside
                            // run, on the handler's thread.
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (image != null
                                            && requestUrl != null
                                            && requestUrl.equals(imageView.getTag())) {
                                        imageView.setImageBitmap(image);
                                    }
                                }
                            });
                        }

                    });
        }
    }
    public void setChatUserIcon(String chatUserIcon) {
        this.chatUserIcon = chatUserIcon;
    }

    public void setMessageList(List<HeartMsgModel> messageList) {
        // Replaces the list reference. getCount, getItem and getView all read the new list from
        // then on.
        this.messageList = messageList;
    }

    /**
     * Called with the latest playback state for a sound. It updates the model so later binds show
     * that state, then redraws the visible row without a full notifyDataSetChanged.
     */
    public void updateReceivePlayImg(SoundModel soundModel) {
        if(soundModel == null){
            return;
        }
        
        int size = messageList.size();
        for (int i = 0; i < size; i++) {
            HeartMsgModel heartMsg = messageList.get(i);
            if(heartMsg.getType() == 3){
                SoundModel temp = heartMsg.getSoundModel();
                // Matches on sound path. Only the first type-3 message with that path gets the
                // status, progress and position copied in, and then the loop stops.
                if(temp != null && temp.getSoundPath().equals(soundModel.getSoundPath())){
                    temp.setPalyStatus(soundModel.getPalyStatus());
                    temp.setPlayProgress(soundModel.getPlayProgress());
                    temp.setCurrentPosition(soundModel.getCurrentPosition());
                    messageList.set(i, heartMsg);
                    break;
                }
            }
        }
        
        MCLogUtil.i(MsgChatRoomListAdapter.class.getSimpleName(), "soundModel.getPalyStatus() "+soundModel.getPalyStatus());
        // Finds the on-screen audio view through the sound-path tag set at bind time. If that row
        // is not visible, nothing is found and only the model is updated.
        MCBaseMsgAudioView currAudioView = (MCBaseMsgAudioView) listView.findViewWithTag(soundModel.getSoundPath());
        if(currAudioView != null){
            MCLogUtil.i(MsgChatRoomListAdapter.class.getSimpleName(), "view.updateView(soundModel)");
            currAudioView.updateView(soundModel);
        } 
    }
}
