/*
 * Checks the @ list across three logins. The admin publishes a topic in board CHAT and then a
 * reply, both mentioning Member through the list of mentioned users. Member then sees two notices,
 * with the reply first because it is newer, and the moderator, who is mentioned nowhere, sees
 * none.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.UserInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The message screen's @ tab: the posts that mention the user, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class AtNoticeTest {

	/**
	 * The board both posts go to; the topic lookup below reads that board's first page.
	 */
	private static final long CHAT = 3;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void aReplyMentioningTheUserIsItsNewestAtNotice() {
		Application app = RuntimeEnvironment.getApplication();
		PostsServiceImpl service = new PostsServiceImpl(app);
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		UserInfoModel member = new UserInfoModel();
		member.setUserId(ForumTestSupport.MEMBER);
		member.setNickname("Member");
		List<UserInfoModel> mentioned = Arrays.asList(member);
		// publishTopic and replyTopic return null when they succeed, which both asserts require.
		assertNull(service.publishTopic(CHAT, "Storage", service.createPublishTopicJson("@Member where?", "\u00df",
				"\u00e1", mentioned, null, 0), false, 0, 0, null, 0));
		// The test relies on the newest topic coming first on page 1, so this picks up the topic
		// just published.
		long topicId = service.getTopicList(CHAT, 1, 10).get(0).getTopicId();
		assertNull(service.replyTopic(CHAT, topicId, service.createPublishTopicJson("@Member a safe", "\u00df", "\u00e1",
				mentioned, null, 0), "", -1, false, 0, 0, 0, null, 0));

		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		List<PostsNoticeModel> notices = service.getAtNoticeList(ForumTestSupport.MEMBER, 1, 20);
		assertEquals(2, notices.size());
		assertEquals("@Member a safe", notices.get(0).getReplyContentList().get(0).getInfor());
		// A reply notice carries the reply's own post id, while the topic notice is matched by its
		// topic id below.
		assertTrue(notices.get(0).getReplyPostsId() > 0);
		assertEquals("@Member where?", notices.get(1).getReplyContentList().get(0).getInfor());
		assertEquals(topicId, notices.get(1).getTopicId());

		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		assertTrue(service.getAtNoticeList(ForumTestSupport.MODERATOR, 1, 20).isEmpty());
	}
}
