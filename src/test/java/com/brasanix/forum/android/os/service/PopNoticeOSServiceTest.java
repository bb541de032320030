/*
 * Starts the pop notice service after a reset and follows the notice from server to screen. The
 * service broadcasts the seeded notice and stops itself, and the forum's receiver, registered on a
 * screen, shows the notice in a dialog. A second delivery of the same broadcast then opens a new
 * dialog rather than reusing the dismissed one.
 */
package com.brasanix.forum.android.os.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.receiver.MCForumReceiver;
import com.brasanix.base.forum.android.util.MCResource;
import org.robolectric.shadows.ShadowDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.PopNoticeModel;
import com.brasanix.forum.android.os.service.helper.PopNoticeServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopNoticeOSServiceTest {

	@Test
	public void broadcastsTheServersPopNoticeThenStops() throws Exception {
		ForumTestSupport.freshStart();
		Application app = RuntimeEnvironment.getApplication();
		final List<Intent> notices = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				notices.add(intent);
			}
		}, new IntentFilter(app.getPackageName() + ".forum.service.pop.notice.notify"));

		// as the forum's screens register it
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// This receiver is the one the dialog checks rely on; the test's own receiver above only
		// collects intents.
		new MCForumReceiver(screen).regBroadcastReceiver();

		PopNoticeServiceHelper.startPopNoticeService(app);
		final PopNoticeOSService service = Robolectric.buildService(PopNoticeOSService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();

		// Both conditions are polled together because the broadcast and the service's stop can
		// land on different passes of the looper.
		ForumTestSupport.waitFor("the pop notice", () -> !notices.isEmpty() && shadowOf(service).isStoppedBySelf());
		PopNoticeModel notice = (PopNoticeModel) notices.get(0).getSerializableExtra("returnPopNoticeModel");
		assertTrue(notice.getContent().startsWith("Welcome to the Precious Metal Price forum."));
		assertEquals("", notice.getUrl());
		assertEquals(1, notice.getType());
		assertEquals(0, notice.getVersion());
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		TextView content = (TextView) shown.findViewById(MCResource.getInstance(app).getViewId("mc_forum_pop_notice_content"));
		assertEquals(notice.getContent(), content.getText().toString());

		// the next notice shows in a dialog of its own
		shown.dismiss();
		app.sendBroadcast(notices.get(0));
		// idle delivers the resent broadcast on the main looper before the dialog check below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A different dialog object shows that a new one was built for the second notice instead
		// of the dismissed one being shown again.
		assertTrue(ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
	}
}
