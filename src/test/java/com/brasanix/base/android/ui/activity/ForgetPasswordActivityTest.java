/*
 * Registers one account while the device's ANDROID_ID is set, then logs out. From the forum home's
 * login screen it opens ForgetPasswordActivity, which must list exactly that account. Picking it
 * opens ResetPassowrdActivity, where a new password is saved. Logging in with that password must
 * store the registered user's id.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.startNext;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calvomex.metalPrice.R;

/**
 * A forgotten password, from the login screen: the accounts this device registered, one reset,
 * and the new password logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void theDevicesAccountIsListedAndItsNewPasswordLogsIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The account list is expected to find this registration, made while the device id is set.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
		// Registration takes the password already hashed by MD5Util. The returned id is kept to
		// compare after the final login.
		long gold = new UserServiceImpl(app).regUser("gold@pmp.example", MD5Util.toMD5("gold1234")).getUserId();
		// Logging out clears the session, so the nav user icon leads to the login screen.
		MCForumHelper.LogoutForum(app);

		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		LoginActivity login = LoginActivityTest.openLogin(home, R.id.mc_forum_nav_user_img);
		login.findViewById(R.id.mc_froum_user_forget_password).performClick();
		ForgetPasswordActivity forget = startNext(ForgetPasswordActivity.class);
		ListView accounts = (ListView) forget.findViewById(R.id.mc_forum_lv);
		waitFor("the device's accounts", () -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);
		// The label is mc_forum_phone_user with {0} replaced by the account count, 1 here.
		assertEquals(forget.getString(R.string.mc_forum_phone_user).replace("{0}", "1"),
				((TextView) forget.findViewById(R.id.mc_forum_user_size_text)).getText().toString());

		// Selecting row 0 with a null view must open the reset screen for that account.
		accounts.performItemClick(null, 0, 0);
		ResetPassowrdActivity reset = startNext(ResetPassowrdActivity.class);
		((EditText) reset.findViewById(R.id.mc_forum_user_register_password_edit)).setText("fresh123");
		reset.findViewById(R.id.mc_forum_save_btn).performClick();
		// On success the reset screen finishes, and the login screen is the next activity started.
		waitFor("the reset", reset::isFinishing);
		login = startNext(LoginActivity.class);
		LoginActivityTest.logIn(login, "gold@pmp.example", "fresh123");
		waitFor("the login", login::isFinishing);
		// The stored user id must equal the registered one, which shows the new password logged
		// in.
		assertEquals(gold, SharedPreferencesDB.getInstance(app).getUserId());
	}
}
