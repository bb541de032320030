/*
 * One Robolectric test on a board's topic screen. As the administrator it posts 21 topics to the
 * seeded, empty HELP board, marks two of them essence and publishes an announcement, then opens
 * the board. It checks the order on the first page, the second page, the page count and the
 * essence filter. The helpers read titles from the adapter's model list, not from drawn rows, so
 * the announcement counts as one entry.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A board's topics, as the forum home's board list opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListFragmentActivityTest {

	/** a seeded board without topics */
	private static final int HELP = 4;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void aBoardListsItsTopicsNewestFirstOnPagesAndItsEssenceTopics() throws Exception {
		// the administrator posts 21 topics in Help (a page of 20 and a second page), marks two
		// essence, and announces in it
		Application app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		// 21 topics fill a page of 20 and leave one for a second page.
		for (int i = 1; i <= 21; i++) {
			assertNull(posts.publishTopic(HELP, "Question " + i, posts.createPublishTopicJson("text " + i, "\u00df",
					"\u00e1", null, null, 0), false, 0, 0, null, 0));
		}
		// Asks for 30 per page so all 21 topics come back in one call.
		for (TopicModel topic : posts.getTopicList(HELP, 1, 30)) {
			if (topic.getTitle().equals("Question 3") || topic.getTitle().equals("Question 7")) {
				assertNull(posts.setEssenceTopic(HELP, topic.getTopicId(), 1));
			}
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// 86400000 ms is one day, so the announcement runs from today to tomorrow and is current
		// when the board opens.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		assertNull(posts.publishAnnounce(HELP, 0, "Read the answers first", posts.createPublishTopicJson(
				"Most questions have answers here.", "\u00df", "\u00e1", null, null, 0), today, tomorrow));

		TopicListFragmentActivity board = ForumTestSupport.openBoard("Help");
		final ListView list = (ListView) board.findViewById(R.id.mc_forum_lv);
		// Waits for more than one title, because the first page is still loading when the screen
		// opens.
		waitFor("the first page", () -> titles(list).size() > 1);
		List<String> page1 = titles(list);
		// the board's running announcement first, then its topics, the newest first
		assertTrue(topics(list).get(0) instanceof AnnoModel);
		assertEquals("Read the answers first", page1.get(0));
		assertEquals("Question 21", page1.get(1));
		assertEquals("Question 20", page1.get(2));
		// 21 entries are the announcement plus the newest 20 topics; the total-page text reads " /
		// 2".
		assertEquals(21, page1.size());
		assertEquals(" / 2", ((TextView) board.findViewById(R.id.mc_forum_total_page_text)).getText().toString());

		board.findViewById(R.id.mc_forum_next_page_btn).performClick();
		// The second page holds only "Question 1", the oldest topic, and no announcement, so the
		// wait ends at exactly one title.
		waitFor("the second page", () -> titles(list).size() == 1);
		assertEquals("Question 1", titles(list).get(0));

		board.findViewById(R.id.mc_forum_board_name_layout).performClick();
		// Opens the board-name menu and picks its essence entry.
		board.findViewById(R.id.mc_forum_essence_posts_text).performClick();
		// the announcement again, then the board's essence topics alone
		waitFor("the essence topics", () -> titles(list).size() == 3);
		assertEquals("Question 7", titles(list).get(1));
		assertEquals("Question 3", titles(list).get(2));
	}

	/** The topics the list shows. */
	private static List<TopicModel> topics(ListView list) {
		// Reads TopicListAdapter's own model list, which is unwrapped from the header adapter.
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
