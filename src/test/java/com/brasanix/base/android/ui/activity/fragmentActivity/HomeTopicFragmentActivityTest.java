/*
 * Opens the forum home and waits until the boards tab shows at least one category. It then chooses
 * the new-topics and hot-topics tabs in turn and waits each time until one more list of topics has
 * rows. topicLists walks the whole view tree and counts the ListViews whose wrapped adapter is a
 * non-empty HomeTopicListAdapter.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import static com.brasanix.forum.android.ForumTestSupport.find;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.brasanix.base.android.ui.activity.adapter.HomeTopicListAdapter;
import com.brasanix.forum.android.ForumTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The forum as the price screens' footbar opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTopicFragmentActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void theForumTabOpensTheBoardsAndTheNewAndHotTopics() throws Exception {
		final HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		// the seeded categories, from the stand-in
		waitFor("the boards", () -> {
			// The first ExpandableListView anywhere under the window is taken as the boards list.
			ExpandableListView boards = find(home.getWindow().getDecorView(), ExpandableListView.class, any -> true);
			return boards != null && boards.getExpandableListAdapter() != null
					&& boards.getExpandableListAdapter().getGroupCount() > 0;
		});

		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		// Tab index 2 shows the new topics and tab 3 the hot topics.
		tabs.setCurrentTab(2);
		waitFor("the new topics", () -> topicLists(home.getWindow().getDecorView()) >= 1);
		tabs.setCurrentTab(3);
		// The wait asks for at least two, since the new tab's list is expected to stay in the tree
		// after switching, and the hot tab adds the second.
		waitFor("the hot topics", () -> topicLists(home.getWindow().getDecorView()) >= 2);
	}

	/** How many lists show topics (the new and the hot tab each have one). */
	private static int topicLists(View view) {
		int lists = 0;
		// Only lists with header or footer views have a HeaderViewListAdapter; the topic lists are
		// recognised through the adapter it wraps.
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof HeaderViewListAdapter) {
			ListAdapter inner = ((HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter();
			// An empty topic list is not counted, so the wait lasts until rows have loaded.
			if (inner instanceof HomeTopicListAdapter && inner.getCount() > 0) {
				lists++;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Every child is searched, including a ListView's own rows, and their counts are
				// added up.
				lists += topicLists(((ViewGroup) view).getChildAt(i));
			}
		}
		return lists;
	}
}
