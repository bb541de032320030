/*
 * Lets a subclass get a picture from the camera or the gallery and, for an icon, send it through a
 * crop screen, then calls doSomethingAfterSelectedPhoto with path set. Request code 1 is the
 * camera, 2 is the gallery and 3 is the crop. uploadType decides whether the crop screen is used,
 * and for gallery images that are not icons it records whether the file name ends in ".gif". Any
 * failure goes to resetData, which clears path, deletes the temporary files and shows a warning.
 * The temporary files live in a fixed upload folder under the base local location that initData
 * prepares, so initData must run before a capture or a pick starts.
 */
package com.brasanix.base.android.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;

public abstract class BasePhotoActivity extends BaseActivity implements MCConstant{

	protected String path = null;
	protected final static int UPLOAD_ICON = 1;
	protected final static int UPLOAD_IMAGE = 2;
	protected final static int UPLOAD_IMAGE_GIF = 3;
	private final static int UPLOAD_NONE = 0;
	/**
	 * Set by the subclass before it starts a pick: UPLOAD_ICON means the picture is cropped before
	 * it is delivered.
	 */
	protected int uploadType = UPLOAD_NONE;
	protected File selectedFile,cameraFile,compressFile,zoomFile;
	protected int iconWidth=150;
	
	private final static String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix"
			+ MCLibIOUtil.FS + "forum" + MCLibIOUtil.FS + "upload" + MCLibIOUtil.FS;
	protected String fileDirPath,compressPath,cameraPath,selectedPath,zoomPath;
	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
		String baseLocalLocation = MCLibIOUtil.getBaseLocalLocation(this);
		fileDirPath = baseLocalLocation + LOCAL_POSITION_DIR;
		compressPath = baseLocalLocation + LOCAL_POSITION_DIR + "brasanix_gallery_compress_img.jpg";
		cameraPath = baseLocalLocation + LOCAL_POSITION_DIR + "brasanix_gallery_camera_img.jpg";
		selectedPath = baseLocalLocation + LOCAL_POSITION_DIR + "brasanix_gallery_selected_img.jpg";
		zoomPath = baseLocalLocation + LOCAL_POSITION_DIR + "brasanix_pic_zoom_img.jpg";
		
		if(!MCLibIOUtil.isDirExist(fileDirPath)) {
			MCLibIOUtil.makeDirs(fileDirPath);
		}

		cameraFile = new File(cameraPath);
		if(!cameraFile.getParentFile().exists()) {
			cameraFile.mkdirs();
		}

		selectedFile = new File(selectedPath);
		if(!selectedFile.getParentFile().exists()) {
			selectedFile.mkdirs();
		}

		compressFile = new File(compressPath);
		if(!compressFile.getParentFile().exists()) {
			compressFile.mkdirs();
		}
		
		zoomFile = new File(zoomPath);
		if(!zoomFile.getParentFile().exists()){
			zoomFile.mkdirs();
		}
	}

	@Override
	protected void initWidgetActions() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			// Camera results arrive under request code 1, the same value as UPLOAD_ICON, whatever
			// the upload type is.
			case UPLOAD_ICON:
				path = cameraPath;
				// A camera photo is never a GIF, whatever the previous pick was.
				if (uploadType == UPLOAD_IMAGE_GIF) {
					uploadType = UPLOAD_IMAGE;
				}
				if(!cameraFile.exists()) {
					resetData();
					return;
				}
				// For an icon, delivery waits for the crop result under code 3. Because uploadType
				// stays UPLOAD_ICON, the check after the switch does not call getImgSucc a second
				// time.
				if(uploadType == UPLOAD_ICON) {
					zoomPic(cameraPath,zoomPath);
				}
				break;
			case UPLOAD_IMAGE:
				// If data itself is null this call throws, and the catch below resets the state.
				if(data.getData() != null) {
					path = selectedPath;
					// getSelectedPath returns null unless the result is RESULT_OK, and a null path
					// is never delivered.
					path = getSelectedPath(resultCode, data);
					if(uploadType == UPLOAD_ICON) {
						zoomPic(path,zoomPath);
					} else {
						if(checkPathName(path)) {
							uploadType = UPLOAD_IMAGE_GIF;
						} else {
							uploadType = UPLOAD_IMAGE;
						}
					}
				} else {
					resetData();
					return;
				}
				
				break;
			case 3:
				// result of the crop screen started by zoomPic
				if(!zoomFile.exists()){
					resetData();
					return;
				}
				path = zoomPath;
				getImgSucc();
				break;
			}
			if(uploadType != UPLOAD_ICON){
				getImgSucc();
			}
		} catch (Exception e) {
			e.printStackTrace();
			resetData();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getImgSucc(){
		// == compares references, so this matches only when path was assigned one of these fields
		// directly, as in the camera case. A path read from the gallery skips both existence
		// checks.
		if( path == cameraPath ) {
			if (!cameraFile.exists()) {
				resetData();
				return;
			}
		} else if ( path == selectedPath){
			if (!selectedFile.exists()) {
				resetData();
				return;
			}
		}
		
		if(path!=null) doSomethingAfterSelectedPhoto();
	}
	
	protected abstract void doSomethingAfterSelectedPhoto();
	
	private boolean checkPathName(String path) {
		if (path == null)
			return false;
		if (path.endsWith(".gif"))
			return true;
		return false;
	}
	
	/**
	 * Looks up the file path of the returned Uri in the MediaStore DATA column and reads the first
	 * row.
	 */
	private String getSelectedPath(int resultCode, Intent data) {
		String path = null;
		if (resultCode == RESULT_OK) {
			Uri selectImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(selectImage, filePathColumn, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}
	
	protected void cameraPhotoListener() {
		// 删除临时文件
		clearTempFile();
		File captureFile = new File(cameraPath);
		if(!captureFile.getParentFile().exists()) {
			captureFile.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
		startActivityForResult(intent, UPLOAD_ICON);
	}

	protected void localPhotoListener() {
		// 删除临时文件
		clearTempFile();
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, UPLOAD_IMAGE);
	}
	
	private void resetData(){
		path = null;
		clearTempFile();
		warnMessageById("mc_forum_user_photo_select_error");
	}

	protected void clearTempFile() {
		// Does nothing until initData has built the paths.
		if(cameraPath == null || compressPath == null || selectedPath == null){
			return;
		}
		if(cameraFile != null && cameraFile.exists()) {
			cameraFile.delete();
		}
		if(compressFile != null && compressFile.exists()) {
			compressFile.delete();
		}
		if(selectedFile != null && selectedFile.exists()) {
			selectedFile.delete();
		}
		if(zoomFile != null && zoomFile.exists()){
			zoomFile.delete();
		}
	}
	
	protected void zoomPic(String inputPath,String outputPath){
		Intent intent = new Intent(BasePhotoActivity.this, CropImageActivity.class);
		intent.putExtra("inputPath", inputPath);
		intent.putExtra("outPath", outputPath);
		intent.putExtra("max_width", 200);
		// Request code 3 matches the crop case in onActivityResult, and the crop screen is asked
		// for a width of at most 200.
		startActivityForResult(intent, 3);
	}
}
