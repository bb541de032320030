/*
 * Tests PlazaWebViewActivity opened with only web_view_url. The URL is loaded and the top bar is
 * hidden. The bottom refresh button reloads the page. Back first walks the WebView's history and
 * finishes the activity only when no earlier page is left. The close button finishes at once.
 * ShadowWebView counts the reload and goBack calls and lets the test seed history entries.
 */
package com.brasanix.plaza.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.brasanix.ad.android.AdTestSupport;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * A module page as the plaza opens it (only "web_view_url", so the bar is at the bottom).
 */
@RunWith(RobolectricTestRunner.class)
public class PlazaWebViewActivityTest {

	private static final String PAGE = AdTestSupport.AD + "clientapi/m/linkModule.do?mid=1&";

	private PlazaWebViewActivity activity;
	private ShadowWebView web;

	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlazaWebViewActivity.class)
				.putExtra("web_view_url", PAGE);
		activity = Robolectric.buildActivity(PlazaWebViewActivity.class, intent).setup().get();
		web = shadowOf((WebView) activity.findViewById(R.id.web_view));
	}

	@Test
	public void refreshReloadsAndBackWalksThePagesBeforeLeaving() {
		assertEquals(PAGE, web.getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.top_layout).getVisibility());
		activity.findViewById(R.id.bottom_refresh_btn).performClick();
		assertEquals(1, web.getReloadInvocations());

		// the page, then a link followed on it
		web.pushEntryToHistory(PAGE);
		// Two history entries make the first back able to go back.
		web.pushEntryToHistory(AdTestSupport.AD + "clientapi/m/linkModule.do?mid=2&");
		// The first back calls goBack once and keeps the activity open.
		back();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// Robolectric's goBack has left one entry, so no earlier page remains and this back
		// finishes the activity.
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeLeaves() {
		activity.findViewById(R.id.bottom_close_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	private void back() {
		// Back is sent as a key-down event, the path the activity's onKeyDown handles.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
