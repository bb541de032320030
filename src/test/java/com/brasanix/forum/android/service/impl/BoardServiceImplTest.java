/*
 * Checks the board cache on the device. After a reset, both local reads return null, and
 * getForumInfoByNet fetches the forum and fills the cache. A new topic leaves the cached counts as
 * they were until updateForumInfo fetches them again, and the local board list, null before the
 * fetch, then holds four boards.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.BoardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardServiceImplTest {

	private Application app;
	private BoardService service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new BoardServiceImpl(app);
	}

	@Test
	public void theBoardsAreKeptOnTheDeviceUntilUpdated() {
		assertNull(service.getForumInfo());
		assertNull(service.getBoadListByLocal());
		ForumModel forum = service.getForumInfoByNet();
		assertEquals(2, forum.getBoardCategoryList().size());
		assertEquals("Markets", forum.getBoardCategoryList().get(0).getBoardCategoryName());
		BoardModel silver = forum.getBoardCategoryList().get(0).getBoardList().get(0);
		assertEquals("Silver", silver.getBoardName());
		assertEquals(2, silver.getPostsTotalNum());

		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// Board id 1 is the board read below as the first of the first category, so its cached
		// topic count moves from 1 to 2 only after the update.
		new PostsServiceImpl(app).publishTopic(1, "Hello", "{\"content\":[]}", false, 0, 0, null, 0);
		assertEquals(1, service.getForumInfo().getBoardCategoryList().get(0).getBoardList().get(0).getTopicTotalNum());
		service.updateForumInfo();
		assertEquals(2, service.getForumInfo().getBoardCategoryList().get(0).getBoardList().get(0).getTopicTotalNum());

		List<BoardModel> boards = service.getBoadListByLocal();
		// Four boards across the two categories, with Help last.
		assertEquals(4, boards.size());
		assertEquals("Help", boards.get(3).getBoardName());
	}
}
