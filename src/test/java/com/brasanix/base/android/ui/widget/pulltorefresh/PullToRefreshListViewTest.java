/*
 * Drives PullToRefreshListView with synthetic vertical drags and counts top refreshes, bottom
 * refreshes and item clicks through the listeners set in setUp. The first child is the header,
 * whose height shows whether a refresh is displayed, and the last is the footer, whose label and
 * clicks follow the state set through onBottomRefreshComplete. Every drag and every setRows ends
 * with settle, so posted animations and scroll callbacks have run before the counts are read.
 */
package com.brasanix.base.android.ui.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.calvomex.metalPrice.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private Activity activity;
	private PullToRefreshListView list;
	/**
	 * Incremented by the listeners from setUp; each test starts from zero on a new instance.
	 */
	private int refreshes;
	private int bottomRefreshes;
	private int clicks;

	@Before
	public void setUp() {
		// A finger on the screen puts it in touch mode.
		new Instrumentation().setInTouchMode(true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The screens inflate it from XML, which goes through this constructor.
		list = new PullToRefreshListView(activity, null);
		activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				refreshes++;
			}
		});
		list.setOnBottomRefreshListener(new PullToRefreshBase.OnBottomRefreshListener() {
			public void onRefresh() {
				bottomRefreshes++;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicks++;
			}
		});
	}

	private void setRows(int count) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			rows.add("row " + i);
		}
		// Rows are "row 0" onward; settle lays them out before any drag.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		settle();
	}

	private void settle() {
		// Three seconds of looper time cover the header and footer animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private void drag(float fromY, float toY) {
		// Ten moves 20 ms apart from fromY to toY, with the up 20 ms after the last one.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			t += 20;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		t += 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
		settle();
	}

	private int headerHeight() {
		// Only the header while the list is at its top, which is where these checks read it.
		return list.getChildAt(0).getHeight();
	}

	@Test
	public void pullingPastTheHeaderAndLettingGoRefreshesOnce() {
		setRows(5);
		assertEquals(0, headerHeight());

		// A 20 px pull stays short of the header, so nothing refreshes and the header closes
		// again.
		drag(100, 120);
		assertEquals(0, refreshes);
		assertEquals(0, headerHeight());

		// A 300 px pull passes the header and refreshes once; the down and up under the finger do
		// not count as a row click.
		drag(100, 400);
		assertEquals(1, refreshes);
		assertEquals(0, clicks);
		assertTrue(headerHeight() > 0);

		// A second completion has no further effect: the header closes once and no refresh is
		// added.
		list.onRefreshComplete();
		list.onRefreshComplete();
		settle();
		assertEquals(0, headerHeight());
		assertEquals(1, refreshes);
	}

	private View footer() {
		// The footer is the last child only when the list is scrolled to its end.
		return list.getChildAt(list.getChildCount() - 1);
	}

	@Test
	public void theEndOfTheListLoadsMoreUntilStateThree() {
		// As HomeFeedsFragment does: the list still finds its end.
		list.setOnScrollListener(null);
		setRows(40);
		// Three 380 px upward drags reach the end of the 40 rows, yet no bottom refresh is asked
		// for until the bottom state is set to BOTTOM_MORE.
		drag(400, 20);
		drag(400, 20);
		drag(400, 20);
		assertEquals(0, bottomRefreshes);

		list.onBottomRefreshComplete(PullToRefreshBase.BOTTOM_MORE);
		// With BOTTOM_MORE set, another upward drag at the end asks for one bottom refresh.
		drag(400, 300);
		assertEquals(1, bottomRefreshes);
		// Still loading: another stop at the end asks for nothing.
		drag(400, 300);
		assertEquals(1, bottomRefreshes);

		// With BOTTOM_NO_MORE the footer shows the loaded text, and neither reaching the end nor
		// clicking the footer asks for more.
		list.onBottomRefreshComplete(PullToRefreshBase.BOTTOM_NO_MORE);
		settle();
		TextView label = (TextView) footer().findViewById(R.id.mc_forum_pull_to_refresh_text);
		assertEquals(activity.getString(R.string.mc_forum_loaded), label.getText().toString());
		drag(400, 300);
		footer().performClick();
		assertEquals(1, bottomRefreshes);

		// Back in BOTTOM_MORE, a footer click asks for more without any drag.
		list.onBottomRefreshComplete(PullToRefreshBase.BOTTOM_MORE);
		footer().performClick();
		assertEquals(2, bottomRefreshes);
	}

	@Test
	public void refreshesStartedByCodeAndTheForwardedScrollEvents() {
		// One-element array, so the anonymous listener can store the count it is given.
		final int[] total = new int[1];
		// A listener set through setScrollListener, separate from setOnScrollListener, receives
		// the list's scroll events.
		list.setScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int totalItemCount) {
				total[0] = totalItemCount;
			}
		});
		setRows(40);
		drag(400, 20);
		// The header and the footer are the two rows the screens take off.
		assertEquals(42, total[0]);
		// The upward drag has scrolled past the first rows.
		assertTrue(list.getFirstVisiblePosition() > 0);

		// Returns the list to its top and shows the header, without calling the refresh listener.
		list.onRefreshWithOutListener();
		settle();
		assertEquals(0, list.getFirstVisiblePosition());
		assertTrue(headerHeight() > 0);
		assertEquals(0, refreshes);

		// Completing first, then onRefresh(true), calls the listener once and shows the header
		// again.
		list.onRefreshComplete(true);
		list.onRefresh(true);
		settle();
		assertEquals(1, refreshes);
		assertTrue(headerHeight() > 0);
	}
}
