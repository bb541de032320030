/*
 * Shows a full-screen preview of a just-picked photo, lets the user rotate it, then uploads it on
 * a background task as a user icon or a post image. After selection, doSomethingAfterSelectedPhoto
 * loads the shared bitmap field and reveals the preview box. The rotate buttons replace that
 * field, and the confirm button starts UploadAsyncTask, which re-encodes non-GIF images to
 * compressPath before calling a service. A successful result string goes to iconPath, and
 * subclasses are then told through updateUIAfterUpload. The back key first closes an open preview,
 * otherwise subclasses decide between the save dialog and exitNoSaveEvent.
 */
package com.brasanix.base.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.base.forum.android.util.ImageUtil;

public abstract class BasePhotoPreviewActivity extends BasePhotoActivity {
	private LinearLayout previewBox;
	private ImageView previewJPGImg;
	private ImageView previewIconImg;
	private ImageView previewGifImg;
	private ImageButton leftRotateBtn;
	private ImageButton rightRotateBtn;
	protected ImageButton closeBtn;
	private ImageButton sureBtn;
	
	protected AlertDialog.Builder exitAlertDialog;
		
	/**
	 * Bitmap shown in the preview; rotation replaces it, a non-icon upload replaces it again, and
	 * clearMemory recycles it in place, so readers check isRecycled before use.
	 */
	protected Bitmap bitmap;
		
	/**
	 * Holds the service's success string, set just before updateUIAfterUpload so subclasses can
	 * read it there.
	 */
	protected String iconPath = null;
	protected boolean uploadSucc = true;
	
	protected final int imageMaxWidth = 640;
	protected final int imageMaxHeight = 960;
	protected final int iconWidth = 150;
	protected final int imageWidth = 200;
	
	/**
	 * Angles handed to ImageUtil.rotateBitmap; each press rotates the current bitmap again, so
	 * four presses of one button add up to 360 degrees.
	 */
	private static final int leftDegrees = -90;
	private static final int rightDegrees = 90;
		
