/*
 * Checks MCPollSelectBar: an option row labelled "1. Silver" whose box toggles the check on each
 * tap and reports each change to the delegate, then a counted result that shows its percent text
 * and a progress bar. After setSelect(false) a tap ticks the box without a further report.
 */
package com.brasanix.base.android.ui.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.model.PollItemModel;
import com.calvomex.metalPrice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MCPollSelectBarTest {

	@Test
	public void anOptionTicksOnATapAndThenShowsItsResult() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout pollBox = new LinearLayout(activity);
		activity.setContentView(pollBox);
		// Records the isSelect flag of every onItemSelect call, in order.
		final List<Boolean> selects = new ArrayList<Boolean>();
		PollItemModel silver = new PollItemModel();
		silver.setPollItemId(1);
		silver.setPollName("Silver");
		silver.setNum(1);
		// As the topic's page builds its poll.
		MCPollSelectBar bar = new MCPollSelectBar(LayoutInflater.from(activity), MCResource.getInstance(activity),
				silver, new MCPollSelectBar.SelectPollDelegate() {
					public void onItemSelect(View v, MCPollSelectBar mBar, boolean isSelect) {
						selects.add(isSelect);
					}
				}, activity);
		pollBox.addView(bar.getView());
		CheckBox option = (CheckBox) bar.getView().findViewById(R.id.mc_froum_select_btn);
		assertEquals("1. Silver", option.getText().toString());
		View result = bar.getView().findViewById(R.id.mc_froum_poll_result_box);
		// The result box stays hidden until updateResultView is given a counted item.
		assertEquals(View.GONE, result.getVisibility());

		// The tap goes to the surrounding box, not to the check box itself; each tap flips the
		// tick.
		bar.getView().findViewById(R.id.mc_froum_select_box).performClick();
		assertTrue(option.isChecked());
		bar.getView().findViewById(R.id.mc_froum_select_box).performClick();
		assertFalse(option.isChecked());
		// One report per tap: ticked, then unticked.
		assertEquals("[true, false]", selects.toString());

		PollItemModel counted = new PollItemModel();
		counted.setPollItemId(1);
		// A ratio of 0.5 shows as progress 50, next to the given percent text.
		counted.setRatio(0.5);
		counted.setPercent("50%");
		bar.updateResultView(counted);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("50%", ((TextView) result.findViewById(R.id.mc_forum_vote_rs_text)).getText().toString());
		assertEquals(50, ((ProgressBar) result.findViewById(R.id.mc_forum_vote_rs_progress)).getProgress());

		// the option the user voted for stays ticked
		bar.setSelect(false);
		// A tap after setSelect(false) leaves the option ticked and adds no report, so two reports
		// remain.
		bar.getView().findViewById(R.id.mc_froum_select_box).performClick();
		assertTrue(option.isChecked());
		assertEquals(2, selects.size());
	}
}
