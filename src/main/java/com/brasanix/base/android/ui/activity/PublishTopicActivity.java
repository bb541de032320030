/*
 * Provides the publishing screen for an ordinary topic and the shared steps that subclasses reuse.
 * publicTopic validates the board, title and content, then either uploads audio first or goes
 * straight to uploadAudioSucc, which builds the topic JSON and starts PublishAsyncTask. That task
 * hides the keyboard, shows progress, sends the request in the background and, on the UI thread,
 * either clears the draft and exits or reports the error and saves a draft. Drafts use the slot in
 * draftId, 1 by default, and carry the chosen board id and name.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

/**
 * 抽取出发布界面的一些东西，下面几种继承发布类 需继承此界面
 * 
 */
public class PublishTopicActivity extends BasePublishWithSelectBoardActivity
		implements MCConstant {

	protected String title;
	protected String content;
	/**
	 * Draft slot number; subclasses may replace it before super.onCreate, and onCreate only
	 * auto-loads when it is still 1.
	 */
	protected long draftId = 1l;

	@Override
	protected void initViews() {

		setContentView(resource.getLayoutId("mc_forum_publish_topic_activity"));
		super.initViews();
		titleLabelText.setText(resource.getStringId("mc_forum_publish"));
		titleEdit.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {

		super.initData();
		audioTempFileName = audioTempFileName.replace("{0}", 1 + "");
	}

	@Override
	protected void initWidgetActions() {

		super.initWidgetActions();

		titleEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the mention-friends view is open the tap does not move focus or open the
				// keyboard; returning false lets the field handle the touch normally.
				if (!showMentionFriendsView) {
					titleEdit.requestFocus();
					changeKeyboardState(KEYBOARD_STATE_SHOW);
				}
				return false;
			}
		});

	}

	protected boolean publicTopic() {

		super.publicTopic();

		content = contentEdit.getText().toString();
		// The first failing check shows a message and stops publishing: board, then title, then
		// content that is empty without audio, then content over 7000 characters.
		if (boardId <= 0) {
			Toast.makeText(this,
					getResources().getString(resource.getStringId("mc_forum_publish_select_board")),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!checkTitle()) {
			return false;
		}
		if (StringUtil.isEmpty(content) && !hasAudio) {
			warnMessageById("mc_forum_publish_min_length_error");
			return false;
		}
		if (!StringUtil.isEmpty(content) && content.length() > 7000) {
			warnMessageById("mc_forum_publish_max_length_error");
			return false;
		}

		// The request starts now only if location lookup has finished, going through the audio
		// upload first when a recording exists.
		canPublishTopic = true;
		if (locationComplete) {
			if (hasAudio) {
				new UploadAudioFileAsyncTask().execute();
			} else {
				uploadAudioSucc();
			}
		}
		return true;
	}

	protected void exitSaveEvent() {

		saveAsDraft(draftId, new TopicDraftModel());
		finish();
	}

	/**
	 * Reports a change when the title or content has non-blank text or audio is attached;
	 * whitespace-only fields count as unchanged.
	 */
	protected boolean exitCheckChanged() {

		if (!titleEdit.getText().toString().trim().equals("")
				|| !contentEdit.getText().toString().trim().equals("")
				|| hasAudio) {
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (draftId == 1l) {
			getDraft(draftId);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected List<String> getRecycledImgUrls() {

		return null;
	}

	/**
	 * Also stores the field text in title for the later request; a title passes when it is not
	 * blank and at most 25 characters, so 26 characters fails with the too-long message.
	 */
	public boolean checkTitle() {

		boolean isPass = false;
		title = titleEdit.getText().toString();
		int titleLen = title.length();

		if (title == null || title.trim().equals("")) {
			warnMessageById("mc_forum_publish_min_title_length_error");
		} else if (titleLen > 25) {
			warnMessageById("mc_forum_publish_max_title_length_error");
		} else {
			isPass = true;
		}

		return isPass;
	}

	// 上传录音和投票贴，使用
	protected void uploadAudioSucc() {

		super.uploadAudioSucc();
		PostsService postsService = new PostsServiceImpl(this);
		String publishTopic = postsService
				.createPublishTopicJson(content.trim(), "ß", "á",
						mentionedFriends, audioPath, audioDuration);
		// Parameters are passed as board id, title and topic JSON, the order doInBackground reads
		// them.
		new PublishAsyncTask().execute(new String[] { boardId + "", title,
				publishTopic });
	};

	class PublishAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			// A failure to show the progress dialog is ignored so publishing still proceeds.
			try {

				showProgressDialog("mc_forum_warn_publish", this);
			} catch (Exception e) {
			}
			// The publishing flag is set and the publish button is disabled until onPostExecute
			// restores both, so a second tap cannot start a duplicate request.
			publishIng = true;
			publishBtn.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {

			PostsService postsService = new PostsServiceImpl(
					PublishTopicActivity.this);
			String result = null;
			if (params[0] == null || params[1] == null || params[2] == null) {
				return result;
			}
			result = postsService.publishTopic(Long.parseLong(params[0]),
					params[1], params[2], pageFromNotBoard, longitude, latitude,
					locationStr,requireLocation);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			publishBtn.setEnabled(true);
			publishIng = false;

			hideProgressDialog();
			// A null result is success and clears the draft; a non-empty string is an error code
			// turned into a message with the general failure text appended, and the input is kept
			// as a draft.
			if (result != null) {
				if (!result.equals("")) {
					String warnMsg = MCForumErrorUtil.convertErrorCode(PublishTopicActivity.this, result) + "\n" +
							getString(resource.getStringId("mc_forum_warn_publish_fail"));
					warnMessageByStr(warnMsg);
					saveAsDraft(draftId, new TopicDraftModel());
				}
			} else {
				warnMessageById("mc_forum_publish_succ");
				deleteDraft(draftId);
				exitNoSaveEvent();
			}

			// 如果之前按了返回，发表结束后关闭activity
			if (isExit) {
				exitNoSaveEvent();
			}
		}
	}

	@Override
	protected TopicDraftModel saveOtherDataToDraft(TopicDraftModel draft) {

		// The board name is taken from the label text of the board selector.
		draft.setBoardId(boardId);
		draft.setBoardName(selectBoardImg.getText().toString());

		return draft;
	}

	@Override
	protected void restoreOtherViewFromDraft(TopicDraftModel draft) {

		boardName = draft.getBoardName();
		boardId = draft.getBoardId();

		// The board label is only updated when the draft holds a name and a positive id, so an
		// empty draft leaves the default label.
		if (!StringUtil.isEmpty(boardName) && boardId > 0) {
			selectBoardImg.setText(boardName);
		}

	}

	@Override
	protected void updateBoardList(List<BoardModel> list) {

		boardListAdapter.setBoardList(list);
		boardListAdapter.notifyDataSetInvalidated();
		boardListAdapter.notifyDataSetChanged();
		boardList = list;
	}
}
