/*
 * Checks, as the admin, how waiting announcements are paged and verified. Three are waiting: page
 * 1 of size 2 holds two with hasNext 1, page 2 holds the last one with hasNext 0, and the icon and
 * image base addresses come back rooted at the server's base. Verifying the first one removes it
 * and leaves two in their earlier order.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.service.AnnounceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnnounceServiceImplTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
	}

	@Test
	public void pagesTheWaitingAnnouncementsAndAVerifiedOneLeavesThem() {
		AnnounceService service = new AnnounceServiceImpl(app);

		List<AnnoModel> page1 = service.getAnnoList(1, 2);
		assertEquals(2, page1.size());
		assertEquals(1, page1.get(0).getHasNext());
		assertEquals("Gold price chat tonight", page1.get(0).getSubject());
		assertEquals("Mod", page1.get(0).getAuthor());
		assertEquals(StandInServer.BASE + "/forum/icons/mod.png", page1.get(0).getIcon());
		List<AnnoModel> page2 = service.getAnnoList(2, 2);
		assertEquals(1, page2.size());
		assertEquals(0, page2.get(0).getHasNext());
		assertEquals("Silver meet-up", page2.get(0).getSubject());
		assertEquals(StandInServer.BASE + "/forum/images/", page2.get(0).getTopicContentList().get(1).getBaseUrl());

		// A null result means the verification succeeded with no error message.
		assertNull(service.verifyAnno(1, (int) page1.get(0).getAnnoId()));
		// A page size of 10 is large enough for page 1 to hold every remaining announcement.
		List<AnnoModel> left = service.getAnnoList(1, 10);
		assertEquals(2, left.size());
		assertEquals("New members, say hello", left.get(0).getSubject());
		assertEquals("Silver meet-up", left.get(1).getSubject());
	}
}
