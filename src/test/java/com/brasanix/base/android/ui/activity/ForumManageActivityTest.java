/*
 * Drives the forum's administration screens end to end under Robolectric. Each test first creates
 * a report, ban, shield, moderator role, closed account or announcement application through the
 * app's services or screens while logged in as a member or moderator. It then logs in as the
 * administrator, opens the manage screen from the user home, and checks what its lists show and
 * what their actions change. The only shared field is the Application, set in setUp after
 * ForumTestSupport.freshStart. The helpers that log in switch the current user, so the order of
 * calls decides who acts. The screen helpers wait until their screen finishes or answers before
 * returning.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.startNext;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.fragmentActivity.UserFriendsFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserHomeFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserHomeFragmentActivityTest;
import com.brasanix.base.android.ui.activity.widget.wheel.WheelView;
import com.brasanix.base.forum.android.util.MCForumErrorUtil;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The forum's management, as an administrator reaches it from the manage entry of their user
 * home: reports, bans and shields, moderators, and the approval of announcements.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumManageActivityTest {

	/**
	 * Set anew before each test and used by the helpers to log in and to read string resources.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The fresh start comes before the application is read, so each test begins from the state
		// freshStart builds.
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void reportsOfATopicAndAUserAreListedAndDismissingOneRemovesIt() throws Exception {
		// the member reports the moderator's topic and the moderator from the topic's menu
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The topic is published through the service rather than the publish screen, and as the
		// moderator, so the reported user is "Mod".
		PostsServiceImpl posts = new PostsServiceImpl(app);
		posts.publishTopic(1, "Cheap coins", posts.createPublishTopicJson("Buy here", "ß", "á", null, null, 0),
				false, 0, 0, "", 0);
		// The reports that follow are made as the member.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		PostsActivity topic = PostsActivityTest.openTopic("Cheap coins");
		report(topic, R.string.mc_forum_topic_function_report_topic, "Spam");
		report(topic, R.string.mc_forum_topic_function_report_user, "Rude");
		// The reason column shows the chosen reason in brackets, followed by the typed detail, for
		// example "[<vulgar speech label>]Spam".
		String vulgar = "[" + app.getString(R.string.mc_forum_vulgar_speech) + "]";

		Activity manage = openManage(ForumTestSupport.ADMIN_TOKEN);
		manage.findViewById(R.id.mc_forum_report_topic_manage_text).performClick();
		// startNext returns the activity that the click just started.
		Activity topics = startNext(ReportTopicManageActivity.class);
		AbsListView list = (AbsListView) topics.findViewById(R.id.mc_forum_lv);
		// waitFor polls the condition, and rows idles the main looper on each poll, so the
		// asynchronous load has a chance to land.
		waitFor("the reported topic", () -> rows(list) == 1);
		// Board 1's name appears in brackets on this list, while the banned list shows it without
		// brackets.
		assertEquals("[Silver]", text(row(list, 0), R.id.mc_forum_board_name_text));
		assertEquals("Member", text(row(list, 0), R.id.mc_forum_nick_name_text));
		assertEquals("Buy here", text(row(list, 0), R.id.mc_forum_topic_title_text));
		assertEquals(vulgar + "Spam", text(row(list, 0), R.id.mc_forum_reason_text));
		// Clicking a report row opens a dialog of actions, and chooseItem picks the dismiss action
		// by its label.
		row(list, 0).performClick();
		chooseItem(app.getString(R.string.mc_forum_cancel_report_user));
		waitFor("the dismissed report to leave", () -> rows(list) == 0);

		manage.findViewById(R.id.mc_forum_report_user_manage_text).performClick();
		Activity users = startNext(ReportUserManageActivity.class);
		// The title view carries the topic screen's id, so its text is what shows this is the user
		// report screen.
		assertEquals("Reported users", text(users.getWindow().getDecorView(), R.id.mc_forum_report_topic_manage));
		AbsListView userList = (AbsListView) users.findViewById(R.id.mc_forum_lv);
		waitFor("the reported user", () -> rows(userList) == 1);
		// In this layout the reported user's nickname sits in the view with the board-name id.
		assertEquals("Mod", text(row(userList, 0), R.id.mc_forum_board_name_text));
		assertEquals(vulgar + "Rude", text(row(userList, 0), R.id.mc_forum_reason_text));
		row(userList, 0).performClick();
		chooseItem(app.getString(R.string.mc_forum_cancel_report_user));
		waitFor("the dismissed report to leave", () -> rows(userList) == 0);
	}

	@Test
	public void aBannedMemberCannotPostOnTheBoardIsListedFoundByNicknameAndPostsAgainOnceLifted()
			throws Exception {
		// memberHome logs in as the administrator and opens the member's profile, which holds the
		// ban entry.
		memberHome().findViewById(R.id.mc_forum_banned_user_text).performClick();
		// Ticks only the first board and bans the member for 3 days with the reason "Spam".
		setBoards(startNext(UserBannedActivity.class), true, "3", "Spam");
		assertEquals("The user is banned", ShadowToast.getTextOfLatestToast());
		// The ban covers board 1 only: posting there returns the banned message, while board 2
		// still accepts the topic (null).
		assertEquals(app.getString(R.string.mc_forum_error_user_banned), postAsMember(1));
		assertNull(postAsMember(2));

		Activity manage = openManage(ForumTestSupport.ADMIN_TOKEN);
		manage.findViewById(R.id.mc_forum_banned_user_manage_text).performClick();
		BannedManageActivity banned = startNext(BannedManageActivity.class);
		assertEquals("Banned users", text(banned.getWindow().getDecorView(), R.id.mc_forum_title_text));
		AbsListView list = (AbsListView) banned.findViewById(R.id.mc_forum_lv);
		waitFor("the banned member", () -> rows(list) == 1);
		View member = row(list, 0);
		assertEquals("Member", text(member, R.id.mc_forum_user_name_text));
		assertEquals("Silver", text(member, R.id.mc_forum_board_text));
		assertEquals("Spam", text(member, R.id.mc_forum_reason_text));
		// The time column shows the start and end days. With "3" days typed, the end is today plus
		// 3 × 86400000 ms, so a ban started on day D reads "D to D+3".
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.format(new Date()) + " to " + day.format(new Date(System.currentTimeMillis() + 3 * 86400000L)),
				text(member, R.id.mc_forum_time_text));

		// Search matches nicknames and ignores case: the board name "silver" finds nothing, while
		// "EMB" finds "Member".
		search(banned, "silver");
		assertEquals(0, rows(list));
		search(banned, "EMB");
		assertEquals(1, rows(list));

		// the whole forum's list sets the member's bans: untick the board
		row(list, 0).findViewById(R.id.mc_forum_banned_cancel_btn).performClick();
		// The row's cancel button reopens the same ban screen. Unticking every board with empty
		// days and reason lifts the ban.
		setBoards(startNext(UserBannedActivity.class), false, "", "");
		assertEquals("The ban is lifted", ShadowToast.getTextOfLatestToast());
		assertNull(postAsMember(1));
	}

	@Test
	public void aShieldedMemberCannotPostOnTheBoardIsListedAndPostsAgainOnceLifted() throws Exception {
		memberHome().findViewById(R.id.mc_forum_shieled_text).performClick();
		// Shielding needs no days or reason, so both are left empty.
		setBoards(startNext(UserShieldedActivity.class), true, "", "");
		assertEquals("The user is shielded", ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.mc_forum_error_user_shielded), postAsMember(1));

		Activity manage = openManage(ForumTestSupport.ADMIN_TOKEN);
		manage.findViewById(R.id.mc_forum_shielded_user_manage_text).performClick();
		ShieldedManageActivity shielded = startNext(ShieldedManageActivity.class);
		AbsListView list = (AbsListView) shielded.findViewById(R.id.mc_forum_lv);
		waitFor("the shielded member", () -> rows(list) == 1);
		// An empty reason is listed as "No reason given".
		assertEquals("No reason given", text(row(list, 0), R.id.mc_forum_reason_text));
		search(shielded, "mem");
		assertEquals(1, rows(list));
		row(list, 0).findViewById(R.id.mc_forum_shielded_cancel_btn).performClick();
		setBoards(startNext(UserShieldedActivity.class), false, "", "");
		assertEquals("The shield is lifted", ShadowToast.getTextOfLatestToast());
		assertNull(postAsMember(1));
	}

	@Test
	public void daysThatAreNoNumberAndEmptyOrLongKeywordsAreRefused() throws Exception {
		memberHome().findViewById(R.id.mc_forum_banned_user_text).performClick();
		UserBannedActivity screen = startNext(UserBannedActivity.class);
		((EditText) screen.findViewById(R.id.mc_forum_days_edit)).setText("a week");
		screen.findViewById(R.id.mc_forum_submit_btn).performClick();
		assertEquals(app.getString(R.string.mc_forum_banned_days_error), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		openManage(ForumTestSupport.ADMIN_TOKEN).findViewById(R.id.mc_forum_banned_user_manage_text).performClick();
		BannedManageActivity banned = startNext(BannedManageActivity.class);
		// An empty search and a 12-character one are each refused with their own toast.
		search(banned, "");
		assertEquals(app.getString(R.string.mc_forum_no_keywords), ShadowToast.getTextOfLatestToast());
		search(banned, "Membermember");
		assertEquals(app.getString(R.string.mc_forum_keywords_length_warn), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMemberMadeModeratorOfABoardIsListedUntilCancelled() throws Exception {
		memberHome().findViewById(R.id.mc_forum_board_manage_text).performClick();
		// Position 2 is the board the moderator list later names "Chat".
		toggleBoard(startNext(ModeratorActivity.class), 2);
		assertEquals("The moderator's boards are saved", ShadowToast.getTextOfLatestToast());

		Activity manage = openManage(ForumTestSupport.ADMIN_TOKEN);
		manage.findViewById(R.id.mc_forum_board_manage_text).performClick();
		AbsListView list = (AbsListView) startNext(ModeratorManageActivity.class).findViewById(R.id.mc_forum_lv);
		// The list holds the seeded moderator "Mod" and the member. Their order is not assumed, so
		// the member's row is picked by name.
		waitFor("both moderators", () -> rows(list) == 2);
		View member = text(row(list, 0), R.id.mc_forum_user_name_text).equals("Member") ? row(list, 0) : row(list, 1);
		assertEquals("Chat", text(member, R.id.mc_forum_board_text));

		// The row's moderator button reopens the same board screen, and clicking position 2 again
		// unticks it.
		member.findViewById(R.id.mc_forum_moderator_btn).performClick();
		toggleBoard(startNext(ModeratorActivity.class), 2);
		// The manage entry is opened again, so the check reads a fresh list.
		manage.findViewById(R.id.mc_forum_board_manage_text).performClick();
		AbsListView again = (AbsListView) startNext(ModeratorManageActivity.class).findViewById(R.id.mc_forum_lv);
		waitFor("the moderator alone", () -> rows(again) == 1);
		assertEquals("Mod", text(row(again, 0), R.id.mc_forum_user_name_text));
	}

	@Test
	public void theAdministratorClosesAndDeletesTheMembersAccountFromTheirHome() throws Exception {
		UserHomeFragmentActivity member = memberHome();
		TextView close = (TextView) member.findViewById(R.id.mc_forum_accounts_close_text);
		close.performClick();
		// Confirms the dialog that the close entry opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the account closed", () -> "The account was closed".equals(ShadowToast.getTextOfLatestToast()));
		// After closing, the same entry offers to reopen the account.
		assertEquals("Reopen account", close.getText().toString());
		memberLogsIn(R.string.mc_forum_error_user_accounts_close);

		// memberLogsIn removed the stored access, so the administrator has to log in again before
		// the delete entry can be reached.
		member = memberHome();
		member.findViewById(R.id.mc_forum_accounts_delete_text).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the account deleted", () -> "The account was deleted".equals(ShadowToast.getTextOfLatestToast()));
		memberLogsIn(R.string.mc_forum_error_user_accounts_delete);
	}

	@Test
	public void aPassedAnnouncementIsShownAndARefusedOneDropped() throws Exception {
		// the moderator applies for an announcement from the Silver board's publish menu, for a year
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The board's publish button opens a menu that holds the announcement entry.
		Activity silver = ForumTestSupport.openBoard("Silver");
		silver.findViewById(R.id.mc_forum_publish_btn).performClick();
		silver.findViewById(R.id.mc_forum_publish_announce_text).performClick();
		PublishAnnounceActivity publish = startNext(PublishAnnounceActivity.class);
		PublishTopicActivityTest.text(publish, R.id.mc_forum_title_edit).setText("Silver fair");
		PublishTopicActivityTest.text(publish, R.id.mc_forum_content_edit).setText("Fair on Sunday");
		// Waits until the publish screen has finished looking up the location before submitting.
		waitFor("the location", () -> publish.locationComplete);
		publish.findViewById(R.id.mc_forum_end_time_btn).performClick();
		((WheelView) publish.findViewById(R.id.mc_forum_wheel1)).setCurrentItem(1);
		publish.findViewById(R.id.mc_forum_public_btn).performClick();
		// The screen finishes once the application has been sent.
		waitFor("the application", publish::isFinishing);

		Activity manage = openManage(ForumTestSupport.ADMIN_TOKEN);
		manage.findViewById(R.id.mc_forum_announce_text).performClick();
		AbsListView list = (AbsListView) startNext(AnnounceApplyManageActivity.class).findViewById(R.id.mc_forum_lv);
		// the seed's three waiting ones and the new one, the newest first
		waitFor("the waiting announcements", () -> rows(list) == 4);
		// The newest application is listed first, so the new one is row 0.
		View fair = row(list, 0);
		assertEquals("Silver fair", text(fair, R.id.mc_forum_apply_publish_announce_text));
		assertEquals("Mod", text(fair, R.id.mc_forum_user_name_text));
		assertEquals("Fair on Sunday", text(fair, R.id.mc_forum_topic_info_text));
		// Passing keeps the row in the list and shows its "already passed" label.
		fair.findViewById(R.id.mc_forum_announce_pass_btn).performClick();
		waitFor("passed", () -> row(list, 0).findViewById(R.id.mc_forum_announce_already_pass_text)
				.getVisibility() == View.VISIBLE);
		// Row 1 is one of the seeded applications.
		row(list, 1).findViewById(R.id.mc_forum_announce_no_pass_btn).performClick();
		waitFor("refused", () -> row(list, 1).findViewById(R.id.mc_forum_announce_not_pass_text)
				.getVisibility() == View.VISIBLE);
		assertEquals("Refused", ShadowToast.getTextOfLatestToast());
		manage.findViewById(R.id.mc_forum_announce_text).performClick();
		AbsListView again = (AbsListView) startNext(AnnounceApplyManageActivity.class).findViewById(R.id.mc_forum_lv);
		// On a fresh load, the passed and refused applications are gone: 4 − 2 = 2 still waiting.
		waitFor("the two still waiting", () -> rows(again) == 2);

		// the passed one heads the board's topics and opens as its announcement
		AbsListView topics = (AbsListView) ForumTestSupport.openBoard("Silver").findViewById(R.id.mc_forum_lv);
		// The passed announcement is the first row of the board's topics, and opening it starts
		// the announcement screen.
		waitFor("the board's topics", () -> rows(topics) > 0);
		row(topics, 0).performClick();
		AnnounceActivity announce = startNext(AnnounceActivity.class);
		waitFor("the announcement", () -> "Silver fair".equals(text(announce.getWindow().getDecorView(),
				R.id.mc_forum_announce_title_text)));
	}

	/** The manage screen, from the manage entry of the logged-in user's home. */
	private Activity openManage(String token) throws Exception {
		// Logs in first, so the home that opens belongs to the given token's user.
		ForumTestSupport.logIn(app, token);
		UserHomeFragmentActivityTest.openOwnHome().findViewById(R.id.mc_forum_user_manage_text).performClick();
		return startNext(ForumManageActivity.class);
	}

	/** The member's home, as the administrator finds them among the users to meet. */
	private UserHomeFragmentActivity memberHome() throws Exception {
		// Always acts as the administrator, whoever was logged in before.
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		UserHomeFragmentActivityTest.openOwnHome().findViewById(R.id.mc_forum_find_friends_text).performClick();
		return UserHomeFragmentActivityTest.openUserFromList(startNext(UserFriendsFragmentActivity.class), "Member");
	}

	/** The member logs in on the login screen, which shows the error and stays. */
	private void memberLogsIn(int error) throws Exception {
		// Removing the stored access logs the user out, so the navigation bar's user button leads
		// to the login screen.
		SharedPreferencesDB.getInstance(app).removeUserAccess();
		LoginActivity login = LoginActivityTest.openLogin(ForumTestSupport.openForumHome(), R.id.mc_forum_nav_user_img);
		LoginActivityTest.logIn(login, "member@pmp.example", "member123");
		waitFor("the refusal", () -> app.getString(error).equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the login screen open.
		assertFalse(login.isFinishing());
	}

	/** Reports from the topic's menu with the vulgar speech reason and the detail. */
	private static void report(PostsActivity topic, int menuItem, String detail) throws Exception {
		AbsListView posts = (AbsListView) topic.findViewById(R.id.mc_forum_lv);
		// Row 0 is the topic's first post, which carries the more button.
		row(posts, 0).findViewById(R.id.mc_forum_topic_more_btn).performClick();
		chooseItem(topic.getString(menuItem));
		ReportActivity report = startNext(ReportActivity.class);
		// The reason button shows the reasons, and the vulgar speech one is chosen.
		report.findViewById(R.id.mc_forum_report_reason_imgBtn).performClick();
		report.findViewById(R.id.mc_forum_vulgar_speech).performClick();
		((EditText) report.findViewById(R.id.mc_forum_report_detail_description_edit)).setText(detail);
		report.findViewById(R.id.mc_forum_report_submit_btn).performClick();
		// Confirms the dialog that submitting opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the report sent", report::isFinishing);
	}

	/** Ticks the first board alone, or none, gives the days and reason, and submits. */
	private void setBoards(UserBannedActivity screen, boolean first, String days, String reason)
			throws Exception {
		AbsListView boards = (AbsListView) screen.findViewById(R.id.mc_forum_board_lv);
		// Waits until the four boards are laid out. The loop below relies on exactly four rows.
		waitFor("the boards", () -> boards.getChildCount() == 4);
		for (int i = 0; i < 4; i++) {
			View mark = boards.getChildAt(i).findViewById(R.id.mc_forum_select_board_image);
			// Clicks a row only when its tick differs from the wanted state, which is ticked only
			// for row 0 when first is true. With first true, an unticked row 0 and a ticked row 2
			// are both clicked. With first false, every ticked row is clicked.
			if ((mark.getVisibility() == View.VISIBLE) != (first && i == 0)) {
				boards.performItemClick(boards.getChildAt(i), i, i);
			}
		}
		((EditText) screen.findViewById(R.id.mc_forum_days_edit)).setText(days);
		((EditText) screen.findViewById(R.id.mc_forum_reason_edit)).setText(reason);
		screen.findViewById(R.id.mc_forum_submit_btn).performClick();
		// The screen finishes once the measure has been saved.
		waitFor("the measure saved", screen::isFinishing);
	}

	/** Ticks or unticks the board at the position, then saves. */
	private void toggleBoard(ModeratorActivity screen, int position) throws Exception {
		// Unlike setBoards, this does not read the current tick. A click always flips it, so
		// calling twice with the same position undoes the first call.
		AbsListView grid = (AbsListView) screen.findViewById(R.id.mc_forum_board_view);
		waitFor("the boards", () -> grid.getChildCount() == 4);
		// Passes the position as both the position and the id of the clicked item.
		grid.performItemClick(grid.getChildAt(position), position, position);
		screen.findViewById(R.id.mc_forum_save_btn).performClick();
		waitFor("the boards saved", screen::isFinishing);
	}

	/** Searches the nicknames of the list for the keywords and waits for the answer. */
	private static void search(BaseBannedShieldedManageActivity screen, String keywords) throws Exception {
		((EditText) screen.findViewById(R.id.mc_forum_search_edit)).setText(keywords);
		screen.findViewById(R.id.mc_forum_search_btn).performClick();
		AbsListView list = (AbsListView) screen.findViewById(R.id.mc_forum_lv);
		// the list's pull-down header shows while it loads (its first row, closed above the top)
		waitFor("the search", () -> list.getAdapter().getView(0, null, list).getPaddingTop() < 0);
	}

	/** What a topic the member publishes on the board gets back: null, or the shown error. */
	private String postAsMember(long boardId) {
		// Logs in as the member, so the caller's logged-in user changes.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		String content = posts.createPublishTopicJson("Hello", "ß", "á", new ArrayList<>(), null, 0);
		// A null error means the topic was published. Otherwise the error code is turned into the
		// message the app would show, so it can be compared with string resources.
		String error = posts.publishTopic(boardId, "Hi", content, false, 0, 0, "", 0);
		return error == null ? null : MCForumErrorUtil.convertErrorCode(app, error);
	}

	/**
	 * Clicks the latest dialog's item whose text equals the label. If no item matches, it throws
	 * an AssertionError that names the label, so a missing action fails the test.
	 */
	private static void chooseItem(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (label.equals(items[i].toString())) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** The rows the list's adapter holds, its header and footer left out. */
	private static int rows(AbsListView list) {
		// Idles the main looper so that updates posted to the adapter land before the count is
		// taken. The list is assumed to be a ListView.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// For example, an adapter count of 3 with one header and one footer gives 1 row.
		return list.getAdapter().getCount() - ((android.widget.ListView) list).getHeaderViewsCount()
				- ((android.widget.ListView) list).getFooterViewsCount();
	}

	/**
	 * Maps a data position to a child view: position + headers − first visible position. For
	 * position 0, one header and the list at its top, this is child 1. Only rows currently on
	 * screen can be reached.
	 */
	private static View row(AbsListView list, int position) {
		return list.getChildAt(position + ((android.widget.ListView) list).getHeaderViewsCount()
				- list.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
