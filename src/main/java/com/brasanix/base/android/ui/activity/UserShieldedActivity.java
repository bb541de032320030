/*
 * Gives the ban screen's flow to shielding: only the extras it reads, the title, and which
 * per-board flag counts as already applied differ.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;

import com.brasanix.forum.android.model.UserBoardInfoModel;

/**
 * Shields a user (extras shieldedType 1, shieldedUserId), as UserBannedActivity bans one.
 */
public class UserShieldedActivity extends UserBannedActivity {

    @Override
    protected void initType(Intent intent) {
        type = intent.getIntExtra("shieldedType", 1);
        targetUserId = intent.getLongExtra("shieldedUserId", 0);
    }

    @Override
    protected String getTitleName() {
        return "mc_forum_shielded";
    }

    @Override
    protected boolean hasMeasure(UserBoardInfoModel boardInfo) {
        // A board is ticked when the user is shielded there.
        return boardInfo.getIsShielded() == 1;
    }
}
