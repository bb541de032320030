/*
 * Static helpers for image files: decoding with subsampling, building cache paths on the SD card
 * from LOCAL_POSITION_DIR, taking a file name from a path, and mapping an extension to a compress
 * format.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageLoader {

	public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix"
			+ MCLibIOUtil.FS + "ad" + MCLibIOUtil.FS + "imageCache"
			+ MCLibIOUtil.FS;
	
	private ImageLoader(Context context){
	}
	
	public static Bitmap getBitmap(String imageFilePath,int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A value of 2 decodes at half the width and height, a quarter of the pixels;
		// BitmapFactory treats values below 1 as 1.
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(imageFilePath, options);
	}
	
	public static String getImageCacheBasePath(){
		String sdCardDir = MCLibIOUtil.getSDCardPath(); 
		if(sdCardDir == null){
			// Null means no SD card path is available, and callers must handle it.
			return null;
		}
		
		return sdCardDir + LOCAL_POSITION_DIR;
	}

	public static String getImageCachePath(String imageFileName){
		String sdCardDir = MCLibIOUtil.getSDCardPath();
		if(sdCardDir == null){
			return null;
		}
		
		sdCardDir += LOCAL_POSITION_DIR;
		if (!MCLibIOUtil.isDirExist(sdCardDir)) {
			File file = new File(sdCardDir);
			// The result of mkdirs is not checked, so the returned path may point into a directory
			// that does not exist.
			file.mkdirs();
		}
		return sdCardDir + imageFileName;
	}
	
	public static String getPathName(String imageFilePath) {
		// Example: "/a/b/c.png" gives "c.png"; a path with no slash is returned whole, because
		// lastIndexOf gives -1 and the substring starts at 0.
		return imageFilePath.substring(imageFilePath.lastIndexOf("/")+1);
	}
	
	public Bitmap.CompressFormat getImageType(String imageFilePath) {
		Bitmap.CompressFormat imageType = Bitmap.CompressFormat.PNG;

		// The whole argument is compared, so it must be just the extension such as "jpg"; anything
		// else, full paths included, gives PNG.
		if (imageFilePath.equalsIgnoreCase("png")) {
			imageType = Bitmap.CompressFormat.PNG;
		} else if (imageFilePath.equalsIgnoreCase("jpg")) {
			imageType = Bitmap.CompressFormat.JPEG;
		}

		return imageType;
	}
	
}
