/*
 * Tests private messages and the heartbeat counts that announce unread messages and new fans.
 * Messages go out through sendMessage from the user ForumTestSupport.logIn set last. The receiver
 * then reads the network heartbeat, the heartbeat kept on the device, the list of partners and the
 * unread messages. Marking the messages read with updateMessage clears the counts, but the
 * conversation stays readable locally, and a blacklist then makes sending fail.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.HeartMsgService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartMsgServiceImplTest {

	private Application app;
	private HeartMsgService service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new HeartMsgServiceImpl(app);
	}

	/**
	 * Sends one text message as the logged-in user and returns the error code, or null on success.
	 * The status is set to -1 first so the check below proves sendMessage wrote it: 0 after a null
	 * result, -2 after an error.
	 */
	private String send(long toUserId, String content) {
		HeartMsgModel message = new HeartMsgModel();
		message.setContent(content);
		message.setType(1);
		message.setSendStatus(-1);
		String rs = service.sendMessage(toUserId, message);
		assertEquals(rs == null ? 0 : -2, message.getSendStatus());
		return rs;
	}

	@Test
	public void readMessagesLeaveTheCountAndABlacklistedSenderIsRefused() {
		// the member (A) writes to the moderator (B) twice
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		assertNull(send(ForumTestSupport.MODERATOR, "Selling two silver bars"));
		assertNull(send(ForumTestSupport.MODERATOR, "Still interested?"));

		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The first heartbeat entry carries the unread total, here 2. The list kept on the device
		// holds as many entries as there are unread messages: 2 here and 0 after reading.
		assertEquals(2, service.getHeartBeatListByNet().get(0).getMsgTotalNum());
		assertEquals(2, service.getHeartBeatListLocally().size());
		// Two messages from one sender still give one partner in the list.
		List<UserInfoModel> talkedWith = service.getMsgUserList(1, 50);
		assertEquals(1, talkedWith.size());
		assertEquals(ForumTestSupport.MEMBER, talkedWith.get(0).getUserId());
		assertEquals("Member", talkedWith.get(0).getNickname());

		// Unread messages come oldest first, and each names its sender in getFormUserId.
		List<HeartMsgModel> unread = service.getMessageList(ForumTestSupport.MEMBER);
		assertEquals("Selling two silver bars", unread.get(0).getContent());
		assertEquals(ForumTestSupport.MEMBER, unread.get(0).getFormUserId());
		// A null result means the list was marked read, which drops both counts to 0.
		assertNull(service.updateMessage(unread));
		assertEquals(0, service.getHeartBeatListByNet().get(0).getMsgTotalNum());
		assertEquals(0, service.getHeartBeatListLocally().size());
		// the conversation stays on the device, newest first, paged by offset then count
		List<HeartMsgModel> conversation = service.getMessageListLocally(ForumTestSupport.MEMBER, 0, 10);
		assertEquals(2, conversation.size());
		assertEquals("Still interested?", conversation.get(0).getContent());
		assertEquals("Selling two silver bars", service.getMessageListLocally(ForumTestSupport.MEMBER, 1, 10).get(0).getContent());

		// The moderator blacklists the member. After that, the member's send returns 01080015 and
		// the helper sees status -2.
		assertNull(service.setUserBlack(1, ForumTestSupport.MODERATOR, ForumTestSupport.MEMBER));
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		assertEquals("01080015", send(ForumTestSupport.MODERATOR, "Hello?"));
	}

	@Test
	public void aNewFanCountsUntilTheFanListIsRead() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		assertNull(new UserServiceImpl(app).followUser(ForumTestSupport.MEMBER, ForumTestSupport.MODERATOR));

		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// Following someone raises their relational notice count, and reading the fan list resets
		// it to 0.
		assertEquals(1, service.getHeartBeatListByNet().get(0).getRelationalNoticeNum());
		new UserServiceImpl(app).getUserFanList(ForumTestSupport.MODERATOR, 1, 20);
		assertEquals(0, service.getHeartBeatListByNet().get(0).getRelationalNoticeNum());
	}
}
