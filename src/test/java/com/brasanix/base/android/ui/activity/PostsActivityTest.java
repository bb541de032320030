package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.HomeTopicListAdapter;
import com.brasanix.base.android.ui.activity.adapter.PostsListAdapter;
import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A topic and its replies, opened from the forum home's new topics as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsActivityTest {

	/** the Silver board, which the seeded moderator manages */
	private static final long SILVER = 1;

	private Application app;
	private PostsServiceImpl service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new PostsServiceImpl(app);
	}

	@Test
	public void aTopicShowsItsTextImagesAndRepliesAndTheSecondPageLoads() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		String first = upload(40, 30);
		String second = upload(20, 20);
		long topicId = publish("Coins and bars", "Which do you keep?\n\u00df\u00e1" + first + "\u00df\u00df\u00e1" + second
				+ "\u00df\nBoth, I think");
		for (int i = 1; i <= 21; i++) {
			reply(topicId, "Reply " + i);
		}
		SharedPreferencesDB.getInstance(app).setPicModeFlag(true);

		PostsActivity posts = openTopic("Coins and bars");
		ListView list = listOf(posts);
		assertEquals(21, adapterOf(list).getCount());
		View topic = row(list, 0);
		assertEquals("Coins and bars", text(topic, R.id.mc_forum_topic_title_text));
		LinearLayout content = (LinearLayout) topic.findViewById(R.id.mc_forum_topic_content_layout);
		assertEquals(4, content.getChildCount());
		assertEquals("Which do you keep?", text(content.getChildAt(0), R.id.mc_forum_topic_info_text));
		assertTrue(content.getChildAt(1).findViewById(R.id.mc_forum_topic_info_img) instanceof ImageView);
		assertEquals("Both, I think", text(content.getChildAt(3), R.id.mc_forum_topic_info_text));
		View reply = row(list, 1);
		assertEquals("Member", text(reply, R.id.mc_forum_reply_user_text));
		assertEquals("#1", text(reply, R.id.mc_forum_reply_lab_text));
		assertEquals("Reply 1", replyText(reply));

		posts.getPagerBar().getView().findViewById(R.id.mc_forum_next_page_btn).performClick();
		waitFor("the second page", () -> adapterOf(list).getCount() == 1);
		assertEquals("Reply 21", replyText(row(list, 0)));
		assertEquals("#21", text(row(list, 0), R.id.mc_forum_reply_lab_text));
	}

	@Test
	public void aVoteShowsTheNewCountsAndAVoteWithNoOptionWarns() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		service.publishPollTopic(SILVER, "Best metal", service.createPublishTopicJson("Pick one", "\u00df", "\u00e1",
				null, null, 0), 1, 0, service.createPublishPollTopicJson(Arrays.asList("Silver", "Gold")), 0, 0, 0, null, 0);
		long topicId = service.getTopicList(SILVER, 1, 10).get(0).getTopicId();
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		service.getUserPolls(SILVER, topicId, 2);
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);

		PostsActivity posts = openTopic("Best metal");
		View topic = row(listOf(posts), 0);
		ViewGroup options = (ViewGroup) topic.findViewById(R.id.mc_forum_poll_select_layout);
		assertEquals(2, options.getChildCount());
		assertEquals("100%", text(options.getChildAt(1), R.id.mc_forum_vote_rs_text));
		View submit = topic.findViewById(R.id.mc_froum_poll_submit_btn);
		submit.performClick();
		assertEquals(app.getString(R.string.mc_forum_poll_select), ShadowToast.getTextOfLatestToast());

		options.getChildAt(0).findViewById(R.id.mc_froum_select_box).performClick();
		submit.performClick();
		waitFor("the counts", () -> "50%".equals(text(options.getChildAt(0), R.id.mc_forum_vote_rs_text)));
		assertEquals("50%", text(options.getChildAt(1), R.id.mc_forum_vote_rs_text));
		assertEquals(View.GONE, submit.getVisibility());
	}

	// ---- helpers: the stand-in's content, made through the app's own requests; the screens

	private String upload(int width, int height) throws Exception {
		File png = new File(app.getCacheDir(), "photo" + width + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return service.uploadImage(png.getAbsolutePath());
	}

	/** Publishes a topic on the Silver board as the user logged in; its id. */
	private long publish(String title, String content) {
		service.publishTopic(SILVER, title, service.createPublishTopicJson(content, "\u00df", "\u00e1", null, null, 0),
				false, 0, 0, null, 0);
		return service.getTopicList(SILVER, 1, 10).get(0).getTopicId();
	}

	private void reply(long topicId, String text) {
		service.replyTopic(SILVER, topicId, service.createPublishTopicJson(text, "\u00df", "\u00e1", null, null, 0),
				"", -1, true, 0, 0, 0, null, 0);
	}

	/** The forum home's new topics, the topic of that title tapped; its screen once loaded. */
	static PostsActivity openTopic(String title) throws Exception {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		View[] row = new View[1];
		waitFor("the topic in the new topics", () -> (row[0] = topicRow(home.getWindow().getDecorView(), title)) != null);
		row[0].performClick();
		PostsActivity posts = ForumTestSupport.startNext(PostsActivity.class);
		waitFor("the topic's posts", () -> adapterOf(listOf(posts)).getCount() > 0);
		return posts;
	}

	private static View topicRow(View view, String title) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter() instanceof HomeTopicListAdapter) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView text = (TextView) list.getChildAt(i).findViewById(R.id.mc_forum_topic_title_text);
				// a hot topic's title starts with a mark
				if (text != null && text.getText().toString().endsWith(title)) {
					return list.getChildAt(i);
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = topicRow(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static ListView listOf(PostsActivity posts) {
		return (ListView) posts.findViewById(R.id.mc_forum_lv);
	}

	private static PostsListAdapter adapterOf(ListView list) {
		return (PostsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row the list shows for that post, scrolled to. */
	private static View row(ListView list, int position) {
		list.setSelection(position + list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The text a reply's content shows first. */
	private static String replyText(View reply) {
		return text(((ViewGroup) reply.findViewById(R.id.mc_forum_reply_content_layout)).getChildAt(0),
				R.id.mc_forum_topic_info_text);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
