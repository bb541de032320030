/*
 * Tests moderator management against the seed data. In the seed, Mod moderates board 1 (Silver),
 * and boards 2, 3 and 4 are Gold, Chat and Help. An administrator lists, sets, adds and removes
 * moderators, passing board ids as a comma-separated string. BoardPermission then tells whether
 * the logged-in user may manage a board. Errors arrive as an error code on the first list item
 * rather than as an exception.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModeratorModel;
import com.brasanix.forum.android.service.ModeratorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModeratorServiceImplTest {

	private Application app;
	private ModeratorService service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new ModeratorServiceImpl(app);
	}

	@Test
	public void aUserSetAsModeratorOfTwoBoardsMayManageThoseAlone() {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		List<ModeratorModel> moderators = service.getModeratorList();
		assertEquals(1, moderators.size());
		assertEquals("Mod", moderators.get(0).getNickname());
		assertEquals("Silver", moderators.get(0).getBoardList().get(0).getBoardName());

		// The new moderator's boards come back in the order given, 2 Gold then 3 Chat. The member
		// is listed after the seeded moderator.
		assertNull(service.setModerator(ForumTestSupport.MEMBER, "2,3", 0, 0));
		moderators = service.getModeratorList();
		assertEquals(2, moderators.size());
		assertEquals(ForumTestSupport.MEMBER, moderators.get(1).getUserId());
		assertEquals("Gold", moderators.get(1).getBoardList().get(0).getBoardName());
		assertEquals("Chat", moderators.get(1).getBoardList().get(1).getBoardName());

		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// Permission covers only the boards set above; board 1 stays with Mod.
		assertTrue(service.BoardPermission(2, ForumTestSupport.MEMBER));
		assertTrue(service.BoardPermission(3, ForumTestSupport.MEMBER));
		assertFalse(service.BoardPermission(1, ForumTestSupport.MEMBER));
	}

	@Test
	public void addsAndRemovesAModerator() {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		assertNull(service.addModerator(ForumTestSupport.MEMBER, "4", 0));
		assertEquals("Help", service.getModeratorList().get(1).getBoardList().get(0).getBoardName());
		// An empty board string removes the member as moderator entirely, which leaves only the
		// seeded one.
		assertNull(service.delModerator(ForumTestSupport.MEMBER, "", 0));
		assertEquals(1, service.getModeratorList().size());
	}

	@Test
	public void onlyAdministratorsSeeTheModeratorsAndNobodyManagesLoggedOut() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// A member is refused with 01500002, which MCForumErrorUtil turns into the permission
		// message.
		String error = service.getModeratorList().get(0).getErrorCode();
		assertEquals("01500002", error);
		assertEquals("You have no permission to do this", MCForumErrorUtil.convertErrorCode(app, error));

		// With the login removed, even Mod's own board 1 gives no permission.
		SharedPreferencesDB.getInstance(app).removeUserAccess();
		assertFalse(service.BoardPermission(1, ForumTestSupport.MODERATOR));
	}
}
