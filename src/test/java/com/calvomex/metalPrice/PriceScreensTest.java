/*
 * Checks the screens apart from polling: the manifest launcher, chart download and zoom, Start,
 * Stop and the power button, the options menu, and the footbar tabs. Each test resets the local
 * server with freshStart first, so it sees the seeded data. Service starts and stops are read from
 * the shadow application's queues, and started activities from the activity's own shadow.
 */
package com.calvomex.metalPrice;

import static com.calvomex.metalPrice.PriceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PriceScreensTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		PriceTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theManifestsLauncherIsTheAagBoardWithItsTitleBarAndFootBar() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AagPriceAct.class.getName(), launch.getComponent().getClassName());
		AagPriceAct aag = Robolectric.buildActivity(AagPriceAct.class, launch).setup().get();
		assertEquals(View.VISIBLE, aag.findViewById(R.id.ll_price_board).getVisibility());
		assertEquals(View.VISIBLE, aag.findViewById(R.id.view_titlebar).getVisibility());
		assertTrue(aag.findViewById(R.id.view_footbar) instanceof FootBar);
		// The AAG board's unit title is CNY per gram, unlike the AG board, whose unit follows the
		// setting.
		assertEquals(app.getString(R.string.aag_unit_in_title_cny_gram), ((TextView) aag.findViewById(R.id.tv_unit)).getText().toString());
	}

	// native graphics decode a chart still being written as no bitmap, as a device does
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void refreshDownloadsTheChartsAndZoomShowsThemLarge() throws Exception {
		// visible() attaches the decor view to a window, which setup() alone does not do.
		final AgPriceAct ag = Robolectric.buildActivity(AgPriceAct.class).setup().visible().get();
		ag.findViewById(R.id.btn_refresh_chart).performClick();
		final File folder = new File(ChartFileFactory.PATH);
		// The refresh button being VISIBLE again marks the end of the download; the day chart
		// alone could exist while its siblings are still being written.
		waitFor("the charts", () -> new File(folder, "AGPrice_day.png").exists()
				&& ag.findViewById(R.id.btn_refresh_chart).getVisibility() == View.VISIBLE);
		assertTrue(new File(folder, "AGPrice.png").length() > 0);
		assertTrue(new File(folder, "AGPrice_72h.png").length() > 0);
		assertEquals(View.INVISIBLE, ag.findViewById(R.id.tv_chart_update_msg).getVisibility());

		// The zoom button toggles: the first click makes the board, title bar and foot bar GONE so
		// the chart takes their space, and the second brings them back.
		ag.findViewById(R.id.btn_zoom_chart).performClick();
		assertEquals(View.GONE, ag.findViewById(R.id.ll_price_board).getVisibility());
		assertEquals(View.GONE, ag.findViewById(R.id.view_titlebar).getVisibility());
		assertEquals(View.GONE, ag.findViewById(R.id.view_footbar).getVisibility());
		ag.findViewById(R.id.btn_zoom_chart).performClick();
		assertEquals(View.VISIBLE, ag.findViewById(R.id.ll_price_board).getVisibility());
		assertEquals(View.VISIBLE, ag.findViewById(R.id.view_footbar).getVisibility());
	}

	@Test
	public void stopEndsPollingAndThePowerButtonStopsAndCloses() {
		AgtdPriceAct agtd = Robolectric.buildActivity(AgtdPriceAct.class).setup().get();
		agtd.findViewById(R.id.btn_start).performClick();
		// Reading the started intent here consumes it, so the later getNextStoppedService calls
		// see only stop intents.
		assertNotNull(shadowOf(app).getNextStartedService());
		agtd.findViewById(R.id.btn_stop).performClick();
		assertEquals(SilverPricePollingService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, agtd.findViewById(R.id.btn_start).getVisibility());

		agtd.findViewById(R.id.btn_power).performClick();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button posts its click through a message on the main looper, so idle() runs
		// it before the stop and finish checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(SilverPricePollingService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(agtd.isFinishing());
	}

	@Test
	public void theOptionsMenuOpensAboutAndFeedback() {
		AagPriceAct aag = Robolectric.buildActivity(AagPriceAct.class).setup().get();
		// The shadow's clickMenuItem returns false when no item has that id, so the assertion also
		// proves item 258 exists; here it opens the about dialog with its acknowledgement WebView.
		assertTrue(shadowOf(aag).clickMenuItem(258));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertNotNull(about.findViewById(R.id.wv_acknowledge));

		shadowOf(aag).clickMenuItem(257);
		// Item 257 starts an ACTION_SENDTO intent addressed to the email string resource.
		Intent mail = shadowOf(aag).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.email), mail.getData().toString());
	}

	@Test
	public void theFootBarTabsSwitchScreensAndMoreOpensTheMenu() {
		AagPriceAct aag = Robolectric.buildActivity(AagPriceAct.class).setup().get();
		// Tapping the tab of the board already shown starts nothing and leaves the activity open.
		aag.findViewById(R.id.tv_aag_tab).performClick();
		assertEquals(null, shadowOf(aag).getNextStartedActivity());
		assertFalse(aag.isFinishing());

		aag.findViewById(R.id.tv_agtd_tab).performClick();
		// Any other tab starts that board and finishes the current one, so one board at a time
		// stays on the back stack.
		assertEquals(AgtdPriceAct.class.getName(), shadowOf(aag).getNextStartedActivity().getComponent().getClassName());
		assertTrue(aag.isFinishing());

		AgtdPriceAct agtd = Robolectric.buildActivity(AgtdPriceAct.class).setup().get();
		agtd.findViewById(R.id.tv_ag_tab).performClick();
		assertEquals(AgPriceAct.class.getName(), shadowOf(agtd).getNextStartedActivity().getComponent().getClassName());
		assertTrue(agtd.isFinishing());

		AgPriceAct ag = Robolectric.buildActivity(AgPriceAct.class).setup().visible().get();
		// The More tab opens the options menu, which needs the visible window and a looper idle
		// before getOptionsMenu returns it.
		ag.findViewById(R.id.tv_more_tab).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shadowOf(ag).getOptionsMenu() != null && shadowOf(ag).getOptionsMenu().findItem(258) != null);
	}
}
