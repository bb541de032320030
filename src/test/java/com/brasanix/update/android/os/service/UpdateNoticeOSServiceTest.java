/*
 * Tests UpdateNoticeOSService's version check. check() starts the service through
 * UpdateOSServiceHelper and builds that service from the captured intent. It runs one start
 * command, waits for the callback's answer, then idles the main looper so the broadcast notice
 * reaches the UpdateNoticeReceiver registered on the activity. The first check finds no newer
 * version, and no dialog appears. After version 2.0 is registered on the server, the check answers
 * true, and the dialog's positive button opens the APK download URL.
 */
package com.brasanix.update.android.os.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.update.android.os.service.helper.UpdateOSServiceHelper;
import com.brasanix.update.android.ui.activity.receiver.UpdateNoticeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeOSServiceTest {

	private Activity activity;

	/** Checks for a newer version as the settings screen does; the callback's answer. */
	private boolean check() throws Exception {
		// The callback may arrive on another thread; null means it has not answered yet.
		final AtomicReference<Boolean> isUpdate = new AtomicReference<Boolean>();
		UpdateOSServiceHelper.startUpdateNoticeService(activity, new UpdateNoticeOSService.UpdateCallBack() {
			@Override
			public void updateResult(boolean result) {
				isUpdate.set(result);
			}
		});
		// Robolectric does not run started services by itself, so the service is built from the
		// captured intent and given one start command with flags 0 and start id 1.
		Robolectric.buildService(UpdateNoticeOSService.class, shadowOf(activity.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		ForumTestSupport.waitFor("the update check", () -> isUpdate.get() != null);
		// the notice, if any, was broadcast before the answer: deliver it
		shadowOf(Looper.getMainLooper()).idle();
		return isUpdate.get();
	}

	@Test
	public void tellsTheUserOfANewerVersionOnly() throws Exception {
		ForumTestSupport.freshStart();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// as MCForumReceiver registers it for the forum's screens
		activity.registerReceiver(new UpdateNoticeReceiver(),
				new IntentFilter(activity.getPackageName() + ".forum.service.update.notify"));

		// the server's newest version is the app's own (1)
		assertEquals(false, check());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Opening this URL registers version 2.0 with the server; the response body is not needed.
		InputStream in = new URL(StandInServer.BASE
				+ "/forum/_appVersion?forumKey=pmp-forum-0001&versionCode=2&versionName=2.0").openStream();
		in.close();
		assertEquals(true, check());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Version 2.0 can be downloaded now.", shadowOf(dialog).getMessage().toString());
		// The positive button posts its handling, so the looper is idled before the started
		// activity is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse(StandInServer.BASE + "/forum/download/metalPrice-2.0.apk"), download.getData());
	}
}
