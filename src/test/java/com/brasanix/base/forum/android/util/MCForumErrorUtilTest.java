/*
 * Checks that translating server error code 01020021 returns the blacklist message and also ends
 * the saved login: isLogin is true before the translation and false after it.
 */
package com.brasanix.base.forum.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MCForumErrorUtilTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aUserBlacklistedByTheManagersIsLoggedOut() {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		assertTrue(new UserServiceImpl(app).isLogin());
		assertEquals("You have been blacklisted by the forum's managers",
				MCForumErrorUtil.convertErrorCode(app, "01020021"));
		// No request is made between the two isLogin checks, so the logout can only come from
		// convertErrorCode.
		assertFalse(new UserServiceImpl(app).isLogin());
	}
}
