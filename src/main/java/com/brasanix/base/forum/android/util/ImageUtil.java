package com.brasanix.base.forum.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.brasanix.forum.android.util.ImageLoaderUtil;
import com.brasanix.ad.android.util.MCLogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap utils for android
 * 
 */

public class ImageUtil {
	
	/**
	 * Target edge length used by the compressBitmap overload that takes no size.
	 */
	private static final int defaultShowWidth = 200;

	/**
	 * Values for the sizeType argument of resizeBitmap and the compressBitmap overloads.
	 */
	public static final int DEPENDS_ON_SHORTEST_EDGE = 1;
	public static final int DEPENDS_ON_LONGEST_EDGE = 2;
	public static final int DEPENDS_ON_WIDTH = 3;
	public static final int DEPENDS_ON_HEIGHT = 4;

	private static final float defaultScale = 0.8f;
	private static final int defaultMaxWidth = 640;
	
	/**
	 * Compress the picture
	 * @param context
	 * @param source picture
	 * @param scale scaling ratio
	 * @param maxWidth width if picture(the largest edge) is larger than the specified maxWidth, image will be cut into this size
	 * @param adjustOrientation fit the decoded picture to the screen
	 */
	public static Bitmap compressBitmap(Context context, String source, float scale, int maxWidth, boolean adjustOrientation){
		
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();

		// A bounds-only decode fills outWidth and outHeight without allocating pixels. The flag
		// must be cleared before the real decode, or that decode returns no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, options);
		options.inJustDecodeBounds = false;
		int height = options.outHeight;
		int width = options.outWidth;

		int longEdge = height;
		if (height > width) {
			longEdge = height;
		} else {
			longEdge = width;
		}

		int sampleSize = 1;
		// A scale of exactly 1 skips sampling, so the file is decoded at full size.
		if (scale != 1) {
			float minWidth = getMinWidthOfBitmap(context, scale, maxWidth);
			// Truncated quotient of the long edge over the target edge. For example, a 3264 px
			// long edge on a 720x1280 screen at scale 0.8 gives a target of min(576, 640) = 576,
			// so 3264 / 576 = 5.67 and the sample size is 5. The decoder may round this down to a
			// power of two.
			sampleSize = (int) (longEdge / minWidth);
			// When the long edge is shorter than the target, the quotient is 0. Sample sizes below
			// 1 are not accepted, so it is clamped to 1.
			if (sampleSize <= 0) {
				sampleSize = 1;
			}
		}
		options.inSampleSize = sampleSize;

		try {
			bitmap = BitmapFactory.decodeFile(source, options);
			if (!adjustOrientation || bitmap == null) {
				return bitmap;
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			System.gc();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return showMatrixBitmap(context, bitmap);
	}
	/**
	 * Compression bitmap
	 * @param context
	 * @param buff photo byte code
	 * @param lenght photo byte length of array
	 * @param screenWidth upper limit of the target width
	 * @param scale scaling ratio
	 * @param adjustOrientation fit the decoded picture to the screen
	 */
	public static Bitmap compressBitmap(Context context, byte[] buff, int lenght, int screenWidth, float scale, boolean adjustOrientation){
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(buff, 0, lenght, options);
		options.inJustDecodeBounds = false;
		int height = options.outHeight;
		int width = options.outWidth;

		int longEdge = height;
		if (height > width) {
			longEdge = height;
		} else {
			longEdge = width;
		}

		int sampleSize = 1;
		if (scale != 1) {
			float minWidth = getMinWidthOfBitmap(context, scale, screenWidth);
			sampleSize = (int) (longEdge / minWidth);
			if (sampleSize <= 0) {
				sampleSize = 1;
			} else if (sampleSize >= 10) {
				sampleSize = 10;
			}
		}
		options.inSampleSize = sampleSize;

		try {
			bitmap = BitmapFactory.decodeByteArray(buff, 0, lenght, options);
			if (!adjustOrientation || bitmap == null) {
				return bitmap;
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			System.gc();
			return null;
		} catch (Exception e) {
			// Returns whatever was assigned before the failure, which is null if the decode itself
			// threw.
			return bitmap;
		}
		return showMatrixBitmap(context, bitmap);
	}
	
	/**
	 * Compression bitmap
	 * @param bitmap
	 * @param reSize resize
	 * @param sizeType resize type
	 * @param context
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int reSize,int sizeType, Context context) {
		Bitmap resultBitmap = null;
		try {
			resultBitmap = resizeBitmap(bitmap, reSize, sizeType);
			// resizeBitmap hands back the same object when no resize was needed. Returning here
			// keeps the caller's bitmap from being recycled below.
			if (resultBitmap == bitmap) {
				return bitmap;
			}
		} catch (OutOfMemoryError oom) {
			System.gc();
			resultBitmap = null;
		} catch (Exception e) {
			resultBitmap = null;
		} catch (Error error) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			throw error;
		}
		// the source is released once a new bitmap was made or resizing failed
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		return resultBitmap;
	}
	/**
	 * Compression resize the picture according to the shortest edge of the picture defaults to 200 * 200 pixels
	 * @param bitmap picture
	 * @param context
	 */
	public static Bitmap compressBitmap(Bitmap bitmap,int sizeType, Context context){
		return compressBitmap(bitmap, defaultShowWidth, sizeType, context);
	}
	
	/**
	 * Compression bitmap and save
	 * @param fileName file path
	 * @param reSize resize
	 * @param sizeType resize since type 
	 * @param context
	 * @return Returns true if successfully compressed to the specified stream, false otherwise.
	 */
	public static boolean compressBitmap(String fileName,  Bitmap bitmap,
			int reSize, int quality, int sizeType, Context context) {
		Bitmap resultBitmap = null;
		// The single-pass loop lets every failure break out to the final return false. The finally
		// block runs on both the return and the break.
		do {
			try {
				resultBitmap = resizeBitmap(bitmap, reSize, sizeType);

				File file = new File(fileName);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					return resultBitmap.compress(Bitmap.CompressFormat.JPEG,quality, fos);
				} finally {
					fos.close();
				}
			} catch (OutOfMemoryError oom) {
				System.gc();
				break;
			} catch (Exception e) {
				break;
			} finally {
				// Only the intermediate copy is recycled; the caller keeps ownership of the bitmap
				// it passed in.
				if (resultBitmap != null && resultBitmap != bitmap) {
					resultBitmap.recycle();
					System.gc();
				}
			}
		} while (false);
		return false;
	}

	/**
	 * Compression bitmap and save according to the max width 640
	 * @param fileName file path
	 * @param sizeType resize since type 
	 * @param context
	 */
	public static boolean compressBitmap(String fileName,  Bitmap bitmap, int quality, int sizeType, Context context){
		return compressBitmap(fileName, bitmap, defaultMaxWidth, quality, sizeType, context);
	}
	
	/**
	 * Download gif image
	 */
	public static boolean downloadGifImage(String url, String path, Context context) {
		return ImageLoaderUtil.downloadGif(url, path, context);
	}
	
	
	/**
	 * Drawable to bitmap
	 * @param drawable
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables that may be transparent get ARGB_8888 at 4 bytes per pixel; opaque ones get
		// RGB_565 at 2 bytes. The drawable needs a positive intrinsic size, because createBitmap
		// rejects zero or negative dimensions.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Get the byte count of the bitmap pixels
	 * @param bitmap
	 */
	public static int getBitmapByteCount(Bitmap bitmap) {
		// Null or recycled bitmaps count as 0 bytes.
		if (bitmap == null || bitmap.isRecycled()) {
			return 0;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap.Config config = bitmap.getConfig();
		if (config != null) {
			int pageByte = 0;
			if (config.equals(Bitmap.Config.ALPHA_8)) {
				pageByte = 1;
			} else if (config.equals(Bitmap.Config.ARGB_4444)) {
				pageByte = 2;
			} else if (config.equals(Bitmap.Config.ARGB_8888)) {
				pageByte = 4;
			} else if (config.equals(Bitmap.Config.RGB_565)) {
				pageByte = 2;
			}
			// Example: 640x480 in ARGB_8888 is 640 * 480 * 4 = 1,228,800 bytes. A config not
			// listed above leaves pageByte at 0, so the result is 0.
			return width * height * pageByte;
		}
		return 0;
	}

	/**
	 * Get media file, media file into local bitmap data structure
	 * Images 640 pixels wide or wider are downsampled
	 * 
	 * @param uri
	 */
	public static Bitmap getBitmapFromMedia(Context context,float sacle, String uri) {
		return getBitmapFromMedia(context,uri, sacle, defaultMaxWidth);
	}
	
	public static Bitmap getBitmapFromMedia(Context context,String uri) {
		return getBitmapFromMedia(context,uri, ImageUtil.defaultScale, defaultMaxWidth);
	}
	/**
	 * Get media file, media file into local bitmap data structure
	 * Image data by the size of the incoming threshold
	 * 
	 * @param threshold threshold - the maximum breadth
	 * @param uri
	 */
	public static Bitmap getBitmapFromMedia(Context context,String uri,float sacle, int threshold) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uri, options);
			options.inJustDecodeBounds = false;
			int outputWidth = options.outWidth;
			MCLogUtil.i("ImageUtil", "outputWidth = " + outputWidth);
			// Narrower images are decoded at full size and the options are not used.
			if (outputWidth < threshold) {
				bitmap = BitmapFactory.decodeFile(uri);
			} else {
				// Integer division; for example, 1500 / 640 gives a sample size of 2.
				int inSampleSize = outputWidth / threshold;
				options.inSampleSize = inSampleSize;
				bitmap = BitmapFactory.decodeFile(uri, options);
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			System.gc();
		} catch (Exception e) {
		
		}
		return bitmap;
	}

	/**
	 * Get media file, media file into local bitmap data structure Image data by
	 * the size of the incoming threshold
	 * 
	 * @param thresholdWidth thresholdWidth - the maximum breadth
	 * @param thresholdHeight thresholdHeight - the maximum height
	 * @param uri
	 */
	public static Bitmap getBitmapFromMedia(Context context,String uri, int thresholdWidth,
			int thresholdHeight) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uri, options);
			options.inJustDecodeBounds = false;
			int outputWidth = options.outWidth;
			int outputHeight = options.outHeight;
			if (outputWidth < thresholdWidth && outputHeight < thresholdHeight) {
				bitmap = BitmapFactory.decodeFile(uri);
			} else {
				int widthSampleSize = outputWidth / thresholdWidth;
				int heightSampleSize = outputHeight / thresholdHeight;
				MCLogUtil.i("ImageUtil", "outputWidth = " + outputWidth
						+ " widthSmapleSize = " + widthSampleSize);
				MCLogUtil.i("ImageUtil", "outputHeight = " + outputHeight
						+ " heightSmapleSize = " + heightSampleSize);
				// The larger ratio is used so both edges end up within their thresholds. For
				// example, 3000x2000 with 800x800 thresholds gives 3 and 2, so 3 is used.
				int inSampleSize = (widthSampleSize < heightSampleSize ? heightSampleSize: widthSampleSize);
				options.inSampleSize = inSampleSize;
				bitmap = BitmapFactory.decodeFile(uri, options);
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			System.gc();
		} catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * Calculate zoom ratio according to the screen width and height doubling that the zoom ratio
	 * 
	 * @param context
	 * @param sacle zoom ratio based on the screen size
	 * @param outputWidth
	 * @param outputHeight
	 */
	private static int getInSampleSizeByScreen(Context context, float sacle,int outputWidth, int outputHeight) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float screenWidth = metrics.widthPixels * sacle;
		float screenHeight = metrics.heightPixels * sacle;
		int widthSampleSize = (int) (outputWidth / screenWidth);
		int heightSampleSize = (int) (outputHeight / screenHeight);
		MCLogUtil.i("ImageUtil", "outputWidth = " + outputWidth
				+ " screenWidth = " + screenWidth + " widthSmapleSize = "
				+ widthSampleSize);
		MCLogUtil.i("ImageUtil", "outputHeight = " + outputHeight
				+ " screenHeight = " + screenHeight + " heightSmapleSize = "
				+ heightSampleSize);
		return widthSampleSize < heightSampleSize ? heightSampleSize : widthSampleSize;
	}

	/**
	 * Get the width of the bitmap is scaling smaller according to the screen
	 * size and the screen size of the scale
	 * 
	 * @param context
	 * @param scale zoom ratio based on the screen size
	 * @param thresh current zoom threshold
	 */
	private static int getMinWidthOfBitmap(Context context, float scale,
			int thresh) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = (int) (metrics.widthPixels * scale);
		int screenHeight = (int) (metrics.heightPixels * scale);
		int min = screenHeight > screenWidth ? screenWidth : screenHeight;
		min = min > thresh ? thresh : min;
		return min;
	}

	/**
	 * Runs only when either edge exceeds re. The height becomes re and the width follows the
	 * aspect ratio.
	 */
	public static Bitmap resizeAccordHeightEdgeBitmap(Bitmap b, int re)
			throws Exception {
		if (b == null)
			return null;
		int bWidth = b.getWidth();
		int bHeight = b.getHeight();
		if (bWidth > re || bHeight > re) {
			int newHeight = re;
			int newWidth = (int) ((bWidth / (float) bHeight) * newHeight);
			float scaleW = newWidth / (float) bWidth;
			float scaleH = newHeight / (float) bHeight;
			Matrix m = new Matrix();
			m.postScale(scaleW, scaleH);
			return Bitmap.createBitmap(b, 0, 0, bWidth, bHeight, m,
					true);
		}
		return b;
	}

	public static Bitmap resizeAccordLongestEdgeBitmap(Bitmap b, int re)
			throws Exception {
		if (b == null)
			return null;
		int bWidth = b.getWidth();
		int bHeight = b.getHeight();
		if (bWidth > re || bHeight > re) {
			float scaleW = 1;
			float scaleH = 1;
			// Landscape and square images get width re; for example, 1280x960 with re 640 becomes
			// 640x480.
			if (bWidth >= bHeight) {
				int newWidth = re;
				int newHeight = (int) ((bHeight / (float) bWidth) * newWidth);
				scaleW = newWidth / (float) bWidth;
				scaleH = newHeight / (float) bHeight;
			} else {
				int newHeight = re;
				int newWidth = (int) ((bWidth / (float) bHeight) * newHeight);
				scaleW = newWidth / (float) bWidth;
				scaleH = newHeight / (float) bHeight;
			}
			Matrix m = new Matrix();
			m.postScale(scaleW, scaleH);
			return Bitmap.createBitmap(b, 0, 0, bWidth, bHeight, m,
					true);
		}
		return b;
	}

	/**
	 * Unlike the other resize methods, this one has no size check: the shorter edge is always set
	 * to re, which can enlarge the image. For example, 100x300 with re 200 becomes 200x600.
	 */
	public static Bitmap resizeAccordShortestEdgeBitmap(Bitmap b, int re)
			throws Exception {
		if (b == null)
			return null;
		int bWidth = b.getWidth();
		int bHeight = b.getHeight();
		float scaleW = 1;
		float scaleH = 1;
		if (bWidth <= bHeight) {
			int newWidth = re;
			int newHeight = (int) ((bHeight / (float) bWidth) * newWidth);
			scaleW = newWidth / (float) bWidth;
			scaleH = newHeight / (float) bHeight;
		} else {
			int newHeight = re;
			int newWidth = (int) ((bWidth / (float) bHeight) * newHeight);
			scaleW = newWidth / (float) bWidth;
			scaleH = newHeight / (float) bHeight;
		}
		Matrix m = new Matrix();
		m.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(b, 0, 0, bWidth, bHeight, m, true);
	}

	/**
	 * Runs only when either edge exceeds re. The width becomes re and the height follows the
	 * aspect ratio.
	 */
	public static Bitmap resizeAccordWidthEdgeBitmap(Bitmap b, int re)
			throws Exception {
		if (b == null)
			return null;
		int bWidth = b.getWidth();
		int bHeight = b.getHeight();
		if (bWidth > re || bHeight > re) {
			int newWidth = re;
			int newHeight = (int) ((bHeight / (float) bWidth) * newWidth);
			float scaleW = newWidth / (float) bWidth;
			float scaleH = newHeight / (float) bHeight;
			Matrix m = new Matrix();
			m.postScale(scaleW, scaleH);
			return Bitmap.createBitmap(b, 0, 0, bWidth, bHeight, m,
					true);
		}
		return b;
	}

	public static Bitmap resizeBitmap(Bitmap b, int re, int sizeType)
			throws Exception {
		if (sizeType == DEPENDS_ON_HEIGHT) {
			return resizeAccordHeightEdgeBitmap(b, re);
		} else if (sizeType == DEPENDS_ON_WIDTH) {
			return resizeAccordWidthEdgeBitmap(b, re);
		} else if (sizeType == DEPENDS_ON_SHORTEST_EDGE) {
			return resizeAccordShortestEdgeBitmap(b, re);
		} else if (sizeType == DEPENDS_ON_LONGEST_EDGE) {
			return resizeAccordLongestEdgeBitmap(b, re);
		} else {
			// Any unrecognised sizeType falls back to width-based resizing.
			return resizeAccordWidthEdgeBitmap(b, re);
		}
	}

	public static Bitmap rotateBitmap(Bitmap b, float degrees) {
		if (b == null)
			return null;
		if (b.isRecycled())
			return null;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		Bitmap resultBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
				b.getHeight(), m, true);
		// createBitmap can return the source itself when the transform leaves it unchanged. The
		// source is recycled only when a new bitmap was made, so callers must not use b
		// afterwards.
		if (resultBitmap != b) {
			b.recycle();
			return resultBitmap;
		}
		return b;
	}

	private static Bitmap showMatrixBitmap(Context context, Bitmap b) {
		if (b == null)
			return null;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int bWidth = b.getWidth();
		int bHeight = b.getHeight();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float bScanX = bWidth / (float) screenWidth;
		float bScanY = bHeight / (float) screenHeight;
		float widthScan = 1;
		float heightScan = 1;

		Matrix m = new Matrix();
		// Fits the image to the screen with one uniform factor, so the aspect ratio is kept. The
		// edge with the larger image-to-screen ratio decides the factor. Images smaller than the
		// screen are enlarged; for example, 360x640 on 720x1280 gives ratios of 0.5 and 0.5, so it
		// is scaled by 2.
		if (bScanX <= 1 && bScanY <= 1) {
			if (bScanX >= bScanY) {
				widthScan = screenWidth / (float) bWidth;
				m.postScale(widthScan, widthScan);
			} else if (bScanX < bScanY) {
				heightScan = screenHeight / (float) bHeight;
				m.postScale(heightScan, heightScan);
			}
		} else if (bScanX > 1 && bScanY < 1) {
			widthScan = screenWidth / (float) bWidth;
			m.postScale(widthScan, widthScan);
		} else if (bScanX < 1 && bScanY > 1) {
			heightScan = screenHeight / (float) bHeight;
			m.postScale(heightScan, heightScan);
		} else if (bScanX > 1 && bScanY > 1) {
			if (bScanX >= bScanY) {
				widthScan = screenWidth / (float) bWidth;
				m.postScale(widthScan, widthScan);
			} else {
				heightScan = screenHeight / (float) bHeight;
				m.postScale(heightScan, heightScan);
			}
		}

		Bitmap resultBitmap = Bitmap.createBitmap(b, 0, 0, bWidth, bHeight, m,
				true);
		if (resultBitmap != b) {
			b.recycle();
			return resultBitmap;
		}
		return b;
	}

	public static Bitmap trimBitmap(Bitmap bitmap, int x, int y, int newWidth,
			int newHeight) {
		if (bitmap == null)
			return null;
		if (bitmap.isRecycled())
			return null;
		// The region must lie inside the source, or createBitmap throws. The source is recycled
		// whenever a new bitmap is returned.
		Bitmap resultBitmap = Bitmap.createBitmap(bitmap, x, y, newWidth,
				newHeight);
		if (resultBitmap != bitmap) {
			bitmap.recycle();
			return resultBitmap;
		}
		return bitmap;
	}

	/**
	 * Zoom Drawable objects according to the specified scale
	 * 
	 * @param drawable
	 * @param scale zoom ratio
	 */
	public static Drawable zoomDrawable(Drawable drawable, float scale) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The intrinsic size matches the size of oldbmp, so the whole image is copied before
		// oldbmp is recycled.
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix,true);
		if (oldbmp != null && !oldbmp.isRecycled()) {
			oldbmp.recycle();
		}
		return new BitmapDrawable(newbmp);
	}

}
