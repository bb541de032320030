/*
 * Checks, under Robolectric, that a member's reply to an administrator's topic shows up in the
 * administrator's feeds. PostsServiceImpl creates the topic and the reply, with
 * ForumTestSupport.logIn switching the logged-in user between steps. FeedsServiceImpl then reads
 * the result three ways: the feed list, the new-feeds list and the member's own user feed.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.FeedsModel;
import com.brasanix.forum.android.model.NewFeedsModel;
import com.brasanix.forum.android.model.UserFeedModel;
import com.brasanix.forum.android.service.FeedsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedsServiceImplTest {

	private Application app;
	private FeedsService service;

	@Before
	public void setUp() throws Exception {
		// Runs before each test. The topic published below is expected at the head of board 3, so
		// the board must start without newer topics.
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new FeedsServiceImpl(app);
	}

	@Test
	public void aReplyToTheUsersTopicShowsInTheUsersFeeds() {
		PostsServiceImpl posts = new PostsServiceImpl(app);
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		posts.publishTopic(3, "Vaults", posts.createPublishTopicJson("Which one?", "\u00df", "\u00e1", null, null, 0),
				false, 0, 0, null, 0);
		long topicId = posts.getTopicList(3, 1, 10).get(0).getTopicId();
		// The author's own topic gives the admin no feed entry; only the member's reply below
		// creates one.
		assertTrue(service.getFeeds(1, 10, false).isEmpty());
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		posts.replyTopic(3, topicId, posts.createPublishTopicJson("The bank's", "\u00df", "\u00e1", null, null, 0), "",
				-1, false, 0, 0, 0, null, 0);

		// The admin logs in again because getFeeds reads for whoever is logged in. Expected is one
		// entry of type 2, whose sName is the replier and whose oName is the topic title.
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		List<FeedsModel> feeds = service.getFeeds(1, 10, false);
		assertEquals(1, feeds.size());
		assertEquals(2, feeds.get(0).getFtype());
		assertEquals("Member", feeds.get(0).getsName());
		assertEquals("Vaults", feeds.get(0).getoName());
		assertEquals(ForumTestSupport.ADMIN, feeds.get(0).getaId());

		List<NewFeedsModel> newFeeds = service.getNewFeeds(0, false);
		assertEquals(2, newFeeds.get(0).getType());
		assertEquals("The bank's", newFeeds.get(0).getTopicFeed().getUserTopicList().get(0).getReply()
				.getReplyContent());
		// With the flag set to true, the first item's hasNext is expected to be -1.
		assertEquals(-1, service.getNewFeeds(0, true).get(0).getHasNext());

		// The member's feed pairs their profile with the topic they replied to, which is a topic
		// they did not write.
		UserFeedModel member = service.getUserFeed(ForumTestSupport.MEMBER, 1, 10);
		assertEquals("Member", member.getUserInfo().getNickname());
		assertEquals("Vaults", member.getUserTopicList().get(0).getTopic().getTitle());
	}
}
