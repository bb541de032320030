/*
 * Lets the user write a reply to a topic, with optional audio, and post it. Intent extras fill the
 * ids and flags in initData. publicTopic validates the text and, once location is complete,
 * uploads any audio first. uploadAudioSucc then builds the reply JSON and starts ReplyAsyncTask.
 * Drafts are kept under one fixed id: restored on create, saved on exit or failure, deleted on
 * success. A static delegate shared by all instances is told when a reply succeeds.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.delegate.ReplyRetrunDelegate;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyTopicActivity extends BasePublishTopicActivityWithDraft
		implements MCConstant {

	private long boardId;
	private long topicId;
	/**
	 * Stays -1 when the intent gives no reply to quote, and is passed as the fifth task parameter.
	 */
	private long toReplyId = -1;
	private String boardName;
	private boolean isQuoteTopic = true;
	private long pageFrom;
	private ArrayList<UserInfoModel> postsUserList;

	/**
	 * Static, so it is shared by every instance and outlives any single activity; it is only
	 * called after a successful reply.
	 */
	private static ReplyRetrunDelegate replyRetrunDelegate;

	public static ReplyRetrunDelegate getReplyRetrunDelegate() {
		return replyRetrunDelegate;
	}

	public static void setReplyRetrunDelegate(
			ReplyRetrunDelegate replyRetrunDelegate) {
		ReplyTopicActivity.replyRetrunDelegate = replyRetrunDelegate;
	}

	/**
	 * Fixed draft slot used by getDraft, saveAsDraft and deleteDraft, so every reply screen shares
	 * one draft.
	 */
	protected long draftId = 3;
	/**
	 * Set after a failed reply, which has already been saved as a draft, so leaving afterwards
	 * reports no unsaved changes.
	 */
	private boolean isClosed = false;

	@Override
	protected boolean exitCheckChanged() {
		if (isClosed) {
			return false;
		}
		// Whitespace-only text counts as unchanged unless audio was recorded.
		return !contentEdit.getText().toString().trim().equals("")
				|| hasAudio;
	}

	@Override
	protected void exitSaveEvent() {
		saveAsDraft(draftId, new TopicDraftModel());
		this.finish();
	}

	@Override
	protected List<String> getRecycledImgUrls() {
		return null;
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		if (intent != null) {
			// Missing board or topic ids fall back to 0.
			boardId = intent.getLongExtra("boardId", 0);
			boardName = intent.getStringExtra("boardName");
			topicId = intent.getLongExtra("topicId", 0);
			// 要引用的回复的Id
			toReplyId = intent.getLongExtra("toReplyId", -1);
			// 要回显的页面
			pageFrom = intent.getLongExtra("pageFrom", 0);
			// 是否引用主题
			isQuoteTopic = intent.getBooleanExtra("isQuoteTopic", true);

			postsUserList = (ArrayList<UserInfoModel>) intent
					.getSerializableExtra("postsUserList");
			// Appends the intent's user list to the inherited userInfoModels list.
			userInfoModels.addAll(postsUserList);
		}
	}

	@Override
	protected void initViews() {
		// The layout must be set before super.initViews so the base class can look up its views in
		// it.
		setContentView(resource.getLayoutId("mc_forum_publish_topic_activity"));
		super.initViews();
		titleLabelText.setText(resource
				.getStringId("mc_forum_warn_photo_reply_topic"));

		// A reply has no title or board, so those inputs and the divider line are hidden.
		titleEdit.setVisibility(View.GONE);
		findViewById(resource.getViewId("mc_forum_publish_board_edit"))
				.setVisibility(View.GONE);
		findViewById(resource.getViewId("mc_froum_line_image")).setVisibility(
				View.GONE);
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores whatever was last saved under draftId.
		getDraft(draftId);

	}

	@Override
	protected boolean publicTopic() {
		boolean result = false;
		super.publicTopic();
		String content = contentEdit.getText().toString();
		// Empty text is accepted only when audio is attached. For example, 7000 characters pass
		// and 7001 are rejected.
		if (StringUtil.isEmpty(content) && !hasAudio) {
			warnMessageById("mc_forum_publish_min_length_error");
		} else if (!StringUtil.isEmpty(content) && content.length() > 7000) {
			warnMessageById("mc_forum_publish_max_length_error");
		} else {
			// If location is not yet complete, nothing is sent here and false is returned, even
			// though canPublishTopic is already true.
			canPublishTopic = true;
			if (locationComplete) {
				if (hasAudio) {
					// With audio, the upload task runs first. Otherwise uploadAudioSucc is called
					// directly, and that is what sends the reply.
					new UploadAudioFileAsyncTask().execute();
				} else {
					uploadAudioSucc();
				}

				result = true;
			}
		}
		return result;
	}

	/**
	 * Parameters arrive as strings in a fixed order: board id, topic id, content JSON, an empty
	 * string, toReplyId, quote flag, pageFrom. Location comes from the inherited fields. A null
	 * result means success, a non-empty string is an error code, and an empty string leaves the
	 * screen as it is.
	 */
	class ReplyAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return new PostsServiceImpl(ReplyTopicActivity.this).replyTopic(
					Long.parseLong(params[0]), Long.parseLong(params[1]),
					params[2], params[3], Long.parseLong(params[4]), new Boolean(params[5]),
					Long.parseLong(params[6]), longitude, latitude, locationStr,
					requireLocation);
		}

		@Override
		protected void onPostExecute(String result) {
			// Re-enables publishing whatever the outcome, so a failed reply can be retried.
			publishBtn.setEnabled(true);
			publishIng = false;
			try {
				hideProgressDialog();
			} catch (Exception e) {

			}
			if (result != null) {
				if (!result.equals("")) {
					String reason = MCForumErrorUtil.convertErrorCode(
							ReplyTopicActivity.this, result);
					String tips = reason
							+ "\n"
							+ getString(resource
									.getStringId("mc_forum_warn_publish_fail"));
					warnMessageByStr(tips);
					// A failure keeps the text as a draft and marks the screen closed, so exiting
					// does not prompt again.
					saveAsDraft(draftId, new TopicDraftModel());
					isClosed = true;
				}
			} else {
				// Notifies the shared delegate before the draft is deleted and the screen
				// finishes.
				if (getReplyRetrunDelegate() != null) {
					replyRetrunDelegate.replyReturn();
				}
				warnMessageById("mc_forum_reply_succ");
				deleteDraft(draftId);
				ReplyTopicActivity.this.finish();
			}

		}

		@Override
		protected void onPreExecute() {
			// Hides the keyboard before the progress dialog appears.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0); // 强制隐藏键盘
			try {
				showProgressDialog("mc_forum_warn_reply", this);
			} catch (Exception e) {

			}
			publishIng = true;
			publishBtn.setEnabled(false);
		}
	}

	@Override
	protected void restoreOtherViewFromDraft(TopicDraftModel draft) {
	}

	@Override
	protected TopicDraftModel saveOtherDataToDraft(TopicDraftModel draft) {
		return draft;
	}

	@Override
	protected void uploadAudioSucc() {
		super.uploadAudioSucc();
		String content = contentEdit.getText().toString();
		String jsonStr = new PostsServiceImpl(this).createPublishTopicJson(
				content.trim(), "\u00df", "\u00e1", mentionedFriends,audioPath, audioDuration);
		// Every value is turned into a string; this order must match the parsing in
		// doInBackground.
		new ReplyAsyncTask().execute("" + boardId, "" + topicId,
				jsonStr, "", "" + toReplyId, Boolean.toString(isQuoteTopic),
				"" + pageFrom);

	}
}
