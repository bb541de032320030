/*
 * Tests the list of users one can mention, which is the list of users followed.
 * getForumMentionFriendByNet fetches it from the server. The add and delete methods edit the copy
 * kept as JSON in MentionFriendDBUtil, and getFroumMentionFriend refreshes that copy. The kept
 * helper reads the stored JSON back through MentionFriendServiceImplHelper to check each step.
 */
package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.MentionFriendDBUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.impl.helper.MentionFriendServiceImplHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MentionFriendServiceImplTest {

	private Application app;
	private MentionFriendService service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new MentionFriendServiceImpl(app);
	}

	@Test
	public void theFollowedUsersAreFetchedKeptAndChangedOnTheDevice() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		new UserServiceImpl(app).followUser(ForumTestSupport.MEMBER, ForumTestSupport.ADMIN);
		List<UserInfoModel> friends = service.getForumMentionFriendByNet(ForumTestSupport.MEMBER);
		assertEquals(1, friends.size());
		assertEquals("Admin", friends.get(0).getNickname());
		// The followed admin comes back with the nickname Admin and role number 8.
		assertEquals(8, friends.get(0).getRoleNum());

		UserInfoModel mod = new UserInfoModel();
		mod.setUserId(ForumTestSupport.MODERATOR);
		mod.setNickname("Mod");
		service.addLocalForumMentionFriend(ForumTestSupport.MEMBER, mod);
		// Adding the same user twice leaves one entry, and deleting the fetched admin leaves only
		// the added user.
		service.addLocalForumMentionFriend(ForumTestSupport.MEMBER, mod);
		service.deletedLocalForumMentionFriend(ForumTestSupport.MEMBER, friends.get(0));
		List<UserInfoModel> kept = kept(ForumTestSupport.MEMBER);
		assertEquals(1, kept.size());
		assertEquals("Mod", kept.get(0).getNickname());

		// Fetching again replaces the edited copy, so the admin is back at the head.
		service.getFroumMentionFriend(ForumTestSupport.MEMBER);
		assertEquals("Admin", kept(ForumTestSupport.MEMBER).get(0).getNickname());
		// For an unknown user, the fetch returns one item carrying 01010005 and stores nothing for
		// that id.
		assertEquals("01010005", service.getForumMentionFriendByNet(99).get(0).getErrorCode());
		assertNull(MentionFriendDBUtil.getInstance(app).getMentionFriendJsonString(99));
	}

	/**
	 * Parses what the device holds for a user into a list.
	 */
	private List<UserInfoModel> kept(long userId) {
		return MentionFriendServiceImplHelper.parseMentionFriendListJson(
				MentionFriendDBUtil.getInstance(app).getMentionFriendJsonString(userId));
	}
}
