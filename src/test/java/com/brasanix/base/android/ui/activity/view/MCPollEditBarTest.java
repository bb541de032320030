/*
 * Checks MCPollEditBar on a plain activity: the bar inflates one option row holding the given
 * text, reports a tap on its text field through onEditClick, and on a delete click hands the
 * delegate the row view, which the delegate here removes from its parent.
 */
package com.brasanix.base.android.ui.activity.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calvomex.metalPrice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MCPollEditBarTest {

	@Test
	public void theDeleteButtonHandsOverTheWholeRowAndATouchOnTheTextIsReported() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final LinearLayout pollBox = new LinearLayout(activity);
		activity.setContentView(pollBox);
		// One entry per onEditClick call, so its size counts the reported taps.
		final List<String> edits = new ArrayList<String>();
		// As the poll screen builds its options.
		MCPollEditBar bar = new MCPollEditBar(activity, 0, "Silver", new MCPollEditBar.PollEditBarDelegate() {
			public void deletePollBar(View view, MCPollEditBar pollBar) {
				// The removal is done here, by the delegate; the final count of zero shows the
				// view handed over is the very child added to pollBox.
				pollBox.removeView(view);
			}

			public void onEditClick(View view) {
				edits.add("edit");
			}
		});
		pollBox.addView(bar.getView());
		assertEquals("Silver", bar.getEditContent());

		View edit = bar.getView().findViewById(R.id.mc_forum_poll_edit);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make one tap, which must give exactly one
		// onEditClick.
		edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(1, edits.size());

		bar.getView().findViewById(R.id.mc_forum_poll_delete_btn).performClick();
		assertEquals(0, pollBox.getChildCount());
	}
}
