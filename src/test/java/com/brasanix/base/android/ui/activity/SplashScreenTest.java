/*
 * Starts SplashScreen with the intent its manifest entry would send and checks what it prepares
 * and when it leaves. After setup it drains every service the application was asked to start and
 * requires the heart-message and update-notice services among them. It also requires the ad
 * settings to mark ads as shown for the forum's key. The main looper is then advanced by hand to
 * bound the delay before the forum home opens.
 */
package com.brasanix.base.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brasanix.base.android.ui.activity.fragmentActivity.HomeTopicFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.update.android.os.service.UpdateNoticeOSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The forum's own start screen, as its manifest entry starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void preparesTheForumAndTheAdsThenOpensTheForumHomeAfterItsDelay() throws Exception {
		ForumTestSupport.freshStart();
		Application app = RuntimeEnvironment.getApplication();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(app, SplashScreen.class)).setup().visible().get();
		List<String> started = new ArrayList<String>();
		// The loop pops started services until none is left, so their start order does not matter.
		for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app)
				.getNextStartedService()) {
			started.add(service.getComponent().getClassName());
		}
		assertTrue(started.toString(), started.contains(HeartMsgOSService.class.getName()));
		assertTrue(started.toString(), started.contains(UpdateNoticeOSService.class.getName()));
		assertTrue(com.brasanix.ad.android.db.SharedPreferencesDB.getInstance(app).getIsShowAd("pmp-forum-0001"));

		// Not finished after 1000 ms but finished after 1200 ms puts the delay above 1000 and at
		// most 1200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		ForumTestSupport.startNext(HomeTopicFragmentActivity.class);
	}
}
