/*
 * Crops an image chosen by the caller, who passes inputPath, an optional max_width and outPath in
 * the intent. getBitmapFromMedia decodes the file at reduced size, and the bitmap is shown in a
 * CropImageView with a CropImage overlay. Save writes the cropped bitmap to outPath and returns
 * RESULT_OK with that path. Cancel, or a failed decode, finishes with no result set.
 */
package com.brasanix.base.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brasanix.base.android.ui.widget.cropimage.CropImage;
import com.brasanix.base.android.ui.widget.cropimage.CropImageView;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.ad.android.util.MCLogUtil;

public class CropImageActivity extends Activity {
	/**
	 * 拍照或按照大小
	 */
	public final static int DEFAULT_MAX_WIDTH = 800;

	private CropImageView mImageView;

	private Bitmap mBitmap;

	private Button saveBtn;

	private Button cancelBtn;

	private CropImage mCrop;
	
	public MCResource resource;

	/**
	 * 按大小压缩图片
	 *
	 * @param filePath
	 * @param size
	 * @param desWidth
	 */
	public static Bitmap getBitmapFromMedia(Context ctx, String filePath,
			float size, int desWidth) {
		Bitmap bmp = null;
		// The first decode with inJustDecodeBounds fills only outWidth and allocates no pixels, so
		// the scale can be chosen before the image is loaded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// 只测边
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inJustDecodeBounds = false;
			// 得到图片的宽度,单位px
			int outputWidth2 = options.outWidth;

			MCLogUtil.i("ImageUtil", "outputWidth2 = " + outputWidth2);

			// Images narrower than desWidth are decoded at full size; a width equal to desWidth
			// takes the other branch with a scale of 1.
			if (outputWidth2 < desWidth) {
				// 获取本地图片
				bmp = BitmapFactory.decodeFile(filePath);
			} else {

				// 求出不变形缩放比例
				float scale = (float) outputWidth2 / desWidth;

				MCLogUtil.i("ImageUtil", "b = " + scale);

				// Example: width 2000 with desWidth 800 gives scale = 2.5, which rounds to an
				// inSampleSize of 3. Width 1200 gives 1.5, which rounds to 2.
				options.inSampleSize = Math.round(scale);

				MCLogUtil.i("ImageUtil", "options.inSampleSize = " + options.inSampleSize);

				// 根据options参数，减少所需要的内存
				bmp = BitmapFactory.decodeFile(filePath, options);
			}
		} catch (OutOfMemoryError e) {
			// An out-of-memory error or any other exception leaves bmp null, which init treats as
			// a failed decode.
			System.gc();
		} catch (Exception e) {
		}

		return bmp;
	}

	private void init() {
		Intent intent = this.getIntent();
		String inputPath = intent.getStringExtra("inputPath");
		// Falls back to DEFAULT_MAX_WIDTH (800) when the caller passes no max_width.
		int desWidth = intent.getIntExtra("max_width", DEFAULT_MAX_WIDTH);
		final String outPath = intent.getStringExtra("outPath");

		mBitmap = getBitmapFromMedia(CropImageActivity.this, inputPath, 0.8f,
				desWidth);
		// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
		if (mBitmap == null) {
			MCLogUtil.i("CropImageActivity", "could not decode image: " + inputPath);
			finish();
			return;
		}
		mImageView = (CropImageView) this.findViewById(resource.getViewId("mc_forum_image"));
		saveBtn = (Button) this.findViewById(resource.getViewId("mc_forum_save_btn"));
		cancelBtn = (Button) this.findViewById(resource.getViewId("mc_forum_cancel_btn"));

		mImageView.setImageBitmap(mBitmap);
		mImageView.setImageBitmapResetBase(mBitmap, true);

		mCrop = new CropImage(this, mImageView);
		mCrop.crop(mBitmap);

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cropped image is saved before setResult and finish, so the save call has
				// returned by the time the caller reads outPath.
				mCrop.saveToLocal(mCrop.cropAndSave(mBitmap), outPath);
				Intent result = new Intent();
				result.putExtra("outPath", outPath);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CropImageActivity.this.finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// resource must be set before setContentView and init, because both look up ids through
		// it.
		resource = MCResource.getInstance(getApplicationContext());
		setContentView(resource.getLayoutId("mc_forum_crop_activity"));
		init();
	}
}
