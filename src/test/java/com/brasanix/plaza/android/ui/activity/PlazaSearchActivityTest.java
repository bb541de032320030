/*
 * Tests PlazaSearchActivity reached as a user reaches it. setUp starts PlazaActivity with the
 * app's forum key resource and taps its search bar. It then builds the search screen from the
 * intent that tap started, so the screen gets exactly the extras the plaza passed, including
 * search types {1}. The tests check three cases: an empty box is refused with a toast, a matching
 * word lists results whose tap reaches the host delegate, and a word with no match shows the
 * no-result toast.
 */
package com.brasanix.plaza.android.ui.activity;

import static com.brasanix.ad.android.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.ad.android.AdTestSupport;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.plaza.android.service.model.SearchModel;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The search as the plaza's search bar opens it; a search of type 1 finds the forum stand-in's
 * topics.
 */
@RunWith(RobolectricTestRunner.class)
public class PlazaSearchActivityTest {

	private Application app;
	private PlazaTestSupport.HostDelegate host;
	private PlazaSearchActivity search;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.freshProcess();
		ForumTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		host = new PlazaTestSupport.HostDelegate();
		PlazaActivity plaza = Robolectric.buildActivity(PlazaActivity.class,
				PlazaTestSupport.startPlaza(app, host, app.getString(R.string.mc_forum_key))).setup().get();
		plaza.findViewById(R.id.base_search_layout).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The started intent is checked before it is used to build the search activity.
		assertEquals(PlazaSearchActivity.class.getName(), intent.getComponent().getClassName());
		search = Robolectric.buildActivity(PlazaSearchActivity.class, intent).setup().get();
	}

	@Test
	public void theForumChannelIsTheOnlyOneAndAnEmptyBoxIsRefused() {
		assertEquals("Forum topics", ((TextView) search.findViewById(R.id.channel_text)).getText().toString());
		// With one search type there is nothing to pick, so the channel chooser stays hidden.
		assertEquals(View.GONE, search.findViewById(R.id.mc_plaza_channel_layout).getVisibility());
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(app.getString(R.string.mc_plaza_search_no_keyword), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWordFindsTheForumTopicsHoldingItAndATapReachesTheForum() throws Exception {
		((EditText) search.findViewById(R.id.key_word_edit)).setText("silver");
		search.findViewById(R.id.search_btn).performClick();
		final ListView list = (ListView) search.findViewById(R.id.pull_refresh_list);
		// The search finishes off the main thread, so the test waits until the list holds two
		// results for "silver".
		waitFor("the results", () -> list.getAdapter().getCount() == 2);
		// Tapping the first result hands its SearchModel to the host's onSearchItemClick, which
		// the host records.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(1, host.searchItems.size());
		SearchModel tapped = host.searchItems.get(0);
		assertTrue(tapped.getTopicId() > 0);
		// The topic must belong to board 1 or board 2.
		assertTrue(tapped.getBoardId() == 1 || tapped.getBoardId() == 2);

		((EditText) search.findViewById(R.id.key_word_edit)).setText("platinum");
		search.findViewById(R.id.search_btn).performClick();
		// "platinum" matches nothing, and the no-result toast arrives asynchronously, so the test
		// waits for it.
		waitFor("the empty result", () -> app.getString(R.string.mc_plaza_search_no_result)
				.equals(ShadowToast.getTextOfLatestToast()));
	}
}
