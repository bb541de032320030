/*
 * Drives SilverPricePollingService from the boards' Start button against the local price server,
 * which freshStart resets before each test. Clicking Start only records the start intent in the
 * shadow application; PriceTestSupport.startService then builds and starts the service from that
 * intent. The polls finish off the main thread, so each check goes through waitFor, which idles
 * the main looper until the board or notification shows the expected value. The settings helper
 * saves preferences through the SettingsAct screen before polling begins, and tearDown destroys
 * any service a test started.
 */
package com.calvomex.metalPrice;

import static com.calvomex.metalPrice.PriceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PricePollingTest {

	private Application app;
	private ServiceController<SilverPricePollingService> service;

	@Before
	public void setUp() throws Exception {
		PriceTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
	 */
	private String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void startPollsTheFeedAndTheBoardsFollowItsQuotes() throws Exception {
		final AagPriceAct aag = Robolectric.buildActivity(AagPriceAct.class).setup().get();
		aag.findViewById(R.id.btn_start).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SilverPricePollingService.class.getName(), started.getComponent().getClassName());
		// The Stop button appears as soon as Start is clicked, before the service has run at all.
		assertEquals(View.VISIBLE, aag.findViewById(R.id.btn_stop).getVisibility());
		service = PriceTestSupport.startService(started);

		waitFor("the AAG board", () -> "6.35".equals(text(aag, R.id.tv_current_price)));
		assertEquals("6.32", text(aag, R.id.tv_buy_price));
		assertEquals("6.38", text(aag, R.id.tv_sell_price));
		assertEquals("2026-12-15  09:30:00", text(aag, R.id.tv_update_at));

		// This board is built after polling began, and it still fills in from the running service.
		final AgPriceAct ag = Robolectric.buildActivity(AgPriceAct.class).setup().get();
		waitFor("the AG board", () -> "31.30".equals(text(ag, R.id.tv_current_price)));
		assertEquals("31.10", text(ag, R.id.tv_close_price));
		assertTrue(text(ag, R.id.tv_traffic).startsWith(app.getString(R.string.data_traffic)));
		// over a megabyte of traffic shows in MB on the AG(T+D) board as on the AG board
		new AgtdPricePersistence(app).saveChartTraffic(1150000);
		// The traffic is saved before the board is built, so the board reads 1150000 bytes on
		// creation.
		final AgtdPriceAct agtd = Robolectric.buildActivity(AgtdPriceAct.class).setup().get();
		waitFor("the AG(T+D) board", () -> "6350".equals(text(agtd, R.id.tv_newest_price)));
		assertTrue(text(agtd, R.id.tv_traffic), text(agtd, R.id.tv_traffic).endsWith(" MB"));

		// Only the AAG quote and its time change; waiting for 6.55 proves the board follows later
		// polls and does not keep the first value.
		PriceTestSupport.setQuotes("{\"aag_price\":{\"cnyaag_price\":6.55,\"cnyaag_update_time\":\"09:31:00\"}}");
		waitFor("the new AAG quote", () -> "6.55".equals(text(aag, R.id.tv_current_price)));
	}

	/** Sets what Settings offers, as a user would: the boxes, the AG unit, then Save. */
	private void settings(boolean agHigherThan, String value, boolean failureReminder, boolean cnyPerGram) {
		// Only the AG query box is ticked and the ring box is always on, so an alert this helper
		// enables also sets DEFAULT_SOUND.
		SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
		((android.widget.CheckBox) settings.findViewById(R.id.cb_query_switch_aag)).setChecked(false);
		((android.widget.CheckBox) settings.findViewById(R.id.cb_query_switch_agtd)).setChecked(false);
		((android.widget.CheckBox) settings.findViewById(R.id.cb_query_switch_ag)).setChecked(true);
		((android.widget.CheckBox) settings.findViewById(R.id.cb_reminder_higher_than)).setChecked(agHigherThan);
		((android.widget.EditText) settings.findViewById(R.id.et_reminder_higher_than)).setText(value);
		((android.widget.CheckBox) settings.findViewById(R.id.cb_reminder_update_failure)).setChecked(failureReminder);
		((android.widget.CheckBox) settings.findViewById(R.id.cb_reminder_ring)).setChecked(true);
		((android.widget.RadioButton) settings.findViewById(cnyPerGram ? R.id.rb_ag_unit_cny_gram : R.id.rb_ag_unit_ch_usoz)).setChecked(true);
		// Save writes the preferences; a service already running sees them at its next poll, as
		// the test of the alert stopping relies on.
		settings.findViewById(R.id.btn_save).performClick();
	}

	private AgPriceAct startFromAg() {
		AgPriceAct ag = Robolectric.buildActivity(AgPriceAct.class).setup().get();
		ag.findViewById(R.id.btn_start).performClick();
		// getNextStartedService consumes the queued intent, so it must be read once, right after
		// the click.
		service = PriceTestSupport.startService(shadowOf(app).getNextStartedService());
		return ag;
	}

	/**
	 * This gives null until the service has posted a foreground notification, which is why the
	 * waits test for null first.
	 */
	private android.app.Notification notification() {
		return shadowOf(service.get()).getLastForegroundNotification();
	}

	@Test
	public void agInCnyPerGramIsThePriceTimesTheRateOverAnOunceInGrams() throws Exception {
		settings(false, "", false, true);
		final AgPriceAct ag = startFromAg();
		// 31.30 USD/oz x 6.3 / 31.1035 g
		waitFor("the AG board", () -> "6.340".equals(text(ag, R.id.tv_current_price)));
		// The awaited text traces as 31.30 × 6.3 = 197.19, and 197.19 / 31.1035 ≈ 6.3398, shown to
		// three decimals as 6.340.
		assertEquals(app.getString(R.string.ag_unit_in_title_cny_gram), text(ag, R.id.tv_unit));
	}

	@Test
	public void aPriceAboveTheHigherThanThresholdIsNotifiedUntilTheAlertIsOff() throws Exception {
		// A threshold of 20.5 lies below the 31.30 quote, so the very first poll raises the red
		// alert.
		settings(true, "20.5", false, false);
		final AgPriceAct ag = startFromAg();
		waitFor("the alert", () -> notification() != null && notification().icon == R.drawable.stat_icon_red);
		android.app.Notification alert = notification();
		assertEquals("AG: " + app.getString(R.string.ag_price_notification_msg_ch_usoz, "31.25", "31.35"),
				alert.tickerText.toString());
		// DEFAULT_SOUND comes from the ring box that settings always ticks.
		assertTrue((alert.defaults & android.app.Notification.DEFAULT_SOUND) != 0);
		waitFor("the AG board", () -> "31.30".equals(text(ag, R.id.tv_current_price)));
		assertEquals(app.getResources().getColor(R.color.price_change_color_increase),
				((TextView) ag.findViewById(R.id.tv_current_price)).getCurrentTextColor());

		// Saving with the higher-than box off, while the service runs, turns the notification icon
		// back to white at a later poll.
		settings(false, "", false, false);
		waitFor("the alert to stop", () -> notification().icon == R.drawable.stat_icon_white);
	}

	@Test
	public void aFailingFeedShowsTheFailureAndTheNextPollRecovers() throws Exception {
		settings(false, "", true, false);
		// The feed fails before Start is clicked, so the very first poll already fails.
		PriceTestSupport.failFeed("refuse");
		final AgPriceAct ag = startFromAg();
		waitFor("the failure", () -> app.getString(R.string.polling_failure_download).equals(text(ag, R.id.tv_msg)));
		assertEquals(View.VISIBLE, ag.findViewById(R.id.tv_msg).getVisibility());
		assertEquals(app.getResources().getColor(R.color.price_change_color_failure),
				((TextView) ag.findViewById(R.id.tv_current_price)).getCurrentTextColor());
		waitFor("the failure notification", () -> notification() != null && notification().icon == R.drawable.stat_icon_yellow);
		assertEquals(app.getString(R.string.ag_price_prompt) + app.getString(R.string.polling_failure_download),
				notification().tickerText.toString());

		// The modes are switched while the service keeps polling, and each new mode shows at the
		// next poll.
		PriceTestSupport.failFeed("garbage");
		waitFor("the unrecognized reply", () -> app.getString(R.string.polling_failure_unrecoganized_response).equals(text(ag, R.id.tv_msg)));

		PriceTestSupport.failFeed("off");
		// Recovery makes the message INVISIBLE, not GONE, so the layout keeps its space.
		waitFor("the recovery", () -> ag.findViewById(R.id.tv_msg).getVisibility() == View.INVISIBLE
				&& "31.30".equals(text(ag, R.id.tv_current_price)));
		assertEquals(app.getResources().getColor(R.color.price_change_color_normal),
				((TextView) ag.findViewById(R.id.tv_close_price)).getCurrentTextColor());
	}

	@Test
	public void pricesAreReadBackWhereTheDecimalMarkIsAComma() throws Exception {
		settings(false, "", true, false);
		Locale before = Locale.getDefault();
		// The German locale writes decimals with a comma; the test checks that prices still parse
		// and that no failure message shows.
		Locale.setDefault(Locale.GERMANY);
		try {
			final AgPriceAct ag = startFromAg();
			waitFor("the AG board", () -> "31.30".equals(text(ag, R.id.tv_current_price)));
			assertEquals(View.INVISIBLE, ag.findViewById(R.id.tv_msg).getVisibility());
		} finally {
			// The default locale is JVM-wide, so it is restored in finally to keep it from leaking
			// into later tests.
			Locale.setDefault(before);
		}
	}
}