	/**
	 * Both services stay null until initData runs, and UploadAsyncTask relies on them.
	 */
	private UserService userService = null;
	protected PostsService postsService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the preview bitmap and calls clearTempFile when the activity goes away.
		clearMemory();
		clearTempFile();
	}
	
	@Override
	protected void initData() {
		super.initData();
		userService = new UserServiceImpl(this);
		postsService = new PostsServiceImpl(this);
	}
	
	protected void initExitAlertDialog() {
		// Shown from onKeyDown only when exitCheckChanged reports changes; confirm leads to
		// exitSaveEvent and cancel to exitNoSaveEvent.
		exitAlertDialog = new AlertDialog.Builder(this)
				.setTitle(resource.getStringId("mc_forum_dialog_tip"))
				.setMessage(resource.getStringId("mc_forum_warn_photo_title"));
		
		exitAlertDialog.setPositiveButton(resource.getStringId("mc_forum_warn_photo_ok"),
				new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitSaveEvent();
					}
				});
		exitAlertDialog.setNegativeButton(resource.getStringId("mc_forum_warn_photo_cancel"),
				new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitNoSaveEvent();
					}
				});
	}
	
	/**
	 * 选择退出时保存信息的事件
	 */
	protected abstract void exitSaveEvent();
	
	/**
	 * 选择退出时不保存信息的事件
	 */
	protected abstract void exitNoSaveEvent();
	
	/**
	 * onKeyDown添加的监听事件，返回false，不执行后续操作；返回true，执行后续的默认操作
	 */
	protected boolean backEventClickListener() {
		// While the preview is open, back only dismisses it and frees the bitmap; returning false
		// makes onKeyDown skip the exit check.
		if (previewBox.getVisibility() == View.VISIBLE) {
			previewBox.setVisibility(View.GONE);
			clearTempFile();
			clearMemory();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 检测用户数据是否有改变
	 * @return
	 * true:数据已经改变
	 * false:数据没有改变
	 */
	protected abstract boolean exitCheckChanged();
	
	@Override
	protected void doSomethingAfterSelectedPhoto() {
		// A null result goes to uploadIconFail; a bitmap that is already recycled is ignored with
		// no preview and no warning.
		bitmap = getPreviewBitmap(path);
		
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				previewBox.setVisibility(View.VISIBLE);
				
				// Icons use their own image view, while GIF and regular images share the JPG view.
				if (uploadType == UPLOAD_ICON)
				{
					previewIconImg.setVisibility(View.VISIBLE);
					previewIconImg.setImageBitmap(bitmap);
				}
				else
				{
					previewJPGImg.setVisibility(View.VISIBLE);
					previewJPGImg.setImageBitmap(bitmap);
				}
				
				// Rotation is hidden for GIFs because UploadAsyncTask sends the original GIF file,
				// not the bitmap.
				if (uploadType == UPLOAD_IMAGE_GIF) {
					leftRotateBtn.setVisibility(View.GONE);
					rightRotateBtn.setVisibility(View.GONE);
				} else {
					leftRotateBtn.setVisibility(View.VISIBLE);
					rightRotateBtn.setVisibility(View.VISIBLE);
				}
			}
		} else {
			uploadIconFail();
		}
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		previewBox = (LinearLayout) findViewById(resource.getViewId("mc_forum_user_preview_box"));
		previewJPGImg = (ImageView) findViewById(resource.getViewId("mc_forum_user_preview_jpg_img"));
		previewIconImg = (ImageView) findViewById(resource.getViewId("mc_forum_user_preview_icon_img"));
		previewGifImg = (ImageView) findViewById(resource.getViewId("mc_forum_user_preview_gif_img"));
		leftRotateBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_rotate_left_btn"));
		rightRotateBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_rotate_right_btn"));
		closeBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_close_btn"));
		sureBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_sure_btn"));
		
		// Built here, after the views are found, so onKeyDown can show it later.
		initExitAlertDialog();
	}

	
	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		
		// consume clicks so they do not reach the views behind the preview
		previewBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		leftRotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result replaces the field, so later rotations, upload and clearMemory act on
				// it; a null or recycled result leaves the view on the previous image.
				bitmap = ImageUtil.rotateBitmap(bitmap, BasePhotoPreviewActivity.leftDegrees);
				
				if (bitmap != null && !bitmap.isRecycled()) {
					if (uploadType == UPLOAD_ICON) {
						previewIconImg.setImageBitmap(bitmap);
					} else {
						previewJPGImg.setImageBitmap(bitmap);
					}
				}
			}
		});
		
		rightRotateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmap = ImageUtil.rotateBitmap(bitmap, BasePhotoPreviewActivity.rightDegrees);
				
				if (bitmap != null && !bitmap.isRecycled()) {
					if (uploadType == UPLOAD_ICON) {
						previewIconImg.setImageBitmap(bitmap);
					} else {
						previewJPGImg.setImageBitmap(bitmap);
					}
				}
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the preview and deletes temp files but leaves the bitmap field as it is.
				previewBox.setVisibility(View.GONE);
				clearTempFile();
			}
		});
		
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task for each press, since an AsyncTask instance can execute only once.
				UploadAsyncTask uploadAsyncTask = new UploadAsyncTask();
				uploadAsyncTask.execute();
			}
		});
	}
	
	/**
	 * Shared by a failed preview load and a null upload result: it warns, deletes temp files and
	 * recycles the bitmap.
	 */
	private void uploadIconFail() {
		warnMessageById("mc_forum_user_photo_select_error");
		clearTempFile();
		clearMemory();
	}
	
	protected Bitmap getPreviewBitmap(String path) {
		return ImageUtil.getBitmapFromMedia(this, path);
	}
	
	protected Bitmap getUploadedBitmap(Bitmap bitmap) {
		return ImageUtil.compressBitmap(bitmap, 3, this);
	}
	
	protected void getUploadingBitmap(Bitmap bitmap) {
		// Returns nothing; its effect is the file at compressPath, which UploadAsyncTask uploads
		// next.
		ImageUtil.compressBitmap(compressPath, bitmap, 100, 3, this);
	}
	
	/**更新UI的事件
	 */
	protected abstract void updateUIAfterUpload();
	
	private void clearMemory() {
		// The guard lets back, failure and onDestroy all call this without recycling twice; the
		// field still points at the recycled bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	class UploadAsyncTask extends AsyncTask<String, Void, Object> {
		
		@Override
		protected Object doInBackground(String... params) {			
			Object msg = null;
			
			// Non-GIF uploads are re-encoded from the possibly rotated bitmap, and path is
			// switched to compressPath; GIFs are sent from the original path.
			if (uploadType != UPLOAD_IMAGE_GIF) {
				BasePhotoPreviewActivity.this.getUploadingBitmap(bitmap);
				path = compressPath;
			}
			
			// Icons go to the user service; GIFs and all other types go to
			// postsService.uploadImage.
			if (uploadType == UPLOAD_ICON)
			{
				msg = userService.uploadIcon(path);
			}
			else if (uploadType == UPLOAD_IMAGE_GIF)
			{
				msg = postsService.uploadImage(path);
			}
			else
			{
				msg = postsService.uploadImage(path);
			}

			return msg;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog("mc_forum_warn_upload_img", this);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			hideProgressDialog();
			
			if (result != null) {
				if (result instanceof String) {
					String resultStr = (String) result;
					// A leading # marks an error code: "#12" yields "12" for convertErrorCode,
					// while a bare "#" yields an empty code, so no message appears and nothing is
					// freed.
					if (resultStr.startsWith("#")) {
						String resultNum = resultStr.substring(resultStr.indexOf("#") + 1, resultStr.length());
						if (resultNum != null && !resultNum.equals("")) {
							warnMessageByStr(MCForumErrorUtil.convertErrorCode(BasePhotoPreviewActivity.this, resultNum));
							clearTempFile();
							clearMemory();						
						}
					} else {
						if (uploadType == UPLOAD_ICON) {
							warnMessageById("mc_forum_user_photo_upload_succ");
						} else if (uploadType == UPLOAD_IMAGE || uploadType == UPLOAD_IMAGE_GIF) {
							warnMessageById("mc_forum_user_photo_upload_image_succ");
						}
						
						previewBox.setVisibility(View.GONE);
						
						if (uploadType != UPLOAD_ICON) {
							// Runs before updateUIAfterUpload so the subclass gets the replaced
							// bitmap.
							bitmap = getUploadedBitmap(bitmap);
						}
						
						iconPath = resultStr;
						
						updateUIAfterUpload();
					}
				}
			} else {
				uploadIconFail();
			}
			
			// Hides the preview on every outcome, including errors, null results and non-string
			// results.
			previewBox.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so leaving happens only through exitNoSaveEvent or the dialog's
		// handlers.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backEventClickListener()) {
				if (exitCheckChanged())
				{
					exitAlertDialog.show();
				} else {
					exitNoSaveEvent();
				}
			}
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	

}
