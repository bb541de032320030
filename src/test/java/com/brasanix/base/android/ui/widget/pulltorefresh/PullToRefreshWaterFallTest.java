/*
 * Checks the two-column waterfall: each tile goes into whichever column is shortest so far, a
 * click reports the tile's position and picture, and a redraw with a shorter list drops the old
 * tiles and asks the listener to recycle their images. The listener logs each callback into events
 * in arrival order, so the asserts can check both order and content.
 */
package com.brasanix.base.android.ui.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.model.TopicModel;
import com.calvomex.metalPrice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshWaterFallTest {

	private final List<String> events = new ArrayList<String>();

	@Test
	public void eachTileGoesToTheShortestColumnAndATapReportsItsPlace() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshWaterFall waterFall = new PullToRefreshWaterFall(activity, null);
		activity.setContentView(waterFall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// As the picture wall sets it up.
		waterFall.setColumnCount(2);
		waterFall.initView(activity);
		waterFall.setOnLoadItemListener(new PullToRefreshWaterFall.OnLoadItemListener() {
			public void onItemClick(int position, FlowTag flowTag) {
				events.add("click " + position + " " + flowTag.getImageUrl());
			}

			public void loadImage(String key) {
				events.add("load " + key);
			}

			public void loadLayout(LinearLayout linearLayout, String key) {
			}

			public void recycleImage(String key) {
				events.add("recycle " + key);
			}
		});
		// pictures 2, 1, 1, 1, 3, 1 and 1 column widths tall
		int[] heights = { 2, 1, 1, 1, 3, 1, 1 };
		List<TopicModel> topics = new ArrayList<TopicModel>();
		for (int i = 0; i < heights.length; i++) {
			TopicModel topic = new TopicModel();
			topic.setPic("http://pics.example/" + i + ".png");
			topic.setPicWidth(100);
			// A fixed width of 100 makes each height a multiple of the width, so the tiles stand
			// 2, 1, 1, 1, 3, 1, 1 units tall relative to each other whatever the column width.
			topic.setPicHeight(100 * heights[i]);
			topics.add(topic);
		}
		// Column heights traced: tile 0 goes first on a 0 vs 0 tie (ties go to the first column),
		// 1 and 2 go second (2 vs 0, then 2 vs 1), 3 goes first on the 2 vs 2 tie, 4 goes second
		// (3 vs 2), and 5 and 6 go first (3 vs 5, then 4 vs 5).
		waterFall.onDrawWaterFall(topics, 0);

		LinearLayout first = (LinearLayout) waterFall.findViewById(R.id.mc_forum_waterfall_column_first);
		LinearLayout two = (LinearLayout) waterFall.findViewById(R.id.mc_forum_waterfall_column_two);
		assertEquals("[0, 3, 5, 6]", flowIds(first));
		assertEquals("[1, 2, 4]", flowIds(two));
		assertEquals("load http://pics.example/0.png", events.get(0));

		// The third child of the second column is tile 4, so the click must report position 4 and
		// picture 4.png.
		two.getChildAt(2).performClick();
		assertEquals("click 4 http://pics.example/4.png", events.get(events.size() - 1));

		// a refreshed page replaces the tiles and lets their images go
		waterFall.onDrawWaterFall(topics.subList(0, 1), 0);
		assertEquals("[0]", flowIds(first));
		assertEquals(0, two.getChildCount());
		// Tile 6 sat in the first column and is gone after the redraw, so its image must have been
		// handed back for recycling.
		assertEquals(true, events.contains("recycle http://pics.example/6.png"));
	}

	/**
	 * Collects each child's FlowTag flow id in column order and formats them as List.toString
	 * does, for example [1, 2, 4].
	 */
	private static String flowIds(LinearLayout column) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < column.getChildCount(); i++) {
			ids.add(((FlowTag) column.getChildAt(i).getTag()).getFlowId());
		}
		return ids.toString();
	}
}
