/*
 * Files a report against a post or a user. The user picks a reason from a drop-down list, may add
 * a description, and confirms in a dialog. ReportAsyncTask then sends the type, target id and
 * combined reason through ReportService. Type 3 selects the user wording; any other type uses the
 * post wording. The screen closes after the request returns, whatever the result.
 */
package com.brasanix.base.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.util.StringUtil;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.service.ReportService;
import com.brasanix.forum.android.service.impl.ReportServiceImpl;

import java.util.List;

public class ReportActivity extends BaseActivity implements MCConstant {
	private TextView reportTitleText;
	private ScrollView reportDetailBox;
	private TextView adultContentText;
	private TextView politySensContentText;
	private TextView vulgarSpeechText;
	private TextView otherReasonText;
	private ImageButton reportReasonImgBtn;
	private EditText reportReasonEdit;
	private EditText reportDetailDescriptionEdit;
	private RelativeLayout transparentBox;

	private Button backBtn;
	private Button reportSubmitBtn;
	/**
	 * Read from the "reportType" extra; 3 means a user report. The background task overwrites it
	 * with the value it was given.
	 */
	private int type;
	private long oid;
	private String reason;
	/**
	 * Title of the confirmation dialog, chosen in initViews from the report type.
	 */
	private String sureReportStr = "";
	private String reportReasonStr;

	private ReportService reportService;
	/**
	 * Tracks whether the reason drop-down is open; showdropDownBox only acts when this changes.
	 */
	private boolean isShowTopicTypeBox = false;

	/**
	 * Expects an Integer type, a Long id and a String reason, in that order. The execute call
	 * autoboxes the int and long fields to match those casts. The task writes the values back into
	 * the activity fields.
	 */
	private class ReportAsyncTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {
			type = (Integer) params[0];
			oid = (Long) params[1];
			reason = (String) params[2];
			return reportService.report(type, oid, reason);
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-empty result is shown as a converted error, and null means success. An empty
			// string shows nothing. In every case the activity finishes.
			if (!StringUtil.isEmpty(result)) {
				warnMessageByStr(MCForumErrorUtil.convertErrorCode(
						ReportActivity.this, result));
			}
			if (result == null) {
				warnMessageById("mc_forum_report_succ");
			}
			finish();
		}

