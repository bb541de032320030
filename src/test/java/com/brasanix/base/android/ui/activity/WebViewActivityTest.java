/*
 * Starts WebViewActivity with or without its "webViewUrl" extra. Through ShadowWebView, it checks
 * that the given page is loaded and that the refresh, back and forward buttons reach the web view
 * while the close button finishes the screen. With no extra, the screen toasts and finishes during
 * setup. Views are looked up by their resource names through MCResource, not by R ids.
 */
package com.brasanix.base.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.brasanix.base.forum.android.util.MCResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.StandInServer;

/**
 * A page in the forum, opened with the extra WebViewActivity reads ("webViewUrl").
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * The load is compared with getLastLoadedUrl exactly, so the activity must load this address
	 * unchanged.
	 */
	private static final String PAGE = StandInServer.BASE + "/ad/clientapi/m/linkModule.do?mid=1&";

	/**
	 * Set by open, which each test calls first.
	 */
	private WebViewActivity activity;

	@Test
	public void opensTheGivenPageWithBackForwardRefreshAndClose() {
		open(PAGE);
		ShadowWebView web = shadowOf((WebView) view("mc_forum_webview_browser"));
		assertEquals(PAGE, web.getLastLoadedUrl());

		view("mc_forum_webview_refresh_btn").performClick();
		// The refresh button triggers exactly one reload.
		assertEquals(1, web.getReloadInvocations());
		// the page, then a link followed on it
		web.pushEntryToHistory(PAGE);
		// Two history entries give the back and forward buttons a page to move to.
		web.pushEntryToHistory(StandInServer.BASE + "/ad/clientapi/m/linkModule.do?mid=2&");
		view("mc_forum_webview_back_btn").performClick();
		assertEquals(1, web.getGoBackInvocations());
		view("mc_forum_webview_forward_btn").performClick();
		assertEquals(1, web.getGoForwardInvocations());
		// Back and forward leave the screen open; only the close button finishes it.
		assertFalse(activity.isFinishing());
		view("mc_forum_webview_close_btn").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoAddressItSaysSoAndCloses() {
		open(null);
		assertEquals("This page has no address", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	private void open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		// With null, the extra is left out altogether, which is the case the no-address test
		// covers.
		if (url != null) {
			intent.putExtra("webViewUrl", url);
		}
		// setup runs create, start and resume, so the no-address toast and finish have already
		// happened when open returns.
		activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private View view(String name) {
		// MCResource turns the view's name into its id.
		return activity.findViewById(MCResource.getInstance(activity).getViewId(name));
	}
}
