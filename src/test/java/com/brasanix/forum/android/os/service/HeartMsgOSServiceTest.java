package com.brasanix.forum.android.os.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.api.BaseRestfulApiRequester;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.os.service.helper.HeartBeatOSServiceHelper;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartMsgOSServiceTest {

	private ServiceController<HeartMsgOSService> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
		// The field is static, so the backdated value set by the test is put back to zero for
		// whatever runs next.
		BaseRestfulApiRequester.LAST_REQUEST_TIME = 0;
	}

	@Test
	public void broadcastsTheNewCountsAndStopsAfterTenIdleMinutes() throws Exception {
		ForumTestSupport.freshStart();
		Application app = RuntimeEnvironment.getApplication();
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		HeartMsgModel message = new HeartMsgModel();
		message.setContent("Are you there?");
		message.setType(1);
		new HeartMsgServiceImpl(app).sendMessage(ForumTestSupport.MODERATOR, message);
		// The moderator is the message's recipient, so the counts fetched under this login should
		// show one message.
		ForumTestSupport.logIn(app, ForumTestSupport.MODERATOR_TOKEN);
		// the user has left the forum alone for more than ten minutes
		BaseRestfulApiRequester.LAST_REQUEST_TIME = DateUtil.getCurrentTime() - HeartMsgOSService.HEART_BEAT_TIME_OUT - 1000;
		final List<Intent> counts = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts flagged netCheck are skipped, so only count broadcasts are collected.
				if (!intent.getBooleanExtra("netCheck", false)) {
					counts.add(intent);
				}
			}
		}, new IntentFilter(app.getPackageName() + ".forum.service.heart.beat.notify"));

		HeartBeatOSServiceHelper.startHeartBeatService(app, 7);
		// Robolectric records the start instead of running the service, so the recorded intent,
		// with its extras, is used to build and start the service by hand.
		Intent started = shadowOf(app).getNextStartedService();
		controller = Robolectric.buildService(HeartMsgOSService.class, started).create().startCommand(0, 1);

		ForumTestSupport.waitFor("the heart beat's counts", () -> !counts.isEmpty());
		assertEquals(1, counts.get(0).getIntExtra("msg_total_num", -1));
		assertEquals(0, counts.get(0).getIntExtra("reply_notice_num", -1));
		assertEquals(0, counts.get(0).getIntExtra("relational_notice_num", -1));
		// The 7 given to startHeartBeatService comes back unchanged in the broadcast.
		assertEquals(7, counts.get(0).getIntExtra("receiver_app_icon", -1));
		// and, the user being idle, it has asked to stop
		assertEquals(HeartMsgOSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
