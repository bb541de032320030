/*
 * Adds saving and restoring of drafts to topic publishing. Title and content text, cached images
 * and audio length are written when the user leaves with changes, and a stored draft can be
 * offered for reloading. saveAsDraft writes images as JPEG files under their cache keys in the
 * publish directory of the image cache. restoreView reads them back by the names found in the
 * stored content. Subclasses add their own fields through saveOtherDataToDraft and
 * restoreOtherViewFromDraft, which run after the shared fields in each direction.
 */
package com.brasanix.base.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.db.TopicDraftDBUtil;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.base.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * 有草稿功能的发帖基础类
 */
public abstract class BasePublishTopicActivityWithDraft extends BasePublishWithFriendActivity implements MCConstant {
	/**
	 * Draft row id used for loading, saving and deleting; it stays 0 unless a subclass sets it.
	 */
	protected long draftId = 0;
	
	@Override
	protected void exitSaveEvent() {
		// Uses a fresh model so no fields from an earlier draft carry over, then closes the
		// activity.
		saveAsDraft(draftId, new TopicDraftModel());
		finish();
	}
	
	protected void getDraft(long draftId) {
		// A null draft means nothing is stored for this id, so no prompt appears; cancelling the
		// prompt deletes the stored draft.
		final TopicDraftModel draft = TopicDraftDBUtil.getInstance(this).getTopicDraft(draftId);

		if (draft != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(resource.getStringId("mc_forum_dialog_tip"))
				    .setMessage(resource.getStringId("mc_forum_warn_load_draft"));
			dialog.setPositiveButton(resource.getStringId("mc_forum_dialog_confirm"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					restoreView(draft);
				}
			});
			dialog.setNegativeButton(resource.getStringId("mc_forum_dialog_cancel"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDraft(draftId);
				}
			});
			dialog.show();
		}
	}
	
	protected void deleteDraft(long draftId) {
		TopicDraftDBUtil.getInstance(this).deleteDraft(draftId);
	}
	
	protected void restoreView(TopicDraftModel draft) {
		//title
		String title = draft.getTitle();
		titleEdit.setText(title);
		
		//content
		String postsImageString = draft.getContent();
		// The stored content is split on the separator character; a piece starting with char 225
		// is an image file name once that first char is dropped, and the other pieces are text.
		String contents[] = postsImageString.split("\u00df");
		
		for (int i = 0; i < contents.length; i++) {
			if (contents[i].indexOf(225) == 0) {
				String name = contents[i].substring(1, contents[i].length());
				Bitmap bitmap = ImageUtil.getBitmapFromMedia(this,MCLibIOUtil.getImageCachePath(this) + MCConstant.PUBLISH_POSITION_DIR + name);
				if (bitmap == null) {
					// A missing or unreadable cached image falls back to a placeholder drawable,
					// so the entry is still shown.
					bitmap = BitmapFactory.decodeResource(this.getResources(), resource.getDrawableId("mc_forum_x_img3"));
				}
				
				updateUIAfterUpload(name, bitmap);
			} else {
				// Text pieces are inserted at the current selection end of the content field.
				int index = getContentEditText().getSelectionEnd();
				getContentEditText().getText().insert(index, contents[i]);
			}
		}
		
		//audio
		recordAbsolutePath = getRecordAbsolutePath();
		// Audio is restored only if the recording file still exists; its duration is read from
		// preferences keyed by audioTempFileName, matching saveAsDraft.
		if (new File(recordAbsolutePath).exists()) {
			audioDuration = SharedPreferencesDB.getInstance(BasePublishTopicActivityWithDraft.this).getTopicDraftAudioTime(audioTempFileName);
			hasAudio = true;
			updatePlay();
		}
		
		restoreOtherViewFromDraft(draft);
	}
	
	protected abstract void restoreOtherViewFromDraft(TopicDraftModel draft);
	
	protected void saveAsDraft(long draftId, TopicDraftModel draftModel) {
		//content
		String contentString = contentEdit.getText().toString();
		//title
		String titleString = titleEdit.getText().toString();
		
		draftModel.setId(draftId);
		draftModel.setTitle(titleString);
		draftModel.setContent(contentString);
		
		//image
		Set<String> imageCacheKeys= imageCache.keySet();
		String path = MCLibIOUtil.getImageCachePath(this) + MCConstant.PUBLISH_POSITION_DIR;
		
		// Only images still held by the weak cache and not recycled are written; the others will
		// show the placeholder on restore.
		for (String name : imageCacheKeys) {
			WeakReference<Bitmap> bitmapWeakReference = imageCache.get(name);
			if (bitmapWeakReference != null) {
				Bitmap cacheBitmap = bitmapWeakReference.get();
				if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
					MCLibIOUtil.saveImageFile(this, cacheBitmap, Bitmap.CompressFormat.JPEG, name, path);
				}
			}
		}
		
		//audio
		SharedPreferencesDB.getInstance(BasePublishTopicActivityWithDraft.this).saveTopicDraftAudioTime(audioTempFileName, audioDuration);
		
		// The model returned by the subclass, possibly a different object, is the one updateDraft
		// stores.
		draftModel = saveOtherDataToDraft(draftModel);
		
		TopicDraftDBUtil.getInstance(this).updateDraft(draftModel);
	}
	
	protected abstract TopicDraftModel saveOtherDataToDraft(TopicDraftModel draft);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
