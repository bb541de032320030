/*
 * Lists users shielded on a board by reusing the shared banned/shielded manage screen, supplying
 * its data through UserManageService and starting the first load when it is created.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserManageService;
import com.brasanix.forum.android.service.impl.UserManageServiceImpl;

import java.util.List;

public class ShieldedManageActivity extends BaseBannedShieldedManageActivity implements MCConstant {

    private UserManageService userManageService;

    @Override
    public List<UserInfoModel> searchBannedShieldedUser(int boardId, int page, String keyword, int pageNum, int pageSize) {
        // Passes all arguments unchanged to the service. The list below works the same way without
        // a keyword.
        return userManageService.searchBannedShieldedUser(boardId, page, keyword, pageNum, pageSize);
    }

    @Override
    public List<UserInfoModel> getBannedShieldedUser(int boardId, int page, int pageNum, int pageSize) {
        return userManageService.getBannedShieldedUser(boardId, page, pageNum, pageSize);
    }

    @Override
    protected void initData() {
        super.initData();
        userManageService = new UserManageServiceImpl(this);

        Intent intent = getIntent();
        // boardId arrives as a long extra and is narrowed to int. Both the board and shieldedType
        // default to 0 when absent.
        boardId = (int) intent.getLongExtra("boardId", 0);
        type = intent.getIntExtra("shieldedType", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText(getString(resource.getStringId("mc_forum_shielded_manage")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the refresh header without firing the listener, then starts the first load
        // explicitly.
        pullToRefreshListView.onRefreshWithOutListener();
        onRefreshs();
    }
}
