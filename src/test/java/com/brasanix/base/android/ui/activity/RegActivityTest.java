/*
 * Drives registration through the screens a user would tap: the forum home opens the login screen,
 * its register button opens RegActivity, and the filled form is submitted. The first test follows
 * a good registration to RegSuccActivity, then logs out and back in with the same credentials, so
 * both the new account and its stored user id are checked. The second test submits a bad password
 * and then an email the server already holds, and checks that each failure leaves the user on the
 * form. Each test starts from freshStart in setUp.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.startNext;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvomex.metalPrice.R;

/**
 * Registering with an email from the login screen, then logging in as the new user.
 */
@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void aNewUserRegistersLandsOnRegSuccAndLogsInLater() throws Exception {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		LoginActivity login = LoginActivityTest.openLogin(home, R.id.mc_forum_nav_user_img);
		// The register button sits on the login screen, so that is the way into registration here.
		login.findViewById(R.id.mc_forum_user_reg_submit_btn).performClick();
		RegActivity reg = startNext(RegActivity.class);

		((EditText) reg.findViewById(R.id.mc_forum_user_register_email_edit)).setText("new@pmp.example");
		((EditText) reg.findViewById(R.id.mc_forum_user_register_password_edit)).setText("new_pass1");
		reg.findViewById(R.id.mc_forum_user_register_submit_btn).performClick();
		// Registration finishes asynchronously, so the test polls until RegActivity closes rather
		// than asserting at once.
		waitFor("the registration", reg::isFinishing);
		// A successful registration closes the login screen too, leaving the home underneath.
		assertTrue(login.isFinishing());
		RegSuccActivity succ = startNext(RegSuccActivity.class);
		// the nickname the code offers: the email's name and the new user's id
		assertEquals("new4", ((EditText) succ.findViewById(R.id.mc_forum_user_input_username_btn)).getText().toString());
		succ.findViewById(R.id.mc_forum_user_see_anywhere_submit_btn).performClick();
		assertTrue(succ.isFinishing());

		// Logging out first makes the next login a real check of the new credentials, not of the
		// session registration left behind.
		MCForumHelper.LogoutForum(home);
		login = LoginActivityTest.openLogin(home, R.id.mc_forum_nav_user_img);
		LoginActivityTest.logIn(login, "new@pmp.example", "new_pass1");
		waitFor("the login", login::isFinishing);
		// The stored id 4 is the same id that appears in the offered nickname new4.
		assertEquals(4, SharedPreferencesDB.getInstance(home).getUserId());
	}

	@Test
	public void aTakenEmailShowsTheServersErrorAndAShortPasswordTheWarning() throws Exception {
		LoginActivity login = LoginActivityTest.openLogin(ForumTestSupport.openForumHome(), R.id.mc_forum_nav_user_img);
		login.findViewById(R.id.mc_forum_user_reg_submit_btn).performClick();
		RegActivity reg = startNext(RegActivity.class);
		((EditText) reg.findViewById(R.id.mc_forum_user_register_email_edit)).setText("member@pmp.example");
		((EditText) reg.findViewById(R.id.mc_forum_user_register_password_edit)).setText("short");
		reg.findViewById(R.id.mc_forum_user_register_submit_btn).performClick();
		// The five-letter password is refused with no wait, so this warning comes before any
		// server answer.
		assertEquals(reg.getString(R.string.mc_forum_user_password_length_error_warn), ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.mc_forum_user_register_password_edit)).setText("member456");
		reg.findViewById(R.id.mc_forum_user_register_submit_btn).performClick();
		String taken = reg.getString(R.string.mc_forum_email_exist);
		// Unlike the length warning, this toast follows the server's reply, hence the wait.
		waitFor("the server's error", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		// No started activity means the failed registration never moved on to RegSuccActivity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
