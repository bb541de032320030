/*
 * Base fragment for picking one image from the camera or the gallery. initData fixes three temp
 * file paths under the app's local upload directory and creates their parent directories.
 * cameraPhotoListener and localPhotoListener clear old temp files and start the picker.
 * onActivityResult then sets path and uploadType and calls doSomethingAfterSelectedPhoto only when
 * a usable path remains. Any failure resets path to null, deletes the temp files and shows a
 * select error toast.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;

public abstract class BasePhotoFragment extends BaseFragment implements
		MCConstant {
	private static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS
			+ "brasanix" + MCLibIOUtil.FS + "forum" + MCLibIOUtil.FS + "upload"
			+ MCLibIOUtil.FS;

	protected static final int UPLOAD_IMAGE = 2;
	protected static final int UPLOAD_IMAGE_GIF = 3;
	private static final int UPLOAD_NONE = 0;

	protected String path = null;
	/**
	 * UPLOAD_NONE until a result arrives; then UPLOAD_IMAGE, or UPLOAD_IMAGE_GIF for gallery files
	 * ending in .gif.
	 */
	protected int uploadType = UPLOAD_NONE;

	protected String compressPath;
	protected String cameraPath;
	protected String selectedPath;

	protected File compressFile;
	protected File cameraFile;
	protected File selectedFile;

	protected String fileDirPath;

	private boolean checkPathName(String path) {
		return path != null && path.endsWith(".gif");
	}

	private void getImgSucc() {
		// Reference comparison: true when path was assigned the cameraPath or selectedPath field
		// itself; the matching file must then exist, or the selection is reset.
		if (path == cameraPath) {
			if (!cameraFile.exists()) {
				resetData();
			}
		} else if (path == selectedPath) {
			if (!selectedFile.exists()) {
				resetData();
			}
		}

		if (path != null) {
			doSomethingAfterSelectedPhoto();
		}
	}

	/**
	 * Returns null unless the picker reported RESULT_OK; otherwise reads the file system path from
	 * the media store's data column for the returned URI.
	 */
	private String getSelectedPath(int resultCode, Intent data) {
		String selectedPath = null;
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };

			@SuppressWarnings("deprecation")
			Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			cursor.moveToFirst();

			selectedPath = cursor.getString(column_index);
		}

		return selectedPath;
	}

	private void resetData() {
		path = null;
		clearTempFile();
		warnMessageById("mc_forum_user_photo_select_error");
	}

	protected void cameraPhotoListener() {
		clearTempFile();

		File file = new File(cameraPath);

		File parentFile = file.getParentFile();

		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

		// Request code 1 routes the result to the camera branch of onActivityResult; the camera
		// writes straight to cameraPath.
		startActivityForResult(intent, 1);
	}

	protected void clearTempFile() {

		// Deletes nothing until initData has set all three paths.
		if (cameraPath != null && compressPath != null && selectedPath != null) {

			if (cameraFile != null && cameraFile.exists()) {
				cameraFile.delete();
			}
			if (compressFile != null && compressFile.exists()) {

				compressFile.delete();
			}
			if (selectedFile != null && selectedFile.exists()) {

				selectedFile.delete();
			}
		}
	}

	protected abstract void doSomethingAfterSelectedPhoto();

	@Override
	protected void initData() {
		String baseLocalLocation = MCLibIOUtil.getBaseLocalLocation(activity);

		fileDirPath = baseLocalLocation + LOCAL_POSITION_DIR;

		compressPath = baseLocalLocation + LOCAL_POSITION_DIR
				+ "brasanix_gallery_compress_img.jpg";

		cameraPath = baseLocalLocation + LOCAL_POSITION_DIR
				+ "brasanix_gallery_camera_img.jpg";

		selectedPath = baseLocalLocation + LOCAL_POSITION_DIR
				+ "brasanix_gallery_selected_img.jpg";

		if (!MCLibIOUtil.isDirExist(fileDirPath)) {
			MCLibIOUtil.makeDirs(fileDirPath);
		}

		cameraFile = new File(cameraPath);

		File parentFile = cameraFile.getParentFile();

		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		selectedFile = new File(selectedPath);

		parentFile = selectedFile.getParentFile();

		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		compressFile = new File(compressPath);

		parentFile = compressFile.getParentFile();

		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
	}

	protected void localPhotoListener() {
		clearTempFile();

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		// Request code 2 routes the result to the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case 1:
				// The camera branch always uses normal upload.
				path = cameraPath;
				uploadType = UPLOAD_IMAGE;
				// If the camera wrote no file, for example after the user cancelled, the selection
				// is reset and no preview runs.
				if (!cameraFile.exists()) {
					resetData();

					return;
				}
				break;
			case 2:
				// A null intent throws here, and the catch below resets the selection.
				Uri u = data.getData();

				if (u == null) {
					resetData();
					return;
				}
				path = selectedPath;

				// Overwrites the line above with the media store path, or with null if the result
				// code was not RESULT_OK; a null path skips doSomethingAfterSelectedPhoto.
				path = getSelectedPath(resultCode, data);

				// Example: a.gif gives UPLOAD_IMAGE_GIF, a.jpg gives UPLOAD_IMAGE, and a null path
				// gives UPLOAD_IMAGE.
				if (checkPathName(path)) {
					uploadType = UPLOAD_IMAGE_GIF;
				} else {
					uploadType = UPLOAD_IMAGE;
				}
				break;
			}
			getImgSucc();
		} catch (Exception e) {
			e.printStackTrace();
			resetData();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}
}
