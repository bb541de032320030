/*
 * Covers MCAdExhibitionHelper against the shared ad server. haveAd marks a key as having ads and
 * sends stored download and install records as reports, after which it clears them. Text, image
 * and GIF ads are laid into box1, and each sends an impression. An ad shown after a screen closes
 * belongs to the new screen. A key the server marks as adless must get no delegate call, no views
 * and no getAd request. show() does the fetch-and-layout that the display tests repeat, and apk()
 * builds a stored record for one ad.
 */
package com.brasanix.ad.android.ui.activity.helper;

import static com.brasanix.ad.android.AdTestSupport.finishAsyncTasks;
import static com.brasanix.ad.android.AdTestSupport.reports;
import static com.brasanix.ad.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.AdTestSupport;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.MCAdDemoActivity;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.util.gif.GifView;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MCAdExhibitionHelperTest {

	private MCAdDemoActivity activity;
	private RelativeLayout box;

	@Before
	public void setUp() throws Exception {
		// Clears the SDK's singletons so this test's activity context is used instead of an
		// earlier test's.
		AdTestSupport.freshProcess();
		activity = Robolectric.buildActivity(MCAdDemoActivity.class).setup().get();
		box = activity.findViewById(R.id.box1);
	}

	@Test
	public void startUpCheckStoresThatTheKeyHasAdsAndReplaysStoredReports() throws Exception {
		String ak = "startup-" + System.nanoTime();
		AdServiceImpl adService = new AdServiceImpl(activity);
		// One finished download (ad 5 at 103) and one install (ad 6 at 104) are stored first, so
		// haveAd has both to send.
		adService.saveFinishAdApkModel(apk(ak, 5, 103));
		adService.saveInstallAdApkModel(apk(ak, 6, 104));

		// The uid 42 passed here must reappear as the haveAd report's uid parameter.
		MCAdExhibitionHelper.haveAd(activity, ak, null, 42L);

		// getIsHaveAd reads 1 once a key with ads has been checked. aKeyWithoutAdsShowsNothing
		// waits for -1 for an adless key.
		waitFor("haveAd", () -> SharedPreferencesDB.getInstance(activity).getIsHaveAd(ak) == 1);
		assertEquals(1, reports("haveAd", "ak", ak, "uid", "42"));
		// Advancing the main looper clock by 3 s runs work posted with a delay, so the stored
		// records have been sent before they are counted.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(1, reports("downAd", "ak", ak, "aid", "5", "po", "103"));
		assertEquals(1, reports("activeAd", "ak", ak, "aid", "6", "po", "104"));
		// Sent records are removed, so both lists read back as null.
		assertNull(adService.getFinishAdApkList());
		assertNull(adService.getInstallAdApkList());
	}

	@Test
	public void showsTextImageAndGifAdsAndReportsTheirImpressions() throws Exception {
		String ak = "show-" + System.nanoTime();
		MCOffersManager.initAd(activity, ak);

		// Positions 101, 103 and 110 give the text, image and GIF ads whose ids 1, 5 and 19 the
		// impression checks filter on.
		show(ak, 101);
		TextView text = box.findViewById(R.id.mc_ad_one_long_text);
		assertEquals("Silver News: prices and alerts in one app", text.getText().toString());
		// An impression is a track report with type 1 and the ad's id. The check uses > 0 because
		// layouts may report more than once.
		waitFor("text impression", () -> reports("track", "aid", "1", "type", "1") > 0);

		show(ak, 103);
		waitFor("image", () -> box.findViewById(R.id.mc_ad_img) != null);
		ImageView image = box.findViewById(R.id.mc_ad_img);
		// A 64-pixel-wide bitmap shows the image was downloaded and decoded, not just that its
		// view was inflated.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		waitFor("image impression", () -> reports("track", "aid", "5", "type", "1") > 0);

		show(ak, 110);
		waitFor("gif", () -> box.findViewById(R.id.mc_ad_gif_img) != null);
		GifView gif = box.findViewById(R.id.mc_ad_gif_img);
		// The decoder's 64 x 20 frame size shows the GIF itself was decoded.
		assertEquals(64, gif.getGifDecoder().width);
		assertEquals(20, gif.getGifDecoder().height);
		waitFor("gif impression", () -> reports("track", "aid", "19", "type", "1") > 0);
	}

	@Test
	public void anAdInTheNextScreenBelongsToThatScreen() throws Exception {
		String ak = "next-" + System.nanoTime();
		MCOffersManager.initAd(activity, ak);
		show(ak, 103);
		waitFor("image", () -> box.findViewById(R.id.mc_ad_img) != null);
		// Closes the first screen before a second one is built and shown with the same key.
		activity.finish();

		activity = Robolectric.buildActivity(MCAdDemoActivity.class).setup().get();
		box = activity.findViewById(R.id.box1);
		show(ak, 103);
		waitFor("image", () -> box.findViewById(R.id.mc_ad_img) != null);
		// not the closed screen's
		assertSame(activity, box.findViewById(R.id.mc_ad_img).getContext());
	}

	@Test
	public void aKeyWithoutAdsShowsNothing() throws Exception {
		String ak = "none-" + System.nanoTime();
		// Marks this key as having no ads on the server, so haveAd stores -1 for it.
		AdTestSupport.post("_noAds?ak=" + ak);
		MCAdExhibitionHelper.haveAd(activity, ak, null, 0L);
		waitFor("haveAd", () -> SharedPreferencesDB.getInstance(activity).getIsHaveAd(ak) == -1);

		final List<List<AdModel>> shown = new ArrayList<List<AdModel>>();
		// The delegate only records its calls. With the key marked adless, it must never be
		// called, box1 must stay empty and no getAd report may exist.
		MCAdExhibitionHelper.getAdData(activity, activity.toString(), true, Arrays.asList(101),
				new MCAdHelper(activity), null, new MCAdGetViewDelegate() {
					@Override
					public void updateMCAdView(List<AdModel> adList) {
						shown.add(adList);
					}
				}, ak);
		finishAsyncTasks();

		assertTrue(shown.isEmpty());
		assertEquals(0, box.getChildCount());
		assertEquals(0, reports("getAd", "ak", ak));
	}

	/**
	 * Fetches the ads of the position and shows them in the box, as the forum's screens do.
	 */
	private void show(final String ak, final int position) throws Exception {
		// One MCAdHelper per call is shared by the fetch and the layout, which both take it.
		final MCAdHelper adHelper = new MCAdHelper(activity);
		MCAdExhibitionHelper.getAdData(activity, activity.toString(), true, Arrays.asList(position),
				adHelper, null, new MCAdGetViewDelegate() {
					@Override
					public void updateMCAdView(List<AdModel> adList) {
						MCAdExhibitionHelper.setAdViewBox(activity, box, position,
								activity.getLayoutInflater(), adList, "topic", adHelper, ak);
					}
				}, ak);
		// Runs the fetch's AsyncTasks, then idles the looper again so views posted by their
		// results are laid out. Image and GIF loads may still need waitFor.
		finishAsyncTasks();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AdApkModel apk(String ak, int aid, int po) {
		AdApkModel model = new AdApkModel();
		model.setAppKey(ak);
		model.setAdId(aid);
		model.setAdPosition(po);
		// A distinct value per key and ad id. This test only stores the record and sends it as a
		// report, so nothing is fetched from it.
		model.setApkDLUrl("md5-" + ak + aid);
		model.setAppPackName("com.example.app" + aid);
		model.setDownloadTime("2026-01-01 10:00:00:0000");
		return model;
	}
}
