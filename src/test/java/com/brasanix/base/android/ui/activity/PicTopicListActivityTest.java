package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.FlowTag;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture wall, as the navigation bar's pictures button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PicTopicListActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void thePicturesButtonShowsTheTopicsThatCarryImages() throws Exception {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		home.findViewById(R.id.mc_forum_nav_pic_img).performClick();
		final PicTopicListActivity wall = ForumTestSupport.startNext(PicTopicListActivity.class);
		// pictures are off on a new device: the screen asks first
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final View waterfall = wall.findViewById(R.id.mc_forum_list);
		waitFor("the pictures", () -> tiles(waterfall).size() == 3);
		List<String> images = new ArrayList<String>();
		for (FlowTag tile : tiles(waterfall)) {
			images.add(tile.getImageUrl().substring(tile.getImageUrl().lastIndexOf('/') + 1));
		}
		assertEquals("[help-show.png, help-coins.png, help-chart.png]", images.toString());
	}

	/** The tiles of the wall, in the order drawn. */
	private static List<FlowTag> tiles(View view) {
		List<FlowTag> tiles = new ArrayList<FlowTag>();
		if (view.getTag() instanceof FlowTag) {
			tiles.add((FlowTag) view.getTag());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			tiles.addAll(tiles(((ViewGroup) view).getChildAt(i)));
		}
		tiles.sort((a, b) -> a.getFlowId() - b.getFlowId());
		return tiles;
	}
}
