package com.brasanix.base.android.ui.widget.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CropImageView view;
	private CropImage crop;
	private Bitmap bitmap;

	@Before
	public void setUp() {
		// A 200x100 picture, red on its left half and blue on its right.
		bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		canvas.drawRect(0, 0, 100, 100, paint);
		paint.setColor(Color.BLUE);
		canvas.drawRect(100, 0, 200, 100, paint);

		// As the crop screen does it, before the view is laid out.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new CropImageView(activity, null);
		activity.setContentView(view);
		view.setImageBitmap(bitmap);
		view.setImageBitmapResetBase(bitmap, true);
		crop = new CropImage(activity, view);
		crop.crop(bitmap);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drags from one point of the bitmap to another, in the bitmap's own pixels.
	 */
	private void drag(float fromX, float fromY, float toX, float toY) {
		float[] p = { fromX, fromY, toX, toY };
		view.getImageMatrix().mapPoints(p);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					p[0] + (p[2] - p[0]) * i / 5, p[1] + (p[3] - p[1]) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, p[2], p[3], 0));
	}

	private Bitmap save() throws IOException {
		File file = new File(folder.getRoot(), "crop/zoom.jpg");
		crop.saveToLocal(crop.cropAndSave(bitmap), file.getPath());
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private static boolean isRed(int pixel) {
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	@Test
	public void theSquareMovedToTheLeftIsSavedAtItsSize() throws IOException {
		// The square starts 80 wide in the middle (60..140, 10..90); dragged far left, it stops
		// at the picture's edge.
		drag(100, 50, 20, 50);
		Bitmap saved = save();
		assertEquals(80, saved.getWidth());
		assertEquals(80, saved.getHeight());
		assertTrue(isRed(saved.getPixel(75, 40)));
	}

	@Test
	public void edgesStopAtThePictureAndTheRegionNeverCloses() throws IOException {
		drag(140, 50, 190, 50);
		drag(100, 90, 100, 150);
		Bitmap saved = save();
		assertEquals(130, saved.getWidth());
		assertEquals(90, saved.getHeight());

		// The left edge pushed past the right one leaves a thin region, not an empty one.
		drag(60, 50, 199, 50);
		saved = save();
		assertTrue(saved.getWidth() >= 10 && saved.getWidth() < 20);
		assertEquals(90, saved.getHeight());
	}
}
