/*
 * Shows the banned users of one board by feeding the inherited banned/shielded list screen from
 * UserManageServiceImpl. initData reads the board id and type from the intent, onCreate starts the
 * first refresh, and the two overrides forward paging and nickname search to the service.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserManageService;
import com.brasanix.forum.android.service.impl.UserManageServiceImpl;

import java.util.List;

public class BannedManageActivity extends BaseBannedShieldedManageActivity
		implements MCConstant {

	private UserManageService userManageService;

	@Override
	protected void initData() {
		super.initData();
		userManageService = new UserManageServiceImpl(BannedManageActivity.this);

		Intent intent = getIntent();
		// boardId arrives as a long and is narrowed to int; both extras default to 0 when absent.
		boardId = (int) intent.getLongExtra("boardId", 0);
		type = intent.getIntExtra("bannedType", 0);
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleText.setText(getString(resource
				.getStringId("mc_forum_banned_manage")));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the refreshing state without firing the refresh listener, then loads the first
		// page directly.
		pullToRefreshListView.onRefreshWithOutListener();
		onRefreshs();
	}

	@Override
	public List<UserInfoModel> getBannedShieldedUser(int boardId, int type, int curPage, int pageSize) {
		return userManageService.getBannedShieldedUser(boardId, type, curPage, pageSize);
	}

	@Override
	public List<UserInfoModel> searchBannedShieldedUser(int boardId, int type, String nicknameStr, int curPage, int pageSize) {
		return userManageService.searchBannedShieldedUser(boardId, type, nicknameStr, curPage, pageSize);
	}
}
