/*
 * Stores two TextViews and one LinearLayout behind getter and setter pairs with no other logic.
 * Each field stays null until its setter runs.
 */
package com.brasanix.base.android.ui.activity.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class ReportTopicManageAdapterHolder {
		private TextView boardName;
		private TextView topicTitle;
		private LinearLayout ReportTopicBox;
		public TextView getBoardName() {
			return boardName;
		}
		public LinearLayout getReportTopicBox() {
			return ReportTopicBox;
		}
		public TextView getTopicTitle() {
			return topicTitle;
		}
		public void setBoardName(TextView boardName) {
			this.boardName = boardName;
		}
		/**
		 * The field name starts with a capital letter, so it differs from the parameter and needs
		 * no this prefix.
		 */
		public void setReportTopicBox(LinearLayout reportTopicBox) {
			ReportTopicBox = reportTopicBox;
		}
		public void setTopicTitle(TextView topicTitle) {
			this.topicTitle = topicTitle;
		}
		
}
