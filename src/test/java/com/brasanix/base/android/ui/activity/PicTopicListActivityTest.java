/*
 * Covers the picture wall opened from the navigation bar, which lists only topics whose content
 * carries an uploaded image, newest first. Topics are published as the member through
 * PostsServiceImpl. publishPicture uploads a generated PNG and embeds the returned picture
 * reference in the topic's content. tiles walks the wall's view tree and collects the FlowTag tag
 * of each view, sorted by flow id, so the file names shown can be compared with those uploaded.
 * The second test opens the wall twice to check that a later visit shows a picture published after
 * the first one.
 */
package com.brasanix.base.android.ui.activity;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.FlowTag;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The picture wall, as the navigation bar's pictures button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PicTopicListActivityTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void thePicturesButtonShowsTheTopicsThatCarryImages() throws Exception {
		// a member posts two topics with a picture and one without
		Application app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		List<String> pictures = new ArrayList<String>();
		// Each name is inserted at index 0, so the list ends newest first: the trade show picture,
		// then the price chart.
		for (String title : new String[] { "My price chart", "At the trade show" }) {
			pictures.add(0, publishPicture(posts, title));
		}
		// A board 4 topic without a picture, which the wall must leave out.
		assertNull(posts.publishTopic(4, "No picture", posts.createPublishTopicJson("Just text", "\u00df", "\u00e1",
				null, null, 0), false, 0, 0, null, 0));

		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		home.findViewById(R.id.mc_forum_nav_pic_img).performClick();
		final PicTopicListActivity wall = ForumTestSupport.startNext(PicTopicListActivity.class);
		// pictures are off on a new device: the screen asks first
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final View waterfall = wall.findViewById(R.id.mc_forum_list);
		// the newest first
		waitFor("the pictures", () -> tiles(waterfall).size() == 2);
		List<String> shown = new ArrayList<String>();
		for (FlowTag tile : tiles(waterfall)) {
			// Keeps only the part after the last '/', so it can be compared with the names
			// uploadImage returned.
			shown.add(tile.getImageUrl().substring(tile.getImageUrl().lastIndexOf('/') + 1));
		}
		assertEquals(pictures, shown);
	}

	@Test
	public void theWallOpenedAgainShowsItsKeptPicturesThenTheFirstPageAnew() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		publishPicture(posts, "My price chart");
		HomeTopicFragmentActivity home = ForumTestSupport.openForumHome();
		home.findViewById(R.id.mc_forum_nav_pic_img).performClick();
		final View first = ForumTestSupport.startNext(PicTopicListActivity.class).findViewById(R.id.mc_forum_list);
		waitFor("the picture", () -> tiles(first).size() == 1);

		// a picture posted since: the wall kept the first visit's page, and the network brings it
		publishPicture(posts, "At the trade show");
		home.findViewById(R.id.mc_forum_nav_pic_img).performClick();
		final View again = ForumTestSupport.startNext(PicTopicListActivity.class).findViewById(R.id.mc_forum_list);
		waitFor("both pictures", () -> tiles(again).size() == 2);
	}

	/** Publishes a topic with a picture in it; the picture's name. */
	private static String publishPicture(PostsServiceImpl posts, String title) throws Exception {
		// Every call writes the same cache file again. Each upload still returns its own name, and
		// the first test relies on that.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A blank 120×80 RGB image is enough to upload.
		ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		String picture = posts.uploadImage(png.getAbsolutePath());
		// The returned picture reference is appended to the content after the same two characters
		// that are also passed as the next two arguments. The topic goes to board 4, which is the
		// board the wall is checked against.
		assertNull(posts.publishTopic(4, title, posts.createPublishTopicJson("Look\n\u00df\u00e1" + picture,
				"\u00df", "\u00e1", null, null, 0), false, 0, 0, null, 0));
		return picture;
	}

	/** The tiles of the wall, in the order drawn. */
	private static List<FlowTag> tiles(View view) {
		List<FlowTag> tiles = new ArrayList<FlowTag>();
		// A view's tag counts as a tile only when it is a FlowTag.
		if (view.getTag() instanceof FlowTag) {
			tiles.add((FlowTag) view.getTag());
		}
		// Recurses depth-first into every child, and each level sorts its result by flow id, so
		// the top call returns all tiles in flow-id order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			tiles.addAll(tiles(((ViewGroup) view).getChildAt(i)));
		}
		tiles.sort((a, b) -> a.getFlowId() - b.getFlowId());
		return tiles;
	}
}
