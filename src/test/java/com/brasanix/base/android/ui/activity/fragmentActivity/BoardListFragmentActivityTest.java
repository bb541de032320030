/*
 * Opens the board list from the forum home's navigation bar. It waits until both seeded categories
 * have loaded and checks the boards under each, in order.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.BoardModel;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The board list screen, as the navigation bar's boards button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardListFragmentActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void theBoardsButtonOpensTheBoardsOfEachCategory() throws Exception {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		// The navigation bar's recommend button starts the board list screen.
		home.findViewById(R.id.mc_forum_nav_recommend_img).performClick();
		BoardListFragmentActivity boards = ForumTestSupport.startNext(BoardListFragmentActivity.class);

		final ExpandableListView list = (ExpandableListView) boards.findViewById(R.id.mc_forum_lv);
		// The categories arrive asynchronously; the wait ends when exactly two groups are shown.
		waitFor("the categories", () -> list.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group 0 holds Silver and then Gold; group 1 holds Chat and then Help.
		assertEquals("Silver", ((BoardModel) adapter.getChild(0, 0)).getBoardName());
		assertEquals("Gold", ((BoardModel) adapter.getChild(0, 1)).getBoardName());
		assertEquals("Chat", ((BoardModel) adapter.getChild(1, 0)).getBoardName());
		assertEquals("Help", ((BoardModel) adapter.getChild(1, 1)).getBoardName());
	}
}
