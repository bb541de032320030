/*
 * baseMatrix maps bitmap pixels to view pixels: it scales the bitmap to fit the view and centres
 * it, and is rebuilt on each new bitmap and layout change. On a touch down, getHit compares the
 * finger with the region mapped into view pixels to pick the grabbed edges, MOVE or nothing. On
 * each move, the finger's travel is divided by the matrix scale into bitmap pixels, and
 * handleMotion shifts the region or its edges within the bitmap and the smallest side. CropImage
 * sets and reads the region through setCropRect and getCropRect.
 */
package com.brasanix.base.android.ui.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap whole and centred, with the region CropImage chose on it: the rest is dimmed, and
 * the region moves when dragged from inside and grows or shrinks when one of its edges is dragged.
 * The region is kept in the bitmap's own pixels, inside the bitmap.
 */
public class CropImageView extends ImageView {

	/**
	 * Edge values are bit flags, so a corner grab holds two of them, such as LEFT with TOP giving
	 * 10. MOVE is only ever used alone.
	 */
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 4;
	private static final int TOP = 8;
	private static final int BOTTOM = 16;

	/** How near an edge, in dp, a finger grabs it; also the smallest side of the region. */
	private static final int GRAB_DP = 20;

	private Bitmap bitmap;
	private Matrix baseMatrix = new Matrix();
	private RectF cropRect;
	private Drawable widthHandle;
	private Drawable heightHandle;
	private int motionEdge = NONE;
	private float lastX;
	private float lastY;
	private float grab;
	private Paint dimPaint = new Paint();
	private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
		// Converted to view pixels: at a density of 2 this is 40.
		grab = GRAB_DP * getResources().getDisplayMetrics().density;
		// Half-transparent black.
		dimPaint.setColor(0x88000000);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2);
	}

	/**
	 * Shows the bitmap fitted into the view.
	 * 
	 * @param resetSupp true also drops the region chosen on an earlier bitmap
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		if (resetSupp) {
			// With false, the old region is kept, still in the old bitmap's pixels.
			cropRect = null;
		}
		resetBase();
	}

	private void resetBase() {
		baseMatrix.reset();
		// Before layout the view has no size, so the matrix stays the identity until onLayout
		// rebuilds it. A 800×600 bitmap in a 400×600 view gets scale 0.5 and is moved down 150.
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			baseMatrix.setScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
					(getHeight() - bitmap.getHeight() * scale) / 2);
		}
		setImageMatrix(baseMatrix);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			resetBase();
		}
	}

	void setCropRect(RectF cropRect, Drawable widthHandle, Drawable heightHandle) {
		this.cropRect = cropRect;
		this.widthHandle = widthHandle;
		this.heightHandle = heightHandle;
		invalidate();
	}

	RectF getCropRect() {
		return cropRect;
	}

	private float getScale() {
		float[] values = new float[9];
		baseMatrix.getValues(values);
		// The scale is the same on both axes, so the x scale serves for both.
		return values[Matrix.MSCALE_X];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropRect == null) {
			return;
		}
		RectF r = new RectF();
		baseMatrix.mapRect(r, cropRect);
		// Four strips around the region, with no overlap: full width above and below it, and the
		// left and right sides between its top and bottom.
		canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
		canvas.drawRect(r, outlinePaint);
		drawHandle(canvas, widthHandle, r.left, r.centerY());
		drawHandle(canvas, widthHandle, r.right, r.centerY());
		drawHandle(canvas, heightHandle, r.centerX(), r.top);
		drawHandle(canvas, heightHandle, r.centerX(), r.bottom);
	}

	private void drawHandle(Canvas canvas, Drawable handle, float x, float y) {
		if (handle != null) {
			int w = handle.getIntrinsicWidth() / 2;
			int h = handle.getIntrinsicHeight() / 2;
			handle.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
			handle.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (cropRect == null || bitmap == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				motionEdge = getHit(event.getX(), event.getY());
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (motionEdge != NONE) {
					float scale = getScale();
					// At scale 0.5, a finger move of 10 view pixels moves the region 20 bitmap
					// pixels. grab/scale keeps the smallest side at GRAB_DP on the screen.
					handleMotion((event.getX() - lastX) / scale, (event.getY() - lastY) / scale, grab / scale);
					lastX = event.getX();
					lastY = event.getY();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				motionEdge = NONE;
				break;
		}
		// Every action is consumed, so once the down is taken the view receives the rest of the
		// gesture.
		return true;
	}

	private int getHit(float x, float y) {
		RectF r = new RectF();
		baseMatrix.mapRect(r, cropRect);
		// An edge can be grabbed only beside the region's span, widened by grab on each end.
		boolean vertical = y >= r.top - grab && y < r.bottom + grab;
		boolean horizontal = x >= r.left - grab && x < r.right + grab;
		int edge = NONE;
		// LEFT is tested before RIGHT, and TOP before BOTTOM, so in a region narrower than the
		// grab distance the left or top edge wins.
		if (vertical && Math.abs(r.left - x) < grab) {
			edge |= LEFT;
		} else if (vertical && Math.abs(r.right - x) < grab) {
			edge |= RIGHT;
		}
		if (horizontal && Math.abs(r.top - y) < grab) {
			edge |= TOP;
		} else if (horizontal && Math.abs(r.bottom - y) < grab) {
			edge |= BOTTOM;
		}
		// The region moves only when no edge is near and the finger is inside it.
		if (edge == NONE && r.contains(x, y)) {
			edge = MOVE;
		}
		return edge;
	}

	/**
	 * Moves the region, or the grabbed edges, by dx and dy bitmap pixels.
	 */
	private void handleMotion(float dx, float dy, float minSide) {
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		// The smallest side can never be larger than the bitmap.
		minSide = Math.min(minSide, Math.min(width, height));
		if (motionEdge == MOVE) {
			// The move is cut short at the bitmap's border: with left at 10, a dx of -30 becomes
			// -10.
			dx = Math.max(-cropRect.left, Math.min(width - cropRect.right, dx));
			dy = Math.max(-cropRect.top, Math.min(height - cropRect.bottom, dy));
			cropRect.offset(dx, dy);
			return;
		}
		if ((motionEdge & LEFT) != 0) {
			// Each edge stays inside the bitmap and at least minSide from its opposite edge.
			cropRect.left = Math.max(0, Math.min(cropRect.right - minSide, cropRect.left + dx));
		}
		if ((motionEdge & RIGHT) != 0) {
			cropRect.right = Math.min(width, Math.max(cropRect.left + minSide, cropRect.right + dx));
		}
		if ((motionEdge & TOP) != 0) {
			cropRect.top = Math.max(0, Math.min(cropRect.bottom - minSide, cropRect.top + dy));
		}
		if ((motionEdge & BOTTOM) != 0) {
			cropRect.bottom = Math.min(height, Math.max(cropRect.top + minSide, cropRect.bottom + dy));
		}
	}
}
