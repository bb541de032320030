/*
 * Drives the forum's topic screen end to end under Robolectric with native graphics: each test
 * seeds content through PostsServiceImpl while logged in under a chosen token, then opens the
 * topic from the home screen's new-topics tab and acts on its rows, menus and follow-up screens.
 * The helpers near the end share one chain: openTopic reaches the PostsActivity, listOf and
 * adapterOf find its list, and row scrolls to a post so its view exists before it is read. Every
 * test starts from ForumTestSupport.freshStart, so topics and logins from an earlier test are not
 * carried over. Waits go through waitFor because loads, votes and toasts arrive asynchronously.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.find;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.adapter.HomeTopicListAdapter;
import com.brasanix.base.android.ui.activity.adapter.ImageViewerFragmentAdapter;
import com.brasanix.base.android.ui.activity.adapter.PostsListAdapter;
import com.brasanix.base.android.ui.activity.fragment.ImageViewerFragment;
import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.ImageViewerFragmentActivity;
import com.brasanix.base.android.ui.activity.service.MediaService;
import com.brasanix.base.android.ui.widget.gifview.GifView;
import com.brasanix.base.forum.android.util.AudioCache;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ReportModel;
import com.brasanix.forum.android.model.SoundModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.ReportServiceImpl;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.calvomex.metalPrice.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.StandInServer;

/**
 * A topic and its replies, opened from the forum home's new topics as a user would. Images decode
 * with native graphics, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostsActivityTest {

	/** the Silver board, which the seeded moderator manages */
	private static final long SILVER = 1;

	private Application app;
	private PostsServiceImpl service;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		// Held as a field because the services, preferences and string lookups all need this
		// Application.
		app = RuntimeEnvironment.getApplication();
		// Every seeding helper publishes or replies through this one service, so each call acts as
		// whoever logged in last.
		service = new PostsServiceImpl(app);
	}

	@Test
	public void aTopicShowsItsTextImagesAndRepliesAndTheSecondPageLoads() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		String first = upload(40, 30);
		String second = upload(20, 20);
		// Two uploaded image paths sit between the text pieces, which the layout check below
		// expects as four children: text, image, image, text.
		long topicId = publish("Coins and bars", "Which do you keep?\n\u00df\u00e1" + first + "\u00df\u00df\u00e1" + second
				+ "\u00df\nBoth, I think");
		// With 21 replies, the first page holds the topic row plus 20 replies (21 adapter entries)
		// and the second page holds only reply 21.
		for (int i = 1; i <= 21; i++) {
			reply(topicId, "Reply " + i);
		}
		// Turned on before the screen opens so the posts render with their images shown.
		SharedPreferencesDB.getInstance(app).setPicModeFlag(true);

		PostsActivity posts = openTopic("Coins and bars");
		ListView list = listOf(posts);
		assertEquals(21, adapterOf(list).getCount());
		View topic = row(list, 0);
		assertEquals("Coins and bars", text(topic, R.id.mc_forum_topic_title_text));
		LinearLayout content = (LinearLayout) topic.findViewById(R.id.mc_forum_topic_content_layout);
		assertEquals(4, content.getChildCount());
		assertEquals("Which do you keep?", text(content.getChildAt(0), R.id.mc_forum_topic_info_text));
		ImageView image = (ImageView) content.getChildAt(1).findViewById(R.id.mc_forum_topic_info_img);
		// The image decodes asynchronously, so its drawable is polled until it reports the
		// uploaded width of 40.
		waitFor("the first image", () -> image.getDrawable().getIntrinsicWidth() == 40);
		assertEquals("Both, I think", text(content.getChildAt(3), R.id.mc_forum_topic_info_text));
		View reply = row(list, 1);
		assertEquals("Member", text(reply, R.id.mc_forum_reply_user_text));
		assertEquals("#1", text(reply, R.id.mc_forum_reply_lab_text));
		assertEquals("Reply 1", replyText(reply));

		posts.getPagerBar().getView().findViewById(R.id.mc_forum_next_page_btn).performClick();
		// The adapter is replaced by the next page's posts, so the count falls from 21 to 1.
		waitFor("the second page", () -> adapterOf(list).getCount() == 1);
		assertEquals("Reply 21", replyText(row(list, 0)));
		assertEquals("#21", text(row(list, 0), R.id.mc_forum_reply_lab_text));
	}

	@Test
	public void aVoteShowsTheNewCountsAndAVoteWithNoOptionWarns() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		service.publishPollTopic(SILVER, "Best metal", service.createPublishTopicJson("Pick one", "\u00df", "\u00e1",
				null, null, 0), 1, 0, service.createPublishPollTopicJson(Arrays.asList("Silver", "Gold")), 0, 0, 0, null, 0);
		// The poll was just published, so it is the first entry of the Silver board's list.
		long topicId = service.getTopicList(SILVER, 1, 10).get(0).getTopicId();
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// The moderator votes first, so the member later sees the second option already at 100%.
		service.getUserPolls(SILVER, topicId, 2);
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);

		PostsActivity posts = openTopic("Best metal");
		View topic = row(listOf(posts), 0);
		ViewGroup options = (ViewGroup) topic.findViewById(R.id.mc_forum_poll_select_layout);
		assertEquals(2, options.getChildCount());
		assertEquals("100%", text(options.getChildAt(1), R.id.mc_forum_vote_rs_text));
		View submit = topic.findViewById(R.id.mc_froum_poll_submit_btn);
		submit.performClick();
		// Submitting with no option ticked shows this toast and sends no vote.
		assertEquals(app.getString(R.string.mc_forum_poll_select), ShadowToast.getTextOfLatestToast());

		options.getChildAt(0).findViewById(R.id.mc_froum_select_box).performClick();
		submit.performClick();
		// After the member votes for the first option there is one vote on each side, so each
		// option shows 50%.
		waitFor("the counts", () -> "50%".equals(text(options.getChildAt(0), R.id.mc_forum_vote_rs_text)));
		assertEquals("50%", text(options.getChildAt(1), R.id.mc_forum_vote_rs_text));
		// The submit button is hidden once the member has voted.
		assertEquals(View.GONE, submit.getVisibility());
	}

	@Test
	public void aFavouriteIsAddedThenTakenAway() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		FavoriteServiceImpl favorites = new FavoriteServiceImpl(app);
		PostsActivity posts = openTopic("Gold and silver ratio");
		View favourite = row(listOf(posts), 0).findViewById(R.id.mc_forum_topic_favorite_btn);

		favourite.performClick();
		// The server's favourite list is checked only after the success toast, because the add
		// finishes asynchronously.
		waitForToast(R.string.mc_forum_add_favorit_succ);
		assertEquals("Gold and silver ratio", favorites.getUserFavoriteList(1, 10).get(0).getTitle());
		// The button is re-enabled only after the first request finishes, so a click before then
		// would not issue the removal.
		waitFor("the button back", favourite::isEnabled);
		favourite.performClick();
		waitForToast(R.string.mc_forum_cancel_favorit_succ);
		assertTrue(favorites.getUserFavoriteList(1, 10).isEmpty());
	}

	@Test
	public void sharingTheTopicSendsItsTextBySmsAndToTheChosenSites() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		PostsActivity posts = openTopic("Gold and silver ratio");
		row(listOf(posts), 0).findViewById(R.id.mc_forum_topic_share_btn).performClick();

		MCShareAppActivity share = ForumTestSupport.startNext(MCShareAppActivity.class);
		GridView sites = (GridView) share.findViewById(R.id.mcShareSitesGridView);
		// The sites grid fills asynchronously, so it is polled until it holds its 5 entries.
		waitFor("the share sites", () -> sites.getChildCount() == 5);
		// The share text is the title wrapped in # marks, a newline, then the topic's text.
		String text = "#Gold and silver ratio#\nWhat ratio do you watch before switching metals?";
		EditText content = (EditText) share.findViewById(R.id.mcShareContentEditText);
		assertEquals(text, content.getText().toString());
		// Expanding shows the extra buttons, the SMS one among them.
		share.findViewById(R.id.mcShareExpandImage).performClick();
		share.findViewById(R.id.mcShareSmsBtn).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body starts with the share text, so anything appended after it is not checked.
		assertTrue(sms.getStringExtra("sms_body").startsWith(text));

		share.findViewById(R.id.mcSharePublishBtn).performClick();
		waitForToast(R.string.mc_share_share_succ);
		JSONArray shares = new JSONArray(get(StandInServer.BASE + "/share/_shares"));
		// The last entry is read because earlier shares may already be listed at
		// StandInServer.BASE.
		JSONObject sent = shares.getJSONObject(shares.length() - 1);
		assertEquals(SharedPreferencesDB.getInstance(app).getForumKey(), sent.getString("ak"));
		assertEquals(text, sent.getString("content"));
		assertEquals(app.getString(R.string.mc_share_download_url), sent.getString("shareUrl"));
	}

	@Test
	public void aReplyReportedWithAReasonReachesTheReports() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		long topicId = service.getTopicList(SILVER, 1, 10).get(0).getTopicId();
		// The admin's reply lands after any existing replies on the Silver board's first topic;
		// row 2 is checked below to be this reply through the report's content.
		reply(topicId, "Sell everything now");
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		PostsActivity posts = openTopic("Welcome to the Silver board");
		row(listOf(posts), 2).findViewById(R.id.mc_forum_reply_more_btn).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.mc_forum_topic_function_report_topic), menu.getListView().getAdapter().getItem(0));
		shadowOf(menu).clickOnItem(0);

		ReportActivity report = ForumTestSupport.startNext(ReportActivity.class);
		report.findViewById(R.id.mc_forum_report_submit_btn).performClick();
		// Submitting with no reason shows this toast, and the latest dialog is still the menu, so
		// no confirmation was opened.
		assertEquals(app.getString(R.string.mc_forum_select_report_reason_str), ShadowToast.getTextOfLatestToast());
		assertEquals(menu, ShadowAlertDialog.getLatestAlertDialog());
		report.findViewById(R.id.mc_forum_report_reason_imgBtn).performClick();
		report.findViewById(R.id.mc_forum_vulgar_speech).performClick();
		((EditText) report.findViewById(R.id.mc_forum_report_detail_description_edit)).setText("rude");
		report.findViewById(R.id.mc_forum_report_submit_btn).performClick();
		// The confirmation dialog must be accepted before the report is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.mc_forum_report_succ);
		assertTrue(report.isFinishing());

		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		ReportModel reported = new ReportServiceImpl(app).getReportTopicList(1, 10).get(0);
		assertEquals(2, reported.getType());
		assertEquals("Sell everything now", reported.getContent());
		// The stored reason is the chosen reason's label in brackets, followed by the typed
		// detail.
		assertEquals("[Vulgar language]rude", reported.getInformantList().get(0).getReason());
	}

	@Test
	public void theModeratorSetsTopEssenceCloseAndDeletesWhichAMemberIsNotOffered() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		long topicId = publish("Coin shop tips", "Ask for the spot price first");
		PostsActivity posts = openTopic("Coin shop tips");
		// A member who wrote the topic is offered only Repost and Delete.
		assertEquals("[Repost, Delete]", menu(posts).toString());

		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// the topic opened again, from the same row
		PostsActivity again = Robolectric.buildActivity(PostsActivity.class, posts.getIntent()).setup().visible().get();
		waitFor("the topic's posts", () -> adapterOf(listOf(again)).getCount() > 0);
		posts = again;
		// The moderator's menu adds pinning, essence, closing and a permanent delete.
		assertEquals("[Repost, Pin to top, Mark as essence, Close, Delete, Delete for good]", menu(posts).toString());
		choose(posts, R.string.mc_forum_top);
		waitForToast(R.string.mc_forum_set_top);
		choose(posts, R.string.mc_forum_add_essence);
		waitForToast(R.string.mc_forum_set_essence_suess);
		choose(posts, R.string.mc_forum_close);
		// Closing asks for confirmation before the request is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.mc_forum_close_suess);
		TopicModel topic = service.getPosts(SILVER, topicId, 1, 20).get(0).getTopic();
		assertEquals(1, topic.getTop());
		assertEquals(1, topic.getEssence());
		assertEquals(2, topic.getStatus());
		// Each moderation entry flips to its undo form once applied.
		assertEquals("[Repost, Unpin, Remove essence, Reopen, Delete, Delete for good]", menu(posts).toString());

		choose(posts, R.string.mc_forum_topic_function_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.mc_forum_delete_topic_succ);
		// After the delete, the board's newest topic is again the welcome topic.
		assertEquals("Welcome to the Silver board", service.getTopicList(SILVER, 1, 10).get(0).getTitle());
	}

	@Test
	public void anImageOpensTheViewerTheNextPagesInAndSaveCopiesItToTheGallery() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		String first = upload(40, 30);
		String second = upload(20, 20);
		publish("Two bars", "\u00df\u00e1" + first + "\u00df\u00df\u00e1" + second + "\u00df");
		SharedPreferencesDB.getInstance(app).setPicModeFlag(true);
		PostsActivity posts = openTopic("Two bars");
		ViewGroup content = (ViewGroup) row(listOf(posts), 0).findViewById(R.id.mc_forum_topic_content_layout);
		ImageView firstImage = (ImageView) content.getChildAt(0).findViewById(R.id.mc_forum_topic_info_img);
		ImageView secondImage = (ImageView) content.getChildAt(1).findViewById(R.id.mc_forum_topic_info_img);
		// the user sees the post's images before tapping one
		waitFor("the post's images", () -> firstImage.getDrawable().getIntrinsicWidth() == 40
				&& secondImage.getDrawable().getIntrinsicWidth() == 20);
		firstImage.performClick();

		ImageViewerFragmentActivity viewer = ForumTestSupport.startNext(ImageViewerFragmentActivity.class);
		ImageViewerFragmentAdapter pages = (ImageViewerFragmentAdapter) viewer.getViewPager().getAdapter();
		// The viewer gets a page for each image of the post, starting at the tapped one.
		assertEquals(2, pages.getCount());
		assertEquals(0, viewer.getViewPager().getCurrentItem());
		viewer.getViewPager().setCurrentItem(1);
		ImageViewerFragment next = (ImageViewerFragment) pages.getItem(1);
		// The page's view and drawable are filled asynchronously, so both are polled before the
		// width is read.
		waitFor("the next image", () -> next.getImageView() != null && next.getImageView().getDrawable() != null);
		assertEquals(20, next.getImageView().getDrawable().getIntrinsicWidth());
		assertTrue(next.getImageUrl().endsWith(second));

		viewer.findViewById(R.id.mc_forum_img_download).performClick();
		waitForToast(R.string.mc_forum_add_to_sys_gallery_succ);
		// The saved copy is named after the uploaded path with .jpg appended, in the public
		// Pictures folder.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				second + ".jpg");
		assertTrue(saved.toString(), saved.isFile());
		assertEquals(20, ImageIO.read(saved).getWidth());
	}

	@Test
	public void aVoicePieceShowsItsLengthAndPlaysAsFarAsTheHostAllows() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		File amr = new File(app.getCacheDir(), "voice.amr");
		// The clip holds only a short header line, so the upload accepts it and the player refuses
		// it later.
		Files.write(amr.toPath(), "#!AMR\n".getBytes("US-ASCII"));
		String voice = service.uploadAudio(amr.getAbsolutePath());
		service.publishTopic(SILVER, "Market talk", service.createPublishTopicJson("Listen", "\u00df", "\u00e1", null,
				voice, 12), false, 0, 0, null, 0);
		PostsActivity posts = openTopic("Market talk");
		View topic = row(listOf(posts), 0);
		View play = topic.findViewById(R.id.mc_forum_topic_play_stauts_img);
		View voiceRow = (View) play.getParent();
		// The length given at publishing, 12, is shown as 12 with a trailing inch mark.
		assertEquals("12\"", text(voiceRow, R.id.mc_forum_topic_time_text));

		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each media player created from now on has its shadow collected, so its stream type can
		// be read after the service uses it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ServiceController<MediaService> media = play(null, play);
		// the host plays no sound: the clip downloads, the player refuses it, the row is idle again
		SoundModel sound = null;
		for (TopicContentModel piece : adapterOf(listOf(posts)).getTopicContentList()) {
			// The last content piece of type 5 supplies the sound model whose status the screen
			// updates.
			sound = piece.getType() == 5 ? piece.getSoundModel() : sound;
		}
		SoundModel shown = sound;
		waitFor("the player's answer", () -> shown.getPalyStatus() == 5);
		// The download finished, because the clip is now in the audio cache.
		assertTrue(new File(AudioCache.getPath(shown.getSoundPath())).isFile());
		assertEquals(View.GONE, voiceRow.findViewById(R.id.mc_forum_down_progress_bar).getVisibility());
		assertEquals(View.GONE, voiceRow.findViewById(R.id.mc_forum_topic_playing_img).getVisibility());
		// at the media volume; the device's audio mode is given back when the service ends
		assertEquals(AudioManager.STREAM_MUSIC, players.get(0).getTheAudioStreamType());
		media.destroy();
		// Destroying the service must leave the audio mode at MODE_NORMAL.
		assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getMode());
	}

	@Test
	public void aVoiceTappedWhileAnotherStillDownloadsLeavesTheOtherIdle() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		// the topic's clip is gone from the forum, so its download does not end
		service.publishTopic(SILVER, "Two voices", service.createPublishTopicJson("Listen", "\u00df", "\u00e1", null,
				"gone.amr", 3), false, 0, 0, null, 0);
		long topicId = service.getTopicList(SILVER, 1, 10).get(0).getTopicId();
		File amr = new File(app.getCacheDir(), "voice.amr");
		Files.write(amr.toPath(), "#!AMR\n".getBytes("US-ASCII"));
		service.replyTopic(SILVER, topicId, service.createPublishTopicJson("Here", "\u00df", "\u00e1", null,
				service.uploadAudio(amr.getAbsolutePath()), 5), "", -1, true, 0, 0, 0, null, 0);
		PostsActivity posts = openTopic("Two voices");
		View first = (View) row(listOf(posts), 0).findViewById(R.id.mc_forum_topic_play_stauts_img).getParent();
		ServiceController<MediaService> media = play(null, first.findViewById(R.id.mc_forum_topic_play_stauts_img));
		// The first row's progress bar is visible while its download hangs.
		waitFor("the download", () -> first.findViewById(R.id.mc_forum_down_progress_bar).getVisibility() == View.VISIBLE);

		// The same service controller gets the second tap, so one running service receives both
		// starts.
		play(media, row(listOf(posts), 1).findViewById(R.id.mc_forum_topic_play_stauts_img));
		// Starting the second clip must reset the first row to idle even though its download never
		// ended.
		waitFor("the first voice idle", () -> first.findViewById(R.id.mc_forum_down_progress_bar).getVisibility() == View.GONE);
	}

	/**
	 * Taps the play button and hands the service that it starts its intent as the system does:
	 * marshalled, to the running service or else to a new one.
	 */
	private ServiceController<MediaService> play(ServiceController<MediaService> media, View button) {
		// Earlier start requests are drained, so the next read returns only the intent this click
		// starts.
		while (shadowOf(app).getNextStartedService() != null) {
			// the services the app started before
		}
		button.performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MediaService.class.getName(), started.getComponent().getClassName());
		// Writing the intent to a Parcel and reading it back gives the service a new Intent
		// object, built as the platform rebuilds delivered intents, so extras that do not survive
		// parcelling show up here.
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// A null controller means no service is running yet, so one is built and created first;
		// startCommand passes flags 0 and start id 1.
		return (media != null ? media : Robolectric.buildService(MediaService.class).create()).withIntent(delivered)
				.startCommand(0, 1);
	}

	@Test
	public void aGifOpensInTheViewerAsAGif() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		File gif = new File(app.getCacheDir(), "moving.gif");
		ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "gif", gif);
		// The GIF is uploaded and placed in the post the same way the PNG images are.
		publish("Moving chart", "\u00df\u00e1" + service.uploadImage(gif.getAbsolutePath()) + "\u00df");
		SharedPreferencesDB.getInstance(app).setPicModeFlag(true);
		PostsActivity posts = openTopic("Moving chart");
		ViewGroup content = (ViewGroup) row(listOf(posts), 0).findViewById(R.id.mc_forum_topic_content_layout);
		ImageView image = (ImageView) content.getChildAt(0).findViewById(R.id.mc_forum_topic_info_img);
		waitFor("the post's image", () -> image.getDrawable().getIntrinsicWidth() == 24);
		image.performClick();

		ImageViewerFragmentActivity viewer = ForumTestSupport.startNext(ImageViewerFragmentActivity.class);
		ImageViewerFragment page = (ImageViewerFragment) ((ImageViewerFragmentAdapter) viewer.getViewPager()
				.getAdapter()).getItem(0);
		// The viewer is expected to swap in a GifView for this page, so both its type and its
		// drawable are polled.
		waitFor("the GIF", () -> page.getImageView() instanceof GifView && page.getImageView().getDrawable() != null);
		assertEquals(View.VISIBLE, page.getImageView().getVisibility());
		assertEquals(24, page.getImageView().getDrawable().getIntrinsicWidth());
	}

	// ---- helpers: the stand-in's content, made through the app's own requests; the screens

	private String upload(int width, int height) throws Exception {
		// The file is named after its width, so the two sizes used together are written to
		// different files.
		File png = new File(app.getCacheDir(), "photo" + width + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return service.uploadImage(png.getAbsolutePath());
	}

	/** Publishes a topic on the Silver board as the user logged in; its id. */
	private long publish(String title, String content) {
		service.publishTopic(SILVER, title, service.createPublishTopicJson(content, "\u00df", "\u00e1", null, null, 0),
				false, 0, 0, null, 0);
		// Relies on the first entry of the Silver list being the topic just published.
		return service.getTopicList(SILVER, 1, 10).get(0).getTopicId();
	}

	private void reply(long topicId, String text) {
		service.replyTopic(SILVER, topicId, service.createPublishTopicJson(text, "\u00df", "\u00e1", null, null, 0),
				"", -1, true, 0, 0, 0, null, 0);
	}

	/** The forum home's new topics, the topic of that title tapped; its screen once loaded. */
	static PostsActivity openTopic(String title) throws Exception {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// A one-element array lets the lambda hand back the row it found, since a lambda cannot
		// assign a local variable.
		View[] row = new View[1];
		waitFor("the topic in the new topics",
				() -> (row[0] = find(home.getWindow().getDecorView(), View.class, view -> isTopicRow(view, title))) != null);
		row[0].performClick();
		// Clicking the row starts PostsActivity; startNext builds and shows it.
		PostsActivity posts = ForumTestSupport.startNext(PostsActivity.class);
		// Returns only once the posts have loaded, so callers can read rows at once.
		waitFor("the topic's posts", () -> adapterOf(listOf(posts)).getCount() > 0);
		return posts;
	}

	/** A row of the forum home's topic lists that shows the title (a hot topic's title starts with a mark). */
	private static boolean isTopicRow(View row, String title) {
		// Only rows of a list whose header-wrapped adapter is a HomeTopicListAdapter count, so
		// other views showing the same title are skipped.
		if (!(row.getParent() instanceof ListView && ((ListView) row.getParent()).getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) ((ListView) row.getParent()).getAdapter()).getWrappedAdapter() instanceof HomeTopicListAdapter)) {
			return false;
		}
		TextView text = (TextView) row.findViewById(R.id.mc_forum_topic_title_text);
		// endsWith lets a marked hot topic match by its plain title.
		return text != null && text.getText().toString().endsWith(title);
	}

	private static ListView listOf(PostsActivity posts) {
		return (ListView) posts.findViewById(R.id.mc_forum_lv);
	}

	private static PostsListAdapter adapterOf(ListView list) {
		// The list carries header views, so the posts adapter is unwrapped from
		// HeaderViewListAdapter.
		return (PostsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row the list shows for that post, scrolled to. */
	private static View row(ListView list, int position) {
		// Positions count headers first: with one header, post 2 becomes list position 3.
		list.setSelection(position + list.getHeaderViewsCount());
		// Idling the main looper lets the list lay out the selected row before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible position: if position 3 is first on screen,
		// post 2 is child 0.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The text a reply's content shows first. */
	private static String replyText(View reply) {
		return text(((ViewGroup) reply.findViewById(R.id.mc_forum_reply_content_layout)).getChildAt(0),
				R.id.mc_forum_topic_info_text);
	}

	/** The topic's menu, opened and closed. */
	private static List<String> menu(PostsActivity posts) {
		// The button lives on the topic row, so row 0 is scrolled to first.
		row(listOf(posts), 0).findViewById(R.id.mc_forum_topic_more_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			items.add(dialog.getListView().getAdapter().getItem(i).toString());
		}
		// Dismissing lets the next menu or choose call read a newly opened dialog as the latest.
		dialog.dismiss();
		return items;
	}

	/** Chooses that entry of the topic's menu. */
	private void choose(PostsActivity posts, int entry) {
		row(listOf(posts), 0).findViewById(R.id.mc_forum_topic_more_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			// Entries are matched by their displayed string, so the same resource id works for
			// whichever role's menu is showing.
			if (app.getString(entry).equals(dialog.getListView().getAdapter().getItem(i))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no " + app.getString(entry) + " in the menu");
	}

	private void waitForToast(int text) throws Exception {
		// showedToast checks every toast shown so far, so a later toast cannot hide this one.
		waitFor(app.getString(text), () -> ShadowToast.showedToast(app.getString(text)));
	}

	private static String get(String url) throws Exception {
		// Reads the whole response as UTF-8; the stream is closed even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
