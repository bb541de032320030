/*
 * Checks a password change end to end. The member logs in and goes from the own home through the
 * settings screen to the change-password screen. A wrong old password is refused there by a toast,
 * while the right one closes the screen. The test then logs out and shows that the old password
 * now fails and the new one logs in as MEMBER. The change helper only fills the fields and presses
 * save, so each call is followed by a wait on a toast or on the screen finishing.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.startNext;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.EditText;

import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.SetttingFragmentActivity;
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
 * Changing the password, from the settings of the user home after logging in through the login
 * screen; a wrong old password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMyPwdActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		LoginActivity login = LoginActivityTest.openLogin(home, R.id.mc_forum_nav_user_img);
		LoginActivityTest.logIn(login, "member@pmp.example", "member123");
		waitFor("the login", login::isFinishing);

		LoginActivityTest.openOwnHome(home).findViewById(R.id.mc_forum_setting_btn).performClick();
		// The settings screen's modification button starts the change-password screen, which
		// startNext then picks up.
		startNext(SetttingFragmentActivity.class).findViewById(R.id.mc_forum_modification_password_btn).performClick();
		UserMyPwdActivity pwd = startNext(UserMyPwdActivity.class);
		// "member124" is one character off the real old password, so the server refuses it.
		change(pwd, "member124", "silver99");
		String refused = app.getString(R.string.mc_forum_pwd_no_same);
		// The refusal arrives as a toast with the mc_forum_pwd_no_same text; the test waits for it
		// because the answer comes asynchronously.
		waitFor("the server's error", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// A refused change leaves the screen open, so the same screen can be used for the second
		// attempt.
		assertFalse(pwd.isFinishing());
		change(pwd, "member123", "silver99");
		waitFor("the change", pwd::isFinishing);

		// Logs out through the helper so that the login screen below starts from a logged-out
		// state.
		MCForumHelper.LogoutForum(app);
		login = LoginActivityTest.openLogin(ForumTestSupport.openForumHome(), R.id.mc_forum_nav_user_img);
		LoginActivityTest.logIn(login, "member@pmp.example", "member123");
		String wrong = app.getString(R.string.mc_forum_user_pwd_error);
		// The old password is now answered with the mc_forum_user_pwd_error toast, and the login
		// screen stays open.
		waitFor("the server's error", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		LoginActivityTest.logIn(login, "member@pmp.example", "silver99");
		waitFor("the login", login::isFinishing);
		// The stored user id shows that the new password logged in the same member.
		assertEquals(ForumTestSupport.MEMBER, SharedPreferencesDB.getInstance(app).getUserId());
	}

	/**
	 * Fills both fields and presses save without waiting; the caller waits for the outcome.
	 */
	private static void change(UserMyPwdActivity pwd, String oldPassword, String newPassword) {
		((EditText) pwd.findViewById(R.id.mc_forum_old_password_edit)).setText(oldPassword);
		((EditText) pwd.findViewById(R.id.mc_forum_new_password_edit)).setText(newPassword);
		pwd.findViewById(R.id.mc_forum_save_btn).performClick();
	}
}
