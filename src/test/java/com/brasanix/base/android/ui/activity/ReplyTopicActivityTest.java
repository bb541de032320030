/*
 * Tests replying to and reposting a topic that shows in the member's feeds. setUp builds the data
 * through the service classes: the member follows the moderator, the moderator publishes "Melt
 * value" on board 1, its id is kept in topicId, and the member is logged in again for the screens.
 * Each test drives a publish screen through publish, which waits for the location lookup, clicks
 * publish and waits for the screen to close. The result is then read back through posts. Helpers
 * open the reply screen from the feeds tab, bring a list row into view and pick a dialog item by
 * its text.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.base.android.ui.activity.PublishTopicActivityTest.chooseBoard;
import static com.brasanix.base.android.ui.activity.PublishTopicActivityTest.text;
import static com.brasanix.forum.android.ForumTestSupport.find;
import static com.brasanix.forum.android.ForumTestSupport.startNext;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.NewFeedsAdapter;
import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calvomex.metalPrice.R;

/**
 * Replying to and reposting a topic of a user the member follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTopicActivityTest {

	private Context app;
	/**
	 * Created while the moderator is logged in and reused by the tests to read topics and posts
	 * back.
	 */
	private PostsServiceImpl posts;
	/**
	 * Id of the moderator's topic, read once in setUp and used to fetch its posts.
	 */
	private long topicId;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		// Following needs the member's session and publishing needs the moderator's, so the login
		// switches twice before the member is left logged in.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		new UserServiceImpl(app).followUser(ForumTestSupport.MEMBER, ForumTestSupport.MODERATOR);
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		posts = new PostsServiceImpl(app);
		posts.publishTopic(1, "Melt value", posts.createPublishTopicJson("Spot times weight", "\u00df", "\u00e1",
				null, null, 0), false, 0, 0, null, 0);
		// The first topic of board 1's first page of 20 is taken to be the one just published on
		// the fresh data.
		topicId = posts.getTopicList(1, 1, 20).get(0).getTopicId();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
	}

	@Test
	public void aTextReplyShowsInTheTopic() throws Exception {
		ReplyTopicActivity reply = openReply();
		text(reply, R.id.mc_forum_content_edit).setText("Agreed");
		publish(reply);
		assertEquals(reply.getString(R.string.mc_forum_reply_succ), ShadowToast.getTextOfLatestToast());

		List<PostsModel> thread = posts.getPosts(1, topicId, 1, 20);
		// The last post of the thread is the newest reply, and its first content item holds the
		// text sent.
		TopicContentModel said = thread.get(thread.size() - 1).getReply().getReplyContentList().get(0);
		assertEquals("Agreed", said.getInfor());
	}

	@Test
	public void aVoiceReplyShowsInTheTopicWithItsClip() throws Exception {
		ReplyTopicActivity reply = openReply();
		reply.findViewById(R.id.mc_forum_take_voice).performClick();
		assertEquals(View.VISIBLE, reply.findViewById(R.id.mc_forum_audio_layout).getVisibility());
		View record = reply.findViewById(R.id.mc_forum_record_btn);
		// The press starts recording and stays down while the test writes the clip.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the host's recorder records no sound: the clip is the file it writes
		try (FileOutputStream clip = new FileOutputStream(reply.getRecordAbsolutePath())) {
			// The bytes go to the path the screen reports, so a recorded file exists when the
			// press ends.
			clip.write("#!AMR\n".getBytes("US-ASCII"));
		}
		// Holding the press 1200 ms gives a clip a little over one second, which the topic screen
		// later shows as 1".
		Thread.sleep(1200);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The play box appearing shows the recording was kept as a clip.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.mc_forum_audio_play_box).getVisibility());
		publish(reply);

		List<PostsModel> thread = posts.getPosts(1, topicId, 1, 20);
		TopicContentModel said = thread.get(thread.size() - 1).getReply().getReplyContentList().get(0);
		assertEquals(5, said.getType());
		// the topic's screen shows the reply with its clip's length
		ListView shown = (ListView) PostsActivityTest.openTopic("Melt value").findViewById(R.id.mc_forum_lv);
		// Position 1 is the first reply; position 0 is the topic itself, whose row holds the menu
		// used below.
		View replyRow = row(shown, 1);
		assertEquals("1\"", ((TextView) replyRow.findViewById(R.id.mc_forum_reply_content_layout)
				.findViewById(R.id.mc_forum_topic_time_text)).getText().toString());
	}

	@Test
	public void aRepostGoesToTheBoardChosen() throws Exception {
		PostsActivity topicScreen = PostsActivityTest.openTopic("Melt value");
		row((ListView) topicScreen.findViewById(R.id.mc_forum_lv), 0).findViewById(R.id.mc_forum_topic_more_btn)
				.performClick();
		// Choosing the forward item from the topic's menu opens the repost screen.
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), app.getString(R.string.mc_forum_topic_function_forward));
		RepostTopicActivity repost = startNext(RepostTopicActivity.class);
		assertEquals("Repost: Melt value",
				text(repost, R.id.mc_forum_title_edit).getText().toString());
		chooseBoard(repost, "Chat");
		text(repost, R.id.mc_forum_content_edit).setText("Worth a read");
		publish(repost);

		// The repost is read back as the first topic of board 3, the board the test expects for
		// Chat.
		TopicModel reposted = this.posts.getTopicList(3, 1, 20).get(0);
		assertEquals(repost.getString(R.string.mc_forum_posts_repost_mark) + "Melt value", reposted.getTitle());
	}

	private static void publish(BasePublishTopicActivity screen) throws Exception {
		// The click waits until the screen sets locationComplete, so publishing never starts while
		// the location is pending.
		waitFor("the location", () -> screen.locationComplete);
		screen.findViewById(R.id.mc_forum_public_btn).performClick();
		waitFor("the post", screen::isFinishing);
	}

	/** The forum home's feeds tab, the followed user's topic there, and its menu's reply. */
	private ReplyTopicActivity openReply() throws Exception {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView[] feeds = new ListView[1];
		// The one-element array lets the lambda hand the found list out, since a lambda cannot
		// assign a local variable. The predicate accepts a list only once its header-wrapped
		// adapter is a NewFeedsAdapter with at least one row.
		waitFor("the feeds", () -> (feeds[0] = find(home.getWindow().getDecorView(), ListView.class, list -> {
			ListAdapter wrapped = list.getAdapter() instanceof HeaderViewListAdapter
					? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : null;
			return wrapped instanceof NewFeedsAdapter && wrapped.getCount() > 0;
		})) != null);
		ListAdapter rows = ((HeaderViewListAdapter) feeds[0].getAdapter()).getWrappedAdapter();
		// The row is built straight from the adapter, so its more button can be clicked without
		// the list laying it out.
		rows.getView(0, null, feeds[0]).findViewById(R.id.mc_forum_more_btn).performClick();
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), home.getString(R.string.mc_forum_reply));
		return startNext(ReplyTopicActivity.class);
	}

	/** The row the list shows for that post, scrolled to. */
	private static View row(ListView list, int position) {
		// Header rows count as list positions, so they are added to the post's position before
		// selecting it.
		list.setSelection(position + list.getHeaderViewsCount());
		// Idling the main looper lets the list lay out its rows after the selection.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt indexes only the rows on screen, so the first visible position is subtracted:
		// with one header and the list showing from position 1, post 1 is child 1 + 1 - 1 = 1.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static void clickItem(AlertDialog menu, String item) {
		CharSequence[] items = shadowOf(menu).getItems();
		// Every item whose text matches is clicked; a text with no match clicks nothing.
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				shadowOf(menu).clickOnItem(i);
			}
		}
	}
}
