/*
 * Covers logging in by email from the forum home's navigation bar while logged out: a successful
 * login that stores the member and opens their home, and refusals that keep the screen open with a
 * toast. The package-level helpers openLogin, openOwnHome, text and logIn are reused by other
 * tests in this package, for example to reach the login screen after logging a user out. openLogin
 * expects no user to be logged in, since the navigation button leads to the login entry only then.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.startNext;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserHomeFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserLoginFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.calvomex.metalPrice.R;

/**
 * The email login, as a logged-out user reaches it from the forum home's navigation bar.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void theUserButtonLogsAMemberInAndThenOpensTheirHome() throws Exception {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		// While logged out, the navigation bar's user button leads to the login entry rather than
		// to a home.
		LoginActivity login = openLogin(home, R.id.mc_forum_nav_user_img);
		logIn(login, "member@pmp.example", "member123");
		waitFor("the login", login::isFinishing);
		// A successful login stores the member's id.
		assertEquals(ForumTestSupport.MEMBER, SharedPreferencesDB.getInstance(login).getUserId());
		assertEquals("Member", text(openOwnHome(home), R.id.mc_forum_user_name_text));
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndAnEmptyFieldTheWarning() throws Exception {
		// The messages button also leads to the login entry while logged out.
		LoginActivity login = openLogin(ForumTestSupport.openForumHome(), R.id.mc_forum_nav_msg_img);
		logIn(login, "member@pmp.example", "wrong123");
		String wrong = login.getString(R.string.mc_forum_user_pwd_error);
		// The server's answer arrives asynchronously, so it is waited for. The empty-field
		// warnings below are checked at once.
		waitFor("the server's error", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		logIn(login, "member@pmp.example", "");
		assertEquals(login.getString(R.string.mc_forum_user_password_length_error_warn),
				ShadowToast.getTextOfLatestToast());
		logIn(login, "", "member123");
		assertEquals(login.getString(R.string.mc_forum_user_email_format_error_warn),
				ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No access token is stored after any of the refusals.
		assertNull(SharedPreferencesDB.getInstance(login).getAccessToken());
	}

	/** The login entry from a navigation button while logged out, then its email login. */
	static LoginActivity openLogin(Activity home, int navButton) {
		home.findViewById(navButton).performClick();
		UserLoginFragmentActivity entry = startNext(UserLoginFragmentActivity.class);
		entry.findViewById(R.id.mc_forum_login_regist_btn).performClick();
		return startNext(LoginActivity.class);
	}

	/** The logged-in user's home, from the navigation bar's user button. */
	static UserHomeFragmentActivity openOwnHome(Activity home) throws Exception {
		home.findViewById(R.id.mc_forum_nav_user_img).performClick();
		UserHomeFragmentActivity own = startNext(UserHomeFragmentActivity.class);
		// Waits until the profile's name has loaded, so callers can read it at once.
		waitFor("the profile", () -> text(own, R.id.mc_forum_user_name_text).length() > 0);
		return own;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void logIn(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.mc_forum_user_login_email_edit)).setText(email);
		((EditText) login.findViewById(R.id.mc_forum_user_login_password_edit)).setText(password);
		// performClick returns true only when the button has a click listener, so this also checks
		// that submitting is wired.
		assertTrue(login.findViewById(R.id.mc_forum_user_login_submit_btn).performClick());
	}
}
