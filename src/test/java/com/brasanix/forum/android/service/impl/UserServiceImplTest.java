/*
 * Tests account handling in UserServiceImpl. It covers registering, logging in and out, the
 * accounts kept on the device, profile and password changes, following, nearby users and per-board
 * roles. Passwords travel as MD5 strings from MD5Util, and SharedPreferencesDB.removeUserAccess
 * acts as the logout between logins. Each result is an error code or null, or a UserInfoModel
 * whose errorCode is null on success. The read helper fetches a served file so its bytes can be
 * compared.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserServiceImplTest {

	/**
	 * Email of the seeded member account, ForumTestSupport.MEMBER.
	 */
	private static final String MEMBER_EMAIL = "member@pmp.example";

	private Application app;
	private UserService service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new UserServiceImpl(app);
	}

	@Test
	public void aNewEmailRegistersAndIsLoggedInButCannotRegisterTwice() {
		// Registering logs the new user in, and their nickname starts out as the email.
		UserInfoModel user = service.regUser("silver@pmp.example", MD5Util.toMD5("stack123"));
		assertNull(user.getErrorCode());
		assertTrue(service.isLogin());
		assertEquals(user.getUserId(), service.getLoginUserId());
		assertEquals("silver@pmp.example", service.getNickname());
		assertEquals("silver@pmp.example", service.getUser().getEmail());

		// The same email in different case is refused with 01020008, and the first user stays
		// logged in.
		String error = service.regUser("Silver@pmp.example", MD5Util.toMD5("other123")).getErrorCode();
		assertEquals("01020008", error);
		assertEquals("That email is registered already", MCForumErrorUtil.convertErrorCode(app, error));
		assertEquals(user.getUserId(), service.getLoginUserId());
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneLogsInAndIsKeptOnTheDevice() {
		// The user is logged out first, so the wrong password is tried with no session.
		SharedPreferencesDB.getInstance(app).removeUserAccess();
		// A wrong password gives 01010000 and leaves the user logged out, with login id 0.
		assertEquals("01010000", service.loginUser(MEMBER_EMAIL, MD5Util.toMD5("member124")).getErrorCode());
		assertFalse(service.isLogin());
		assertEquals(0, service.getLoginUserId());

		assertNull(service.loginUser(MEMBER_EMAIL, MD5Util.toMD5("member123")).getErrorCode());
		assertTrue(service.isLogin());
		assertEquals(ForumTestSupport.MEMBER, service.getLoginUserId());
		assertFalse(service.currentUserIsAdmin());

		SharedPreferencesDB.getInstance(app).removeUserAccess();
		assertNull(service.loginUser("admin@pmp.example", MD5Util.toMD5("admin123")).getErrorCode());
		assertTrue(service.currentUserIsAdmin());
		// The device keeps each account that logged in. Here the latest, the admin, comes first,
		// and the member's entry holds the MD5 password it used.
		List<UserInfoModel> accounts = service.getAllUsers();
		assertEquals(2, accounts.size());
		assertEquals("admin@pmp.example", accounts.get(0).getEmail());
		assertEquals(MEMBER_EMAIL, accounts.get(1).getEmail());
		assertEquals(MD5Util.toMD5("member123"), accounts.get(1).getPwd());

		SharedPreferencesDB.getInstance(app).removeUserAccess();
		// After logout, getCurrUser still returns the last account, but the admin check is false
		// without a session.
		assertEquals("admin@pmp.example", service.getCurrUser().getEmail());
		assertFalse(service.currentUserIsAdmin());
	}

	@Test
	public void theProfileIconAndPasswordChange() throws Exception {
		File icon = new File(app.getCacheDir(), "icon.png");
		// The bytes are encoded as ISO-8859-1 so that each character becomes one byte, which lets
		// the served copy be compared byte for byte.
		byte[] image = "\u0089PNG placeholder".getBytes("ISO-8859-1");
		FileOutputStream out = new FileOutputStream(icon);
		out.write(image);
		out.close();
		// Uploading before login fails, and the error code comes back prefixed with #.
		assertEquals("#01010009", service.uploadIcon(icon.getPath()));

		service.loginUser(MEMBER_EMAIL, MD5Util.toMD5("member123"));
		String path = service.uploadIcon(icon.getPath());
		assertFalse(path.startsWith("#"));
		// The arguments are nickname, icon path, gender, signature and -1L; a null result means
		// the profile was saved.
		assertNull(service.updateUser("Silver fan", path, 1, "Stacking", -1L));
		// A nickname another user already has, Admin, is refused with 01020005.
		assertEquals("01020005", service.updateUser("Admin", null, 1, "", -1L));
		UserInfoModel me = service.getUser();
		assertEquals("Silver fan", me.getNickname());
		assertEquals("Silver fan", service.getNickname());
		assertEquals(1, me.getGender());
		assertEquals("Stacking", me.getSignature());
		// The icon is served from BASE plus /forum/icons/ plus the upload path, and reading it
		// back gives the written bytes.
		assertEquals(StandInServer.BASE + "/forum/icons/" + path, me.getIcon());
		assertArrayEquals(image, read(me.getIcon()));

		// changeUserPwd is given upper-case MD5 strings, and a wrong old password gives 01010008.
		String wrongOld = MD5Util.toMD5("member999").toUpperCase();
		String newPwd = MD5Util.toMD5("nugget42").toUpperCase();
		assertEquals("01010008", service.changeUserPwd(wrongOld, newPwd).getErrorCode());
		assertNull(service.changeUserPwd(MD5Util.toMD5("member123").toUpperCase(), newPwd).getErrorCode());
		// After the change, the old password gives 01010000 and the new one logs in.
		SharedPreferencesDB.getInstance(app).removeUserAccess();
		assertEquals("01010000", service.loginUser(MEMBER_EMAIL, MD5Util.toMD5("member123")).getErrorCode());
		assertNull(service.loginUser(MEMBER_EMAIL, MD5Util.toMD5("nugget42")).getErrorCode());
	}

	@Test
	public void followersAndFollowedPageAndAnUnfollowRemovesTheUser() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		assertNull(service.followUser(ForumTestSupport.MEMBER, ForumTestSupport.ADMIN));
		assertNull(service.followUser(ForumTestSupport.MEMBER, ForumTestSupport.MODERATOR));
		// Following oneself is refused with 01500003.
		assertEquals("01500003", service.followUser(ForumTestSupport.MEMBER, ForumTestSupport.MEMBER));

		List<UserInfoModel> fans = service.getUserFanList(ForumTestSupport.ADMIN, 1, 20);
		assertEquals(1, fans.size());
		assertEquals("Member", fans.get(0).getNickname());
		// With a page size of 1, followed users come in the order they were followed. Admin is on
		// page 1 with hasNext 1, and Mod on page 2 with hasNext 0.
		List<UserInfoModel> page = service.getUserFriendList(ForumTestSupport.MEMBER, 1, 1, false);
		assertEquals("Admin", page.get(0).getNickname());
		assertEquals(1, page.get(0).getHasNext());
		page = service.getUserFriendList(ForumTestSupport.MEMBER, 2, 1, false);
		assertEquals("Mod", page.get(0).getNickname());
		assertEquals(0, page.get(0).getHasNext());
		// Seen by the member, the admin shows isFollow 1 and followNum 1 after the single follow.
		UserInfoModel admin = service.getUserInfo(ForumTestSupport.ADMIN);
		assertEquals(1, admin.getIsFollow());
		assertEquals(1, admin.getFollowNum());

		assertNull(service.unfollowUser(ForumTestSupport.MEMBER, ForumTestSupport.ADMIN));
		assertTrue(service.getUserFanList(ForumTestSupport.ADMIN, 1, 20).isEmpty());
		page = service.getUserFriendList(ForumTestSupport.MEMBER, 1, 20, false);
		assertEquals(1, page.size());
		assertEquals("Mod", page.get(0).getNickname());
		// Once unfollowed, the admin reappears among the recommended users.
		List<UserInfoModel> recommended = service.getRecommendUser(ForumTestSupport.MEMBER, 1, 20, false);
		assertEquals(1, recommended.size());
		assertEquals("Admin", recommended.get(0).getNickname());
	}

	@Test
	public void usersNearAPositionComeNearestFirstAndTheLastPageIsKept() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// The member is the first to give a position, so nobody is near.
		assertTrue(service.getSurroudUser(ForumTestSupport.MEMBER, 116.400, 39.900, 0, 1, 20).isEmpty());
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The moderator's call gives a position 0.05 degrees of longitude east of the member; its
		// result is not checked.
		service.getSurroudUser(ForumTestSupport.MODERATOR, 116.450, 39.900, 0, 1, 20);

		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		// The admin has fetched nothing yet, so the kept list is null.
		assertNull(service.getLocalSurroudUser(ForumTestSupport.ADMIN, 1, 20));
		// Distances are measured from 116.410, 39.900. One degree of longitude there is about
		// 111,320 m times cos 39.9, about 85,400 m. The member, 0.010 degrees away, is about 854 m
		// off, and Mod, 0.040 away, is about 3,400 m off and comes second.
		List<UserInfoModel> near = service.getSurroudUser(ForumTestSupport.ADMIN, 116.410, 39.900, 0, 1, 20);
		assertEquals(2, near.size());
		assertEquals("Member", near.get(0).getNickname());
		assertEquals(854, near.get(0).getDistance(), 2);
		assertEquals("Mod", near.get(1).getNickname());
		assertEquals("Member", service.getLocalSurroudUser(ForumTestSupport.ADMIN, 1, 20).get(0).getNickname());
		// A fourth argument of 1000 keeps only the member at about 854 m, whereas 0 above returned
		// both users.
		assertEquals(1, service.getSurroudUser(ForumTestSupport.ADMIN, 116.410, 39.900, 1000, 1, 20).size());
	}

	@Test
	public void aUsersBoardRolesShowWhatTheyModerateAndWhereTheyAreBanned() {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		UserServiceImpl impl = new UserServiceImpl(app);
		// Mod's roles show role number 4, with Silver as a moderated board and the next board not
		// moderated.
		UserInfoModel moderator = impl.getUserBoardInfoList(ForumTestSupport.MODERATOR);
		assertEquals(4, moderator.getRoleNum());
		assertEquals("Silver", moderator.getUserBoardInfoList().get(0).getBoardName());
		assertEquals(1, moderator.getUserBoardInfoList().get(0).getIsModerator());
		assertEquals(0, moderator.getUserBoardInfoList().get(1).getIsModerator());

		// Bans the member on board 2 with type 4, the BANNED code of UserManageServiceImplTest;
		// board 1 stays clear.
		new UserManageServiceImpl(app).bannedShielded(4, ForumTestSupport.ADMIN, ForumTestSupport.MEMBER, 2, null, "");
		UserInfoModel member = impl.getUserBoardInfoList(ForumTestSupport.MEMBER);
		assertEquals(0, member.getUserBoardInfoList().get(0).getIsBanned());
		assertEquals(1, member.getUserBoardInfoList().get(1).getIsBanned());
		// An unknown user id gives 01010005 on the returned model.
		assertEquals("01010005", impl.getUserBoardInfoList(99L).getErrorCode());
	}

	/**
	 * Reads a URL to the end into a byte array. read returns -1 at the end of the stream, which
	 * stops the loop.
	 */
	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
