package com.brasanix.base.android.ui.activity.fragmentActivity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.TopicListAdapter;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A board's topics, as the forum home's board list opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListFragmentActivityTest {

	/** the seeded board with an announcement, essence topics and five topics */
	private static final long HELP = 4;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void aBoardListsItsTopicsNewestFirstOnPagesAndItsEssenceTopics() throws Exception {
		// 16 more topics in Help, 21 in all: a page of 20 and a second page
		Application app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		for (int i = 1; i <= 16; i++) {
			posts.publishTopic(HELP, "Question " + i, posts.createPublishTopicJson("text " + i, "\u00df", "\u00e1",
					null, null, 0), false, 0, 0, null, 0);
		}

		TopicListFragmentActivity board = ForumTestSupport.openBoard("Help");
		final ListView list = (ListView) board.findViewById(R.id.mc_forum_lv);
		waitFor("the first page", () -> titles(list).size() > 1);
		List<String> page1 = titles(list);
		// the board's running announcement first, then its topics, the newest first
		assertTrue(topics(list).get(0) instanceof AnnoModel);
		assertEquals("Read the answers before asking", page1.get(0));
		assertEquals("Question 16", page1.get(1));
		assertEquals("Question 15", page1.get(2));
		assertEquals(21, page1.size());
		assertEquals(" / 2", ((TextView) board.findViewById(R.id.mc_forum_total_page_text)).getText().toString());

		board.findViewById(R.id.mc_forum_next_page_btn).performClick();
		waitFor("the second page", () -> titles(list).size() == 1);
		assertEquals("How to read a price chart", titles(list).get(0));

		board.findViewById(R.id.mc_forum_board_name_layout).performClick();
		board.findViewById(R.id.mc_forum_essence_posts_text).performClick();
		// the announcement again, then the board's essence topics alone
		waitFor("the essence topics", () -> titles(list).size() == 3);
		assertEquals("Storing bars against tarnish", titles(list).get(1));
		assertEquals("How to read a price chart", titles(list).get(2));
		for (TopicModel topic : topics(list).subList(1, 3)) {
			assertEquals(1, topic.getEssence());
		}
	}

	/** The topics the list shows. */
	private static List<TopicModel> topics(ListView list) {
		TopicListAdapter adapter = (TopicListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getTopicList();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (TopicModel topic : topics(list)) {
			titles.add(topic.getTitle());
		}
		return titles;
	}
}
