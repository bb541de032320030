/*
 * One Robolectric test of finding friends from the member's own home. The moderator first makes a
 * nearby-users call with a position, then the member logs in with a network location set on the
 * shadow LocationManager. The test checks the recommended list, the nearby list with its distance
 * text, and the toast for an empty fan list. openOwnHome and wrapped come from
 * UserHomeFragmentActivityTest, and nicknames waits for a list's users and joins their nicknames.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import static com.brasanix.base.android.ui.activity.fragmentActivity.UserHomeFragmentActivityTest.openOwnHome;
import static com.brasanix.base.android.ui.activity.fragmentActivity.UserHomeFragmentActivityTest.wrapped;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvomex.metalPrice.R;

/**
 * Finding friends from the own home: the recommended users, the users nearby; an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFriendsFragmentActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theRecommendedAndNearbyUsersComeFromTheStandInAnEmptyListShowsTheNoUsersText() throws Exception {
		// the moderator was last seen some 2 km away from where the member will be
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The call is made as the moderator only for its effect on the server; its result is
		// ignored.
		new UserServiceImpl(app).getSurroudUser(ForumTestSupport.MODERATOR, -99.15, 19.43, 0, 1, 20);
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// The member's last known network location is about 1.8 km from the coordinates the
		// moderator sent.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(-99.1332);
		here.setLatitude(19.4326);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		UserHomeFragmentActivity home = openOwnHome();
		home.findViewById(R.id.mc_forum_find_friends_text).performClick();
		// The recommended list shows both other seeded users, in the order "Admin", then "Mod".
		assertEquals("Admin Mod", nicknames(ForumTestSupport.startNext(UserFriendsFragmentActivity.class)));

		home.findViewById(R.id.mc_forum_find_surround_text).performClick();
		Activity nearby = ForumTestSupport.startNext(UserFriendsFragmentActivity.class);
		// Only the moderator appears among the nearby users.
		assertEquals("Mod", nicknames(nearby));
		ListView list = (ListView) nearby.findViewById(R.id.mc_forum_lv);
		String location = ((TextView) wrapped(list).getView(0, null, list).findViewById(R.id.mc_forum_user_location_text))
				.getText().toString();
		// The expected text has three leading spaces and reads 1 km for a distance of about 1.8
		// km.
		assertEquals("   1 km", location);

		// the member has no fans
		home.findViewById(R.id.mc_forum_user_fan_num_text).performClick();
		FanOrFollowActivity fans = ForumTestSupport.startNext(FanOrFollowActivity.class);
		assertEquals("Fans", ((TextView) fans.findViewById(R.id.mc_forum_title_text)).getText().toString());
		// An empty fan list shows no rows but a toast, so the test waits for its text.
		waitFor("the empty text", () -> "No users to show".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The nicknames the screen's user list shows, once it shows some. */
	private static String nicknames(Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.mc_forum_lv);
		// Waits until the wrapped adapter has users, then reads them all at once.
		waitFor("the users", () -> wrapped(list).getCount() > 0);
		ListAdapter users = wrapped(list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < users.getCount(); i++) {
			// Joins the nicknames with single spaces, with no space before the first.
			names.append(i == 0 ? "" : " ").append(((UserInfoModel) users.getItem(i)).getNickname());
		}
		return names.toString();
	}
}
