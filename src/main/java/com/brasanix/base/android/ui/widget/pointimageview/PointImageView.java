package com.brasanix.base.android.ui.widget.pointimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that rests fitted into the view (at getScaleRate()), zooms with two fingers or a double
 * tap, and pans while zoomed. Inside an ImageViewPager the page turns only once the zoomed image
 * has panned to its edge.
 */
public class PointImageView extends ImageView {

	/** A double tap zooms to twice the resting scale; the fingers go up to four times. */
	private static final float DOUBLE_TAP_ZOOM = 2f;
	private static final float MAX_ZOOM = 4f;
	private static final float ZOOM_DURATION = 200f;
	private static final int FRAME_DELAY = 16;

	private Matrix matrix = new Matrix();
	private float scaleRate = 1f;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private ImageViewPager viewPager;
	private PointImageViewSingleTapListener singleTapListener;
	private Handler handler = new Handler();

	public PointImageView(Context context) {
		super(context);
		init(context);
	}

	public PointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				RectF r = getImageRect();
				boolean canPan = distanceX > 0 ? r.right > getWidth() + 0.5f : r.left < -0.5f;
				if (isZoomed() && canPan) {
					panBy(-distanceX, -distanceY);
				} else {
					// At its edge the image gives the touch back, and the pager turns the page.
					panBy(0, -distanceY);
					requestPagerTouch(false);
				}
				return true;
			}

			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(isZoomed() ? scaleRate : scaleRate * DOUBLE_TAP_ZOOM, e.getX(), e.getY(), ZOOM_DURATION);
				return true;
			}

			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTap(e);
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale() * detector.getScaleFactor();
				scale = Math.max(scaleRate, Math.min(scaleRate * MAX_ZOOM, scale));
				zoomTo(scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitToView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitToView();
		}
	}

	/**
	 * Puts the image at its resting scale, whole and centred.
	 */
	private void fitToView() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() <= 0) {
			return;
		}
		scaleRate = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(scaleRate, scaleRate);
		center();
	}

	/**
	 * @return the scale at which the image rests, fitted into the view
	 */
	public float getScaleRate() {
		return scaleRate;
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		return getScale() > scaleRate * 1.01f;
	}

	private RectF getImageRect() {
		RectF r = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
		}
		return r;
	}

	/**
	 * Zooms step by step to the given scale (1 is the bitmap's own size) around a point of the view.
	 */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float startScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(startScale + (scale - startScale) * t / durationMs, centerX, centerY);
				if (t < durationMs) {
					handler.postDelayed(this, FRAME_DELAY);
				}
			}
		});
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		matrix.postScale(delta, delta, centerX, centerY);
		center();
	}

	private void panBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		center();
	}

	/**
	 * Centres the image on each side where it is smaller than the view, and leaves no gap at the
	 * edges on each side where it is larger.
	 */
	private void center() {
		RectF r = getImageRect();
		float dx = 0;
		float dy = 0;
		if (r.width() <= getWidth()) {
			dx = (getWidth() - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < getWidth()) {
			dx = getWidth() - r.right;
		}
		if (r.height() <= getHeight()) {
			dy = (getHeight() - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < getHeight()) {
			dy = getHeight() - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private void requestPagerTouch(boolean keep) {
		if (viewPager != null) {
			viewPager.requestDisallowInterceptTouchEvent(keep);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A zoomed image keeps the touch from the pager until it reaches its edge.
				requestPagerTouch(isZoomed());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				requestPagerTouch(true);
				break;
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	public void setViewPager(ImageViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void setPointImageViewSingleTapListener(PointImageViewSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	public interface PointImageViewSingleTapListener {
		void onSingleTap(MotionEvent ev);
	}
}
