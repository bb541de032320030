/*
 * Followed-users screen on UserFriendsFrament. It loads followed users for userId page by page,
 * honoring isLocal, and replaces the parent's adapter with a FriendAdapter.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.android.ui.activity.adapter.FriendAdapter;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

public class UserFollowFragment extends UserFriendsFrament{

	@Override
	protected List<UserInfoModel> getUserFriendsList() {
		// Unlike the fan list, this call passes isLocal, so the service can choose its data
		// source.
		return userService.getUserFriendList(userId,currentPage,pageSize,isLocal);
	}
	
	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.initViews(inflater, container, savedInstanceState);
		
		// Built after super.initViews so that it uses the list and helpers the parent set up. The
		// click listener must be attached before the adapter is set on the list.
		adapter = new FriendAdapter(activity, userInfoList,
				mHandler, asyncTaskLoaderImage, inflater,
				0,mcAdHelper, pageSize,getAdPosition(),this);
		this.adapter.setClickListener(getFriendsClickListener());
		pullToRefreshListView.setAdapter(adapter);
		return view;
	}
}
