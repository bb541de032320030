/*
 * Reuses UserFriendsFrament's paging and views, but fetches rows from userService.getRecommendUser
 * with the inherited userId, currentPage, pageSize and isLocal.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

public class RecommendUserFragment extends UserFriendsFrament {

    @Override
    protected List<UserInfoModel> getUserFriendsList() {

        return userService.getRecommendUser(userId, currentPage, pageSize,
                isLocal);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        // Attaches the inherited adapter to the inherited list once super.initViews has run.
        pullToRefreshListView.setAdapter(adapter);
        return view;
    }
}
