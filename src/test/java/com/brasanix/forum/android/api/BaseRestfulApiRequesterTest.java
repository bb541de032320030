/*
 * Checks two behaviours of service requests. Each request stamps the static LAST_REQUEST_TIME. An
 * access token the server does not recognise is refused with code 01010010, which the error
 * utility turns into the expired-login message.
 */
package com.brasanix.forum.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.service.impl.ModeratorServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseRestfulApiRequesterTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aRequestCountsAsActivity() {
		// Taken before the request, so any stamp written during the request is at least this
		// value.
		long before = System.currentTimeMillis();
		new ModeratorServiceImpl(app).getModeratorList();
		assertTrue(BaseRestfulApiRequester.LAST_REQUEST_TIME >= before);
	}

	@Test
	public void anAccessTheServerDoesNotKnowIsRefused() {
		ForumTestSupport.logIn(app, "token-of-another-forum");
		// The refusal comes back in the first element's error code rather than as an exception.
		String error = new ModeratorServiceImpl(app).getModeratorList().get(0).getErrorCode();
		assertEquals("01010010", error);
		assertEquals("Your login has expired; please log in again", MCForumErrorUtil.convertErrorCode(app, error));
	}
}
