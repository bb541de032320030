/*
 * Follower list screen reusing UserFriendsFrament, which swaps in the service call that fetches
 * fans for userId page by page.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

public class UserFanFragment extends UserFriendsFrament{
	
	@Override
	protected List<UserInfoModel> getUserFriendsList() {
		return userService.getUserFanList(userId,currentPage,pageSize);
	}
	
	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initViews(inflater, container, savedInstanceState);
		// Re-attaches the inherited adapter after the parent has built the views.
		pullToRefreshListView.setAdapter(adapter);
		return view;
	}
}
