/*
 * Backs the mention-friend picker with a mix of section divider rows and user name rows. Entries
 * with userId -1 act as markers: roleNum 8 or 16 gives an admin header, 2 gives a friends header,
 * and -1 gives an untitled divider. These rows are inflated fresh each time. All other entries use
 * a recycled name row whose TextView is kept in a MentionFriendAdapterHolder tag.
 */
package com.brasanix.base.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.holder.MentionFriendAdapterHolder;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

public class MetionFriendAdapter extends BaseAdapter {

	private List<UserInfoModel> userInfoList;
	private LayoutInflater inflater;
	private MCResource forumResource;
	/**
	 * Kept as a field, but reassigned on every name-row bind, so it holds only the most recently
	 * bound row's holder.
	 */
	private MentionFriendAdapterHolder holder;
	
	public MetionFriendAdapter(Context context, List<UserInfoModel> userInfoList) {
		this.userInfoList = userInfoList;
		inflater = LayoutInflater.from(context);
		forumResource = MCResource.getInstance(context);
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
		// The position doubles as the item id.
		return position;
	}
	
	public List<UserInfoModel> getUserInfoList() {
		return userInfoList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		UserInfoModel userInfoModel = userInfoList.get(position);
		// A userId of -1 with any roleNum other than 8, 16, 2 or -1 falls through and is shown as
		// an ordinary name row.
		if(userInfoModel.getUserId() == -1) {
			if(userInfoModel.getRoleNum() == 8 || userInfoModel.getRoleNum() == 16) {
				view = inflater.inflate(forumResource.getLayoutId("mc_forum_mention_friends_divider_item"), null);
				TextView titleText = (TextView) view.findViewById(forumResource.getViewId("mc_forum_posts_mention_friends_title_text"));
				// The int string resource id is passed straight to setText, which looks the string
				// up.
				titleText.setText(forumResource.getStringId("mc_forum_posts_mention_friend_admin"));
				return view;
			} else if (userInfoModel.getRoleNum() == 2) {
				view = inflater.inflate(forumResource.getLayoutId("mc_forum_mention_friends_divider_item"), null);
				TextView titleText = (TextView) view.findViewById(forumResource.getViewId("mc_forum_posts_mention_friends_title_text"));
				titleText.setText(forumResource.getStringId("mc_forum_my_friends"));
				return view;
			} else if (userInfoModel.getRoleNum() == -1) {
				view = inflater.inflate(forumResource.getLayoutId("mc_forum_mention_friends_divider_item"), null);
				return view;
			}
			
		} 
		
		// convertView may be a divider row, which has no tag set. That case yields a null holder
		// and is handled below.
		if(convertView == null) {
			view = inflater.inflate(forumResource.getLayoutId("mc_forum_mention_friend_item"), null);
			holder = new MentionFriendAdapterHolder();
			holder.setNameText((TextView) view.findViewById(forumResource.getViewId("mc_forum_mention_friend_name_text")));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MentionFriendAdapterHolder) view.getTag();
		}
		
		// A recycled divider view gives a null holder, so a proper name row is inflated instead.
		if(holder == null) {
			view = inflater.inflate(forumResource.getLayoutId("mc_forum_mention_friend_item"), null);
			holder = new MentionFriendAdapterHolder();
			holder.setNameText((TextView) view.findViewById(forumResource.getViewId("mc_forum_mention_friend_name_text")));
			view.setTag(holder);
		}
		holder.getNameText().setText(userInfoModel.getNickname());
		return view;
	}

	public void setUserInfoList(List<UserInfoModel> userInfoList) {
		this.userInfoList = userInfoList;
	}

	
}
