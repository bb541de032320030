/*
 * Drives the user home screen under Robolectric: each test logs in with a token from
 * ForumTestSupport, reaches the home by the same taps a user makes, and checks the counts, linked
 * lists and role-dependent controls it shows. The helpers chain screens: a click fires an intent,
 * ForumTestSupport.startNext builds the activity it names, and waitFor polls until the profile or
 * list that loads later has appeared, so no assertion reads an empty view. Server-side state
 * carries over within a test, so the order of follow, unfollow and list checks matters.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.PostsActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calvomex.metalPrice.R;

/**
 * The user home, as the forum home's navigation bar opens it for the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomeFragmentActivityTest {

	/**
	 * Set anew before every test; the services built in the tests and logIn all take it as their
	 * context.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before logIn and before any service is built, so each test starts from the state
		// ForumTestSupport prepares rather than one an earlier test changed.
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theOwnHomeShowsTheCountsAndListsTheTopicsRepliesAndFavourites() throws Exception {
		// the member has one reply (seeded); here also a topic and a favourite
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// Publishing through the service rather than the screen gives the member one topic, so the
		// topic count below reads 1.
		PostsServiceImpl posts = new PostsServiceImpl(app);
		posts.publishTopic(1, "Coins or bars", posts.createPublishTopicJson("Which keep better?", "\u00df", "\u00e1",
				null, null, 0), false, 0, 0, null, 0);
		// The first entry of this list is the topic the favourites check later expects to see,
		// "Gold and silver ratio".
		TopicModel ratio = posts.getTopicList(2, 1, 10).get(0);
		new FavoriteServiceImpl(app).addFavoriteTopic(ratio.getTopicId(), 2);

		final UserHomeFragmentActivity home = openOwnHome();
		// Fields are read only after openOwnHome has waited for a name to show, so they already
		// hold the loaded profile.
		assertEquals("Member", text(home, R.id.mc_forum_user_name_text));
		assertEquals("Female", text(home, R.id.mc_forum_user_gender_text));
		// Each count shows as the number, a line break, then its label: one published topic gives
		// "1\nTopics".
		assertEquals("1\nTopics", text(home, R.id.mc_forum_user_topic_num_text));
		// The single reply here is the seeded one; publishing a topic above did not add a reply.
		assertEquals("1\nReplies", text(home, R.id.mc_forum_user_reply_num_text));
		assertEquals("0\nFans", text(home, R.id.mc_forum_user_fan_num_text));
		assertEquals("0\nFollowing", text(home, R.id.mc_forum_follow_text));
		// level 2 (a topic and a reply): two level icons
		assertEquals(2, ((LinearLayout) home.findViewById(R.id.mc_froum_user_level_box)).getChildCount());

		// The counts are clickable, and each opens a UserTopicFragmentActivity; one screen class
		// serves topics, replies and favourites, so the first title shown tells which list opened.
		home.findViewById(R.id.mc_forum_user_topic_num_text).performClick();
		assertEquals("Coins or bars", firstTopic(ForumTestSupport.startNext(UserTopicFragmentActivity.class)));
		home.findViewById(R.id.mc_forum_user_reply_num_text).performClick();
		assertEquals("Welcome to the Silver board", firstTopic(ForumTestSupport.startNext(UserTopicFragmentActivity.class)));
		home.findViewById(R.id.mc_forum_user_favorites_text).performClick();
		assertEquals("Gold and silver ratio", firstTopic(ForumTestSupport.startNext(UserTopicFragmentActivity.class)));
	}

	@Test
	public void followingATopicsAuthorAddsAFanAndAFollowUnfollowingTakesThemBack() throws Exception {
		// A member, not the moderator, so the follow is of another user.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// Before the follow, the moderator's home counts no fans.
		UserHomeFragmentActivity mod = openTopicAuthor("Welcome to the Silver board", "Mod");
		assertEquals("0\nFans", text(mod, R.id.mc_forum_user_fan_num_text));
		// The same button follows here and unfollows at the second click below; only the toast
		// text tells which one happened.
		mod.findViewById(R.id.mc_forum_add_follow_btn).performClick();
		// The follow finishes later, so the test polls for its toast rather than asserting at
		// once.
		waitFor("the follow", () -> "You follow this user now".equals(ShadowToast.getTextOfLatestToast()));

		// the own home's follows list holds the user now, whose home counts the new fan
		UserHomeFragmentActivity own = openOwnHome();
		// A new own home is opened because the one from before the follow would still show the old
		// count.
		assertEquals("1\nFollowing", text(own, R.id.mc_forum_follow_text));
		own.findViewById(R.id.mc_forum_follow_text).performClick();
		FanOrFollowActivity follows = ForumTestSupport.startNext(FanOrFollowActivity.class);
		assertEquals("Following", text(follows, R.id.mc_forum_title_text));
		// Opening the moderator from the follows list loads the profile again, so the fan count
		// now includes the new follower.
		mod = openUserFromList(follows, "Mod");
		assertEquals("1\nFans", text(mod, R.id.mc_forum_user_fan_num_text));

		mod.findViewById(R.id.mc_forum_add_follow_btn).performClick();
		waitFor("the unfollow", () -> "You no longer follow this user".equals(ShadowToast.getTextOfLatestToast()));
		// Clicks on the own home opened earlier; the follows screen loads its list anew, and an
		// empty list is reported by a toast instead of rows.
		own.findViewById(R.id.mc_forum_follow_text).performClick();
		ForumTestSupport.startNext(FanOrFollowActivity.class);
		waitFor("the empty follows list", () -> "No users to show".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the moderator's record straight through UserServiceImpl, outside any screen.
		assertEquals(0, new UserServiceImpl(app).getUserInfo(ForumTestSupport.MODERATOR).getFollowNum());
	}

	@Test
	public void theManageEntryAndTheAdministratorsToolsShowByRole() throws Exception {
		// The administrator's token first; the same test switches to the member at the second
		// logIn.
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		UserHomeFragmentActivity own = openOwnHome();
		// On the user's own home the setting button shows, and for the administrator the manage
		// entry too.
		assertEquals(View.VISIBLE, own.findViewById(R.id.mc_forum_setting_btn).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.mc_forum_user_manage_text).getVisibility());
		own.findViewById(R.id.mc_forum_find_friends_text).performClick();
		// Another user's home is reached through the find-friends list, since openUserFromList
		// matches rows by nickname.
		UserHomeFragmentActivity member = openUserFromList(
				ForumTestSupport.startNext(UserFriendsFragmentActivity.class), "Member");
		// On someone else's home the setting button is gone, and the administrator gets ban and
		// delete but no report.
		assertEquals(View.GONE, member.findViewById(R.id.mc_forum_setting_btn).getVisibility());
		assertEquals(View.VISIBLE, member.findViewById(R.id.mc_forum_banned_user_text).getVisibility());
		assertEquals(View.VISIBLE, member.findViewById(R.id.mc_forum_accounts_delete_text).getVisibility());
		assertEquals(View.GONE, member.findViewById(R.id.mc_forum_report_user_text).getVisibility());

		// Logging in again switches role inside the test; the next openOwnHome shows the member's
		// home.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		own = openOwnHome();
		assertEquals(View.GONE, own.findViewById(R.id.mc_forum_user_manage_text).getVisibility());
		own.findViewById(R.id.mc_forum_find_friends_text).performClick();
		UserHomeFragmentActivity admin = openUserFromList(
				ForumTestSupport.startNext(UserFriendsFragmentActivity.class), "Admin");
		// The member sees report on the administrator's home but no ban.
		assertEquals(View.VISIBLE, admin.findViewById(R.id.mc_forum_report_user_text).getVisibility());
		assertEquals(View.GONE, admin.findViewById(R.id.mc_forum_banned_user_text).getVisibility());
	}

	/**
	 * The topic, from the forum home's new topics; its author's icon, then the author's home from
	 * the icon's dialog.
	 */
	private UserHomeFragmentActivity openTopicAuthor(String title, String nickname) throws Exception {
		final HomeTopicFragmentActivity forum = ForumTestSupport.openForumHome();
		((TabHost) forum.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// One-element array, since the lambda can only assign to an effectively final variable;
		// the wait condition both finds the row and stores it.
		final View[] row = new View[1];
		waitFor("the topic", () -> (row[0] = listRow(forum.getWindow().getDecorView(), title)) != null);
		row[0].performClick();
		PostsActivity posts = ForumTestSupport.startNext(PostsActivity.class);
		final ListView list = (ListView) posts.findViewById(R.id.mc_forum_lv);
		waitFor("the topic's page", () -> wrapped(list).getCount() > 0);
		// The row is built from the wrapped adapter, so position 0 is the first post, not a
		// header; clicking its author icon opens a dialog of actions.
		wrapped(list).getView(0, null, list).findViewById(R.id.mc_forum_topic_user_img).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Items are matched by the visit-home string, not by a fixed index, so their order in the
		// dialog does not matter.
		for (int i = 0; i < dialog.getItems().length; i++) {
			if (dialog.getItems()[i].toString().equals(app.getString(R.string.mc_forum_visit_user_home))) {
				dialog.clickOnItem(i);
			}
		}
		final UserHomeFragmentActivity home = ForumTestSupport.startNext(UserHomeFragmentActivity.class);
		// The name field fills once the profile loads; comparing it with the expected nickname
		// also confirms the right user opened.
		waitFor("the profile", () -> nickname.equals(text(home, R.id.mc_forum_user_name_text)));
		return home;
	}

	/** The row of a list under the view that shows the text. */
	private static View listRow(View root, String text) {
		// Finds the TextView whose text equals the given one exactly, then climbs parents until
		// the view whose direct parent is a ListView, which is the row the list handles clicks
		// for; null when no such text is shown.
		View view = ForumTestSupport.find(root, TextView.class, shown -> text.equals(shown.getText().toString()));
		while (view != null && !(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The icon of the user's row in the screen's user list, then that user's home. */
	public static UserHomeFragmentActivity openUserFromList(Activity screen, String nickname) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.mc_forum_lv);
		// Waits for the list to fill before reading it, since the users arrive after the screen
		// starts.
		waitFor("the users", () -> wrapped(list).getCount() > 0);
		ListAdapter users = wrapped(list);
		// Indexes run over the wrapped adapter, so they count data rows only and getItem yields
		// the UserInfoModel of that row.
		for (int i = 0; i < users.getCount(); i++) {
			if (nickname.equals(((UserInfoModel) users.getItem(i)).getNickname())) {
				users.getView(i, null, list).findViewById(R.id.mc_forum_user_icon_img).performClick();
				final UserHomeFragmentActivity home = ForumTestSupport.startNext(UserHomeFragmentActivity.class);
				waitFor("the profile", () -> nickname.equals(text(home, R.id.mc_forum_user_name_text)));
				return home;
			}
		}
		// Reached only when no listed user has the nickname.
		throw new AssertionError(nickname + " not listed");
	}

	/** The forum home's user button, then the user home once the stand-in's profile shows. */
	public static UserHomeFragmentActivity openOwnHome() throws Exception {
		// The user button on the forum home's navigation bar opens the home of whoever is logged
		// in.
		ForumTestSupport.openForumHome().findViewById(R.id.mc_forum_nav_user_img).performClick();
		final UserHomeFragmentActivity home = ForumTestSupport.startNext(UserHomeFragmentActivity.class);
		// Waits for any non-empty name, since which nickname shows depends on the login.
		waitFor("the profile", () -> text(home, R.id.mc_forum_user_name_text).length() > 0);
		return home;
	}

	/**
	 * Reads the text a view shows; the id must belong to a TextView.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The title of the first topic the screen's list shows, once it has one. */
	private static String firstTopic(final Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.mc_forum_lv);
		// Waits until the wrapped adapter has a row, then reads its first item as a TopicModel.
		waitFor("the topics", () -> wrapped(list).getCount() > 0);
		return ((TopicModel) wrapped(list).getItem(0)).getTitle();
	}

	/**
	 * These lists carry header views, so ListView wraps their adapter in a HeaderViewListAdapter;
	 * unwrapping gives positions and items of the data alone.
	 */
	static ListAdapter wrapped(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
