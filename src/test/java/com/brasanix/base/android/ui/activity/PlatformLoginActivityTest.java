/*
 * Covers logging in with an open platform from the grid on the login screen. Clicking a platform
 * opens a web view on the sign-in page. Feeding the redirect target to the web view client
 * finishes that screen and opens the profile screen for the new account, whose id is then stored.
 * The new account registers an email and password, and the test logs out and back in with them to
 * show they work. A second test builds the profile screen directly from an intent with an
 * empty-nickname UserInfoModel and checks that a typed nickname is saved. redirect makes a real
 * HTTP request without following redirects and hands back the Location header.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.startNext;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.helper.MCForumHelper;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvomex.metalPrice.R;

/**
 * Logging in with an open platform from the login screen's grid, through the stand-in's sign-in
 * service, to the new account's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void aPlatformInTheGridSignsInAndOpensTheNewAccountsProfile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the device a fixed ANDROID_ID before the login flow starts.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
		LoginActivity login = LoginActivityTest.openLogin(ForumTestSupport.openForumHome(), R.id.mc_forum_nav_user_img);
		GridView grid = (GridView) login.findViewById(R.id.mc_forum_platform_grid);
		// The grid offers four platforms, and cell 1 is labelled with the Sina string.
		assertEquals(4, grid.getAdapter().getCount());
		// The cell is built straight from the adapter, and the click goes to that built view.
		TextView sina = (TextView) grid.getAdapter().getView(1, null, grid);
		assertEquals(login.getString(R.string.mc_forum_login_sina), sina.getText().toString());
		sina.performClick();

		PlatformLoginActivity platform = startNext(PlatformLoginActivity.class);
		WebView web = (WebView) platform.findViewById(R.id.mc_forum_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		// The sign-in page is requested for platform id 1, matching the cell clicked.
		assertTrue(page, page.contains("wb/login.do?platformId=1&"));
		// the web view follows the sign-in service to the page the code waits for
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect(page), null);
		// Reaching that page finishes the platform screen.
		assertTrue(platform.isFinishing());

		AuthorizationSuccActivity profile = startNext(AuthorizationSuccActivity.class);
		// The new account appears with the nickname "user4", and its id 4 is stored as the
		// logged-in user.
		assertEquals("user4", ((EditText) profile.findViewById(R.id.mc_forum_user_input_username_btn)).getText().toString());
		assertEquals(4, SharedPreferencesDB.getInstance(app).getUserId());

		// the new account takes an email and password, which then log in
		((EditText) profile.findViewById(R.id.mc_forum_user_input_user_email_edit)).setText("sina@pmp.example");
		((EditText) profile.findViewById(R.id.mc_forum_user_input_user_password_edit)).setText("sina1234");
		profile.findViewById(R.id.mc_forum_register_now_btn).performClick();
		String registered = app.getString(R.string.mc_forum_user_register_succ);
		waitFor("the registration", () -> registered.equals(ShadowToast.getTextOfLatestToast()));
		// Logs out, so that the following login proves the registered email and password, which
		// resolve to the same id 4.
		MCForumHelper.LogoutForum(app);
		login = LoginActivityTest.openLogin(ForumTestSupport.openForumHome(), R.id.mc_forum_nav_user_img);
		LoginActivityTest.logIn(login, "sina@pmp.example", "sina1234");
		waitFor("the login", login::isFinishing);
		assertEquals(4, SharedPreferencesDB.getInstance(app).getUserId());
	}

	@Test
	public void aNicknameTypedWhereThePlatformGaveNoneIsTaken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A member is logged in first, so the profile screen has a user to save for.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		UserInfoModel platformUser = new UserInfoModel();
		platformUser.setNickname("");
		// The screen is built with an intent whose "userInfoModel" extra carries the empty
		// nickname, in place of one from a platform sign-in.
		AuthorizationSuccActivity profile = Robolectric.buildActivity(AuthorizationSuccActivity.class,
				new Intent(app, AuthorizationSuccActivity.class).putExtra("userInfoModel", platformUser)).setup().get();
		((EditText) profile.findViewById(R.id.mc_forum_user_input_username_btn)).setText("Silverfox");
		profile.findViewById(R.id.mc_forum_user_save_info_submit_btn).performClick();
		String saved = app.getString(R.string.mc_forum_user_update_succ);
		waitFor("the save", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Where the page sends the web view. */
	private static String redirect(String page) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
		conn.setInstanceFollowRedirects(false);
		// The sign-in page must answer with a redirect rather than a page, and its Location header
		// is the target returned.
		assertEquals(302, conn.getResponseCode());
		return conn.getHeaderField("Location");
	}
}
