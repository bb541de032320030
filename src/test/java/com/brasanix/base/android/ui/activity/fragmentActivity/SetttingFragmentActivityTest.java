/*
 * Robolectric tests that open the forum's settings screen from the member's own home and check
 * what each settings button does: the reply-notice flag against heart-beat notifications, picture
 * mode against topic-list thumbnails, clearing the cache, the update check, the about screen and
 * logging out. Before each test, setUp runs ForumTestSupport.freshStart and logs the member in.
 * openSettings must run before click, because click looks its views up on the settings field that
 * openSettings sets. Services the screens start are not run on their own here, so started takes
 * the last start intent of a service and Robolectric's ServiceController runs it.
 */
package com.brasanix.base.android.ui.activity.fragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.HomeTopicListAdapter;
import com.brasanix.base.android.ui.activity.receiver.HeartBeatReceiver;

import com.brasanix.base.android.ui.activity.AboutActivity;
import com.brasanix.base.forum.android.util.MCResource;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.os.service.helper.HeartBeatOSServiceHelper;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.update.android.os.service.UpdateNoticeOSService;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import stubs.StandInServer;

/**
 * The forum's settings, as the own user home's settings button opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SetttingFragmentActivityTest {

	private Application app;
	/**
	 * Stays null until openSettings sets it; each test sets it again because JUnit makes a new
	 * instance for every test.
	 */
	private SetttingFragmentActivity settings;

	@Before
	public void setUp() throws Exception {
		// The login comes after freshStart, so each test begins logged in on the state freshStart
		// sets up.
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
	}

	@Test
	public void theReplyFlagDecidesWhetherTheHeartBeatsReplyNoticeNotifies() throws Exception {
		// the member replies to the administrator's topic
		PostsServiceImpl posts = new PostsServiceImpl(app);
		// Takes the first topic that getTopicList(2, 1, 10) returns; the member replies to it so
		// the administrator has one unread reply.
		long topicId = posts.getTopicList(2, 1, 10).get(0).getTopicId();
		assertNull(posts.replyTopic(2, topicId, posts.createPublishTopicJson("Fifty to one", "\u00df", "\u00e1",
				null, null, 0), "", -1, false, 0, 0, 0, null, 0));
		// The administrator opens the settings, because the reply the member just posted is the
		// one unread reply that heartBeat expects to count.
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		openSettings();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Each click flips the flag. The first click turning it off shows the flag starts out on
		// after freshStart.
		click("mc_forum_user_reply_notification_flag_btn");
		assertFalse(SharedPreferencesDB.getInstance(app).getReplyNotificationFlag());
		heartBeat();
		// With the flag off, heartBeat still counts one reply, yet nothing is posted under
		// REPLY_NOTICE_NUM_ID.
		assertNull(shadowOf(notices).getNotification(HeartBeatReceiver.REPLY_NOTICE_NUM_ID));

		click("mc_forum_user_reply_notification_flag_btn");
		assertTrue(SharedPreferencesDB.getInstance(app).getReplyNotificationFlag());
		heartBeat();
		assertNotNull(shadowOf(notices).getNotification(HeartBeatReceiver.REPLY_NOTICE_NUM_ID));
	}

	@Test
	public void withPicturesOffTheTopicListShowsNoThumbnails() throws Exception {
		PostsServiceImpl posts = new PostsServiceImpl(app);
		File png = new File(app.getCacheDir(), "photo.png");
		// Writes a 40 by 30 PNG and uploads it. The returned path goes into the topic's content
		// between the marker characters, so the topic has a picture that can give a thumbnail.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		String path = posts.uploadImage(png.getAbsolutePath());
		assertNull(posts.publishTopic(3, "Silver bars", posts.createPublishTopicJson(
				"My stack\n\u00df\u00e1" + path + "\u00df", "\u00df", "\u00e1", null, null, 0), false, 0, 0, null, 0));

		openSettings();
		// Here the first click turns picture mode on, so that flag starts out off.
		click("mc_forum_pic_mode_btn");
		assertTrue(SharedPreferencesDB.getInstance(app).getPicModeFlag());
		ListView topics = newTopics();
		final ImageView shown = newestThumbnail(topics);
		// The thumbnail loads after the row is drawn, so the test waits until it no longer shows
		// the placeholder drawable.
		ForumTestSupport.waitFor("the thumbnail", () -> !isPlaceholder(shown));

		click("mc_forum_pic_mode_btn");
		assertFalse(SharedPreferencesDB.getInstance(app).getPicModeFlag());
		// the list draws its rows again
		ImageView hidden = newestThumbnail(topics);
		// Runs any work the row posted to the main looper, so a late image load would show up
		// before the placeholder check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(isPlaceholder(hidden));
	}

	@Test
	public void clearCacheEmptiesTheImageAndAudioCaches() throws Exception {
		openSettings();
		File images = new File(MCLibIOUtil.getImageCachePath(app));
		// The image cache gets a file and a subdirectory holding a file, and the audio cache gets
		// one file. An empty listing afterwards therefore means the nested directory was removed
		// too.
		new FileOutputStream(new File(images, "a1b2c3")).close();
		new File(images, "publish").mkdirs();
		new FileOutputStream(new File(images, "publish/draft.jpg")).close();
		new FileOutputStream(new File(MCLibIOUtil.getAudioCachePath(app), "clip.amr")).close();

		click("mc_forum_clear_cache_btn");
		assertEquals(0, images.list().length);
		assertEquals(0, new File(MCLibIOUtil.getAudioCachePath(app)).list().length);
		assertEquals("The cache is cleared.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkForUpdateSaysSoWithNoneNewerAndOffersTheNewerOne() throws Exception {
		openSettings();
		click("mc_forum_update_btn");
		// The click only starts UpdateNoticeOSService, so the test runs the check itself before
		// waiting for the toast.
		runUpdateCheck();
		ForumTestSupport.waitFor("the answer", () -> "You have the newest version.".equals(ShadowToast.getTextOfLatestToast()));

		// Opening this URL on the test server sends the request, and the stream is closed unread.
		// After it, the second check finds version 2.0, as the assertions below expect.
		InputStream in = new URL(StandInServer.BASE
				+ "/forum/_appVersion?forumKey=pmp-forum-0001&versionCode=2&versionName=2.0").openStream();
		in.close();
		// Clears the earlier toast so the final assertNull proves the second check showed none.
		ShadowToast.reset();
		click("mc_forum_update_btn");
		// Keeps the progress dialog before the check runs, so the wait below can see it close.
		final AlertDialog checking = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Checking for a new version…", shadowOf(checking).getMessage().toString());
		runUpdateCheck();
		ForumTestSupport.waitFor("the answer", () -> !checking.isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("Version 2.0 can be downloaded now.", shadowOf(offer).getMessage().toString());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheForumsAboutAndHidesTheEmptyRow() throws Exception {
		openSettings();
		click("mc_forum_about_btn");
		final AboutActivity about = ForumTestSupport.startNext(AboutActivity.class);
		// The about data arrives after the screen opens, so the test polls until the description
		// text is filled.
		ForumTestSupport.waitFor("the about data", () -> text(about, "mc_forum_desc_text").length() > 0);
		assertEquals("The Precious Metal Price forum: talk about silver, gold and the markets.",
				text(about, "mc_forum_desc_text"));
		assertEquals("Email: forum@pmp.example", text(about, "mc_forum_about_email_text"));
		assertEquals("Web site: http://pmp.example/", text(about, "mc_forum_about_web_text"));
		assertEquals("QQ: 10001", text(about, "mc_forum_aboout_qq_text"));
		assertEquals("Sina Weibo", text(about, "mc_forum_about_webo_qq_text"));
		assertEquals("Tencent Weibo", text(about, "mc_forum_about_weibo_sina_text"));
		// the stand-in's forum has no phone number: its row and line are hidden
		assertEquals(View.GONE, view(about, "mc_forum_about_tel_text").getVisibility());
		assertEquals(View.GONE, view(about, "mc_forum_line5").getVisibility());
		// Only line5 goes with the hidden phone row; line4 stays visible.
		assertEquals(View.VISIBLE, view(about, "mc_forum_line4").getVisibility());
	}

	@Test
	public void logoutAfterItsConfirmationLeavesTheUserLoggedOut() throws Exception {
		openSettings();
		click("mc_forum_logout_btn");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Log out of the forum?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted, which must finish the settings screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());

		HomeTopicFragmentActivity home = ForumTestSupport.startNext(HomeTopicFragmentActivity.class);
		// On the home screen, the user button now opens the login screen, which shows the user is
		// logged out.
		view(home, "mc_forum_nav_user_img").performClick();
		ForumTestSupport.startNext(UserLoginFragmentActivity.class);
	}

	/** The forum home's user button, then the own home's settings button. */
	private void openSettings() throws Exception {
		UserHomeFragmentActivityTest.openOwnHome().findViewById(R.id.mc_forum_setting_btn).performClick();
		settings = ForumTestSupport.startNext(SetttingFragmentActivity.class);
	}

	/** One beat of the heart beat service (one unread reply), delivered to the screens' receivers. */
	private void heartBeat() throws Exception {
		// Counts heart-beat notify broadcasts and skips those whose netCheck extra is true.
		final List<Intent> counts = new ArrayList<Intent>();
		BroadcastReceiver counter = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!intent.getBooleanExtra("netCheck", false)) {
					counts.add(intent);
				}
			}
		};
		app.registerReceiver(counter, new IntentFilter(app.getPackageName() + ".forum.service.heart.beat.notify"));
		HeartBeatOSServiceHelper.startHeartBeatService(app, 7);
		// Builds the service with the intent that startHeartBeatService just issued, then calls
		// onStartCommand once.
		ServiceController<HeartMsgOSService> beat = Robolectric.buildService(HeartMsgOSService.class,
				started(HeartMsgOSService.class)).create().startCommand(0, 1);
		try {
			ForumTestSupport.waitFor("a heart beat", () -> !counts.isEmpty());
		} finally {
			beat.destroy();
			app.unregisterReceiver(counter);
		}
		// The default of -1 makes a broadcast that lacks reply_notice_num fail the check for 1.
		assertEquals(1, counts.get(0).getIntExtra("reply_notice_num", -1));
	}

	/** The list of a forum home's new-topics tab, once it shows topics. */
	private ListView newTopics() throws Exception {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		final AtomicReference<ListView> list = new AtomicReference<ListView>();
		ForumTestSupport.waitFor("the new topics", () -> {
			list.set(ForumTestSupport.find(home.getWindow().getDecorView(), ListView.class,
					shown -> shown.getAdapter() instanceof HeaderViewListAdapter
							&& topics(shown) instanceof HomeTopicListAdapter && topics(shown).getCount() > 0));
			return list.get() != null;
		});
		return list.get();
	}

	/** The thumbnail of the newest topic's row, as the list draws it. */
	private ImageView newestThumbnail(ListView list) {
		// Passing null as the convertView builds a new row, so the row reflects the current
		// picture flag and not a recycled view.
		View row = topics(list).getView(0, null, list);
		// Checks that row 0 is the topic with the uploaded picture before its thumbnail is read.
		assertEquals("Silver bars", text(row, "mc_forum_topic_title_text"));
		return (ImageView) row.findViewById(MCResource.getInstance(app).getViewId("mc_forum_thumbnail_img"));
	}

	private boolean isPlaceholder(ImageView image) {
		// Compares the resource id the drawable was created from with mc_forum_x_img.
		return shadowOf(image.getDrawable()).getCreatedFromResId() == MCResource.getInstance(app).getDrawableId("mc_forum_x_img");
	}

	private static ListAdapter topics(ListView list) {
		// Assumes the list's adapter is a HeaderViewListAdapter; newTopics only returns lists for
		// which that holds.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The update check that the button started, run as the system would run the service. */
	private void runUpdateCheck() {
		Robolectric.buildService(UpdateNoticeOSService.class, started(UpdateNoticeOSService.class))
				.create().startCommand(0, 1);
	}

	/** The last start of the given service (the screens start others as they open). */
	private Intent started(Class<?> service) {
		Intent found = null;
		// Drains the queue of started services and keeps the last match, or returns null if there
		// is none. Because the queue is drained, a later call sees only starts made after this
		// one, so the second update check finds the second start.
		for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
			if (next.getComponent().getClassName().equals(service.getName())) {
				found = next;
			}
		}
		return found;
	}

	private void click(String name) {
		view(settings, name).performClick();
		// Idles the main looper after every click, so the posted effects of the click are done
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View view(android.app.Activity activity, String name) {
		// Looks the view id up by name through MCResource at run time, not through R.
		return activity.findViewById(MCResource.getInstance(activity).getViewId(name));
	}

	private static String text(android.app.Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	private static String text(View row, String name) {
		return ((TextView) row.findViewById(MCResource.getInstance(row.getContext()).getViewId(name))).getText().toString();
	}
}
