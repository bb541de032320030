/*
 * Drives an ad download end to end against the ad server the tests share. Tapping an image ad
 * opens MCAdDownloadActivity, and download() passes the landing page's APK link to the WebView's
 * download listener. MCDownloadApkOSService then saves the file, reports downAd and starts an
 * install intent. In the second test the server refuses the first fetch, so a failure notification
 * offers a retry that completes the download. Each test resets the SDK's singletons, reports
 * external storage as mounted and gets its own host screen and running download service.
 */
package com.brasanix.ad.android.ui.activity;

import static com.brasanix.ad.android.AdTestSupport.finishAsyncTasks;
import static com.brasanix.ad.android.AdTestSupport.reports;
import static com.brasanix.ad.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.AdTestSupport;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.ui.activity.helper.MCOffersManager;
import com.calvomex.metalPrice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MCAdDownloadActivityTest {

	private Application app;
	private MCAdDemoActivity host;
	/**
	 * Created and started in setUp and destroyed in tearDown, so no test sees another test's
	 * service.
	 */
	private ServiceController<MCDownloadApkOSService> downloadService;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.freshProcess();
		// apkFile places downloads under external storage, so storage is reported as mounted
		// before anything downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		host = Robolectric.buildActivity(MCAdDemoActivity.class).setup().get();
		// The system runs the service that haveAd starts.
		downloadService = Robolectric.buildService(MCDownloadApkOSService.class).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		downloadService.destroy();
	}

	@Test
	public void tappingAnImageAdDownloadsItsApkAndReportsTheDownload() throws Exception {
		// The nanoTime suffix gives each run its own app key, so report counts on the shared
		// server only match this test's requests.
		String ak = "tap-" + System.nanoTime();
		MCOffersManager.initAd(host, ak);
		final RelativeLayout box = host.findViewById(R.id.box1);
		final MCAdHelper adHelper = new MCAdHelper(host);
		// Position 103 is the one these tests use for an image ad. The delegate lays the fetched
		// ads into box1 once they arrive.
		MCAdExhibitionHelper.getAdData(host, host.toString(), true, Arrays.asList(103), adHelper, null,
				new MCAdGetViewDelegate() {
					@Override
					public void updateMCAdView(List<AdModel> adList) {
						MCAdExhibitionHelper.setAdViewBox(host, box, 103, host.getLayoutInflater(), adList,
								"topic", adHelper, ak);
					}
				}, ak);
		// The fetch runs on AsyncTasks. After they finish, the image can still need more looper
		// turns, hence the polling wait.
		finishAsyncTasks();
		waitFor("image ad", () -> box.findViewById(R.id.mc_ad_img) != null);

		box.findViewById(R.id.mc_ad_img).performClick();
		// The click must start the landing activity, so the next started intent is that request,
		// checked by class name.
		Intent landing = shadowOf(app).getNextStartedActivity();
		assertEquals(MCAdDownloadActivity.class.getName(), landing.getComponent().getClassName());
		String apkUrl = AdTestSupport.download(landing);

		File apk = AdTestSupport.apkFile(apkUrl);
		// Exactly one downAd report for ad 5 at position 103 under this key is expected. The saved
		// file must have the 96 KiB length that download() announces to the listener.
		waitFor("downAd", () -> reports("downAd", "ak", ak, "aid", "5", "po", "103") == 1);
		assertEquals(96 * 1024, apk.length());
		// Once the file is saved, an install intent with the APK MIME type must point at that
		// file's path.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void aFailedDownloadOffersRetryAndRetryDownloadsTheApk() throws Exception {
		String ak = "retry-" + System.nanoTime();
		// Has the server refuse the next request for coin-vault.apk once, so the first download
		// attempt fails.
		AdTestSupport.post("_refuseApk?name=coin-vault.apk&times=1");
		// Builds the landing intent directly with ad id 6, position 104, the app key and a goto
		// URL, so no ad fetch is needed.
		Intent landing = new Intent(host, MCAdDownloadActivity.class);
		landing.putExtra("adId", 6);
		landing.putExtra("adPosition", 104);
		landing.putExtra("appKey", ak);
		landing.putExtra("goToUrl", new AdServiceImpl(host).createGotoUrl(ak, 104, 6, 0, "coins"));
		String apkUrl = AdTestSupport.download(landing);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is expected. Its remote views are inflated against the application to
		// read the title and reach the retry button.
		waitFor("failure notice", () -> shadowOf(nm).size() == 1);
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		View shown = notice.contentView.apply(app, null);
		assertEquals("coin-vault.apk: download failed",
				((TextView) shown.findViewById(R.id.mc_ad_download_title)).getText().toString());
		View retry = shown.findViewById(R.id.mc_ad_download_refresh_btn);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// A failed download must send no downAd report for this key.
		assertEquals(0, reports("downAd", "ak", ak));

		// Clicking the inflated retry view must fetch the same URL again. The report and the
		// full-size file then appear.
		retry.performClick();
		waitFor("downAd after retry", () -> reports("downAd", "ak", ak, "aid", "6", "po", "104") == 1);
		assertEquals(96 * 1024, AdTestSupport.apkFile(apkUrl).length());
	}
}
