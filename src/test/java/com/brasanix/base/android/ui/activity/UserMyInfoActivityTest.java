/*
 * Drives the own-profile screen under Robolectric. The first test logs the member in from the
 * forum home and opens the profile screen from the own home's settings button. It then edits the
 * nickname and gender and sends a photo through the Gallery provider and the crop screen before
 * saving. The second test checks that the back button closes an untouched profile at once but
 * shows a dialog after an edit. Both tests wait for the nickname field to show the loaded "Member"
 * before editing, so their changes come after the profile has arrived.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.startNext;
import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.base.android.ui.activity.fragmentActivity.UserHomeFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calvomex.metalPrice.R;

/**
 * The own profile, from the user home's settings button after logging in through the login
 * screen: nickname, gender and a cropped photo of the gallery as the icon, which the user home
 * then shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserMyInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test; each test then logs in again itself.
		ForumTestSupport.freshStart();
	}

	@Test
	public void nicknameGenderAndACroppedPhotoAreSaved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		LoginActivity login = LoginActivityTest.openLogin(home, R.id.mc_forum_nav_user_img);
		LoginActivityTest.logIn(login, "member@pmp.example", "member123");
		// The later steps need a logged-in member, so the test waits for the login screen to
		// finish before going on.
		waitFor("the login", login::isFinishing);

		// openOwnHome gives the member's own home, whose settings button starts the profile
		// screen; startNext then picks up that started screen.
		LoginActivityTest.openOwnHome(home).findViewById(R.id.mc_forum_user_info_setting_btn).performClick();
		UserMyInfoActivity info = startNext(UserMyInfoActivity.class);
		EditText nickname = (EditText) info.findViewById(R.id.mc_forum_nickname_edit);
		// The field first shows the seeded nickname "Member" once the profile has loaded, and only
		// then is it replaced.
		waitFor("the profile", () -> "Member".equals(nickname.getText().toString()));
		nickname.setText("Silverfox");
		info.findViewById(R.id.mc_forum_gender_male_box).performClick();

		// the gallery offers a photo of the device; the crop screen saves its frame
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		// A plain 120 by 120 yellow bitmap is enough content for the crop screen to frame.
		photo.eraseColor(Color.YELLOW);
		// The static field is how the test hands the file's path to the provider instance that
		// Robolectric creates; query reads it, so it must be set before the gallery is used.
		Gallery.photo = new File(app.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(Gallery.photo);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// The stream is closed before the gallery button is pressed, so the whole JPEG is on disk
		// when the screen reads the file.
		out.close();
		Robolectric.setupContentProvider(Gallery.class, "media");
		info.findViewById(R.id.mc_forum_gallery_pic_btn).performClick();
		ShadowActivity shadow = shadowOf(info);
		// Robolectric does not launch started activities; the test takes the request from the
		// shadow and checks that it asks for content.
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The provider ignores the address and answers with its single row, so the image id at the
		// end of the address can be any value.
		shadow.receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Receiving the gallery's result makes the profile screen start the crop screen for a
		// result, which the test builds itself from that intent.
		Intent cropping = shadow.getNextStartedActivityForResult().intent;
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().visible().get();
		crop.findViewById(R.id.mc_forum_save_btn).performClick();
		// The crop screen's own result code and intent are passed back as the answer to the crop
		// request, as the system would deliver them.
		shadow.receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		View preview = info.findViewById(R.id.mc_forum_user_preview_box);
		// The preview box shows only once a cropped picture has come back.
		assertEquals(View.VISIBLE, preview.getVisibility());
		info.findViewById(R.id.mc_forum_sure_btn).performClick();
		// The sure button starts the upload; the preview box being hidden again is the sign that
		// it is done.
		waitFor("the upload", () -> preview.getVisibility() == View.GONE);
		info.findViewById(R.id.mc_forum_save_btn).performClick();
		waitFor("the save", info::isFinishing);

		UserHomeFragmentActivity own = LoginActivityTest.openOwnHome(home);
		assertEquals("Silverfox", LoginActivityTest.text(own, R.id.mc_forum_user_name_text));
		assertEquals("Male", LoginActivityTest.text(own, R.id.mc_forum_user_gender_text));
		// The icon is read back from UserServiceImpl rather than from the screen, so the saved
		// icon is checked as the service holds it.
		assertFalse(new UserServiceImpl(app).getUserInfo(ForumTestSupport.MEMBER).getIcon().isEmpty());
	}

	@Test
	public void backLeavesAtOnceWithoutEditsAndAsksFirstWithOne() throws Exception {
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		LoginActivity login = LoginActivityTest.openLogin(home, R.id.mc_forum_nav_user_img);
		LoginActivityTest.logIn(login, "member@pmp.example", "member123");
		waitFor("the login", login::isFinishing);
		UserHomeFragmentActivity own = LoginActivityTest.openOwnHome(home);

		own.findViewById(R.id.mc_forum_user_info_setting_btn).performClick();
		UserMyInfoActivity info = startNext(UserMyInfoActivity.class);
		EditText nickname = (EditText) info.findViewById(R.id.mc_forum_nickname_edit);
		waitFor("the profile", () -> "Member".equals(nickname.getText().toString()));
		info.findViewById(R.id.mc_forum_back_btn).performClick();
		// No wait is needed: with nothing changed, the back button finishes the screen at once.
		assertTrue(info.isFinishing());

		own.findViewById(R.id.mc_forum_user_info_setting_btn).performClick();
		UserMyInfoActivity again = startNext(UserMyInfoActivity.class);
		EditText edited = (EditText) again.findViewById(R.id.mc_forum_nickname_edit);
		waitFor("the profile", () -> "Member".equals(edited.getText().toString()));
		edited.setText("Silverfox");
		again.findViewById(R.id.mc_forum_back_btn).performClick();
		// After a single nickname change the screen stays open and shows an alert dialog instead
		// of closing.
		assertFalse(again.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The device's gallery: the path of the photo it offers. */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared between the test and the provider; query dereferences it, so it must be set
		 * before any query.
		 */
		static File photo;

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The result has one column, MediaStore's DATA path, and one row, whatever address,
			// columns or selection are asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { photo.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every address is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert gives no address, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
