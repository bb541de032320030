package com.brasanix.forum.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.brasanix.base.android.ui.activity.ReplyTopicActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;

import com.brasanix.base.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.db.HeartMsgDBUtil;
import com.brasanix.forum.android.db.MentionFriendDBUtil;
import com.brasanix.forum.android.db.JsonCacheDBUtil;
import com.brasanix.forum.android.db.ModeratorBoardDBUtil;
import com.brasanix.forum.android.db.NewFeedsDBUtil;
import com.brasanix.forum.android.db.PollPostsDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.db.TopicDraftDBUtil;
import com.brasanix.forum.android.model.BoardModel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.calvomex.metalPrice.AagPriceAct;
import com.calvomex.metalPrice.R;

import stubs.StandInServer;

/**
 * What the forum tests share: the forum stand-in as its seed file starts it, a fresh process,
 * and the seeded accounts' access (as a login leaves it on the device).
 */
public class ForumTestSupport {

	public static final long ADMIN = 1;
	public static final long MODERATOR = 2;
	public static final long MEMBER = 3;
	public static final String ADMIN_TOKEN = "token-admin";
	public static final String MODERATOR_TOKEN = "token-moderator";
	public static final String MEMBER_TOKEN = "token-member";

	/**
	 * Reloads the stand-in's seed; clears the singletons that would hold an earlier test's
	 * context, as a new process would start without them.
	 */
	public static void freshStart() throws Exception {
		StandInServer.ensureStarted();
		HttpURLConnection conn = (HttpURLConnection) new URL(StandInServer.BASE + "/forum/_reset").openConnection();
		InputStream in = conn.getInputStream();
		in.close();
		if (conn.getResponseCode() != 200) {
			throw new IOException("reset failed");
		}
		clear(SharedPreferencesDB.class, "sharedPreferencesDB");
		clear(ModeratorBoardDBUtil.class, "moderatorBoardDBUtil");
		clear(HeartMsgDBUtil.class, "heartMsgDBUtil");
		clear(MentionFriendDBUtil.class, "mentionFriendDBUtil");
		clear(JsonCacheDBUtil.class, "jsonCacheDBUtil");
		clear(NewFeedsDBUtil.class, "feedsDBUtil");
		clear(PollPostsDBUtil.class, "pollPostsDBUtil");
		clear(TopicDraftDBUtil.class, "topicDraftDBUtil");
		// the image loaders, each with an earlier test's images under the same addresses
		AsyncTaskLoaderImage.clearInstanceMap();
		clear(AsyncTaskLoaderImage.class, "asyncTaskLoadImage");
		// the topic screen an earlier test showed, which a reply sent now would refresh
		ReplyTopicActivity.setReplyRetrunDelegate(null);
	}

	public static void logIn(Context context, String accessToken) {
		SharedPreferencesDB prefs = SharedPreferencesDB.getInstance(context);
		prefs.saveUserAccess(accessToken);
		// a login also keeps the user's id, nickname and role
		if (ADMIN_TOKEN.equals(accessToken)) {
			prefs.saveUserInfo(ADMIN, "Admin", 8);
		} else if (MODERATOR_TOKEN.equals(accessToken)) {
			prefs.saveUserInfo(MODERATOR, "Mod", 4);
		} else if (MEMBER_TOKEN.equals(accessToken)) {
			prefs.saveUserInfo(MEMBER, "Member", 2);
		}
	}

	/** The forum home, as the app's start opens it: AagPriceAct, then the footbar's forum tab. */
	public static HomeTopicFragmentActivity openForumHome() {
		AagPriceAct aag = Robolectric.buildActivity(AagPriceAct.class).setup().get();
		aag.findViewById(R.id.tv_sns_tab).performClick();
		return startNext(HomeTopicFragmentActivity.class);
	}

	/**
	 * The board of that name, as the forum home's board list opens it (its row as the list's
	 * adapter draws it: the row may lie below the screen).
	 */
	public static TopicListFragmentActivity openBoard(String name) throws Exception {
		final HomeTopicFragmentActivity home = openForumHome();
		ExpandableListView[] boards = new ExpandableListView[1];
		waitFor("the boards", () -> (boards[0] = find(home.getWindow().getDecorView(), ExpandableListView.class,
				any -> true)) != null && boards[0].getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter adapter = boards[0].getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				if (name.equals(((BoardModel) adapter.getChild(group, child)).getBoardName())) {
					adapter.getChildView(group, child, false, null, boards[0]).performClick();
					return startNext(TopicListFragmentActivity.class);
				}
			}
		}
		throw new AssertionError("no board " + name);
	}

	/** The first view of that type under root (root included) that matches, depth first; null if none. */
	public static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
		if (type.isInstance(root) && match.test(type.cast(root))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Opens the activity that the app started last, as the system would, after checking that
	 * it is of the given class.
	 */
	public static <T extends Activity> T startNext(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup().visible().get();
	}

	/**
	 * Runs the main looper (where broadcasts and location fixes are delivered) until the
	 * condition holds, for at most 20 seconds.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
