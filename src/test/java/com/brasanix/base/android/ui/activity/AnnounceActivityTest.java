/*
 * Publishes an announcement as the administrator, then opens the Help board and taps its first
 * topic row. AnnounceActivity must then show the announcement's label, title, author and one
 * content item. freshStart resets the forum state before each test. rows() unwraps the list's
 * header adapter so positions count data rows only.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A board's announcement, as its row in the board's topics opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnounceActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void theAnnouncementRowOpensTheAnnouncement() throws Exception {
		// the administrator announces in Help, from today to tomorrow
		Application app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		// Both dates use yyyy-MM-dd and span today to tomorrow, so the announcement is current
		// when the board is opened.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		// A null result means the publish succeeded. The JSON holds a single text item, which
		// becomes the announcement's only content row.
		assertNull(posts.publishAnnounce(4, 0, "Read the answers first", posts.createPublishTopicJson(
				"Most questions have answers here.", "\u00df", "\u00e1", null, null, 0), today, tomorrow));

		TopicListFragmentActivity board = ForumTestSupport.openBoard("Help");
		final ListView topics = (ListView) board.findViewById(R.id.mc_forum_lv);
		// Topics load asynchronously, so row 0 is read only once the wrapped adapter has items.
		waitFor("the board's topics", () -> rows(topics).getCount() > 0);
		// The announcement is expected as row 0. Clicking the view built for it must start
		// AnnounceActivity.
		rows(topics).getView(0, null, topics).performClick();
		final AnnounceActivity announce = ForumTestSupport.startNext(AnnounceActivity.class);

		// The detail layout turns visible once the announcement has loaded, so the text checks
		// wait for it.
		waitFor("the announcement", () -> announce.findViewById(R.id.mc_forum_show_announce_detail_layout)
				.getVisibility() == View.VISIBLE);
		assertEquals("Board announcement", text(announce, R.id.mc_forum_board_name_btn));
		assertEquals("Read the answers first", text(announce, R.id.mc_forum_announce_title_text));
		assertEquals("Admin", text(announce, R.id.mc_forum_announce_author_text));
		ListAdapter content = ((ListView) announce.findViewById(R.id.mc_forum_anno_content_list)).getAdapter();
		assertEquals(1, content.getCount());
		// getInfor holds the body text that was the first argument to createPublishTopicJson.
		assertEquals("Most questions have answers here.", ((TopicContentModel) content.getItem(0)).getInfor());
	}

	/**
	 * The topic list's adapter is a HeaderViewListAdapter, and its wrapped adapter indexes rows
	 * without header offsets.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(AnnounceActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
