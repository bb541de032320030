/*
 * Drives the member's messages across three seeded accounts by switching tokens with
 * ForumTestSupport.logIn. One side posts or sends through the service classes, and the other side
 * checks the screens. beat() takes the HeartMsgOSService intent that the forum home started and
 * runs one start command of the service, which brings notifications and new chat rows. The helpers
 * find a tab's list through the pager's fragment tags and a row by the text or view it shows.
 * tearDown destroys the last service and resets the requester's static LAST_REQUEST_TIME, so that
 * nothing is left over for the next test.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.ReplyTopicActivity;
import com.brasanix.base.android.ui.activity.receiver.HeartBeatReceiver;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.api.BaseRestfulApiRequester;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;

import com.calvomex.metalPrice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;

/**
 * The member's messages, from the navigation bar's message button: reply and @ notices, private
 * chat with the moderator from his home, the blacklist; the heart beat as the forum home starts
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentActivityTest {

	/**
	 * Board id under which publish and the moderator's reply post their topics.
	 */
	private static final long CHAT = 3;

	private Application app;
	/**
	 * Taken from the started-service queue on the first beat and kept for later beats, because
	 * that queue is drained when it is read.
	 */
	private Intent beatIntent;
	/**
	 * The service built by the latest beat; it is destroyed before the next beat and in tearDown.
	 */
	private ServiceController<HeartMsgOSService> beat;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (beat != null) {
			beat.destroy();
		}
		// The field is static, so it is reset to 0 after every test.
		BaseRestfulApiRequester.LAST_REQUEST_TIME = 0;
	}

	@Test
	public void aReplyToTheMembersTopicIsNotifiedListedAndAnswered() throws Exception {
		// The reply exists before the home opens, so the first beat finds it.
		long topicId = theModeratorRepliesToTheMembersTopic();
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();

		beat();
		waitFor("the reply notification", () -> notification(HeartBeatReceiver.REPLY_NOTICE_NUM_ID) != null);
		Notification notice = notification(HeartBeatReceiver.REPLY_NOTICE_NUM_ID);
		assertEquals("New replies", shadowOf(notice).getContentTitle().toString());
		// One reply gives the count 1 in the notification text.
		assertEquals("1 new replies to your posts", shadowOf(notice).getContentText().toString());

		home.findViewById(R.id.mc_forum_nav_msg_img).performClick();
		MessageFragmentActivity messages = ForumTestSupport.startNext(MessageFragmentActivity.class);
		// REPLY_NOTICE_ID is the position of the reply tab in the pager.
		ListView replies = list(messages, MessageFragmentActivity.REPLY_NOTICE_ID);
		waitFor("the reply", () -> row(replies, "Is it still for sale?") != null);
		View reply = row(replies, "Is it still for sale?");
		assertNotNull(find(reply, "Mod"));
		// The row shows who replied and the title of the topic that was replied to.
		assertNotNull(find(reply, "Selling a one ounce coin"));

		// The row's reply button starts ReplyTopicActivity for that reply.
		reply.findViewById(R.id.mc_forum_notice_reply_btn).performClick();
		ReplyTopicActivity answer = ForumTestSupport.startNext(ReplyTopicActivity.class);
		((EditText) answer.findViewById(R.id.mc_forum_content_edit)).setText("Yes, come and see it.");
		answer.findViewById(R.id.mc_forum_public_btn).performClick();
		waitFor("the answer", answer::isFinishing);
		// the answer quotes the moderator's reply, which gives the moderator a reply notice
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The member's answer quotes the moderator's reply, so it shows up first in the
		// moderator's own notice list, page 1 of 20.
		PostsNoticeModel answered = new PostsServiceImpl(app).getPostsNoticeList(ForumTestSupport.MODERATOR, 1, 20).get(0);
		assertEquals(topicId, answered.getTopicId());
		assertEquals("Yes, come and see it.", answered.getReplyContentList().get(0).getInfor());
	}

	@Test
	public void aReplyRowStillAnswersAfterTheScreenIsRebuilt() throws Exception {
		theModeratorRepliesToTheMembersTopic();
		ActivityController<MessageFragmentActivity> screen = Robolectric.buildActivity(MessageFragmentActivity.class).setup();
		// recreate rebuilds the screen and its fragments, and the new rows' reply buttons must
		// still start the reply screen.
		screen.recreate();
		ListView replies = list(screen.get(), MessageFragmentActivity.REPLY_NOTICE_ID);
		waitFor("the reply", () -> row(replies, "Is it still for sale?") != null);
		row(replies, "Is it still for sale?").findViewById(R.id.mc_forum_notice_reply_btn).performClick();
		// The started activity is read from the application's shadow, so the check does not depend
		// on which activity started it.
		assertEquals(ReplyTopicActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPostMentioningTheMemberIsInTheAtTab() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		UserInfoModel member = new UserInfoModel();
		member.setUserId(ForumTestSupport.MEMBER);
		member.setNickname("Member");
		// The mentioned member is given by id and nickname only, which is what the topic body
		// needs for the mention.
		publish("Vault storage", "@Member which vault do you use?", Arrays.asList(member));
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);

		MessageFragmentActivity messages = openMessages();
		TabHost tabs = (TabHost) messages.findViewById(android.R.id.tabhost);
		// Tab 1 holds the @ notices, the list found at AT_NOTICE_ID.
		tabs.setCurrentTab(1);
		ListView mentions = list(messages, MessageFragmentActivity.AT_NOTICE_ID);
		waitFor("the mention", () -> row(mentions, "@Member which vault do you use?") != null);
		// The mention row shows its author, the admin.
		assertNotNull(find(row(mentions, "@Member which vault do you use?"), "Admin"));
	}

	@Test
	public void theMemberChatsWithTheModerator() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		MsgChatRoomFragmentActivity chat = openChatFromModeratorsHome();
		// The chat opened from the moderator's home is titled with the moderator's name.
		assertEquals("Mod", ((TextView) chat.findViewById(R.id.mc_forum_title_text)).getText().toString());
		ListView rows = (ListView) chat.findViewById(R.id.mc_forum_lv);
		send(chat, "Hello, is the coin still there?");
		send(chat, "I can pay today.");
		// A text of spaces only is pressed too; the count of 2 below shows it is not sent.
		send(chat, "   ");
		// A row counts as sent once neither its spinner nor its not-sent mark is visible.
		waitFor("both sent", () -> sent(rows, "Hello, is the coin still there?") && sent(rows, "I can pay today."));
		assertEquals(2, messages(rows));

		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		HeartMsgServiceImpl moderator = new HeartMsgServiceImpl(app);
		List<HeartMsgModel> received = moderator.getMessageList(ForumTestSupport.MEMBER);
		assertEquals(2, received.size());
		// The moderator receives both messages in the order they were sent.
		assertEquals("Hello, is the coin still there?", received.get(0).getContent());
		assertNull(moderator.sendMessage(ForumTestSupport.MEMBER, message(1, "Yes, come by at five.")));
		// The second message is of type 2 and carries an image address; the chat image view
		// checked at the end shows it.
		assertNull(moderator.sendMessage(ForumTestSupport.MEMBER, message(2, StandInServer.BASE + "/forum/images/coin.jpg")));
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);

		beat();
		// One beat brings the moderator's two messages, making four rows in all.
		waitFor("the moderator's messages", () -> messages(rows) == 4);
		View answer = row(rows, "Yes, come by at five.");
		assertEquals(View.VISIBLE, answer.findViewById(R.id.mc_forum_chat_user_content_text).getVisibility());
		assertNotNull(row(rows, R.id.mc_forum_msg_chat_img_view));
	}

	@Test
	public void aBlacklistedUsersMessagesStopUntilRemoved() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The moderator writes first so that the member has a private message to be notified of.
		assertNull(new HeartMsgServiceImpl(app).sendMessage(ForumTestSupport.MEMBER, message(1, "Want my bars?")));
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		MessageFragmentActivity messages = openMessages();
		beat();
		waitFor("the message notification", () -> notification(HeartBeatReceiver.MSG_TOTAL_NUM_ID) != null);
		assertEquals("New messages", shadowOf(notification(HeartBeatReceiver.MSG_TOTAL_NUM_ID)).getContentTitle().toString());
		assertEquals("1 new private messages",
				shadowOf(notification(HeartBeatReceiver.MSG_TOTAL_NUM_ID)).getContentText().toString());
		((TabHost) messages.findViewById(android.R.id.tabhost)).setCurrentTab(MessageFragmentActivity.MSG_NOTICE_ID);
		ListView users = list(messages, MessageFragmentActivity.MSG_NOTICE_ID);
		waitFor("the moderator in the private messages", () -> row(users, "Mod") != null);
		// Clicking the moderator's row in the private-message list starts the chat with him.
		row(users, "Mod").performClick();
		MsgChatRoomFragmentActivity chat = ForumTestSupport.startNext(MsgChatRoomFragmentActivity.class);
		ListView rows = (ListView) chat.findViewById(R.id.mc_forum_lv);
		waitFor("the moderator's message", () -> row(rows, "Want my bars?") != null);

		TextView black = (TextView) chat.findViewById(R.id.mc_forum_black_btn);
		black.performClick();
		// The button's text changes to "Remove from blacklist" once the blacklisting has gone
		// through.
		waitFor("the blacklist", () -> "Remove from blacklist".equals(black.getText().toString()));
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// While the member has the moderator blacklisted, sending is answered with the code
		// 01080015.
		assertEquals("01080015", new HeartMsgServiceImpl(app).sendMessage(ForumTestSupport.MEMBER, message(1, "Hello?")));
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);

		black.performClick();
		// The text returns to "Add to blacklist" after the removal.
		waitFor("the removal", () -> "Add to blacklist".equals(black.getText().toString()));
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		assertNull(new HeartMsgServiceImpl(app).sendMessage(ForumTestSupport.MEMBER, message(1, "Hello again")));
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		beat();
		waitFor("the moderator's next message", () -> row(rows, "Hello again") != null);
		// Only the first message and the one sent after the removal are in the chat; "Hello?"
		// never reached it.
		assertEquals(2, messages(rows));
	}

	@Test
	public void aMessageToAUserWhoBlacklistedTheMemberIsMarkedNotSent() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The moderator blacklists the member; a null answer means it succeeded.
		assertNull(new HeartMsgServiceImpl(app).setUserBlack(1, ForumTestSupport.MODERATOR, ForumTestSupport.MEMBER));
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		MsgChatRoomFragmentActivity chat = openChatFromModeratorsHome();
		ListView rows = (ListView) chat.findViewById(R.id.mc_forum_lv);
		send(chat, "Hello?");
		// The member's own row shows its not-sent mark once the refusal has come back.
		waitFor("the refusal", () -> row(rows, R.id.mc_forum_current_user_send_status) != null);
		assertEquals(app.getString(R.string.mc_forum_error_black_user_send_msg), ShadowToast.getTextOfLatestToast());
	}

	private long publish(String title, String text, List<UserInfoModel> mentioned) {
		PostsServiceImpl posts = new PostsServiceImpl(app);
		assertNull(posts.publishTopic(CHAT, title, posts.createPublishTopicJson(text, "\u00df", "\u00e1", mentioned,
				null, 0), false, 0, 0, null, 0));
		// The newest topic on board CHAT's first page is taken as the one just published, and its
		// id is returned.
		return posts.getTopicList(CHAT, 1, 10).get(0).getTopicId();
	}

	/** The own home, find friends, the moderator's home, then its private message button. */
	private static MsgChatRoomFragmentActivity openChatFromModeratorsHome() throws Exception {
		// Every step below starts the next screen, which startNext picks up in turn.
		UserHomeFragmentActivity own = UserHomeFragmentActivityTest.openOwnHome();
		own.findViewById(R.id.mc_forum_find_friends_text).performClick();
		UserHomeFragmentActivity moderatorsHome = UserHomeFragmentActivityTest.openUserFromList(
				ForumTestSupport.startNext(UserFriendsFragmentActivity.class), "Mod");
		moderatorsHome.findViewById(R.id.mc_forum_private_text).performClick();
		return ForumTestSupport.startNext(MsgChatRoomFragmentActivity.class);
	}

	/** The member's topic, answered by the moderator; the member is logged in again. */
	private long theModeratorRepliesToTheMembersTopic() throws Exception {
		// The topic is published as the member and replied to as the moderator, so the reply is
		// addressed to the member.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		long topicId = publish("Selling a one ounce coin", "Mint condition, in its capsule.", null);
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		assertNull(posts.replyTopic(CHAT, topicId, posts.createPublishTopicJson("Is it still for sale?", "\u00df",
				"\u00e1", null, null, 0), "", -1, false, 0, 0, 0, null, 0));
		// The member is logged in again so the calling test sees the member's side.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		return topicId;
	}

	/** The forum home, then the navigation bar's message button. */
	private MessageFragmentActivity openMessages() {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		home.findViewById(R.id.mc_forum_nav_msg_img).performClick();
		// The navigation bar's message button starts the messages screen.
		return ForumTestSupport.startNext(MessageFragmentActivity.class);
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.mc_forum_content_edit)).setText(text);
		// Presses send without waiting; callers wait on the rows or a toast.
		chat.findViewById(R.id.mc_forum_send_btn).performClick();
	}

	private static int messages(ListView rows) {
		// Counts only the wrapped adapter's rows, leaving out the list's header and footer views.
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The own row of that text shows neither the spinner nor the not-sent mark. */
	private static boolean sent(ListView rows, String text) {
		View row = row(rows, text);
		// A row still sending or marked as not sent is not counted, and neither is a missing row.
		return row != null && row.findViewById(R.id.mc_forum_current_loading).getVisibility() != View.VISIBLE
				&& row.findViewById(R.id.mc_forum_current_user_send_status).getVisibility() != View.VISIBLE;
	}

	/**
	 * The type and content are the only fields set; the service decides everything else.
	 */
	private static HeartMsgModel message(int type, String content) {
		HeartMsgModel message = new HeartMsgModel();
		message.setType(type);
		message.setContent(content);
		return message;
	}

	private Notification notification(int id) {
		// Reads the posted notification with that id from the shadow manager; it is null until one
		// is posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** One beat of the heart beat service the forum home started. */
	private void beat() {
		if (beatIntent == null) {
			Intent started;
			// Drains every started service once and keeps the HeartMsgOSService intent among them.
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (HeartMsgOSService.class.getName().equals(started.getComponent().getClassName())) {
					beatIntent = started;
				}
			}
		}
		assertNotNull("the forum home starts the heart beat", beatIntent);
		if (beat != null) {
			// The previous beat's service is destroyed first, so only one service runs at a time.
			beat.destroy();
		}
		// Creates the service from the kept intent and runs one start command with flags 0 and
		// start id 1.
		beat = Robolectric.buildService(HeartMsgOSService.class, beatIntent).create().startCommand(0, 1);
	}

	/** The list of the tab at that position (the pager's fragments have the pager's tags). */
	private static ListView list(MessageFragmentActivity messages, int position) {
		// The pager's fragments are tagged "android:switcher:", then the pager's id, a colon and
		// the position; only pages the pager has created can be found this way.
		Fragment page = messages.getSupportFragmentManager().findFragmentByTag("android:switcher:"
				+ R.id.mc_forum_pager + ":" + position);
		return (ListView) page.getView().findViewById(R.id.mc_forum_lv);
	}

	/** The list's row that shows the text. */
	private static View row(ListView list, String text) {
		// Only rows attached to the list are searched, so rows scrolled out of view are not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The list's row that shows the view of that id. */
	private static View row(ListView list, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			// A view of that id counts only while visible, so rows where it exists but is hidden
			// are passed over.
			if (view != null && view.getVisibility() == View.VISIBLE) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The first visible text under the view that shows the text. */
	private static TextView find(View view, String text) {
		// Hidden texts are skipped, and the text must match exactly.
		return ForumTestSupport.find(view, TextView.class,
				shown -> shown.getVisibility() == View.VISIBLE && text.equals(shown.getText().toString()));
	}
}
