/*
 * Registers two accounts while the device's ANDROID_ID is "phone-1". It checks that
 * ForgetPasswordUserAdapter lists them with name, email and the go arrow. It then resets a
 * password through UserServiceImpl. A reset for the seeded member, who is not in that list,
 * returns an error code, while the reset for a listed account succeeds. After that the new
 * password logs in and the old one no longer does.
 */
package com.brasanix.base.android.ui.activity.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordUserAdapterTest {

	private Application app;
	private UserServiceImpl service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		service = new UserServiceImpl(app);
	}

	@Test
	public void theAccountsOfThisDeviceAreListedAndAForgottenPasswordIsReset() {
		// The device id is set before registering, and getRegUserList then yields just these two
		// accounts, not the seeded member.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
		UserInfoModel gold = service.regUser("gold@pmp.example", MD5Util.toMD5("gold1234"));
		service.regUser("bars@pmp.example", MD5Util.toMD5("bars1234"));
		SharedPreferencesDB.getInstance(app).removeUserAccess();

		ForgetPasswordUserAdapter adapter = new ForgetPasswordUserAdapter(app);
		// The adapter is fed straight from the service's list, with no activity around it.
		adapter.setUseList(service.getRegUserList());
		assertEquals(2, adapter.getCount());
		// With no view to reuse and no parent, getView inflates a fresh row; position 0 is the
		// first account registered.
		View row = adapter.getView(0, null, null);
		MCResource resource = MCResource.getInstance(app);
		assertEquals("gold@pmp.example", text(row, resource, "mc_forum_reg_user_name_text"));
		// Both texts show the email, since the account was registered with an email only.
		assertEquals("gold@pmp.example", text(row, resource, "mc_forum_reg_user_email_text"));
		assertEquals(View.VISIBLE, row.findViewById(resource.getViewId("mc_forum_go_img")).getVisibility());

		// The seeded member is not among this device's accounts, and the reset is answered with
		// the code 01500002.
		assertEquals("01500002", service.getResetPassword(ForumTestSupport.MEMBER, MD5Util.toMD5("taken123")));
		// A null answer means the reset went through.
		assertNull(service.getResetPassword(gold.getUserId(), MD5Util.toMD5("fresh123")));
		assertEquals("01010000", service.loginUser("gold@pmp.example", MD5Util.toMD5("gold1234")).getErrorCode());
		assertNull(service.loginUser("gold@pmp.example", MD5Util.toMD5("fresh123")).getErrorCode());
		// The successful login also stores the user id that the service reports as logged in.
		assertEquals(gold.getUserId(), service.getLoginUserId());
	}

	private static String text(View row, MCResource resource, String id) {
		return ((TextView) row.findViewById(resource.getViewId(id))).getText().toString();
	}
}
