/*
 * Builds the list rows for users who are under one of two restrictions, picked by the type value,
 * and handles the actions on each row. getView reuses or inflates a row through
 * getBannedShieldedConvertView and its holder, then fills in the titles, name, board, reason and
 * period. It loads the avatar asynchronously and attaches click handlers. The cancel buttons
 * either open the matching edit screen (board id 0) or call UserManageService directly and drop
 * the row on success. The adapter shares its user list with the caller, so removals here change
 * that list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.UserBannedActivity;
import com.brasanix.base.android.ui.activity.UserShieldedActivity;
import com.brasanix.base.android.ui.activity.adapter.holder.BannedShieldedUserAdapterHolder;
import com.brasanix.base.android.ui.activity.fragmentActivity.MsgChatRoomFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCTouchUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserManageService;
import com.brasanix.forum.android.service.impl.UserManageServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class BannedShieldedUserListAdapter extends BaseAdapter implements MCConstant{

    private Activity activity;

    private List<UserInfoModel> userInfoList;

    private LayoutInflater inflater;

    private MCResource resource;
    
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    
    private Handler mHandler;
    
    /**
     * Restriction kind shown by every row: 4 selects the banned titles and button, 1 the shielded
     * ones, and any other value leaves titles and button visibility untouched.
     */
    private int type;
    
    private UserManageService userManageService;
    
    /**
     * Board the list belongs to; 0 switches both cancel buttons into "open the settings screen"
     * mode, any other value makes them cancel the restriction on that board.
     */
    private int boardId;

    /**
     * The list is kept by reference, not copied, so the row removals done by the cancel handlers
     * also change the caller's list. Each adapter creates its own UserManageServiceImpl from the
     * given activity.
     */
    public BannedShieldedUserListAdapter(Activity context, int type,
    		int boardId, List<UserInfoModel> userInfoList,
    		LayoutInflater inflater, AsyncTaskLoaderImage asyncTaskLoaderImage, Handler mHandler) {
        super();
        this.activity = context;
        this.type = type;
        this.boardId = boardId;
        this.userInfoList = userInfoList;
        this.inflater = inflater;
        this.resource = MCResource.getInstance(activity);
        this.mHandler = mHandler;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.userManageService = new UserManageServiceImpl(context);
    }
    
    /**
     * Returns a row view whose tag is always a fully initialised BannedShieldedUserAdapterHolder.
     * A null convertView inflates a new row; otherwise the recycled view is reused with its stored
     * holder.
     */
    private View getBannedShieldedConvertView(View convertView) {
    	View view = convertView;
    	BannedShieldedUserAdapterHolder holder = null;
        if (convertView == null) {
        	view = inflater.inflate(resource.getLayoutId("mc_forum_banned_shielded_manage_item"), null);
        	holder = new BannedShieldedUserAdapterHolder();
        	initBannedShieldedUserAdapterHolder(view, holder);
            view.setTag(holder);
        } else {
            holder = (BannedShieldedUserAdapterHolder)convertView.getTag();
        }
        
        // A recycled view whose tag holds no holder cannot be reused, so a new row is inflated
        // from the second layout and tagged. This keeps getView's cast of getTag() from yielding
        // null.
        if (holder == null) {
        	view = inflater.inflate(resource.getLayoutId("mc_forum_user_banned_shielded_item"), null);
        	holder = new BannedShieldedUserAdapterHolder();
        	initBannedShieldedUserAdapterHolder(view, holder);
            view.setTag(holder);
        }
        return view;
    }
    
    /**
     * Looks up every child view once and stores it in the holder, so getView can bind rows without
     * repeated findViewById calls. All ids come from MCResource by name, and both row layouts are
     * expected to contain these ids.
     */
    private void initBannedShieldedUserAdapterHolder(View view, BannedShieldedUserAdapterHolder holder) {
    	holder.setUserIconImage((ImageView) view.findViewById(resource.getViewId("mc_forum_user_icon_img")));
    	holder.setUserNameText((TextView)view.findViewById(resource.getViewId("mc_forum_user_name_text")));
    	holder.setChatBtn((Button)view.findViewById(resource.getViewId("mc_forum_chat_user_btn")));
    	holder.setCancelBannedBtn((Button)view.findViewById(resource.getViewId("mc_forum_banned_cancel_btn")));
    	holder.setCancelShieldedBtn((Button)view.findViewById(resource.getViewId("mc_forum_shielded_cancel_btn")));
    	
    	holder.setReasonTitleText((TextView)view.findViewById(resource.getViewId("mc_forum_reason_title_text")));
    	holder.setReasonText((TextView)view.findViewById(resource.getViewId("mc_forum_reason_text")));
    	holder.setTimeTitleText((TextView)view.findViewById(resource.getViewId("mc_forum_time_title_text")));
    	holder.setTimeText((TextView)view.findViewById(resource.getViewId("mc_forum_time_text")));
    	holder.setBoardTitleText((TextView)view.findViewById(resource.getViewId("mc_forum_board_title_text")));
    	holder.setBoardText((TextView)view.findViewById(resource.getViewId("mc_forum_board_text")));
    }
    
    /**
     * Starts the avatar download for one row; the default head image set by getView stays in place
     * when picture mode is off or no bitmap arrives.
     */
    private void updateUserIconImage(final String iconUrl, final View convertView, ImageView userIconImg) {
        // The URL tag marks which icon this ImageView currently expects. When the row is recycled
        // for another user, the tag changes, and the posted run for the old download sees the
        // mismatch and draws nothing.
        userIconImg.setTag(iconUrl);
        // Avatars are fetched only when the shared-preferences picture-mode flag is on. The URL is
        // formatted with the "100x100" size before loading.
        if (SharedPreferencesDB.getInstance(activity).getPicModeFlag()) {
        	String imageUrl = AsyncTaskLoaderImage.formatUrl(iconUrl, "100x100");
            AsyncTaskLoaderImage.BitmapImageCallback bitmapImageCallback = new AsyncTaskLoaderImage.BitmapImageCallback() {
                @Override
                public void onImageLoaded(final Bitmap image, final String imageUrl) {
                	if (image != null) {
                		mHandler.post(new Runnable(){

                            @Override
                            public void run() {
                            	ImageView userIconImg = (ImageView)convertView.findViewById(resource.getViewId("mc_forum_user_icon_img"));
                                // Skips a bitmap that was recycled between loading and this posted
                                // run, or whose row has since been bound to another icon.
                                if (image != null && !image.isRecycled() && userIconImg.getTag() == iconUrl) {
                                	userIconImg.setBackgroundDrawable(new BitmapDrawable(image));
                                }
                            }
                        });
                	}
                }
            };
            // The callback only posts to mHandler, so the ImageView is touched from the handler's
            // thread rather than from wherever the loader delivers the bitmap.
            asyncTaskLoaderImage.loadAsync(imageUrl, bitmapImageCallback);
        }
    }

    @Override
    public int getCount() {
        return getUserInfoList().size();
    }

    @Override
    public Object getItem(int position) {
        return getUserInfoList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the user id, not the position, so ids stay tied to users after rows are
        // removed.
        return getUserInfoList().get(position).getUserId();
    }

    public List<UserInfoModel> getUserInfoList() {
        return userInfoList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int currentPos = position;
        final UserInfoModel userInfoModel = userInfoList.get(currentPos);
        View view = getBannedShieldedConvertView(convertView);
        BannedShieldedUserAdapterHolder holder = (BannedShieldedUserAdapterHolder)view.getTag();
        
        // 4: banned, 1: shielded
        if (type == 4) {
        	holder.getReasonTitleText().setText(activity.getResources().getString(resource.getStringId("mc_forum_banned_reason_str")));
        	holder.getTimeTitleText().setText(activity.getResources().getString(resource.getStringId("mc_forum_banned_time_str")));
        	holder.getBoardTitleText().setText(activity.getResources().getString(resource.getStringId("mc_forum_banned_board")));
        	// With no specific board, the cancel button is relabelled as a settings entry,
        	// matching the click handler below, which then opens UserBannedActivity instead of
        	// cancelling.
        	if (boardId == 0) {
        		holder.getCancelBannedBtn().setText(activity.getResources().getString(resource.getStringId("mc_forum_banned_setting")));
        	}
        	// Only the button for the current type is visible; the other is set to GONE so a
        	// recycled row never shows both.
        	holder.getCancelBannedBtn().setVisibility(View.VISIBLE);
        	holder.getCancelShieldedBtn().setVisibility(View.GONE);
        } else if (type == 1) {
        	holder.getReasonTitleText().setText(activity.getResources().getString(resource.getStringId("mc_forum_shielded_reason_str")));
        	holder.getTimeTitleText().setText(activity.getResources().getString(resource.getStringId("mc_forum_shielded_time_str")));
        	holder.getBoardTitleText().setText(activity.getResources().getString(resource.getStringId("mc_forum_shielded_board")));
        	if (boardId == 0) {
        		holder.getCancelShieldedBtn().setText(activity.getResources().getString(resource.getStringId("mc_forum_shielded_setting")));
        	}
        	holder.getCancelShieldedBtn().setVisibility(View.VISIBLE);
        	holder.getCancelBannedBtn().setVisibility(View.GONE);
        }

        // Passes the cancel-banned button and 10 to MCTouchUtil.createTouchDelegate on every bind,
        // whichever type is shown.
        MCTouchUtil.createTouchDelegate(holder.getCancelBannedBtn(), 10);
        
        // Resets the avatar to the default head before the async load, so a recycled row does not
        // keep the previous user's picture while loading.
        holder.getUserIconImage().setBackgroundResource(resource.getDrawableId("mc_forum_head"));
        
        // user icon
        updateUserIconImage(userInfoModel.getIcon(), view, holder.getUserIconImage());
        
        // Names of up to 12 characters are shown whole; longer ones keep the first 11 characters
        // plus "...", e.g. a 15-character name becomes 11 + 3 = 14 characters.
        if (userInfoModel.getNickname().length() <= 12) {
        	holder.getUserNameText().setText(userInfoModel.getNickname());
        } else {
        	holder.getUserNameText().setText(userInfoModel.getNickname().substring(0, 11) + "...");
        }
        
        // 显示版块
        if (!StringUtil.isEmpty(userInfoModel.getUserBoardInfoList().get(0).getBoardName())) {
        	// Only the first board entry is shown, so every user's board list must hold at least
        	// one entry; an empty board name leaves the board text unchanged.
        	holder.getBoardText().setText(userInfoModel.getUserBoardInfoList().get(0).getBoardName());
        } 
        
        // A missing or empty reason is replaced by the localized "unknown reason" string.
        if (!StringUtil.isEmpty(userInfoModel.getReasonStr())) {
        	holder.getReasonText().setText(userInfoModel.getReasonStr());
        } else {
        	holder.getReasonText().setText(activity.getResources().getString(resource.getStringId("mc_forum_unknown_reason")));
        }
        
        // The period is shown as start date, the localized "to" string, then end date,
        // concatenated as given by the model.
        holder.getTimeText().setText(userInfoModel.getBannedShieldedStartDate() + activity.getResources().getString(resource.getStringId("mc_forum_to_str")) + userInfoModel.getBannedShieldedDate());
        
        holder.getUserIconImage().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the user's profile via MCForumHelper.
                MCForumHelper.gotoUserInfo(activity, resource,userInfoModel.getUserId());
            }
        });
        
        holder.getChatBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// Opens the chat screen for this user, passing id, nickname, icon and black-list
				// status as extras under the keys that activity reads.
				Intent intent = new Intent(activity, MsgChatRoomFragmentActivity.class);
				intent.putExtra("chatUserId", userInfoModel.getUserId());
				intent.putExtra("chatUserNickname", userInfoModel.getNickname());
				intent.putExtra("chatUserIcon", userInfoModel.getIcon());
				intent.putExtra("blackUserStatus", userInfoModel.getBlackStatus());
				activity.startActivity(intent);
            }
        });

        holder.getCancelBannedBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Board id 0 means no single board, so instead of cancelling, the handler opens
                // the ban or shield screen for this user with board id -1 passed as a long extra.
                // A type other than 4 or 1 does nothing here.
                if (boardId == 0) {
                	if (type == 4) {
                		Intent intent = new Intent(activity, UserBannedActivity.class);
                		intent.putExtra("bannedType", 4);
                		intent.putExtra("bannedUserId", userInfoModel.getUserId());
                		intent.putExtra("boardId", -1l);
                		activity.startActivity(intent);
                	} else if (type == 1) {
                		Intent intent = new Intent(activity, UserShieldedActivity.class);
                		intent.putExtra("shieldedType", 1);
                		intent.putExtra("shieldedUserId", userInfoModel.getUserId());
                		intent.putExtra("boardId", -1l);
                		activity.startActivity(intent);
                	}
                	
                } else {
                	// Cancels synchronously on this click. A non-empty result is an error code,
                	// shown through MCForumErrorUtil, and null means success.
                	String ret = userManageService.cancelBannedShielded(type, userInfoModel.getUserId(), boardId);
                	if (!StringUtil.isEmpty(ret)) {
                		Toast.makeText(activity, 
                				MCForumErrorUtil.convertErrorCode(activity, ret), Toast.LENGTH_LONG).show();
            		}
                	// Success is tested with null, not emptiness, so an empty-string result shows
                	// neither the error nor the success toast and keeps the row.
                	if (ret == null) {
            			Toast.makeText(activity, resource.getStringId(
            					"mc_forum_cancel_banned_succ"), 
            					Toast.LENGTH_LONG).show();
            			// currentPos is the position captured when this row was bound; removing it
            			// and calling notifyDataSetChanged rebinds the remaining rows with fresh
            			// positions.
            			userInfoList.remove(currentPos);
            			notifyDataSetChanged();
            		}
                }
            }
        });
        
        // Same behaviour as the cancel-banned handler, differing only in the success message. The
        // type field, not the button, decides which screen opens or what the service cancels.
        holder.getCancelShieldedBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boardId == 0) {
                	if (type == 4) {
                		Intent intent = new Intent(activity, UserBannedActivity.class);
                		intent.putExtra("bannedType", 4);
                		intent.putExtra("bannedUserId", userInfoModel.getUserId());
                		intent.putExtra("boardId", -1l);
                		activity.startActivity(intent);
                	} else if (type == 1) {
                		Intent intent = new Intent(activity, UserShieldedActivity.class);
                		intent.putExtra("shieldedType", 1);
                		intent.putExtra("shieldedUserId", userInfoModel.getUserId());
                		intent.putExtra("boardId", -1l);
                		activity.startActivity(intent);
                	}
                } else {
                	String ret = userManageService.cancelBannedShielded(type, userInfoModel.getUserId(), boardId);
                	if (!StringUtil.isEmpty(ret)) {
                		Toast.makeText(activity, 
                				MCForumErrorUtil.convertErrorCode(activity, ret), Toast.LENGTH_LONG).show();
            		}
                	if (ret == null) {
            			Toast.makeText(activity, resource.getStringId(
            					"mc_forum_cancel_shielded_succ"), 
            					Toast.LENGTH_LONG).show();
            			userInfoList.remove(currentPos);
            			notifyDataSetChanged();
            		}
                }
            }
        });
        return view;
    }
    
    /**
     * Replaces the list without calling notifyDataSetChanged; the caller must notify for the view
     * to refresh.
     */
    public void setUserInfoList(List<UserInfoModel> userInfoList) {
        this.userInfoList = userInfoList;
    }

}
