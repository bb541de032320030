/*
 * Tests the feeds the member sees for a user they follow. Each test logs in as the member to
 * follow the moderator, as the moderator to publish topics on board 1, and as the member again to
 * read them. The first test finds the moderator's topic in the forum home's feeds tab and in
 * UserFeedActivity started with the userId and nickname extras. The second makes a refresh fail
 * and then loads the next page through the footer. homeFeeds waits for the feeds tab's list to
 * fill, and wrapped and text read adapters and rows.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.find;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.NewFeedsAdapter;
import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvomex.metalPrice.R;

/**
 * The feeds: the forum home's feeds tab and a user's feeds (UserFeedActivity, opened with the
 * extras its code reads).
 */
@RunWith(RobolectricTestRunner.class)
public class UserFeedActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aFollowedUsersNewTopicShowsInTheHomesFeedsAndTheUsersFeeds() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// Following the moderator is what brings the moderator's topics into the member's feeds.
		new UserServiceImpl(app).followUser(ForumTestSupport.MEMBER, ForumTestSupport.MODERATOR);
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		posts.publishTopic(1, "Melt value", posts.createPublishTopicJson("Spot times weight", "\u00df", "\u00e1",
				null, null, 0), false, 0, 0, null, 0);
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);

		ListView feeds = homeFeeds();
		View row = wrapped(feeds).getView(0, null, feeds);
		assertEquals("Mod", text(row, R.id.mc_forum_user_name));
		assertEquals("Melt value", text(row, R.id.mc_forum_feed_title_text));

		Intent intent = new Intent(app, UserFeedActivity.class).putExtra("userId", ForumTestSupport.MODERATOR)
				.putExtra("nickname", "Mod");
		// userId selects whose feeds load, and nickname is the title the screen shows.
		UserFeedActivity userFeeds = Robolectric.buildActivity(UserFeedActivity.class, intent).setup().visible().get();
		assertEquals("Mod", text(userFeeds.getWindow().getDecorView(), R.id.mc_forum_title_text));
		final ListView list = (ListView) userFeeds.findViewById(R.id.mc_forum_lv);
		waitFor("the user's feeds", () -> wrapped(list).getCount() > 0);
		row = wrapped(list).getView(0, null, list);
		assertEquals("Melt value", text(row, R.id.mc_forum_feed_title_text));
		// The row's feed type names what the user did, here publishing the topic.
		assertEquals("published", text(row, R.id.mc_forum_feed_type));
	}

	@Test
	public void afterARefreshFailsMoreFeedsFollowTheRowsShown() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		new UserServiceImpl(app).followUser(ForumTestSupport.MEMBER, ForumTestSupport.MODERATOR);
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		for (int i = 1; i <= 25; i++) {
			posts.publishTopic(1, "Melt value " + i, posts.createPublishTopicJson("Spot times weight", "\u00df",
					"\u00e1", null, null, 0), false, 0, 0, null, 0);
		}
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		final ListView feeds = homeFeeds();
		// The first page holds 20 of the 25 topics.
		assertEquals(20, wrapped(feeds).getCount());

		// the forum refuses the refresh: the rows stay
		ForumTestSupport.logIn(app, "expired");
		// The count is taken before the refresh, so any new toast marks the refused answer.
		int toasts = ShadowToast.shownToastCount();
		((PullToRefreshListView) feeds).onRefresh();
		waitFor("the refused refresh", () -> ShadowToast.shownToastCount() > toasts);
		// The member's token is restored so the next load succeeds.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		ListAdapter withFooter = feeds.getAdapter();
		// The last row of the outer adapter is the footer; clicking it asks for the feeds after
		// the 20 rows shown, even though the refresh failed.
		withFooter.getView(withFooter.getCount() - 1, null, feeds).performClick();
		// 20 rows plus the remaining 5 make 25, and the last, at index 24, is "Melt value 1", the
		// first one published, as the feeds list newest first.
		waitFor("the last five", () -> wrapped(feeds).getCount() == 25);
		assertEquals("Melt value 1", text(wrapped(feeds).getView(24, null, feeds), R.id.mc_forum_feed_title_text));
	}

	/** The forum home's feeds tab, once it lists feeds. */
	private static ListView homeFeeds() throws Exception {
		final HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final ListView[] feeds = new ListView[1];
		// The array carries the found list out of the lambda, which cannot assign a local. The
		// predicate passes only a header-wrapped list whose NewFeedsAdapter has rows, so other
		// lists in the window are skipped.
		waitFor("the feeds", () -> (feeds[0] = find(home.getWindow().getDecorView(), ListView.class,
				list -> list.getAdapter() instanceof HeaderViewListAdapter && wrapped(list) instanceof NewFeedsAdapter
						&& wrapped(list).getCount() > 0)) != null);
		return feeds[0];
	}

	/**
	 * Returns the adapter inside the header wrapper, so counts and positions leave header and
	 * footer rows out.
	 */
	private static ListAdapter wrapped(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
