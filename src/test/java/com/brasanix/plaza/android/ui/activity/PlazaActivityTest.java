/*
 * Tests PlazaActivity under Robolectric. The module grid first shows the square cached in the
 * mc_plaza.db database. Once the activity runs, the grid switches to the square the server
 * returns, and that reply is written back to the same database. A tap on a module starts
 * PlazaWebViewActivity with a linkModule URL. Back presses go to the host delegate first, and the
 * activity finishes only when the delegate declines them.
 */
package com.brasanix.plaza.android.ui.activity;

import static com.brasanix.ad.android.AdTestSupport.reports;
import static com.brasanix.ad.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.brasanix.ad.android.AdTestSupport;
import com.brasanix.plaza.android.db.PlazaDbHelper;
import com.brasanix.plaza.android.service.model.PlazaAppModel;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlazaActivityTest {

	private Application app;
	private PlazaTestSupport.HostDelegate host;
	private String forumKey;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.freshProcess();
		app = RuntimeEnvironment.getApplication();
		host = new PlazaTestSupport.HostDelegate();
		// The nanoTime suffix gives each run its own key, so the report lookup on ak below matches
		// only this test's request.
		forumKey = "plaza-" + System.nanoTime();
	}

	@Test
	public void theGridShowsTheCachedSquareThenTheServersAndATapOpensTheModulePage() throws Exception {
		// The cache is seeded before create(), so the grid can show it without waiting on the
		// network; it holds one module, mid 9, named Yesterday.
		new PlazaDbHelper(app, "mc_plaza.db").setJsonStr("{\"rs\":1,\"list\":[{\"mid\":9,\"name\":\"Yesterday\"}]}");
		ActivityController<PlazaActivity> plaza = Robolectric.buildActivity(PlazaActivity.class,
				PlazaTestSupport.startPlaza(app, host, forumKey)).create();
		final GridView grid = plaza.get().findViewById(R.id.plaza_gird);
		// After create() alone, the grid already holds the cached module at position 0.
		assertEquals("Yesterday", name(grid, 0));

		// Starting and resuming brings the server's square, which has four modules instead of the
		// cached one.
		plaza.start().resume().visible();
		waitFor("the server's square", () -> grid.getAdapter().getCount() == 4);
		assertEquals("Price Calendar", name(grid, 1));
		// Exactly one getSquare report is expected, carrying this key, uid 7 (the host's USER_ID)
		// and po 7001.
		assertEquals(1, reports("getSquare", "ak", forumKey, "uid", "7", "po", "7001"));
		// The server's reply has replaced the cached JSON.
		assertTrue(new PlazaDbHelper(app, "mc_plaza.db").getJsonStr().contains("Price Calendar"));

		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(PlazaWebViewActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("web_view_url");
		assertTrue(url, url.startsWith(AdTestSupport.AD + "clientapi/m/linkModule.do?"));
		// The item at position 1 is Price Calendar, and its URL ends with mid=2.
		assertTrue(url, url.contains("&ak=" + forumKey + "&") && url.endsWith("&uid=7&mid=2&"));
		assertTrue(AdTestSupport.get(url).contains("<h1>Price Calendar</h1>"));
	}

	@Test
	public void backGoesToTheHostFirst() {
		PlazaActivity plaza = Robolectric.buildActivity(PlazaActivity.class,
				PlazaTestSupport.startPlaza(app, host, forumKey)).setup().get();
		// The first press is taken by the host, so the activity stays.
		host.takesBack = true;
		plaza.onBackPressed();
		assertFalse(plaza.isFinishing());

		// The second press is declined, so the activity finishes; the host saw both presses,
		// making backs 2.
		host.takesBack = false;
		plaza.onBackPressed();
		assertEquals(2, host.backs);
		assertTrue(plaza.isFinishing());
	}

	private static String name(GridView grid, int position) {
		return ((PlazaAppModel) grid.getAdapter().getItem(position)).getModuleName();
	}
}