		@Override
		protected void onPreExecute() {

		}

	}

	private void showdropDownBox(boolean isShow) {
		// Returns early if the requested state is already current. Otherwise it shows or hides the
		// list and the overlay together and swaps the arrow icon.
		if (this.isShowTopicTypeBox != isShow) {
			this.isShowTopicTypeBox = isShow;
			if (isShow) {
				reportDetailBox.setVisibility(View.VISIBLE);
				transparentBox.setVisibility(View.VISIBLE);
				reportReasonImgBtn.setBackgroundResource(resource
						.getDrawableId("mc_forum_input_select_d"));
			} else {
				reportDetailBox.setVisibility(View.GONE);
				transparentBox.setVisibility(View.GONE);
				reportReasonImgBtn.setBackgroundResource(resource
						.getDrawableId("mc_forum_input_select_n"));
			}
		}
	}

	@Override
	protected List<String> getRecycledImgUrls() {
		return null;
	}

	@Override
	protected void initData() {
		this.reportService = new ReportServiceImpl(this);
		Intent intent = getIntent();
		// Both default to 0 when the extras are absent.
		type = intent.getIntExtra("reportType", 0);
		oid = intent.getLongExtra("oid", 0);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_report_activity"));
		reportTitleText = (TextView) findViewById(resource
				.getViewId("mc_forum_report_text"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		reportDetailBox = (ScrollView) findViewById(resource
				.getViewId("mc_forum_report_detail_box"));
		adultContentText = (TextView) findViewById(resource
				.getViewId("mc_forum_report_adult_content"));
		politySensContentText = (TextView) findViewById(resource
				.getViewId("mc_forum_polity_sensi_content"));
		vulgarSpeechText = (TextView) findViewById(resource
				.getViewId("mc_forum_vulgar_speech"));
		otherReasonText = (TextView) findViewById(resource
				.getViewId("mc_forum_other_reason"));
		reportReasonEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_report_reason_edit"));
		reportDetailDescriptionEdit = (EditText) findViewById(resource
				.getViewId("mc_forum_report_detail_description_edit"));
		reportReasonImgBtn = (ImageButton) findViewById(resource
				.getViewId("mc_forum_report_reason_imgBtn"));
		transparentBox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_transparent_box"));
		reportSubmitBtn = (Button) findViewById(resource
				.getViewId("mc_forum_report_submit_btn"));

		// Any type other than 3 gets the post report title and confirmation text.
		if (type != 3) {
			reportTitleText.setText(getString(resource
					.getStringId("mc_forum_report_post_str")));
			sureReportStr = getString(resource
					.getStringId("mc_forum_sure_report_posts_str"));
		} else {
			reportTitleText.setText(getString(resource
					.getStringId("mc_forum_report_user_str")));
			sureReportStr = getString(resource
					.getStringId("mc_forum_sure_report_user_str"));
		}
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReportActivity.this.finish();
			}
		});
		// Toggles the drop-down; showdropDownBox has already updated the flag, so the assignments
		// after it only repeat the value.
		reportReasonImgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isShowTopicTypeBox) {
					showdropDownBox(true);
					isShowTopicTypeBox = true;
				} else {
					showdropDownBox(false);
					isShowTopicTypeBox = false;
				}
			}
		});
		// Each option writes its own label into the reason field as the chosen reason and closes
		// the list.
		adultContentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportReasonEdit.setText(getString(resource
						.getStringId("mc_forum_report_adult_content")));
				showdropDownBox(false);
				isShowTopicTypeBox = false;
			}
		});
		politySensContentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportReasonEdit.setText(getString(resource
						.getStringId("mc_forum_polity_sensi_content")));
				showdropDownBox(false);
				isShowTopicTypeBox = false;
			}
		});
		vulgarSpeechText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportReasonEdit.setText(getString(resource
						.getStringId("mc_forum_vulgar_speech")));
				showdropDownBox(false);
				isShowTopicTypeBox = false;
			}
		});
		otherReasonText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportReasonEdit.setText(getString(resource
						.getStringId("mc_forum_other_reason")));
				showdropDownBox(false);
				isShowTopicTypeBox = false;
			}
		});

		// Touching the overlay closes an open list. Returning false leaves the touch unconsumed,
		// so views underneath can still receive it.
		transparentBox.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (transparentBox.getVisibility() == View.VISIBLE) {
					showdropDownBox(false);
				}
				return false;
			}
		});

		reportSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reason is wrapped in brackets ahead of the description. For example, reason
				// "Spam" with description "ads" gives "[Spam]ads". An empty reason only shows a
				// toast and nothing is sent.
				reportReasonStr = reportReasonEdit.getText().toString().trim();
				reason = "[" + reportReasonStr + "]"
						+ reportDetailDescriptionEdit.getText().toString().trim();

				if (StringUtil.isEmpty(reportReasonStr)) {
					Toast.makeText(
							ReportActivity.this,
							getString(resource
									.getStringId("mc_forum_select_report_reason_str")),
							Toast.LENGTH_LONG).show();
				} else {
					new AlertDialog.Builder(ReportActivity.this)
							.setTitle(sureReportStr)
							.setNegativeButton(
									getString(resource
											.getStringId("mc_forum_dialog_cancel")),
									null)
							.setPositiveButton(
									getString(resource
											.getStringId("mc_forum_dialog_confirm")),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Sends the type, id and reason as they stand when the
											// confirm button is pressed.
											new ReportAsyncTask().execute(type, oid, reason);
										}
									}).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
