/*
 * Tests reporting a topic. A member posts in board 1 and an administrator reports the topic. Mod,
 * who moderates board 1 in the seed, then sees the report with its reason and cancels it. A second
 * report by the same user on the same topic is refused with 01140101, and the list of reported
 * users is refused to a moderator with 01500002.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.ReportModel;
import com.brasanix.forum.android.service.ReportService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportServiceImplTest {

	private Application app;
	private ReportService service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new ReportServiceImpl(app);
	}

	@Test
	public void aReportedTopicReachesItsBoardsModeratorUntilCancelled() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		posts.publishTopic(1, "Buy my coins", posts.createPublishTopicJson("cheap", "\u00df", "\u00e1", null, null, 0),
				false, 0, 0, null, 0);
		long topicId = posts.getTopicList(1, 1, 10).get(0).getTopicId();
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		assertNull(service.report(1, topicId, "advertising"));
		assertEquals("01140101", service.report(1, topicId, "again"));

		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// Mod sees the one report, for the topic on the board they moderate, with the reporter's
		// reason.
		List<ReportModel> reports = service.getReportTopicList(1, 10);
		assertEquals(1, reports.size());
		assertEquals("Buy my coins", reports.get(0).getTitle());
		assertEquals("advertising", reports.get(0).getInformantList().get(0).getReason());
		assertEquals("01500002", service.getReportUserList(1, 10).get(0).getErrorCode());
		// The report id is passed as a long. After cancelling, the moderator's list is empty.
		assertNull(service.cancelReportTopic((long) reports.get(0).getReportId()));
		assertTrue(service.getReportTopicList(1, 10).isEmpty());
	}
}
