/*
 * Checks that an ACTION_PACKAGE_ADDED broadcast for an app named in a stored download record sends
 * one activeAd report with the record's ad id and package, then deletes the record. Building the
 * demo activity first registers the SDK's receivers, so the broadcast has a listener.
 */
package com.brasanix.ad.android.ui.activity.receiver;

import static com.brasanix.ad.android.AdTestSupport.reports;
import static com.brasanix.ad.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.brasanix.ad.android.AdTestSupport;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.MCAdDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdBootReceiverTest {

	@Test
	public void installingADownloadedAppReportsItActive() throws Exception {
		AdTestSupport.freshProcess();
		// A screen of the SDK registers the receivers when it resumes.
		MCAdDemoActivity host = Robolectric.buildActivity(MCAdDemoActivity.class).setup().get();
		String ak = "install-" + System.nanoTime();
		AdApkModel downloaded = new AdApkModel();
		downloaded.setAppKey(ak);
		downloaded.setAdId(6);
		downloaded.setAdPosition(104);
		downloaded.setApkDLUrl("md5-of-the-apk-url");
		// The record has download status 2 and this app as its local package. Its app package name
		// is the one the broadcast names.
		downloaded.setApkDLStatus(2);
		downloaded.setAppPackName("com.example.coinvault");
		downloaded.setLocalAppPN(host.getPackageName());
		final AdServiceImpl adService = new AdServiceImpl(host);
		adService.saveDLAdApkModel(downloaded);

		// The package in the data URI equals setAppPackName's value, so the receiver can find the
		// stored record by it.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.coinvault")));

		waitFor("activeAd", () -> reports("activeAd", "ak", ak, "aid", "6", "app", "com.example.coinvault") == 1);
		// Once reported, the record is gone, so the lookup by package name returns null.
		assertNull(adService.getDLAdApkModelByPN("com.example.coinvault"));
	}
}
