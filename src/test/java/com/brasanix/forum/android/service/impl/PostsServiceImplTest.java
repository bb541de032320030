/*
 * Tests the posting service end to end. It covers topics with images, polls, replies and quotes
 * with their notices, favourites, moderator marks, search, paging, lists kept on the device,
 * announcements, nearby topics and deletion. Each test logs in with ForumTestSupport.logIn, builds
 * content with createPublishTopicJson, publishes it and reads it back through the list, content
 * and posts methods. Success shows as a null result. Failure shows as an error code, either
 * returned as a string or set on the first item of a returned list.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.PollPostsDBUtil;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PollTopicModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.FavoriteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PostsServiceImplTest {

	/** the board the tests post in: Chat, which the seed leaves empty */
	private static final long CHAT = 3;

	private Application app;
	private PostsServiceImpl service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new PostsServiceImpl(app);
	}

	@Test
	public void aTopicWithAnUploadedImageHeadsItsBoardAndShowsItsContent() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// A real 40 by 30 PNG is written to the cache dir, so its width can be checked again once
		// the server serves it back.
		File png = new File(app.getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		String path = service.uploadImage(png.getAbsolutePath());
		// A result starting with # would be an error code, as uploadIcon shows in
		// UserServiceImplTest. The path is used as the failure message.
		assertFalse(path, path.startsWith("#"));

		// The image path is wrapped in the two characters passed as the third and fourth
		// arguments. This splits the body into text, image and text, and the content list below is
		// expected to hold exactly those three items.
		String json = service.createPublishTopicJson("Silver at 30?\n\u00df\u00e1" + path + "\u00df\nWhat do you think",
				"\u00df", "\u00e1", null, null, 0);
		assertNull(service.publishTopic(CHAT, "Silver outlook", json, false, 0, 0, null, 0));

		// The newest topic heads the board list and is flagged as having an image.
		TopicModel first = service.getTopicList(CHAT, 1, 10).get(0);
		assertEquals("Silver outlook", first.getTitle());
		assertTrue(first.isHasImg());
		List<TopicContentModel> content = service.getTopicContent(CHAT, first.getTopicId(), ForumTestSupport.MEMBER);
		assertEquals(3, content.size());
		assertEquals("Silver at 30?", content.get(0).getInfor());
		assertEquals(1, content.get(1).getType());
		// An image item's full URL is its baseUrl followed by the stored path. Reading it back
		// gives the 40 pixel width written above.
		InputStream served = new URL(content.get(1).getBaseUrl() + content.get(1).getInfor()).openStream();
		assertEquals(40, ImageIO.read(served).getWidth());
		assertEquals("What do you think", content.get(2).getInfor());
	}

	@Test
	public void aPollCountsEachUsersVoteOnce() {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		assertNull(service.publishPollTopic(CHAT, "Best metal", null, 1, 0,
				service.createPublishPollTopicJson(Arrays.asList("Silver", "Gold", "Platinum")), 0, 0, 0, null, 0));
		long topicId = service.getTopicList(CHAT, 1, 10).get(0).getTopicId();

		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// The member votes with 1, which counts for the first option, Silver. A second vote by the
		// same member returns 01040015.
		service.getUserPolls(CHAT, topicId, 1);
		assertEquals("01040015", service.getUserPolls(CHAT, topicId, 2).get(0).getErrorCode());
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The moderator's vote for 2 lands on the second option. The totals are then 1, 1 and 0,
		// and the first option shows 50%, 1 of 2 votes.
		List<PollItemModel> items = service.getUserPolls(CHAT, topicId, 2);
		assertEquals(3, items.size());
		assertEquals(1, items.get(0).getTotalNum());
		assertEquals(1, items.get(1).getTotalNum());
		assertEquals(0, items.get(2).getTotalNum());
		assertEquals("50%", items.get(0).getPercent());

		// The topic content tells the moderator they have voted: status 1, with their choice 2.
		PollTopicModel poll = service.getTopicContent(CHAT, topicId, ForumTestSupport.MODERATOR).get(0).getPollTopicModel();
		assertEquals(1, poll.getPollStatus());
		assertArrayEquals(new int[] { 2 }, poll.getPollId());
		// the screen keeps the vote on the device as (user, topic) and reads it as (topic, user)
		PollPostsDBUtil.getInstance(app).updatePosts(ForumTestSupport.MODERATOR, topicId, 5000, 1000);
		assertEquals(5000, PollPostsDBUtil.getInstance(app).getposts(topicId, ForumTestSupport.MODERATOR));
		// A pair never written, this topic with the member, reads 0.
		assertEquals(0, PollPostsDBUtil.getInstance(app).getposts(topicId, ForumTestSupport.MEMBER));
	}

	@Test
	public void repliesAndAQuoteReachTheAuthorsNoticesUntilRead() {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		service.publishTopic(CHAT, "Storage", service.createPublishTopicJson("Where do you keep coins?", "\u00df",
				"\u00e1", null, null, 0), false, 0, 0, null, 0);
		long topicId = service.getTopicList(CHAT, 1, 10).get(0).getTopicId();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// A plain reply, where -1 means no quoted post. Its id is taken from the second post for
		// the quote below.
		assertNull(service.replyTopic(CHAT, topicId, service.createPublishTopicJson("A safe", "\u00df", "\u00e1",
				null, null, 0), "", -1, true, 0, 0, 0, null, 0));
		List<PostsModel> posts = service.getPosts(CHAT, topicId, 1, 10);
		long replyId = posts.get(1).getReply().getReplyPostsId();
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// Passing the member's reply id makes this reply quote it.
		assertNull(service.replyTopic(CHAT, topicId, service.createPublishTopicJson("A bank", "\u00df", "\u00e1",
				null, null, 0), "", replyId, true, 0, 0, 0, null, 0));

		posts = service.getPosts(CHAT, topicId, 1, 10);
		assertEquals(3, posts.size());
		// The first post is the topic itself, with type 1, followed by the replies oldest first.
		assertEquals(1, posts.get(0).getPostType());
		assertEquals("A safe", posts.get(1).getReply().getReplyContent());
		assertFalse(posts.get(1).getReply().isQuote());
		assertEquals("A bank", posts.get(2).getReply().getReplyContent());
		assertEquals("Member", posts.get(2).getReply().getQuoteUserName());
		assertEquals("A safe", posts.get(2).getReply().getQuoteContent());

		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		// The topic's author gets one notice per reply, newest first, both unread at 0.
		List<PostsNoticeModel> notices = service.getPostsNoticeList(ForumTestSupport.ADMIN, 1, 10);
		assertEquals(2, notices.size());
		assertEquals("Mod", notices.get(0).getNickname());
		assertEquals("Member", notices.get(1).getNickname());
		assertEquals(0, notices.get(0).getIsRead());
		// Several remind ids go as one comma-joined string. The call returns true, and the re-read
		// shows both notices at 1.
		assertTrue(service.updateReplyRemindState(ForumTestSupport.ADMIN,
				notices.get(0).getReplyRemindId() + "," + notices.get(1).getReplyRemindId()));
		notices = service.getPostsNoticeList(ForumTestSupport.ADMIN, 1, 10);
		assertEquals(1, notices.get(0).getIsRead());
		assertEquals(1, notices.get(1).getIsRead());
		// the quoted member hears of the quote too
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		assertEquals("A bank", service.getPostsNoticeList(ForumTestSupport.MEMBER, 1, 10).get(0)
				.getReplyContentList().get(0).getInfor());
	}

	@Test
	public void aModeratorMarksAndClosesATopicThatAMemberFavours() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// Board 1 is moderated by Mod in the seed, so only Mod can mark this member's topic.
		service.publishTopic(1, "Coin dealers", service.createPublishTopicJson("Any good ones?", "\u00df", "\u00e1",
				null, null, 0), false, 0, 0, null, 0);
		long topicId = service.getTopicList(1, 1, 10).get(0).getTopicId();
		FavoriteService favorites = new FavoriteServiceImpl(app);
		assertNull(favorites.addFavoriteTopic(topicId, 1));
		// Favouriting the same topic a second time is refused with 01050005.
		assertEquals("01050005", favorites.addFavoriteTopic(topicId, 1));
		assertEquals(topicId, favorites.getUserFavoriteList(1, 10).get(0).getTopicId());
		// The topic list marks a favoured topic with isFavor 1 for the user who favoured it.
		assertEquals(1, service.getTopicList(1, 1, 10).get(0).getIsFavor());
		assertNull(favorites.delFavoriteTopic(topicId, 1));
		assertTrue(favorites.getUserFavoriteList(1, 10).isEmpty());
		// The member, who is not a moderator, is refused with 01500002.
		assertEquals("01500002", service.setEssenceTopic(1, topicId, 1));

		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		assertNull(service.setEssenceTopic(1, topicId, 1));
		assertNull(service.setTopTopic(1, topicId, 1));
		List<TopicModel> essence = service.getEssenceTopicList(1, 1, 10);
		assertEquals(1, essence.size());
		// The essence list shows the top flag set just before, so both marks sit on the same
		// topic.
		assertEquals(1, essence.get(0).getTop());
		assertNull(service.setCloseTopic(1, topicId, 1));
		// Closing sets status 2, and a reply to the closed topic is refused with 01040030.
		assertEquals(2, service.getTopicList(1, 1, 10).get(0).getStatus());
		assertEquals("01040030", service.replyTopic(1, topicId, service.createPublishTopicJson("late", "\u00df",
				"\u00e1", null, null, 0), "", -1, false, 0, 0, 0, null, 0));
	}

	@Test
	public void searchFindsATopicByAWordOfItsTitle() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		service.publishTopic(CHAT, "Platinum premiums", service.createPublishTopicJson("Too high", "\u00df", "\u00e1",
				null, null, 0), false, 0, 0, null, 0);
		// A single word of the title is enough to match.
		List<TopicModel> found = service.searchTopicList(ForumTestSupport.MEMBER, 0, "premiums", 1, 10);
		assertEquals(1, found.size());
		assertEquals("Platinum premiums", found.get(0).getTitle());
		// No match gives an empty list, while a blank keyword gives one item with 06010005.
		assertTrue(service.searchTopicList(ForumTestSupport.MEMBER, 0, "palladium", 1, 10).isEmpty());
		assertEquals("06010005", service.searchTopicList(ForumTestSupport.MEMBER, 0, " ", 1, 10).get(0).getErrorCode());
	}

	@Test
	public void theSecondPageHoldsTheRestAndSaysNoMore() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		for (int i = 1; i <= 7; i++) {
			service.publishTopic(CHAT, "Topic " + i, service.createPublishTopicJson("text " + i, "\u00df", "\u00e1",
					null, null, 0), false, 0, 0, null, 0);
		}
		// Pages are numbered from 1, newest first. Seven topics in pages of 5 put Topic 7 down to
		// Topic 3 on page 1, with hasNext 1 and totalNum 7 on the first item. Topic 2 and Topic 1
		// go on page 2, with hasNext 0.
		List<TopicModel> page1 = service.getPostTimeTopicList(CHAT, 1, 5);
		assertEquals(5, page1.size());
		assertEquals(1, page1.get(0).getHasNext());
		assertEquals(7, page1.get(0).getTotalNum());
		List<TopicModel> page2 = service.getPostTimeTopicList(CHAT, 2, 5);
		assertEquals(2, page2.size());
		assertEquals("Topic 2", page2.get(0).getTitle());
		assertEquals("Topic 1", page2.get(1).getTitle());
		assertEquals(0, page2.get(0).getHasNext());
	}

	@Test
	public void aHomeListFirstShowsTheCopyKeptOnTheDevice() {
		// This first call is made before any login and returns a list with hasNext 0, unlike the
		// kept copy read below.
		List<TopicModel> net = service.getHotTopicList(0, 1, 10, true);
		assertEquals(0, net.get(0).getHasNext());
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		service.publishTopic(CHAT, "New one", service.createPublishTopicJson("x", "\u00df", "\u00e1", null, null, 0),
				false, 0, 0, null, 0);
		// A copy is now kept, so the same call returns it: hasNext -1, a positive lastUpdate and
		// the old size, without the new topic. Passing false reads the server and includes the new
		// topic.
		List<TopicModel> local = service.getHotTopicList(0, 1, 10, true);
		assertEquals(-1, local.get(0).getHasNext());
		assertTrue(local.get(0).getLastUpdate() > 0);
		assertEquals(net.size(), local.size());
		assertEquals(net.size() + 1, service.getHotTopicList(0, 1, 10, false).size());
	}

	@Test
	public void anAdministratorsAnnouncementHeadsItsBoard() {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		// Announcement dates go as yyyy-MM-dd strings, from today to tomorrow (86400000 ms is one
		// day), so the announcement is current when the list is read.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		assertNull(service.publishAnnounce(1, 0, "Closed on Sunday", service.createPublishTopicJson("Back Monday",
				"\u00df", "\u00e1", null, null, 0), today, tomorrow));
		TopicModel first = service.getTopicList(1, 1, 10).get(0);
		// The announcement comes first in board 1's list as an AnnoModel, ahead of the seeded
		// topic.
		assertTrue(first instanceof AnnoModel);
		assertEquals("Closed on Sunday", first.getTitle());
		AnnoModel detail = service.getAnnoDetail(1, ((AnnoModel) first).getAnnoId());
		assertEquals("Back Monday", detail.getTopicContentList().get(0).getInfor());
		assertEquals("Admin", detail.getAuthor());
	}

	@Test
	public void nearbyTopicsAreThoseWithinTheRadius() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// Nothing is kept before the first nearby fetch, so the local read is null.
		assertNull(service.getLocalSurroudTopic());
		service.publishTopic(CHAT, "Coin shop here", service.createPublishTopicJson("Open now", "\u00df", "\u00e1",
				null, null, 0), false, 2.3522, 48.8566, "Paris", 1);
		// The search point is 2.36, 48.86. It is 0.0078 degrees of longitude away, about 571 m at
		// this latitude, and 0.0034 degrees of latitude, about 378 m. That gives about 685 m in
		// all, inside the 500 to 1000 window and the 5000 radius.
		List<TopicModel> near = service.getNetSurroudTopic(2.36, 48.86, 5000, 1, 10);
		assertEquals(1, near.size());
		assertEquals("Paris", near.get(0).getLocation());
		assertTrue(near.get(0).getDistance() > 500 && near.get(0).getDistance() < 1000);
		// The fetched page is now kept on the device.
		assertEquals(1, service.getLocalSurroudTopic().size());
		// London lies far outside the 5000 radius, so the list is empty.
		assertTrue(service.getNetSurroudTopic(-0.1276, 51.5072, 5000, 1, 10).isEmpty());
	}

	@Test
	public void aPostIsDeletedByItsAuthorOrItsBoardsModerator() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		service.publishTopic(1, "Mine", service.createPublishTopicJson("x", "\u00df", "\u00e1", null, null, 0), false,
				0, 0, null, 0);
		long topicId = service.getTopicList(1, 1, 10).get(0).getTopicId();
		service.replyTopic(1, topicId, service.createPublishTopicJson("y", "\u00df", "\u00e1", null, null, 0), "", -1,
				false, 0, 0, 0, null, 0);
		long replyId = service.getPosts(1, topicId, 1, 10).get(1).getReply().getReplyPostsId();
		// An author may delete their own reply, which leaves just the topic post.
		assertNull(service.deleteReply(1, replyId));
		assertEquals(1, service.getPosts(1, topicId, 1, 10).size());
		// The seeded topic sits second, under the member's newer one, and the member may not
		// delete it.
		long seeded = service.getTopicList(1, 1, 10).get(1).getTopicId();
		assertEquals("01500002", service.deleteTopic(1, seeded));

		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The moderator of board 1 may delete the member's topic. The seeded topic then heads the
		// list, and reading the deleted topic gives 01040007.
		assertNull(service.deleteTopic(1, topicId));
		assertEquals(seeded, service.getTopicList(1, 1, 10).get(0).getTopicId());
		assertEquals("01040007", service.getTopicContent(1, topicId, ForumTestSupport.MODERATOR).get(0).getErrorCode());
	}
}
