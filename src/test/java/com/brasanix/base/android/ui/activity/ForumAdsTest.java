/*
 * Runs the forum's screens with the ad SDK against the shared ad server under the forum's app key.
 * The board list, a topic list, a topic and the publish screen must each show their ad. An app
 * ad's download must complete through the notification's retry after one refused attempt. With no
 * ads for the key, the board list's ad box must stay hidden. setUp resets both forum and ad SDK
 * state. adImage counts an image ad only once its drawable is a bitmap.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.ad.android.AdTestSupport.reports;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.ad.android.AdTestSupport;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.ui.activity.MCAdDownloadActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.TopicListFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The ads that the app's screens place, from the ad stand-in, under the forum's key.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAdsTest {

	/**
	 * The app key the forum's screens request ads with. Reports are filtered on it, and the no-ads
	 * test switches it on the server.
	 */
	private static final String FORUM_KEY = "pmp-forum-0001";

	private Application app;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		// Both resets are needed, because forum state and the ad SDK's singletons each outlive a
		// single test.
		AdTestSupport.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theBoardListATopicListATopicAndThePublishScreenShowTheirAds() throws Exception {
		final HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		waitFor("the board list's image ad", () -> adImage(home) != null);
		assertEquals(64, ((BitmapDrawable) adImage(home).getDrawable()).getBitmap().getWidth());
		// Ad 20 is the board list's image ad, and its impression is a track report of type 1.
		waitFor("its impression", () -> reports("track", "aid", "20", "type", "1") > 0);

		final TopicListFragmentActivity board = ForumTestSupport.openBoard("Silver");
		waitFor("the topic list's image ad", () -> adImage(board) != null);
		ListView topics = board.findViewById(R.id.mc_forum_lv);
		ListAdapter rows = ((HeaderViewListAdapter) topics.getAdapter()).getWrappedAdapter();
		// Row 0 of the wrapped adapter is a topic, and clicking it must start PostsActivity.
		rows.getView(0, null, topics).performClick();
		final PostsActivity topic = ForumTestSupport.startNext(PostsActivity.class);
		waitFor("the topic's big image ad", () -> topic.findViewById(R.id.mc_ad_one_long_img) != null);

		// Publishing needs a logged-in member, so the token is set before the publish screen
		// opens.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		final PublishTopicActivity publish = PublishTopicActivityTest.openPublish(R.id.mc_forum_publish_text,
				PublishTopicActivity.class);
		waitFor("the publish screen's keywords", () -> publish.findViewById(R.id.mc_ad_first_short_text) != null);
		// The publish screen shows keyword ads as short texts, and the first is expected to read
		// silver.
		assertEquals("silver", ((TextView) publish.findViewById(R.id.mc_ad_first_short_text)).getText().toString());
	}

	@Test
	public void tappingAnAppAdDownloadsItsApkAndARefusedDownloadOffersRetry() throws Exception {
		// The APK is written under external storage, and the download service is created and
		// started directly, as MCAdDownloadActivityTest does in its setUp.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildService(MCDownloadApkOSService.class).create().startCommand(0, 1);
		// The next request for silver-news.apk is refused once, so the first attempt fails and a
		// retry is offered.
		AdTestSupport.post("_refuseApk?name=silver-news.apk&times=1");
		final HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		waitFor("the board list's image ad", () -> adImage(home) != null);

		adImage(home).performClick();
		Intent landing = shadowOf(app).getNextStartedActivity();
		assertEquals(MCAdDownloadActivity.class.getName(), landing.getComponent().getClassName());
		// The landing intent carries position 1000, which the downAd report later repeats as po.
		assertEquals(1000, landing.getIntExtra("adPosition", -1));
		String apkUrl = AdTestSupport.download(landing);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the failure notice", () -> shadowOf(nm).size() == 1);
		View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, null);
		View retry = shown.findViewById(R.id.mc_ad_download_refresh_btn);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// The retried request succeeds, giving one downAd for ad 20 at position 1000 and the full
		// 96 KiB file.
		retry.performClick();
		waitFor("downAd", () -> reports("downAd", "ak", FORUM_KEY, "aid", "20", "po", "1000") == 1);
		assertEquals(96 * 1024, AdTestSupport.apkFile(apkUrl).length());
	}

	@Test
	public void withNoAdsForTheKeyTheAdBoxesStayHidden() throws Exception {
		// Marks the forum key adless on the server. The finally block restores its ads so later
		// tests on the shared server still get them.
		AdTestSupport.post("_noAds?ak=" + FORUM_KEY);
		try {
			final HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
			// Waits for the boards first, so the screen has fully loaded before the absence of an
			// ad is checked.
			waitFor("the boards", () -> {
				ExpandableListView boards = home.findViewById(R.id.mc_forum_lv);
				return boards != null && boards.getExpandableListAdapter() != null
						&& boards.getExpandableListAdapter().getGroupCount() > 0;
			});
			// The haveAd check must have reached the server. Finishing the AsyncTasks then lets
			// any ad fetch complete before asserting that nothing is shown.
			waitFor("haveAd", () -> reports("haveAd", "ak", FORUM_KEY) > 0);
			AdTestSupport.finishAsyncTasks();
			assertNull(adImage(home));
			// The ad box must be GONE, not merely empty.
			assertEquals(View.GONE, home.findViewById(R.id.mc_ad_box).getVisibility());
		} finally {
			AdTestSupport.post("_ads?ak=" + FORUM_KEY);
		}
	}

	/**
	 * Returns the view only once its drawable is a BitmapDrawable, so an image that has not loaded
	 * yet counts as absent.
	 */
	private static ImageView adImage(Activity screen) {
		ImageView image = screen.findViewById(R.id.mc_ad_img);
		return image != null && image.getDrawable() instanceof BitmapDrawable ? image : null;
	}
}
