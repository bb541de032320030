/*
 * Exercises the forum's publish screens for topics, polls and announcements, reached from the home
 * screen's publish menu. setUp logs in the member before each test; openPublish opens the chosen
 * screen and chooseBoard picks its board, after which each test fills fields, taps publish and
 * checks the result through PostsServiceImpl or the board's list. The draft tests leave a screen
 * and open it again, and the camera test registers a media-store provider before asking for a
 * photo. Location, camera results and dialogs are fed in through Robolectric shadows.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.find;
import static com.brasanix.forum.android.ForumTestSupport.startNext;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.widget.wheel.WheelView;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.PollItemModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import com.calvomex.metalPrice.R;

/**
 * Publishing a topic from the forum home's publish menu, as a logged-in member.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTopicActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
	}

	@Test
	public void aTopicWithAFaceAMentionAPhotoAndTheLocationReachesItsBoard() throws Exception {
		// Following the moderator puts that user in the mention list opened later.
		new UserServiceImpl(app).followUser(ForumTestSupport.MEMBER, ForumTestSupport.MODERATOR);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.4);
		here.setLatitude(39.9);
		// A known GPS fix at 116.4, 39.9 is set before the screen opens, since it looks the
		// location up on opening.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		PublishTopicActivity publish = openPublish(R.id.mc_forum_publish_text, PublishTopicActivity.class);
		chooseBoard(publish, "Silver");
		text(publish, R.id.mc_forum_title_edit).setText("Silver at a high");
		text(publish, R.id.mc_forum_content_edit).append("Look ");

		// a face from the face panel's first page
		publish.findViewById(R.id.mc_forum_choose_face).performClick();
		waitFor("the faces", () -> find(publish.findViewById(R.id.mc_forum_face_pager), GridView.class, any -> true) != null);
		GridView faces = find(publish.findViewById(R.id.mc_forum_face_pager), GridView.class, any -> true);
		// Position 1 of the face panel's first page adds the face text checked below.
		faces.performItemClick(null, 1, 0);
		// an @mention of the user the member follows
		publish.findViewById(R.id.mc_forum_take_user).performClick();
		ListView friends = (ListView) publish.findViewById(R.id.mc_forum_mention_friend_list);
		waitFor("the users to mention", () -> friends.getAdapter().getCount() > 0);
		friends.performItemClick(null, 0, 0);
		// The content holds the typed text, the face and the mention followed by a space, in that
		// order.
		assertEquals("Look [哈哈]@Mod ", text(publish, R.id.mc_forum_content_edit).getText().toString());

		// a photo from the camera, uploaded from its preview
		mediaStore();
		publish.findViewById(R.id.mc_forum_take_picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The photo is written to the screen's own camera path before the result arrives, as a
		// camera app would.
		try (FileOutputStream out = new FileOutputStream(publish.cameraPath)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.mc_forum_user_preview_box).getVisibility());
		publish.findViewById(R.id.mc_forum_sure_btn).performClick();
		// The upload counts as done once the content text contains that character.
		waitFor("the upload", () -> text(publish, R.id.mc_forum_content_edit).getText().toString().contains("\u00e1"));

		// the location the screen looked up when it opened
		waitFor("the location", () -> publish.locationComplete);

		publish.findViewById(R.id.mc_forum_public_btn).performClick();
		waitFor("the topic", publish::isFinishing);
		assertEquals(publish.getString(R.string.mc_forum_publish_succ), ShadowToast.getTextOfLatestToast());

		TopicModel topic = new PostsServiceImpl(app).getTopicList(1, 1, 20).get(0);
		assertEquals("Silver at a high", topic.getTitle());
		assertNotNull(topic.getPicPath());
		// published from where the member is
		assertEquals(topic.getTopicId(), new PostsServiceImpl(app).getNetSurroudTopic(116.4, 39.9, 1000, 1, 20).get(0)
				.getTopicId());
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		List<PostsNoticeModel> atNotices = new PostsServiceImpl(app).getAtNoticeList(ForumTestSupport.MODERATOR, 1, 20);
		// The mention gives the moderator a notice for this topic.
		assertEquals(topic.getTopicId(), atNotices.get(0).getTopicId());
	}

	@Test
	public void anEmptyTitleOrTextShowsTheWarningAndSendsNothing() throws Exception {
		PublishTopicActivity publish = openPublish(R.id.mc_forum_publish_text, PublishTopicActivity.class);
		publish.findViewById(R.id.mc_forum_public_btn).performClick();
		// The checks run in a fixed order: board first, then title, then content, each stopping
		// the send with its own toast.
		assertEquals(publish.getString(R.string.mc_forum_publish_select_board), ShadowToast.getTextOfLatestToast());

		chooseBoard(publish, "Silver");
		text(publish, R.id.mc_forum_content_edit).setText("Some text");
		publish.findViewById(R.id.mc_forum_public_btn).performClick();
		assertEquals(publish.getString(R.string.mc_forum_publish_min_title_length_error),
				ShadowToast.getTextOfLatestToast());

		text(publish, R.id.mc_forum_title_edit).setText("A title");
		text(publish, R.id.mc_forum_content_edit).setText("");
		publish.findViewById(R.id.mc_forum_public_btn).performClick();
		assertEquals(publish.getString(R.string.mc_forum_publish_min_length_error),
				ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		// Board 0's list still holds 2 topics, so no attempt was sent.
		assertEquals(2, new PostsServiceImpl(app).getTopicList(0, 1, 20).size());
	}

	@Test
	public void leavingWithTextKeepsADraftThatTheScreenOffersBack() throws Exception {
		PublishTopicActivity again = leaveWithADraftAndComeBack("Half a thought", "To be continued");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.getString(R.string.mc_forum_warn_load_draft), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the dialog posts before the reopened fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Half a thought", text(again, R.id.mc_forum_title_edit).getText().toString());
		assertEquals("To be continued", text(again, R.id.mc_forum_content_edit).getText().toString());
	}

	@Test
	public void aDraftsAccentedTextComesBackAsText() throws Exception {
		PublishTopicActivity again = leaveWithADraftAndComeBack("Plata", "Está subiendo");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Está subiendo", text(again, R.id.mc_forum_content_edit).getText().toString());
	}

	/** Leaves the publish screen with text, keeping it as a draft, and opens the screen again. */
	private PublishTopicActivity leaveWithADraftAndComeBack(String title, String content) throws Exception {
		PublishTopicActivity publish = openPublish(R.id.mc_forum_publish_text, PublishTopicActivity.class);
		text(publish, R.id.mc_forum_title_edit).setText(title);
		text(publish, R.id.mc_forum_content_edit).setText(content);
		// The positive button of the leaving dialog keeps the text as a draft and closes the
		// screen.
		publish.findViewById(R.id.mc_forum_back_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(publish.isFinishing());
		return openPublish(R.id.mc_forum_publish_text, PublishTopicActivity.class);
	}

	@Test
	public void aPollWithThreeOptionsReachesItsBoard() throws Exception {
		PublishPollTopicActivity poll = openPublish(R.id.mc_forum_publish_vote_text, PublishPollTopicActivity.class);
		chooseBoard(poll, "Gold");
		text(poll, R.id.mc_forum_title_edit).setText("Where does silver go?");
		text(poll, R.id.mc_forum_content_edit).setText("Vote, please");
		poll.findViewById(R.id.mc_forum_public_btn).performClick();
		// With both option fields empty, the first empty option is named in the toast.
		assertEquals("Option 1 is empty", ShadowToast.getTextOfLatestToast());
		// After one add there are three option rows, so the form starts with two.
		poll.findViewById(R.id.mc_froum_add_btn).performClick();
		ViewGroup options = (ViewGroup) poll.findViewById(R.id.mc_forum_poll_item);
		String[] names = { "Up", "Down", "Sideways" };
		for (int i = 0; i < names.length; i++) {
			text(options.getChildAt(i), R.id.mc_forum_poll_edit).setText(names[i]);
		}
		// The screen looks up the location on opening, and publishing waits for that lookup to
		// complete.
		waitFor("the location", () -> poll.locationComplete);
		poll.findViewById(R.id.mc_forum_public_btn).performClick();
		waitFor("the poll", poll::isFinishing);

		PostsServiceImpl posts = new PostsServiceImpl(app);
		// The Gold poll is expected in board 2's list.
		TopicModel topic = posts.getTopicList(2, 1, 20).get(0);
		assertEquals("Where does silver go?", topic.getTitle());
		List<PollItemModel> items = posts.getTopicContent(2, topic.getTopicId(), ForumTestSupport.MEMBER).get(0)
				.getPollTopicModel().getPooList();
		assertEquals(3, items.size());
		assertEquals("Sideways", items.get(2).getPollName());
	}

	@Test
	public void theAdministratorsAnnouncementIsShownAtOnce() throws Exception {
		ForumTestSupport.logIn(app, ForumTestSupport.ADMIN_TOKEN);
		PublishAnnounceActivity announce = openPublish(R.id.mc_forum_publish_announce_text,
				PublishAnnounceActivity.class);
		chooseBoard(announce, "Silver");
		text(announce, R.id.mc_forum_title_edit).setText("Market closed");
		text(announce, R.id.mc_forum_content_edit).setText("No trading on Friday.");
		waitFor("the location", () -> announce.locationComplete);
		announce.findViewById(R.id.mc_forum_public_btn).performClick();
		// An announcement needs an end time, so the first attempt only shows this toast.
		assertEquals(announce.getString(R.string.mc_forum_anno_end_time), ShadowToast.getTextOfLatestToast());
		announce.findViewById(R.id.mc_forum_end_time_btn).performClick();
		assertEquals(View.VISIBLE, announce.findViewById(R.id.mc_forum_wheel_box).getVisibility());
		// a year from now
		((WheelView) announce.findViewById(R.id.mc_forum_wheel1)).setCurrentItem(1);
		announce.findViewById(R.id.mc_forum_public_btn).performClick();
		waitFor("the announcement", announce::isFinishing);
		assertEquals(announce.getString(R.string.mc_forum_publish_succ), ShadowToast.getTextOfLatestToast());

		// the first row of the board's topics
		ListView topics = (ListView) ForumTestSupport.openBoard("Silver").findViewById(R.id.mc_forum_lv);
		waitFor("the board's topics", () -> rows(topics).getCount() > 0);
		// The first row is built through the adapter and clicked, which opens the announcement.
		rows(topics).getView(0, null, topics).performClick();
		AnnounceActivity shown = startNext(AnnounceActivity.class);
		waitFor("the announcement", () -> "Market closed".equals(
				((TextView) shown.findViewById(R.id.mc_forum_announce_title_text)).getText().toString()));
	}

	/** The forum home's publish menu, then one of its entries. */
	static <T extends Activity> T openPublish(int entry, Class<T> type) {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		home.findViewById(R.id.mc_forum_publish_btn).performClick();
		// The entry belongs to the menu the publish button opened, so the two clicks must come in
		// this order.
		home.findViewById(entry).performClick();
		return startNext(type);
	}

	/** Opens the board field's list and picks the board of that name. */
	static void chooseBoard(BasePublishWithSelectBoardActivity publish, String name) throws Exception {
		View field = publish.findViewById(R.id.mc_forum_publish_board_edit);
		// The board field opens its list on a touch-down, not on a click, so a raw touch event is
		// sent.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ListView boards = (ListView) publish.findViewById(R.id.mc_forum_board_lv);
		waitFor("the boards", () -> boards.getAdapter().getCount() > 0);
		for (int i = 0; i < boards.getAdapter().getCount(); i++) {
			// Every board with a matching name is clicked; the final check requires the field to
			// show that name.
			if (name.equals(((BoardModel) boards.getAdapter().getItem(i)).getBoardName())) {
				boards.performItemClick(null, i, i);
			}
		}
		assertEquals(name, text(publish, R.id.mc_forum_publish_board_edit).getText().toString());
	}

	/**
	 * The device's media store, which the platform asks to scan the file that a camera request
	 * of this app's target SDK names.
	 */
	static void mediaStore() {
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				// Answers any call with a file Uri for the path passed in arg, under the key out.
				out.putParcelable("out", Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registered under the media store's authority, so the platform's requests reach this
		// provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	private static ListAdapter rows(ListView list) {
		// Unwraps the header adapter so row 0 is the board's first topic and not a header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static EditText text(Activity activity, int id) {
		// Cast to EditText, so it serves only for ids that name edit fields.
		return (EditText) activity.findViewById(id);
	}

	static EditText text(View view, int id) {
		return (EditText) view.findViewById(id);
	}
}
