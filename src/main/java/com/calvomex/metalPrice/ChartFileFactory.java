/*
 * Saves, loads, measures and rescales chart bitmaps kept as PNG files in a folder on external
 * storage. Every file path is built the same way, the folder path plus the given name plus ".png",
 * so callers pass names without an extension. saveBitmap creates the folder on demand through
 * createDir before writing, while the other file methods read whatever is there and report a
 * missing file by returning false, null or 0. scale works on bitmaps in memory and does not touch
 * the files.
 */
package com.calvomex.metalPrice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChartFileFactory {
    
    private final static String TAG = "ChartFactory";

    private final static String DIR = "PreciousMetalPrice";

    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    protected final static String PATH =
            Environment.getExternalStorageDirectory().toString()
                    + File.separator + DIR;

    /**
     * Private constructor: the class only offers static methods.
     */
    private ChartFileFactory() {

    }
    
    private static boolean createDir() {
    	// if the directory does not exist, create it
		File Dir = new File(ChartFileFactory.PATH);
		// mkdirs also creates missing parent folders; a failure is only logged here and caught by
		// the directory check below.
		if (!Dir.exists()) {
			boolean created = Dir.mkdirs();
			if (!created) {
				Log.e(ChartFileFactory.TAG,
						"Could not create the directory "
								+ ChartFileFactory.PATH);
			}

		}

		// one more check
		boolean isExistingDir = Dir.isDirectory();
		// Catches both a failed mkdirs and a plain file already sitting at PATH.
		if (!isExistingDir) {
			Log.e(ChartFileFactory.TAG,
					ChartFileFactory.PATH
							+ " has existed, but not a directory as expected.");
			return false;
		}

		return true;
    }
    
    public static boolean bitmapExists(String bmpName) {

        File bmpFile = new File(ChartFileFactory.PATH + File.separator + bmpName
				+ ".png");
		return bmpFile.exists();
	}

    public static boolean saveBitmap(Bitmap bmp, String bmpName)
            throws FileNotFoundException, IOException {
		if (null == bmp) {
			Log.w(ChartFileFactory.TAG, "Null bitmap to be saved.");
			return false;
		}

		// TextUtils.isEmpty is also true for null, so either a null or an empty name gives false.
		if (null == bmpName || TextUtils.isEmpty(bmpName)) {
			Log.w(ChartFileFactory.TAG,
					"No file name is specified to accomadate the bitmap.");
			return false;
		}

		if (!createDir())
			return false;

		// store the file
		File f = new File(ChartFileFactory.PATH + File.separator + bmpName
				+ ".png");
		// Returns false without error if the file already exists; the stream opened next truncates
		// it either way.
		f.createNewFile();
		FileOutputStream fOut = new FileOutputStream(f);

		// PNG is lossless, so Android ignores the quality value of 100 for this format.
		boolean stored = bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		if (!stored) {
			Log.w(ChartFileFactory.TAG,
					"Failed to save the bitmap to file " + bmpName);
			return false;
		}

		fOut.flush();
		fOut.close();

        return true;
    }

    public static Bitmap loadBitmap(String bmpName)  {
		if (null == bmpName || TextUtils.isEmpty(bmpName)) {
			Log.w(ChartFileFactory.TAG,
					"No file name is specified from which to load the bitmap.");
			return null;
		}
		Bitmap bmp = null;
		try {
			// decodeFile returns null when the file is missing or cannot be decoded, so null also
			// covers those cases.
			bmp = BitmapFactory.decodeFile(ChartFileFactory.PATH
					+ File.separator + bmpName + ".png");
		} catch (OutOfMemoryError e) {
			Log.w(ChartFileFactory.TAG,
					"Out of memory whhile decoding bitmap file");
		}
		return bmp;
    }
    
    /**
     * @param bmpName
     * @return size of bitmap, <= 0 means error happens
     */
    public static long measureBitmapSize(String bmpName) {
    	if (null == bmpName || TextUtils.isEmpty(bmpName)) {
			Log.w(ChartFileFactory.TAG,
					"No file name is specified for size measurement.");
			return -1;
		}
    	
    	File f = new File(ChartFileFactory.PATH + File.separator + bmpName
				+ ".png");
		// File.length() gives 0 for a missing file and for an existing empty one alike; for
		// example, name "x" with no file gives 0, while a null name gave -1 above.
		long length = f.length();
		if (0 == length) {
			Log.w(ChartFileFactory.TAG, "the chart file " + bmpName
					+ " does not exist");
		}
		
		return length;
    }

    /**
     * @param bmp is the bitmap to be scaled
     * @param maxHeight is the height to which the bitmap needs to be rescaled
     * @param maxWidth is the max width that the canvas can offer
     * @return the scaled bitmap, not the original one
     */
    public static Bitmap scale(Bitmap bmp, float degrees, final int maxWidth, final int maxHeight) {
		if (null == bmp) {
			Log.w(ChartFileFactory.TAG, "Null bitmap to be scaled.");
			return null;
		}

		final int bmpwidth = bmp.getWidth();
		final int bmpheight = bmp.getHeight();
		if (bmpwidth <= 0 || bmpheight <= 0) {
			Log.e(ChartFileFactory.TAG,
					"The bitmap width or height is invalid.");
			return null;
		}
		// Scaling follows height only: maxHeight 600 with a bitmap 300 high gives 2.0, while a
		// bitmap 800 high gives 0.75, raised to 1 below, so the chart is never shrunk.
		float scaleFactor = maxHeight * 1.0f / bmpheight;
		if (scaleFactor < 1) {
			scaleFactor = 1;
		}
		
		final Matrix matrix = new Matrix();
		matrix.postScale(scaleFactor, scaleFactor);

		// The rotation is added after the scale in the matrix, so the degrees apply to the already
		// enlarged image.
		matrix.postRotate(degrees);

		Bitmap scaledBmp = null;
		try {
			Log.v(ChartFileFactory.TAG, "Scale the chart with factor: "
					+ scaleFactor);
			// Filtering smooths pixels while scaling; bad arguments or lack of memory are turned
			// into a null result instead of an exception.
			scaledBmp = Bitmap.createBitmap(bmp, 0, 0, bmpwidth, bmpheight,
					matrix, true);
		} catch (IllegalArgumentException e) {
			Log.e(ChartFileFactory.TAG, "Illegal Argument!");
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			Log.e(ChartFileFactory.TAG, "Out of Memory!");
			e.printStackTrace();
			return null;
		}

		return scaledBmp;
	}
}
