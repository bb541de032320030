/*
 * Adds a preview and upload step on top of photo picking. After a pick, the chosen file is decoded
 * into bitmap and shown, with rotate buttons only for non-GIF images. The confirm button starts
 * UploadAsyncTask, which for non-GIF images writes a compressed copy of bitmap to compressPath and
 * then sends the file through postsService. On success it stores the reply in returnPath and calls
 * updateUIAfterUpload; closing, failure and every finished upload hide the preview box.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.base.forum.android.util.ImageUtil;

public abstract class BasePhotoPreviewFragment extends BasePhotoFragment {

	/**
	 * Angles passed to ImageUtil.rotateBitmap; the negative one turns left.
	 */
	private static final int leftDegrees = -90;
	private static final int rightDegrees = 90;

	private LinearLayout previewBox;

	private ImageView previewJPGImg;
	private ImageView previewGifImg;

	private ImageButton leftRotateBtn;
	private ImageButton rightRotateBtn;
	protected ImageButton closeBtn;
	private ImageButton sureBtn;

	protected Bitmap bitmap;
	protected String returnPath = null;

	protected PostsService postsService = null;

	/**
	 * Frees the preview bitmap; it must not be drawn again afterwards.
	 */
	private void clearMemory() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private void uploadFail() {
		warnMessageById("mc_forum_user_photo_select_error");
		clearTempFile();
		clearMemory();
	}

	@Override
	protected void doSomethingAfterSelectedPhoto() {
		bitmap = getPreviewBitmap(path);

		// A null bitmap means decoding failed, so the selection is dropped; a bitmap that is
		// already recycled leaves the preview hidden.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				previewBox.setVisibility(View.VISIBLE);
				previewJPGImg.setVisibility(View.VISIBLE);
				previewJPGImg.setImageBitmap(bitmap);
				// GIF uploads send the original file rather than bitmap, so rotating the preview
				// would not change what is sent; the rotate buttons are hidden.
				if (uploadType == UPLOAD_IMAGE_GIF) {
					leftRotateBtn.setVisibility(View.GONE);
					rightRotateBtn.setVisibility(View.GONE);
				} else {
					leftRotateBtn.setVisibility(View.VISIBLE);
					rightRotateBtn.setVisibility(View.VISIBLE);
				}
			}
		} else {
			uploadFail();
		}
	}

	protected Bitmap getPreviewBitmap(String path) {
		return ImageUtil.getBitmapFromMedia(activity, path);
	}

	protected Bitmap getUploadedBitmap(Bitmap bitmap) {
		return ImageUtil.compressBitmap(bitmap, 3, activity);
	}

	protected void  getUploadingBitmap(Bitmap bitmap) {
		ImageUtil.compressBitmap(compressPath, bitmap, 100, 3, activity);
	}

	@Override
	protected void initData() {
		super.initData();

		postsService = new PostsServiceImpl(activity);
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		previewBox = (LinearLayout) view.findViewById(mcResource
				.getViewId("mc_forum_user_preview_box"));

		previewJPGImg = (ImageView) view.findViewById(mcResource
				.getViewId("mc_forum_user_preview_jpg_img"));
		previewGifImg = (ImageView) view.findViewById(mcResource
				.getViewId("mc_forum_user_preview_gif_img"));

		leftRotateBtn = (ImageButton) view.findViewById(mcResource
				.getViewId("mc_forum_rotate_left_btn"));
		rightRotateBtn = (ImageButton) view.findViewById(mcResource
				.getViewId("mc_forum_rotate_right_btn"));
		closeBtn = (ImageButton) view.findViewById(mcResource
				.getViewId("mc_forum_close_btn"));
		sureBtn = (ImageButton) view.findViewById(mcResource
				.getViewId("mc_forum_sure_btn"));

		return view;
	}

	@Override
	protected void initWidgetActions() {
		leftRotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotation replaces bitmap, and the rotated result is what getUploadingBitmap
				// later compresses for non-GIF uploads.
				bitmap = ImageUtil.rotateBitmap(bitmap, leftDegrees);
				if (bitmap != null && !bitmap.isRecycled()) {
					previewJPGImg.setImageBitmap(bitmap);
				}
			}
		});

		rightRotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmap = ImageUtil.rotateBitmap(bitmap, rightDegrees);

				if (bitmap != null && !bitmap.isRecycled()) {
					previewJPGImg.setImageBitmap(bitmap);
				}
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewBox.setVisibility(View.GONE);
				// Temp files are deleted but bitmap is kept; the next pick replaces it.
				clearTempFile();
			}
		});

		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UploadAsyncTask().execute();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}

	/**
	 * Called on the UI thread after a successful upload, when returnPath holds the server's reply.
	 */
	protected abstract void updateUIAfterUpload();

	private class UploadAsyncTask extends AsyncTask<String, Void, Object> {

		@Override
		protected void onPreExecute() {
			// Passing the task lets the back key on the dialog cancel the upload.
			showProgressDialog("mc_forum_warn_upload_img", this);
		}

		@Override
		protected String doInBackground(String... params) {
			// Non-GIF uploads send the compressed copy written to compressPath, so path points
			// there from now on; GIF uploads send the original file unchanged.
			if(uploadType != UPLOAD_IMAGE_GIF) {
				getUploadingBitmap(bitmap);
				path = compressPath;
			}
			
			return uploadType == UPLOAD_IMAGE
					|| uploadType == UPLOAD_IMAGE_GIF ? postsService
					.uploadImage(path) : postsService.uploadImage(path);
		}

		@Override
		protected void onPostExecute(Object result) {
			hideProgressDialog();

			if (result != null) {
				if (result instanceof String) {
					String msg = (String) result;
					// A leading # marks an error: the rest is an error code, so #abc yields abc,
					// which is shown as a converted message. A lone # leaves an empty code, and
					// nothing is shown or cleared.
					if (msg.startsWith("#")) {
						msg = msg.substring(msg.indexOf("#") + 1, msg.length());
						if (msg != null && !msg.equals("")) {
							warnMessageByStr(MCForumErrorUtil.convertErrorCode(
									activity, msg));
							clearTempFile();
							clearMemory();
						}
					} else {
						// Any other string is the success reply, kept as returnPath.
						if (uploadType == UPLOAD_IMAGE
								|| uploadType == UPLOAD_IMAGE_GIF) {
							warnMessageById("mc_forum_user_photo_upload_image_succ");
						}

						previewBox.setVisibility(View.GONE);
						// After a successful upload, bitmap is replaced by a further compressed
						// version.
						bitmap = getUploadedBitmap(bitmap);
						returnPath = msg;

						updateUIAfterUpload();
					}
				}
			} else {
				// A null result counts as a failure: an error toast, temp files deleted and the
				// bitmap recycled.
				uploadFail();
			}

			// Runs for every outcome, so the preview is closed even after an error.
			previewBox.setVisibility(View.GONE);
		}
	}

}
