/*
 * Tests the search screen as a board opens it. The member, logged in by setUp, publishes three
 * topics to board 4, two of them holding "tarnish" in their titles, then opens the board named
 * Help. Its search box starts SearchTopicListActivity with a word no topic holds. The same screen
 * then searches again, and its keyword checks are tried with an empty word and an over-long one.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.find;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Search, as a board's search box opens it (searching needs a login).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTopicListActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
	}

	@Test
	public void aWordFindsTheTopicsHoldingItNoneWhenNoTopicHoldsItAndAnEmptyOrLongOneIsRefused() throws Exception {
		PostsServiceImpl posts = new PostsServiceImpl(app);
		for (String title : new String[] { "Cleaning coins without tarnish", "Storing bars against tarnish", "Coin fair" }) {
			// Each publish must return null before the board is opened.
			assertNull(posts.publishTopic(4, title, posts.createPublishTopicJson("Any advice?", "\u00df", "\u00e1",
					null, null, 0), false, 0, 0, null, 0));
		}
		final TopicListFragmentActivity board = ForumTestSupport.openBoard("Help");
		// the search box heads the board's list once its topics are in
		final ListView topics = (ListView) board.findViewById(R.id.mc_forum_lv);
		waitFor("the board's topics", () -> topics(topics).getCount() > 0);
		// Position 1 of the outer adapter, which counts the header rows, is the row holding the
		// search box.
		View header = topics.getAdapter().getView(1, null, topics);
		((EditText) header.findViewById(R.id.mc_forum_search_edit)).setText("zinc");
		header.findViewById(R.id.mc_forum_search_btn).performClick();
		final SearchTopicListActivity search = ForumTestSupport.startNext(SearchTopicListActivity.class);

		// no topic holds it: an empty list that has no more
		final View root = search.getWindow().getDecorView();
		// Waiting for the shown loaded text gives the empty result time to arrive before its count
		// is checked.
		waitFor("the empty result", () -> find(root, TextView.class, text -> text.isShown()
				&& app.getString(R.string.mc_forum_loaded).equals(text.getText().toString())) != null);
		final ListView list = (ListView) search.findViewById(R.id.mc_forum_lv);
		assertEquals(0, topics(list).getCount());
		// The keyword button shows the board the search started from.
		assertEquals("Help", ((TextView) search.findViewById(R.id.mc_forum_keyword_btn)).getText().toString());

		((EditText) search.findViewById(R.id.mc_forum_search_edit)).setText("tarnish");
		search.findViewById(R.id.mc_forum_search_btn).performClick();
		waitFor("the two topics", () -> topics(list).getCount() == 2);
		// Of the two matches, the one published later comes first: "Storing..." followed
		// "Cleaning...", and "Coin fair" does not hold the word.
		assertEquals("Storing bars against tarnish", ((TopicModel) topics(list).getItem(0)).getTitle());
		assertEquals("Cleaning coins without tarnish", ((TopicModel) topics(list).getItem(1)).getTitle());

		((EditText) search.findViewById(R.id.mc_forum_search_edit)).setText("");
		search.findViewById(R.id.mc_forum_search_btn).performClick();
		// An empty keyword is refused with a toast right after the click, with no wait.
		assertEquals(app.getString(R.string.mc_forum_no_keywords), ShadowToast.getTextOfLatestToast());
		// a keyword of more than 10 characters is refused too
		((EditText) search.findViewById(R.id.mc_forum_search_edit)).setText("tarnish-free");
		// "tarnish-free" has 12 characters, over the limit of 10.
		search.findViewById(R.id.mc_forum_search_btn).performClick();
		assertEquals(app.getString(R.string.mc_forum_keywords_length_warn), ShadowToast.getTextOfLatestToast());
		// The refused searches left the two earlier results in place.
		assertEquals(2, topics(list).getCount());
	}

	/**
	 * The list wraps its topics in a header adapter; this returns the inner one, so counts and
	 * positions leave the header rows out.
	 */
	private static ListAdapter topics(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
