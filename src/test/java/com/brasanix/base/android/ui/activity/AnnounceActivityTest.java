package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.TopicContentModel;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		TopicListFragmentActivity board = ForumTestSupport.openBoard("Help");
		final ListView topics = (ListView) board.findViewById(R.id.mc_forum_lv);
		waitFor("the board's topics", () -> rows(topics).getCount() > 0);
		rows(topics).getView(0, null, topics).performClick();
		final AnnounceActivity announce = ForumTestSupport.startNext(AnnounceActivity.class);

		waitFor("the announcement", () -> announce.findViewById(R.id.mc_forum_show_announce_detail_layout)
				.getVisibility() == View.VISIBLE);
		assertEquals("Board announcement", text(announce, R.id.mc_forum_board_name_btn));
		assertEquals("Read the answers before asking", text(announce, R.id.mc_forum_announce_title_text));
		assertEquals("Admin", text(announce, R.id.mc_forum_announce_author_text));
		ListAdapter content = ((ListView) announce.findViewById(R.id.mc_forum_anno_content_list)).getAdapter();
		assertEquals(1, content.getCount());
		assertEquals("Most questions are answered in the essence topics of this board.",
				((TopicContentModel) content.getItem(0)).getInfor());
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(AnnounceActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
