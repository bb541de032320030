/*
 * Builds the screen for publishing a poll topic on top of the ordinary topic screen: it keeps a
 * list of editable poll option bars, starting with two, alongside the title, content and audio
 * inherited from the parent. Adding and deleting bars keeps the list, the container views, the
 * on-screen numbering and the visibility of the delete and add controls in step. On publish it
 * validates the board, title and each option, then builds a topic JSON and a poll JSON and sends
 * both in one background request. Options are saved in and restored from draft slot 2 as a JSON
 * array.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.view.MCPollEditBar;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.base.forum.android.util.MCStringBundleUtil;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 发布投票贴
 *
 */
public class PublishPollTopicActivity extends PublishTopicActivity implements
		MCConstant {

	private LinearLayout dropdownSelectBox;
	private LinearLayout pollBox;
	private LinearLayout pollLayout;
	private Button addBtn;
	private LinearLayout addBox;
	/**
	 * Holds the option bars in screen order; its order drives the displayed numbering, and it must
	 * always match the children of pollBox.
	 */
	private List<MCPollEditBar> pollList = new ArrayList<MCPollEditBar>();
	private List<String> pollListString;
	protected boolean isShowPublicSelBox = false;
	private final int INIT_POLL_NUM = 2;

	private int pollType = 1;
	private int pollVisible = 0;

	/**
	 * Acts only when the requested state differs from the current one, showing or hiding the
	 * transparent overlay and the dropdown box together.
	 */
	protected void showPublicSelectBox(boolean isShowPublicSelBox) {

		if (this.isShowPublicSelBox != isShowPublicSelBox) {
			this.isShowPublicSelBox = isShowPublicSelBox;
			if (isShowPublicSelBox) {
				transparentLayout.setVisibility(View.VISIBLE);
				dropdownSelectBox.setVisibility(View.VISIBLE);
			} else {
				transparentLayout.setVisibility(View.GONE);
				dropdownSelectBox.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Every caller passes 0 for the number and relies on updatePollItemNum to set the real one
	 * afterwards.
	 */
	private MCPollEditBar createPollBar(int num, String content) {

		return new MCPollEditBar(this, num, content,
				new MCPollEditBar.PollEditBarDelegate() {

					@Override
					public void deletePollBar(View view, MCPollEditBar pollBar) {

						// Deleting is refused while only the minimum two options remain; after a
						// delete, the add box is shown again because the list is now below its
						// cap.
						if (pollList.size() > INIT_POLL_NUM) {
							pollBox.removeView(view);
							pollList.remove(pollBar);
							updatePollItemNum();
							updateInitPollItemView();
							addBox.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onEditClick(View view) {

						changeKeyboardState(KEYBOARD_STATE_SHOW);
					}
				});
	}

	/**
	 * Numbers bars from 1 in list order, so three bars read 1, 2, 3, and deleting the second
	 * renumbers the last one to 2.
	 */
	private void updatePollItemNum() {

		for (int i = 1; i <= pollList.size(); i++) {
			pollList.get(i - 1).getNum().setText((i) + "");
		}
	}

	@Override
	protected void initData() {

		super.initData();
		audioTempFileName = audioTempFileName.replace("{0}", 2+"");
	}

	@Override
	protected void initViews() {

		super.initViews();

		titleLabelText.setText(getResources().getString(
				resource.getStringId("mc_forum_publish_vote")));

		contentTransparentLayout.setVisibility(View.GONE);
		showPublicSelectBox(false);

		dropdownSelectBox = (LinearLayout) findViewById(resource
				.getViewId("mc_forum_dropdown_select_box"));
		pollBox = (LinearLayout) findViewById(resource
				.getViewId("mc_forum_poll_item"));
		pollLayout = (LinearLayout) findViewById(resource
				.getViewId("mc_forum_poll_layout"));
		pollLayout.setVisibility(View.VISIBLE);
		addBtn = (Button) findViewById(resource.getViewId("mc_froum_add_btn"));
		addBox = (LinearLayout) findViewById(resource
				.getViewId("mc_froum_add_box"));

		// Starts with exactly two blank options whose delete buttons are hidden, because the
		// minimum count cannot be deleted from.
		for (int i = 0; i < INIT_POLL_NUM; i++) {
			MCPollEditBar pollEditBar = createPollBar(0, "");
			pollEditBar.hideDeleteBtn();
			pollBox.addView(pollEditBar.getView());
			pollList.add(pollEditBar);
		}

		updatePollItemNum();
	}

	/**
	 * 更新前两个投票项显示
	 */
	private void updateInitPollItemView() {

		// The first two bars are deletable only when more than two options exist: with three bars
		// all show delete, and after one is removed the first two hide it again.
		if (!pollList.isEmpty() && pollList.size() == INIT_POLL_NUM) {
			pollList.get(0).hideDeleteBtn();
			pollList.get(1).hideDeleteBtn();
		} else if (!pollList.isEmpty() && pollList.size() > INIT_POLL_NUM) {
			pollList.get(0).showDeleteBtn();
			pollList.get(1).showDeleteBtn();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the parent's check for draft slot 1 skips loading; this
		// screen loads its own slot 2 once its listeners are wired.
		draftId = 2l;
		super.onCreate(savedInstanceState);

		initViewActions();

		getDraft(draftId);
	}

	private void initViewActions() {

		transparentLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Tapping the overlay closes whichever dropdown is open; returning false lets the
				// touch continue to the views beneath.
				if (transparentLayout.getVisibility() == View.VISIBLE) {
					if (pageFromNotBoard) {
						if (isShowBoardBox) {
							showBoardListBox(false);
						}
					} else {
						if (isShowPublicSelBox) {
							showPublicSelectBox(false);
						}
					}
				}
				return false;
			}
		});

		addBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addPollItemEvent();
			}
		});

		addBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addPollItemEvent();
			}
		});
	}

	private void addPollItemEvent() {

		// The add box is hidden once ten options exist, and both the button and the box call this
		// same method.
		if (pollList.size() <= 10) {

			MCPollEditBar pollEditBar = createPollBar(0, "");
			pollBox.addView(pollEditBar.getView());
			pollList.add(pollEditBar);
			if (pollList.size() >= 10) {
				addBox.setVisibility(View.GONE);
			}
			updateInitPollItemView();
			updatePollItemNum();
		}
	}

	@Override
	protected boolean publicTopic() {
		
		
		getMentionedFriend();

		content = contentEdit.getText().toString();
		
		// Checks run in a fixed order, and the first failure shows a message and returns false:
		// board, then title, then empty content, then content length over 7000 characters.
		if (boardId <= 0) {
			Toast.makeText(this,
					getResources().getString(resource.getStringId("mc_forum_publish_select_board")),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!checkTitle()) {
			return false;
		}
		
		
		
		// A null result means getPollcontent already showed an error for one option.
		pollListString = getPollcontent();
		
		if (StringUtil.isEmpty(content) && !hasAudio
				&& (pollListString == null || pollListString.isEmpty())) {
			warnMessageById("mc_forum_publish_min_length_error");
			return false;
		}
		if (!StringUtil.isEmpty(content) && content.length() > 7000) {
			warnMessageById("mc_forum_publish_max_length_error");
			return false;
		}
		
		
		
		
		if (pollListString != null) {

			canPublishTopic = true;
			// Publishing starts here only when location lookup is complete, uploading audio first
			// when there is a recording; when locationComplete is false this method starts neither
			// path.
			if (locationComplete) {
				if (hasAudio) {
					new UploadAudioFileAsyncTask().execute();
				} else {
					uploadAudioSucc();
				}
			}
			
		}

		return true;
	}

	/**
	 * Returns the option texts in order, or null at the first option that is empty or longer than
	 * 20 characters, after a toast; for options "A", "", "C" the toast names option 2 and nothing
	 * is returned.
	 */
	private List<String> getPollcontent() {

		List<String> pollList = new ArrayList<String>();

		for (int i = 0; i < this.pollList.size(); i++) {
			MCPollEditBar pollBar = this.pollList.get(i);
			String content = null;
			if ((pollBar.getEditContent() == null)
					|| pollBar.getEditContent().equals("")) {
				int resId = MCResource.getInstance(this).getStringId("mc_forum_poll_item_not_null");
				String index = String.valueOf(i + 1);
				String error = MCStringBundleUtil.resolveString(resId, index, this);
				Toast.makeText(this, error, Toast.LENGTH_SHORT)
						.show();
				pollList = null;
				break;
			}
			content = pollBar.getEditContent();
			if (content.length() > 20) {
				Toast.makeText(
						this,
						getResources().getString(
								resource.getStringId("mc_forum_poll_item_len")),
						Toast.LENGTH_SHORT).show();
				pollList = null;
				break;
			}

			pollList.add(content);
		}
		return pollList;
	}

	class PublishPollAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			try {

				showProgressDialog("mc_forum_warn_publish", this);
			} catch (Exception e) {
			}
			publishIng = true;
			publishBtn.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {

			PostsService postsService = new PostsServiceImpl(
					PublishPollTopicActivity.this);
			String result = null;
			// Parameters are board id, title, topic JSON and poll JSON; a null in any of the first
			// three skips the request and yields null.
			if (params[0] == null || params[1] == null || params[2] == null) {
				return result;
			}
			result = postsService.publishPollTopic(Long.parseLong(params[0]),
					params[1], params[2], pollType, pollVisible, params[3],
					MCConstant.POLL_DEADLINE, longitude, latitude, locationStr,
					requireLocation);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			publishBtn.setEnabled(true);
			publishIng = false;

			hideProgressDialog();
			// A null result counts as success; a non-empty string is an error code shown to the
			// user, with the current input kept in the draft slot. An empty string shows nothing.
			if (result != null) {
				if (!result.equals("")){
					warnMessageByStr(MCForumErrorUtil.convertErrorCode(PublishPollTopicActivity.this, result));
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

	/**
	 * Replaces the parent version without calling it, so only the poll request is sent and the
	 * parent's plain topic request is never started.
	 */
	@Override
	protected void uploadAudioSucc() {

		PostsService postsService = new PostsServiceImpl(
				PublishPollTopicActivity.this);
		
		String publishTopic = null;

		if (content != null || hasAudio) {
			publishTopic = postsService.createPublishTopicJson(content.trim(), "ß",
					"á", mentionedFriends, audioPath, audioDuration);
		}

		String poll = postsService.createPublishPollTopicJson(pollListString);

		// The four values are passed in the order doInBackground reads them.
		new PublishPollAsyncTask()
				.execute(new String[] { "" + boardId, title, publishTopic, poll });

	}

	@Override
	protected TopicDraftModel saveOtherDataToDraft(TopicDraftModel draft) {

		TopicDraftModel model = super.saveOtherDataToDraft(draft);

		List<String> pollContents = new ArrayList<String>();
		String pollStr = "ß";
		// Empty options are stored as "ß" so the draft keeps one entry per bar, including blank
		// ones; restoreOtherViewFromDraft turns that marker back into an empty field.
		for (int i = 0; i < pollList.size(); i++) {
			pollStr = pollList.get(i).getEditContent();
			if (!StringUtil.isEmpty(pollStr)) {
				pollContents.add(pollStr);
			}else{
				pollContents.add("ß");
			}
		}
		model.setVoteString(new JSONArray(pollContents).toString());

		return model;
	}

	@Override
	protected void restoreOtherViewFromDraft(TopicDraftModel draft) {

		super.restoreOtherViewFromDraft(draft);
		// 读取投票贴列表
		pollBox.removeAllViews();
		pollList.clear();
		MCPollEditBar pollEditBar = null;
		String draftPollStr;
		try {

			JSONArray arr = new JSONArray(draft.getVoteString());
			int arrLength = arr.length();
			for (int i = 0; i < arrLength; i++) {
				draftPollStr = arr.getString(i);
				if(draftPollStr.equals("ß")){
					draftPollStr = "";
				}
				pollEditBar = createPollBar(0, draftPollStr);
				pollBox.addView(pollEditBar.getView());
				pollList.add(pollEditBar);
			}

			updatePollItemNum();
			updateInitPollItemView();

			if (pollList.size() >= 10) {
				addBox.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// If the stored string cannot be read as a JSON array, the screen falls back to the
			// initial two blank options.
			pollBox.removeAllViews();
			pollList.clear();
			for (int i = 0; i < INIT_POLL_NUM; i++) {
				pollEditBar = createPollBar(0, "");
				pollEditBar.hideDeleteBtn();
				pollBox.addView(pollEditBar.getView());
				pollList.add(pollEditBar);
			}

			updatePollItemNum();
		}
	}
}
