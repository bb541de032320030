/*
 * Exercises PointImageView alone and inside an ImageViewPager with synthetic touches on a blank
 * 200x100 bitmap, reading the image matrix for the scale and the left edge. Each test lays its
 * views out through setContentView and calls settle after each zoom or gesture, so posted
 * animation steps have run before the matrix is read. showInPager hands each page its pager
 * through setViewPager as pages are created, as the viewer does, and the pager tests check how
 * drags split between panning the page and turning it.
 */
package com.brasanix.base.android.ui.widget.pointimageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointImageViewTest {

	private Activity activity;
	/**
	 * Events passed to the single-tap listener, one per tap reported.
	 */
	private List<MotionEvent> taps = new ArrayList<MotionEvent>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private PointImageView newImage() {
		PointImageView image = new PointImageView(activity, null);
		image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		image.setPointImageViewSingleTapListener(new PointImageView.PointImageViewSingleTapListener() {
			public void onSingleTap(MotionEvent ev) {
				taps.add(ev);
			}
		});
		return image;
	}

	/**
	 * The tests use the horizontal scale as the zoom level.
	 */
	private static float scaleOf(PointImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * The screen x at which the bitmap's left edge is drawn.
	 */
	private static float leftOf(PointImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/**
	 * One second of looper time, enough for the zoom and fling steps to finish.
	 */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * A down and an up 50 ms apart at (100, 100); two such taps started 150 ms apart count as a
	 * double tap.
	 */
	private static void tap(View view, long t) {
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/**
	 * A horizontal drag from (200, 200) by dx in ten moves over 200 ms, with the up at 220 ms; a
	 * negative dx drags left.
	 */
	private static void drag(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 200 + dx * i / 10, 200, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
	}

	/**
	 * As the image viewer shows its pages.
	 */
	private ImageViewPager showInPager(final PointImageView... pages) {
		final ImageViewPager pager = new ImageViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.length;
			}

			// Pages are taken from the fixed array by position and handed the pager before being
			// added.
			public Object instantiateItem(ViewGroup container, int position) {
				pages[position].setViewPager(pager);
				container.addView(pages[position]);
				return pages[position];
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		activity.setContentView(pager);
		settle();
		return pager;
	}

	@Test
	public void zoomsByCodeAndByDoubleTapsAndReportsSingleTaps() {
		// As the one-picture screen uses it, without a pager.
		PointImageView image = newImage();
		activity.setContentView(image);
		settle();
		float rest = image.getScaleRate();
		// At rest the whole bitmap fits: the scale is the smaller of width/200 and height/100, so
		// a 480x800 view gives min(2.4, 8) = 2.4.
		assertEquals(Math.min(image.getWidth() / 200f, image.getHeight() / 100f), rest, 0.001f);
		assertEquals(rest, scaleOf(image), 0.001f);

		// Zooms about the view's centre to twice the rest scale.
		image.zoomTo(2 * rest, image.getWidth() / 2, image.getHeight() / 2, 200f);
		settle();
		assertEquals(2 * rest, scaleOf(image), 0.001f);
		// What the viewer does to the page it leaves.
		image.zoomTo(image.getScaleRate(), image.getWidth() / 2, image.getHeight() / 2, 200f);
		settle();
		assertEquals(rest, scaleOf(image), 0.001f);

		long t = SystemClock.uptimeMillis();
		// Two taps 150 ms apart zoom in; a second double tap returns to rest, and neither pair is
		// reported as a single tap.
		tap(image, t);
		tap(image, t + 150);
		settle();
		assertTrue(scaleOf(image) > rest * 1.5f);
		t = SystemClock.uptimeMillis();
		tap(image, t);
		tap(image, t + 150);
		settle();
		assertEquals(rest, scaleOf(image), 0.001f);
		assertEquals(0, taps.size());

		// A lone tap is checked only after settle, so it counts even when the report comes with a
		// delay.
		tap(image, SystemClock.uptimeMillis());
		settle();
		assertEquals(1, taps.size());
	}

	@Test
	public void aZoomedImagePansToItsEdgeBeforeThePageTurns() {
		PointImageView image = newImage();
		ImageViewPager pager = showInPager(image, newImage());
		image.zoomTo(3 * image.getScaleRate(), image.getWidth() / 2, image.getHeight() / 2, 1f);
		settle();
		// The left edge before panning, for comparing after the drag.
		float left = leftOf(image);

		// A small drag on the zoomed page moves the picture 60 px left (within 1 px) while the
		// pager stays on page 0 without scrolling.
		drag(pager, -60);
		settle();
		assertEquals(left - 60, leftOf(image), 1f);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, pager.getScrollX());

		// Panned to its right edge, the image gives way to the pager.
		drag(pager, -300);
		drag(pager, -300);
		settle();
		assertEquals(image.getWidth(), leftOf(image) + 200 * scaleOf(image), 1f);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aPinchEndingOnOtherFingerDoesNotBreakThePager() {
		PointImageView image = newImage();
		ImageViewPager pager = showInPager(image);
		image.zoomTo(3 * image.getScaleRate(), image.getWidth() / 2, image.getHeight() / 2, 1f);
		settle();

		long t = SystemClock.uptimeMillis();
		// Two pointers, ids 0 and 1, at (100, 200) and (200, 200).
		MotionEvent.PointerProperties[] both = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		both[0].id = 0;
		both[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 100;
		at[0].y = 200;
		at[1].x = 200;
		at[1].y = 200;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] { both[0] },
				new MotionEvent.PointerCoords[] { at[0] }, 0, 0, 1, 1, 0, 0, 0, 0));
		// The second finger comes down; its index 1 is packed into the action bits.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, both, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// The first finger, index 0, lifts, leaving pointer id 1 as the only one down.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_POINTER_UP | (0 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, both, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// The remaining finger moves 40 px left per step, 800 px in all, in events carrying only
		// pointer id 1; the pager must stay on page 0 and the dispatches must not throw.
		for (int i = 1; i <= 20; i++) {
			MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
			c.x = 200 - i * 40;
			c.y = 200;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + i * 20, MotionEvent.ACTION_MOVE, 1,
					new MotionEvent.PointerProperties[] { both[1] }, new MotionEvent.PointerCoords[] { c }, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		settle();
		assertEquals(0, pager.getCurrentItem());
	}
}
