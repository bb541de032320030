/*
 * Tests banning and shielding members through UserManageServiceImpl. The first argument of each
 * call picks the kind, BANNED or SHIELDED. A ban or shield is tied to boards, given either as one
 * id or as a list of BoardModel. getBannedShieldedUser lists the affected users for a kind and a
 * board, one row per board, and cancelBannedShielded lifts a ban. An unknown user gives the
 * server's error code.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserManageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserManageServiceImplTest {

	/**
	 * Type codes passed as the first argument of bannedShielded, getBannedShieldedUser and
	 * cancelBannedShielded.
	 */
	private static final int BANNED = 4;
	private static final int SHIELDED = 1;

	private Application app;
	private UserManageService service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new UserManageServiceImpl(app);
	}

	@Test
	public void aModeratorBansAMemberOnTheirBoardAndLiftsTheBan() {
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// Month 0 is January in GregorianCalendar, so the ban runs until 31 January 2030, which
		// the list shows as 2030-01-31.
		Date until = new GregorianCalendar(2030, 0, 31).getTime();
		// Mod bans the member on board 1, the board Mod moderates, with the reason Spam.
		assertNull(service.bannedShielded(BANNED, ForumTestSupport.MODERATOR, ForumTestSupport.MEMBER, 1, until, "Spam"));

		List<UserInfoModel> banned = service.getBannedShieldedUser(BANNED, 1, 1, 20);
		assertEquals(1, banned.size());
		UserInfoModel member = banned.get(0);
		assertEquals(ForumTestSupport.MEMBER, member.getUserId());
		assertEquals("Member", member.getNickname());
		// The icon comes back as a full URL built from StandInServer.BASE and the icons path.
		assertEquals(StandInServer.BASE + "/forum/icons/member.png", member.getIcon());
		assertEquals("2030-01-31", member.getBannedShieldedDate());
		assertEquals("Spam", member.getReasonStr());
		assertEquals("Silver", member.getUserBoardInfoList().get(0).getBoardName());
		assertEquals(0, member.getHasNext());

		assertNull(service.cancelBannedShielded(BANNED, ForumTestSupport.MEMBER, 1));
		assertTrue(service.getBannedShieldedUser(BANNED, 1, 1, 20).isEmpty());
	}

	@Test
	public void anAdministratorShieldsAMemberOnSeveralBoards() {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		List<BoardModel> boards = new ArrayList<BoardModel>();
		for (long id : new long[] { 2, 3 }) {
			BoardModel board = new BoardModel();
			board.setBoardId(id);
			boards.add(board);
		}
		// The list overload shields the member on boards 2 and 3 at once, with a null date and a
		// null reason.
		assertNull(service.bannedShielded(SHIELDED, ForumTestSupport.ADMIN, ForumTestSupport.MEMBER, boards, null, null));

		// Board 0 lists every board, one row per board, here Chat before Gold. Board 1 has no
		// shielded users.
		List<UserInfoModel> shielded = service.getBannedShieldedUser(SHIELDED, 0, 1, 20);
		assertEquals(2, shielded.size());
		assertEquals("Chat", shielded.get(0).getUserBoardInfoList().get(0).getBoardName());
		assertEquals("Gold", shielded.get(1).getUserBoardInfoList().get(0).getBoardName());
		assertTrue(service.getBannedShieldedUser(SHIELDED, 1, 1, 20).isEmpty());
	}

	@Test
	public void anUnknownUserGivesTheServersErrorCode() {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		// User 999 does not exist, and MCForumErrorUtil maps the code to its message.
		String error = service.bannedShielded(BANNED, ForumTestSupport.ADMIN, 999, 0, null, "");
		assertEquals("01010005", error);
		assertEquals("The user does not exist", MCForumErrorUtil.convertErrorCode(app, error));
	}
}
