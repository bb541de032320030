/*
 * Drives WheelView with synthetic drags on a cyclic wheel of twelve month labels, runs the main
 * looper so the snap or fling animation ends, and checks the current item and the order of change
 * and scroll callbacks. setUp sets the adapter, the current item, both listeners, cyclic mode and
 * the interpolator, then idles the looper so layout is done before any touch.
 */
package com.brasanix.base.android.ui.activity.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.brasanix.base.android.ui.activity.adapter.WheelListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/**
	 * Drags are measured in items of this height, and the box gives the wheel room for five of
	 * them.
	 */
	private static final int ITEM_HEIGHT = 50;

	private WheelView wheel;
	/**
	 * Filled by both listeners: "old>new" per change, and "started" and "finished" with the label
	 * then shown.
	 */
	private List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout box = new LinearLayout(activity);
		wheel = new WheelView(activity, null);
		box.addView(wheel, new LinearLayout.LayoutParams(200, 5 * ITEM_HEIGHT));
		activity.setContentView(box);

		// As the announcement screen sets up its month wheel.
		List<String> months = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			// Labels "1M" to "12M", so index i shows (i+1)M: index 5 shows "6M".
			months.add(i + "M");
		}
		wheel.setAdapter(new WheelListAdapter(months));
		// Set before the listeners are added, so the move to item 2 records nothing.
		wheel.setCurrentItem(2);
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				events.add("started");
			}

			public void onScrollingFinished(WheelView w) {
				events.add("finished " + w.getAdapter().getItem(w.getCurrentItem()));
			}
		});
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drags by the given number of items (up for more than 0), holding still before letting go.
	 */
	private void turn(float items) {
		turn(items, true);
	}

	private void turn(float items, boolean holdStill) {
		// Every drag starts at y 200; a positive count moves the finger up, since each step
		// subtracts from y.
		float y = 200;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves 20 ms apart, each a tenth of the distance: 3 items is 150 px in steps of 15.
		for (int i = 1; i <= 10; i++) {
			t += 20;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100,
					y - items * ITEM_HEIGHT * i / 10, 0));
		}
		// A 500 ms pause at the end point leaves no speed at release, so the wheel only snaps to
		// the nearest item; without it the release flings.
		if (holdStill) {
			t += 500;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y - items * ITEM_HEIGHT, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y - items * ITEM_HEIGHT, 0));
		// Two seconds of looper time let the snap or fling animation and its callbacks finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void turningByThreeItemsMovesTheCurrentItemByThree() {
		// From item 2, three items up gives 5, reported step by step from "2>3" to "4>5", and the
		// end report names item 5, "6M".
		turn(3);
		assertEquals(5, wheel.getCurrentItem());
		assertEquals("started", events.get(0));
		assertEquals("2>3", events.get(1));
		assertEquals("4>5", events.get(events.size() - 2));
		assertEquals("finished 6M", events.get(events.size() - 1));
	}

	@Test
	public void theWheelComesToRestOnTheNearestItemAndGoesRound() {
		wheel.setCurrentItem(10);
		// From 10, 2.6 items reaches 12.6, the nearest item is 13, and going round the twelve
		// gives 1.
		turn(2.6f);
		assertEquals(1, wheel.getCurrentItem());
		// From 1, back 1.3 reaches -0.3, whose nearest item is 0.
		turn(-1.3f);
		assertEquals(0, wheel.getCurrentItem());
		// From 0, back 1.6 reaches -1.6, rounds to -2 and goes round to 10, labelled "11M".
		turn(-1.6f);
		assertEquals(10, wheel.getCurrentItem());
		assertEquals("finished 11M", events.get(events.size() - 1));
	}

	@Test
	public void aFlickTurnsOnAndComesToRestOnAnItem() {
		// Without the pause the release keeps its speed, so the wheel travels beyond the two
		// dragged items, past item 4.
		turn(2, false);
		assertTrue(wheel.getCurrentItem() > 4);
		assertEquals("finished " + wheel.getAdapter().getItem(wheel.getCurrentItem()), events.get(events.size() - 1));
		// A drag followed by its fling counts as one scroll, with a single start.
		assertEquals(1, Collections.frequency(events, "started"));
	}
}
