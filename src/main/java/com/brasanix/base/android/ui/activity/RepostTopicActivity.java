/*
 * Reposts an existing topic on top of the parent publishing screen. initData reads the board name,
 * the target board id and the original TopicModel from the intent, and initViews uses them, so it
 * needs initData to have run first. initViews then fills a read-only preview of the original
 * topic: its text, images, audio durations and any poll options, plus the author, board and
 * creation time. It also prefills the title. On publish, the title and board are checked and any
 * audio is uploaded, and uploadAudioSucc builds the repost JSON and starts PublishAsyncTask.
 */
package com.brasanix.base.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.android.ui.activity.adapter.holder.PostsAudioAdapterHolder;
import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.base.forum.android.util.MCFaceUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RepostTopicActivity extends PublishTopicActivity {
	// view
	private LinearLayout postsRepostBox;
	private LinearLayout postsRepostContentLayout;
	private TextView postsTimeText;
	private TextView boardNameText;
	private TextView nameText;

	private LayoutInflater inflater;
	
	private String boardName;
	private TopicModel topicModel;	

	
	/**
	 * Builds the resized URLs of the topic's image items so the base class can recycle them. Each
	 * URL is baseUrl plus infor, passed to formatUrl with "320x480". A null or empty list gives an
	 * empty list.
	 */
	private List<String> getTopicContentListImg(List<TopicContentModel> topicContentList) {
		List<String> topicImgUrls = new ArrayList<String>();
		int length = 0;
		if (topicContentList != null && !topicContentList.isEmpty()) {
			length = topicContentList.size();
		}
		for (int i = 0; i < length; i++) {
			TopicContentModel topicContentModel = topicContentList.get(i);
			// type 1: image content
			if (topicContentModel.getType() == 1) {
				// Skips items whose base URL is blank or is the literal text "null", so no broken
				// URL is added.
				if (topicContentModel.getBaseUrl() != null && !topicContentModel.getBaseUrl().trim().equals("") && !topicContentModel.getBaseUrl().trim().equals("null")) {
					String imgUrl = topicContentModel.getBaseUrl()+ topicContentModel.getInfor();
					imgUrl = AsyncTaskLoaderImage.formatUrl(imgUrl, "320x480");
					topicImgUrls.add(imgUrl);
				}
			}
		}
		return topicImgUrls;
	}
	
	/**
	 * Clears the layout, then inflates one child view per content item by type. Types other than
	 * 0, 1 and 5 yield no view and are skipped. A null or empty list leaves the layout as it was.
	 * The same layout instance is returned.
	 */
	private LinearLayout updatePostsDetailView(List<TopicContentModel> topicContentList, LinearLayout postsDetailContentLayout) {
		if (topicContentList != null && topicContentList.size() > 0) {
			postsDetailContentLayout.setVisibility(View.VISIBLE);
			postsDetailContentLayout.removeAllViews();
			int length = topicContentList.size();
			for (int i = 0; i < length; i++) {
				TopicContentModel topicContentModel = topicContentList.get(i);
				View topicView = null;
				// content types: 0 text, 1 image, 5 voice
				if (topicContentModel.getType() == 0) {
					topicView = inflater.inflate(resource
							.getLayoutId("mc_forum_reposts_topic_text_item"), null);
					TextView topicInfoText = (TextView) topicView
							.findViewById(resource
									.getViewId("mc_forum_topic_info_text"));
					topicInfoText.setText(topicContentModel.getInfor());
					MCFaceUtil.setStrToFace(topicInfoText,
							topicContentModel.getInfor(), this);
				} else if (topicContentModel.getType() == 1) {
					topicView = inflater
							.inflate(resource
									.getLayoutId("mc_forum_posts_topic_img_item"),
									null);
					ImageView topicInfoImg = (ImageView) topicView
							.findViewById(resource
									.getViewId("mc_forum_topic_info_img"));
					String imgUrl = topicContentModel.getBaseUrl()
							+ topicContentModel.getInfor();
					// An empty image path means there is nothing to load, so any earlier drawable
					// is cleared instead.
					if (!StringUtil.isEmpty(topicContentModel.getInfor())) {						
						updateTopicContentImage(imgUrl, topicInfoImg);
					}else {
						topicInfoImg.setImageDrawable(null);
					}	
				}else if(topicContentModel.getType() == 5){
					 topicView = getSoundView(topicContentModel.getSoundModel());
				}
				if (topicView != null) {
					postsDetailContentLayout.addView(topicView);
				}
			}
			postsDetailContentLayout.setVisibility(View.VISIBLE);
		}
		return postsDetailContentLayout;
	}

	/**
	 * Does nothing when the picture-mode preference is off, so the ImageView stays empty.
	 * Otherwise it loads the "320x480" variant asynchronously. The bitmap is applied through
	 * mHandler, and a null bitmap leaves the view unchanged.
	 */
	private void updateTopicContentImage(final String imgUrl,
			final ImageView imageView) {
		SharedPreferencesDB spdb = SharedPreferencesDB.getInstance(this);
		if (!spdb.getPicModeFlag()) {
			return;
		}
		asyncTaskLoaderImage.loadAsync(
				AsyncTaskLoaderImage.formatUrl(imgUrl, "320x480"),
				new AsyncTaskLoaderImage.BitmapImageCallback() {

					@Override
					public void onImageLoaded(final Bitmap image,
							String imageUrl) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (image != null) {
									imageView.setImageBitmap(image);
								}
							}
						});
					}
				});
	}

    @Override
    protected void exitSaveEvent() {
        // Leaving a repost only closes the screen; nothing is saved as a draft.
        finish();
    }
    
    @Override
	protected List<String> getRecycledImgUrls() {
		// Needs topicModel, so it is only valid after initData.
		return getTopicContentListImg(topicModel.getTopicContentList());
	}
    
     /**
      * An audio item shows only its duration, followed by a double quote: a sound time of 12
      * displays as 12".
      */
     protected View getSoundView(SoundModel soundModel) {
        	 
    View view = inflater.inflate(resource.getLayoutId("mc_forum_posts_topic_audio_item"), null);
    PostsAudioAdapterHolder holder = new PostsAudioAdapterHolder();
    holder.setTimeText((TextView) view.findViewById(resource.getViewId("mc_forum_topic_time_text")));
		
    holder.getTimeText().setText(soundModel.getSoundTime() +"\"");
	
    return view;
            
    }

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		
		boardName = intent.getStringExtra("boardName");
		// A board name equal to the "posts detail" string is treated as no board name at all.
		if(boardName != null&&boardName.toString().trim().equals(resource.getString("mc_forum_posts_detail").toString().trim())){
			boardName = null;
		}

		// Defaults to 0 when the extra is missing, and the publish handler then refuses to post.
		boardId = intent.getLongExtra("repostBoardId", 0);
		topicModel = (TopicModel) intent.getSerializableExtra("topicModel");
	}

	@Override
	protected void initExitAlertDialog() {
		exitAlertDialog = new AlertDialog.Builder(this)
				.setTitle(
						resource.getStringId("mc_forum_dialog_tip"))
				.setMessage(
						resource.getStringId("mc_forum_warn_photo_title"));
		// Confirming runs exitSaveEvent, which finishes the activity. The cancel listener is
		// empty, so that button only dismisses the dialog.
		exitAlertDialog
				.setPositiveButton(
						resource.getStringId("mc_forum_dialog_confirm"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exitSaveEvent();
							}
						});
		exitAlertDialog.setNegativeButton(resource
				.getStringId("mc_forum_dialog_cancel"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	@Override
	protected void initViews() {
		super.initViews();
		inflater = getLayoutInflater();
		titleLabelText.setText(resource.getStringId("mc_forum_posts_repost"));
		// === 转发主题 ===
		postsRepostBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_posts_repost_box"));
		// 原贴内容
		postsRepostContentLayout = (LinearLayout) findViewById(resource.getViewId("mc_forum_posts_repost_content_layout"));

		// Shows the repost preview box and hides the parent's transparent content overlay.
		postsRepostBox.setVisibility(View.VISIBLE);
		contentTransparentLayout.setVisibility(View.GONE);

		// 发帖时间
		postsTimeText = (TextView) findViewById(resource.getViewId("mc_forum_posts_repost_time"));

		// 板块
		boardNameText = (TextView) findViewById(resource.getViewId("mc_forum_posts_repost_board_name"));
		nameText = (TextView) findViewById(resource.getViewId("mc_forum_posts_repost_name"));
		// Produces the repost label followed by //@nickname:, for example "…//@user1:".
		nameText.setText(getResources().getString(
				resource.getStringId("mc_forum_posts_repost"))
				+ "//@" + topicModel.getUserNickName() + ":");
		// When the first content item carries a poll, its options are appended to the topic's own
		// list as one text item. Two options A and B give "1.A\n2.B\n". This changes the shared
		// topicModel list in place.
		if (topicModel.getTopicContentList() != null && !topicModel.getTopicContentList().isEmpty()
				&& topicModel.getTopicContentList().get(0).getPollTopicModel() != null) {
            List<PollItemModel> pooList = topicModel.getTopicContentList()
                    .get(0).getPollTopicModel().getPooList();
            String str = "";
            for (int i = 0; i < pooList.size(); i++) {
                PollItemModel pollItemModel = pooList.get(i);
                str += ((i + 1) + "." + pollItemModel.getPollName() + "\n");
            }
            TopicContentModel topicContentModel = new TopicContentModel();
            topicContentModel.setType(0);
            topicContentModel.setInfor(str);
            topicModel.getTopicContentList().add(topicContentModel);
        }
		updatePostsDetailView(topicModel.getTopicContentList(), postsRepostContentLayout);

		// The board name appears only if it is non-empty, a board id above 0 was given, and it
		// differs from the "posts detail" string. Otherwise the label is hidden.
		if (!StringUtil.isEmpty(boardName) && boardId > 0
				&& !boardName.trim().equals(getResources().getString(resource.getStringId("mc_forum_posts_detail")))) {
			boardNameText.setText(boardName);
		} else {
			boardNameText.setVisibility(View.GONE);
		}
		postsTimeText
				.setText(DateUtil.getFormatTimeByYear(topicModel.getCreateDate()));
		// The title field starts as the repost mark string followed by the original title.
		titleEdit.setText(getResources().getString(resource.getStringId("mc_forum_posts_repost_mark")) + topicModel.getTitle());
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		// 发布按钮事件
		publishBtn.setEnabled(true);
		publishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkTitle()) {
					// With no board selected, a toast asks the user to choose one and nothing is
					// sent.
					if (boardId <= 0) {
						Toast.makeText(
										RepostTopicActivity.this,
										getResources()
												.getString(
														resource.getStringId("mc_forum_publish_select_board")),
										Toast.LENGTH_LONG).show();
						return;
					}						
						// With recorded audio, the upload task runs first; without it, the repost
						// is built and sent right away.
						if(hasAudio){
							new UploadAudioFileAsyncTask().execute();
						}else {
							uploadAudioSucc();
						}
					}
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate so the parent setup does not see a draft id.
		draftId = 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void uploadAudioSucc() {
		// Adds the original author to mentionedFriends so the repost mentions them. The JSON
		// carries the current time in milliseconds, the board, the edited content and the audio
		// data. The board id is passed to PublishAsyncTask as a string.
		PostsService naviService = new PostsServiceImpl(this);
		UserInfoModel userInfoModel = new UserInfoModel();
		userInfoModel.setUserId(topicModel.getUserId());
		userInfoModel.setNickname(topicModel.getUserNickName());
		mentionedFriends.add(userInfoModel);
		String json = naviService.createRepostTopicJson(topicModel, boardName, System.currentTimeMillis(), boardId,
				getContentEditText().getText().toString(), "ß", "á", mentionedFriends, audioPath, audioDuration);

		new PublishAsyncTask().execute("" + boardId, title, json);
	}

}
