/*
 * Tests MCShareAppActivity opened with the extras the forum passes, against StandInServer's share
 * endpoints. Each test builds an intent with shareContent or shareContentWithImageFile. Most tests
 * then wait until the site grid shows five sites. A test then acts on the screen and checks one of
 * three things: toasts, started intents, or the shares the server kept. Kept shares are read from
 * /share/_shares and filtered to this test's app key.
 */
package com.brasanix.share.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calvomex.metalPrice.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubs.StandInServer;

/**
 * The share screen as the forum opens it (the extras of MCForumLaunchShareHelper), against the
 * share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MCShareAppActivityTest {

	private static final String TEXT = "Silver is up today";
	private static final String LINK = "http://forum.test/posts/42";
	private static final String FROM = "http://forum.test/app";

	private Application app;
	private String appKey;

	@Before
	public void setUp() {
		// The server must be up before the activity asks it for the site list.
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// A random key per test keeps other tests' shares out of sharesKept.
		appKey = "share-test-" + UUID.randomUUID();
	}

	/** The extras MCForumLaunchShareHelper.shareContent puts. */
	private Intent shareContent(String content) {
		return new Intent(app, MCShareAppActivity.class).putExtra("appKey", appKey)
				.putExtra("shareContent", content).putExtra("shareUrl", LINK).putExtra("smsUrl", FROM);
	}

	/** The extras MCForumLaunchShareHelper.shareContentWithImageFile puts. */
	private Intent shareContentWithImageFile(String content, File image) {
		return shareContent(content).putExtra("sharePic", "")
				.putExtra("shareImageFilePath", image.getAbsolutePath());
	}

	private MCShareAppActivity open(Intent intent) {
		return Robolectric.buildActivity(MCShareAppActivity.class, intent).setup().get();
	}

	/**
	 * Polls the condition and idles the main looper each round, so callbacks posted from
	 * background work get to run. Between rounds it sleeps 20 ms, and it fails the test after
	 * about 10 seconds.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private GridView loadedSites(MCShareAppActivity act) throws Exception {
		final GridView grid = (GridView) act.findViewById(R.id.mcShareSitesGridView);
		// Five children mean the whole site list has been loaded and laid out.
		waitFor(() -> grid.getChildCount() == 5);
		return grid;
	}

	private static String siteName(GridView grid, int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.mcShareSiteNameText)).getText().toString();
	}

	private static boolean chosen(GridView grid, int i) {
		return grid.getChildAt(i).findViewById(R.id.mcShareSiteSelectedIndicator).getVisibility() == View.VISIBLE;
	}

	private static void tapSite(GridView grid, int i) {
		grid.getChildAt(i).findViewById(R.id.mcShareSiteBtn).performClick();
		// Idling applies the UI update the click posted, before the indicator is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForToast(int stringId) throws Exception {
		final String text = app.getString(stringId);
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Reads the whole response in 4096-byte chunks until read reports no more bytes.
	 */
	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	/** This test's shares, as the stand-in kept them. */
	private JSONArray sharesKept() throws Exception {
		// The endpoint returns every share from every test, so only those with this test's ak are
		// kept.
		JSONArray all = new JSONArray(new String(get(StandInServer.BASE + "/share/_shares"), "UTF-8"));
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (appKey.equals(all.getJSONObject(i).getString("ak"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}

	@Test
	public void publishSendsTheEditedTextTheLinkAndTheChosenSites() throws Exception {
		MCShareAppActivity act = open(shareContent(TEXT));
		GridView grid = loadedSites(act);
		// bound sites first, and they come chosen
		String[] names = { "Microblog", "Photo wall", "Blog", "Friends", "Bookmarks" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], siteName(grid, i));
			assertEquals(i < 3, chosen(grid, i));
		}
		// Tapping bound site 1 unchooses it. Tapping unbound site 3 changes nothing.
		tapSite(grid, 1);
		tapSite(grid, 3); // unbound: cannot be chosen
		assertFalse(chosen(grid, 1));
		assertFalse(chosen(grid, 3));
		EditText content = (EditText) act.findViewById(R.id.mcShareContentEditText);
		assertEquals(TEXT, content.getText().toString());
		content.append(", 7.2 a gram");

		act.findViewById(R.id.mcSharePublishBtn).performClick();
		// Publishing finishes the activity at once. The success toast comes later, when the
		// request completes.
		assertTrue(act.isFinishing());
		waitForToast(R.string.mc_share_share_succ);
		JSONArray shares = sharesKept();
		assertEquals(1, shares.length());
		JSONObject share = shares.getJSONObject(0);
		assertEquals(TEXT + ", 7.2 a gram", share.getString("content"));
		assertEquals(LINK, share.getString("shareUrl"));
		// Only Microblog and Blog are still chosen, and the server knows them by ids 1 and 5.
		assertEquals("[1,5]", share.getJSONArray("siteIds").toString());
		// With no image, the kept share has an empty picUrl.
		assertEquals("", share.getString("picUrl"));
	}

	@Test
	public void anImageFileIsUploadedAndTheShareCarriesItsAddress() throws Exception {
		File image = new File(app.getFilesDir(), "shared.png");
		// The image bytes are read from a path relative to the test's working directory.
		byte[] bytes = Files.readAllBytes(Paths.get("stubs/data/share-icons/3.png"));
		Files.write(image.toPath(), bytes);
		MCShareAppActivity act = open(shareContentWithImageFile(TEXT, image));
		loadedSites(act);

		act.findViewById(R.id.mcSharePublishBtn).performClick();
		waitForToast(R.string.mc_share_share_succ);
		JSONObject share = sharesKept().getJSONObject(0);
		assertEquals(TEXT, share.getString("content"));
		assertTrue(share.getString("picUrl").startsWith(StandInServer.BASE + "/share/"));
		// The upload is checked by downloading picUrl and comparing the bytes with the original
		// file.
		assertArrayEquals(bytes, get(share.getString("picUrl")));
	}

	@Test
	public void publishWithNoSiteChosenWarnsAndSendsNothing() throws Exception {
		MCShareAppActivity act = open(shareContent(TEXT));
		GridView grid = loadedSites(act);
		// Tapping the three bound sites unchooses all of them.
		for (int i = 0; i < 3; i++) {
			tapSite(grid, i);
		}

		act.findViewById(R.id.mcSharePublishBtn).performClick();
		// The warning comes synchronously; the screen stays open and usable, and no share reaches
		// the server.
		assertEquals(app.getString(R.string.mc_share_select_at_least_one), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		assertTrue(act.findViewById(R.id.mcSharePublishBtn).isEnabled());
		assertEquals(0, sharesKept().length());
	}

	@Test
	public void smsAndMailGetTheTextWithTheLinks() throws Exception {
		MCShareAppActivity act = open(shareContent(TEXT));
		// SMS and mail bodies join the text, " Link: " with the share URL, and " From: " with the
		// SMS URL.
		String expected = TEXT + " Link: " + LINK + " From: " + FROM;
		// The expand image reveals the second button row.
		act.findViewById(R.id.mcShareExpandImage).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.mcShareBtnLayout2).getVisibility());

		act.findViewById(R.id.mcShareSmsBtn).performClick();
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: with no number leaves the recipient for the user to fill in.
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertEquals(expected, sms.getStringExtra("sms_body"));

		act.findViewById(R.id.mcShareMailBtn).performClick();
		Intent mail = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals(expected, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mailWithAnImageReachesAMailAppThatTakesImages() throws Exception {
		ComponentName mailApp = new ComponentName("test.mail", "test.mail.Compose");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
		IntentFilter takesImages = new IntentFilter(Intent.ACTION_SEND);
		takesImages.addDataType("image/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, takesImages);
		File image = new File(app.getFilesDir(), "shared.png");
		Files.write(image.toPath(), Files.readAllBytes(Paths.get("stubs/data/share-icons/1.png")));
		MCShareAppActivity act = open(shareContentWithImageFile(TEXT, image));

		act.findViewById(R.id.mcShareMailBtn).performClick();
		Intent mail = shadowOf(act).getNextStartedActivity();
		// The image travels as a file URI in EXTRA_STREAM.
		assertEquals(Uri.fromFile(image), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertNotNull(app.getPackageManager().resolveActivity(mail, 0));
	}

	@Test
	public void textOverTheLimitShowsTheLimitAndIsNotSent() throws Exception {
		MCShareAppActivity act = open(shareContent(TEXT));
		loadedSites(act);
		StringBuilder tooLong = new StringBuilder();
		// "silver " is 7 characters. Twenty copies make exactly 140, which is not over the limit,
		// so the loop stops at 21 copies, 147 characters.
		while (tooLong.length() <= 140) {
			tooLong.append("silver ");
		}
		((EditText) act.findViewById(R.id.mcShareContentEditText)).setText(tooLong);

		act.findViewById(R.id.mcSharePublishBtn).performClick();
		assertEquals("At most 140 characters",
				((TextView) act.findViewById(R.id.mcShareWordsUpperLimit)).getText().toString());
		assertFalse(act.isFinishing());
		// A null latest toast means no toast was shown at all, so nothing was sent.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSiteListTheServerRefusesShowsItsReason() throws Exception {
		appKey = "";
		MCShareAppActivity act = open(shareContent(TEXT));
		// The server's refusal reason is shown as a toast, and no site is added to the grid.
		waitFor(() -> "The app key is missing.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((GridView) act.findViewById(R.id.mcShareSitesGridView)).getChildCount());
	}
}
