/*
 * A drag moves the drum through doScroll, and a fling starts the Scroller while scrollStep runs on
 * the handler frame by frame. Each frame hands the scroller's change to doScroll. When the
 * scroller stops, justify starts a short scroll to the nearest item, and finishScrolling then
 * clears the offset and tells the scroll listeners. The position is currentItem plus
 * scrollingOffset. doScroll keeps the offset under one item height by moving whole items into
 * currentItem through setCurrentItem, which tells the change listeners. An item's height is a
 * fifth of the view's height.
 */
package com.brasanix.base.android.ui.activity.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.brasanix.base.android.ui.activity.adapter.WheelListAdapter;
import com.brasanix.base.forum.android.util.MCResource;

import java.util.ArrayList;
import java.util.List;

/**
 * A drum of labels turned by dragging or flinging; the label in the middle band is the current
 * item. When the finger lets go the drum comes to rest on the nearest item. A cyclic wheel goes
 * round past its last item to its first.
 */
public class WheelView extends View {

	/**
	 * Item height is the view height divided by this, and onMeasure asks for this many items of
	 * height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_SIZE = 18;
	/**
	 * Length in milliseconds of the snap to the nearest item.
	 */
	private static final int JUSTIFY_DURATION = 400;
	private static final int FRAME_DELAY = 16;

	private WheelListAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	/** How far, in pixels, the drum has been moved down from resting on currentItem. */
	private int scrollingOffset;
	/**
	 * True from the first drag until finishScrolling, so each listener hears one start and one
	 * finish per move.
	 */
	private boolean scrollingPerformed;
	/**
	 * Tells scrollStep whether the scroll that just ended was the snap, which then finishes, or a
	 * fling, which then still has to snap.
	 */
	private boolean justifying;
	/**
	 * The scroller's y at the last frame; each frame moves the drum only by the difference from
	 * it.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Handler handler = new Handler();
	private TextPaint textPaint;
	private Drawable background;
	private Drawable centerDrawable;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		MCResource resource = MCResource.getInstance(context);
		background = resource.getDrawable("wheel_bg");
		centerDrawable = resource.getDrawable("wheel_val");
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics()));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			// A new touch stops a move under way, so the finger takes the drum from where it is.
			if (scrollingPerformed) {
				scroller.forceFinished(true);
				handler.removeCallbacks(scrollStep);
			}
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A non-cyclic fling can reach from y 0 to the end of the last item. A cyclic one gets
			// a range wide enough to act as unlimited.
			int maxY = cyclic ? Integer.MAX_VALUE / 2 : adapter.getItemsCount() * getItemHeight();
			int minY = cyclic ? -maxY : 0;
			// The position in scroller terms: currentItem 3, itemHeight 40 and offset 10 give 110.
			lastScrollY = currentItem * getItemHeight() - scrollingOffset;
			justifying = false;
			// The velocity is negated because the scroller's y grows as the drum moves up, while a
			// downward fling has a positive velocityY.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY, maxY);
			handler.post(scrollStep);
			return true;
		}
	};

	/**
	 * One frame of a fling or of coming to rest; the scroller's y grows as the drum moves up.
	 */
	private Runnable scrollStep = new Runnable() {
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = lastScrollY - y;
			lastScrollY = y;
			// A zero delta skips doScroll, so nothing is redrawn between frames that did not move.
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A finger lifted after a drag, or after a tap, is not taken as a fling by the detector,
		// so the drum is snapped here. A fling snaps later, from scrollStep.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		invalidate();
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Moves the drum down by delta pixels (up if negative), passing items as it goes.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero. With itemHeight 40, currentItem 5 and a new
		// offset of 90, two items are passed, pos becomes 3 and the offset drops to 10.
		int pos = currentItem - scrollingOffset / itemHeight;
		int passed = scrollingOffset / itemHeight;
		if (cyclic) {
			// A cyclic wheel wraps around: with 10 items, pos -1 becomes 9.
			pos = (pos % count + count) % count;
		} else {
			pos = Math.max(0, Math.min(count - 1, pos));
			// At the ends, only the items actually passed are taken off. With 10 items,
			// currentItem 1 and offset 90, pos is clamped to 0 and passed becomes 1.
			passed = currentItem - pos;
		}
		scrollingOffset -= passed * itemHeight;
		setCurrentItem(pos);
		// The first item cannot be pulled further down and the last item cannot be pushed further
		// up, so in the example above the leftover offset of 50 is cleared.
		if (!cyclic && (currentItem == 0 && scrollingOffset > 0 || currentItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * Brings the drum to rest on the nearest item.
	 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		// An offset over half an item snaps to the next item. With itemHeight 40 and offset 25 the
		// target is -15, doScroll receives +15 in all, and the offset reaches 40, which passes one
		// item and leaves 0.
		if (Math.abs(offset) > itemHeight / 2) {
			offset += offset < 0 ? itemHeight : -itemHeight;
		}
		if (offset != 0) {
			// The snap counts from a scroller y of 0, so lastScrollY starts there.
			lastScrollY = 0;
			justifying = true;
			scroller.startScroll(0, 0, 0, offset, JUSTIFY_DURATION);
			handler.post(scrollStep);
		} else {
			finishScrolling();
		}
	}

	private int getItemHeight() {
		if (getHeight() > 0) {
			return getHeight() / VISIBLE_ITEMS;
		}
		// Before layout the height is 0, so the item height falls back to twice the text size.
		return (int) (textPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, (int) textPaint.measureText(adapter.getItem(i)));
			}
		}
		// One item height is added to the widest label as room around the text.
		width += getItemHeight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * getItemHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		if (background != null) {
			background.setBounds(0, 0, width, getHeight());
			background.draw(canvas);
		}
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Shifts each label's baseline so the text is centred on its row.
		float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
		// Goes from -3 to 3, one row past each visible edge, so rows sliding in while the offset
		// is not 0 are drawn too.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.drawText(adapter.getItem(index), width / 2f,
					center + i * itemHeight + scrollingOffset + baseline, textPaint);
		}
	}

	public WheelListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelListAdapter adapter) {
		this.adapter = adapter;
		// Only the offset is reset; currentItem is kept as it was.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Tells the changing listeners when the item is another than before. An index out of range
	 * goes round on a cyclic wheel and is ignored on another.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// On a cyclic wheel with 10 items, -1 becomes 9 and 12 becomes 2.
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * The interpolator of the move that brings the drum to rest.
	 */
	public void setInterpolator(Interpolator interpolator) {
		// scrollStep reads whichever scroller the field holds, so the running move is stopped
		// before the field is swapped for an idle one.
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}
}
