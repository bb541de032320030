/*
 * Reuses the report management screen for reported users. Each page is loaded from the user report
 * list, and the screen title is replaced after the base views are set up.
 */
package com.brasanix.base.android.ui.activity;

import com.brasanix.forum.android.model.ReportModel;

import java.util.List;

public class ReportUserManageActivity extends BaseReportManageActivity {

	@Override
	protected List<ReportModel> getReportManageList(int page, int pageSize) {
		return reportService.getReportUserList(page, pageSize);
	}
	@Override
	protected void initViews() {
		super.initViews();
		titleText.setText(getResources().getString(resource.getStringId("mc_forum_report_user_manage")));
	}
}
