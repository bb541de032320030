/*
 * Shows a forum management menu with six text entries and a back button; each entry opens its own
 * management screen. No data is loaded, so initData is empty, and the work happens in initViews
 * and in initWidgetActions, which uses the fields that initViews found. The banned and shielded
 * screens receive a boardId of 0 and a type code, while the other four screens get no extras.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class ForumManageActivity extends BaseActivity{

	private Button backBtn;
	private TextView moderatorManager;
	private TextView reportUserManage;
	private TextView reportTopicManage;
	private TextView bannedUserManage;
	private TextView shieldedUserManage;
	private TextView announceApplyManage;
	
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_manage_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		// Each id must exist in mc_forum_manage_activity; otherwise the field is null and the
		// later setOnClickListener call throws.
		moderatorManager = (TextView) findViewById(resource.getViewId("mc_forum_board_manage_text"));
		reportTopicManage = (TextView) findViewById(resource.getViewId("mc_forum_report_topic_manage_text"));
		bannedUserManage = (TextView) findViewById(resource.getViewId("mc_forum_banned_user_manage_text"));
		shieldedUserManage = (TextView) findViewById(resource.getViewId("mc_forum_shielded_user_manage_text"));
		reportUserManage = (TextView) findViewById(resource.getViewId("mc_forum_report_user_manage_text"));
		announceApplyManage = (TextView) findViewById(resource.getViewId("mc_forum_announce_text"));
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		moderatorManager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForumManageActivity.this,  ModeratorManageActivity.class);
                startActivity(intent);
			}
		});
		
		reportUserManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForumManageActivity.this,  ReportUserManageActivity.class);
                startActivity(intent);
			}
		});
		
		reportTopicManage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForumManageActivity.this,  ReportTopicManageActivity.class);
                startActivity(intent);
			}
		});
		
		bannedUserManage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForumManageActivity.this,  BannedManageActivity.class);
				// boardId is put as a long literal, so the receiving screen must read it as a
				// long; an int extra would not match getLongExtra.
				intent.putExtra("boardId", 0L);//整个论坛管理是0
	            intent.putExtra("bannedType", 4);//后台禁言是4
                startActivity(intent);
			}
		});
		
		shieldedUserManage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForumManageActivity.this,  ShieldedManageActivity.class);
				intent.putExtra("boardId", 0L);
	            // shieldedType is an int while boardId stays a long, matching the types used for
	            // the banned entry.
	            intent.putExtra("shieldedType", 1);//后台屏蔽是1
                startActivity(intent);
			}
		});
		
		announceApplyManage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForumManageActivity.this, AnnounceApplyManageActivity.class);
                startActivity(intent);
			}
		});
	}

	@Override
    protected List<String> getRecycledImgUrls() {
    	// This menu holds only text entries, so there are no image URLs and null is returned.
    	return null;
    }
}
