/*
 * Publishes three topics with positions and sets the device's last known network location to the
 * first of them. It then opens SurroundTopicFragmentActivity and checks that only the two nearby
 * topics are listed, nearest first, with place and distance in each row. Without a location, it
 * checks the warnings and the empty list. The helpers start the screen from its intent and unwrap
 * the list's adapter to count topics only.
 */
package com.brasanix.base.android.ui.activity.fragment;

import static com.brasanix.forum.android.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanix.base.android.ui.activity.fragmentActivity.SurroundTopicFragmentActivity;
import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.calvomex.metalPrice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Nearby topics: SurroundTopicFragmentActivity, started from its intent, shows SurroundTopicFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SurroundTopicFragmentTest {

	@Before
	public void setUp() throws Exception {
		ForumTestSupport.freshStart();
	}

	@Test
	public void listsTheTopicsPublishedNearTheDevice() throws Exception {
		// topics posted in Mexico City's centre, 3.7 km west of it, and in Guadalajara
		Application app = RuntimeEnvironment.getApplication();
		// Publishing needs a logged-in user, so the member's token is put in place first.
		ForumTestSupport.logIn(app, ForumTestSupport.MEMBER_TOKEN);
		PostsServiceImpl posts = new PostsServiceImpl(app);
		// One topic body is built once and used for all three topics.
		String json = posts.createPublishTopicJson("Who is near?", "\u00df", "\u00e1", null, null, 0);
		// The coordinates are passed longitude first, then latitude; a null answer means the topic
		// was published.
		assertNull(posts.publishTopic(4, "Coin shop downtown", json, false, -99.1332, 19.4326, "Centro", 1));
		// About 0.0345 degrees west and 0.0056 south of the centre, roughly 3.6 km by 0.6 km,
		// which comes to about 3.7 km.
		assertNull(posts.publishTopic(4, "Meet on Reforma", json, false, -99.1677, 19.4270, "Reforma", 1));
		// About 4.2 degrees west and 1.2 degrees north, some 460 km away, so it is left out of the
		// two topics listed.
		assertNull(posts.publishTopic(4, "Coin fair in Guadalajara", json, false, -103.3496, 20.6597, "Guadalajara", 1));
		// the device is in the centre of Mexico City, as its location provider says
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(-99.1332);
		here.setLatitude(19.4326);
		// The screen takes the device's position from the last known location of the network
		// provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		SurroundTopicFragmentActivity nearby = open();
		final ListView list = (ListView) nearby.findViewById(R.id.mc_forum_lv);
		// The wait asks for exactly two topics, so the far topic must be left out for it to end.
		waitFor("the nearby topics", () -> topics(list).getCount() == 2);
		// the nearest first; Guadalajara's topic is far away
		assertEquals("Coin shop downtown", ((TopicModel) topics(list).getItem(0)).getTitle());
		// The topic at the device's own coordinates has distance 0.
		assertEquals(0, ((TopicModel) topics(list).getItem(0)).getDistance());
		assertEquals("Meet on Reforma", ((TopicModel) topics(list).getItem(1)).getTitle());
		// each row shows its place and distance
		waitFor("the distance shown", () -> ForumTestSupport.find(list, TextView.class,
				t -> t.getText().toString().matches("Reforma\\s+3 km")) != null);
		// its back button closes the screen
		nearby.findViewById(R.id.mc_forum_back_btn).performClick();
		// The back button finishes the screen at once.
		assertTrue(nearby.isFinishing());
	}

	@Test
	public void withoutAPositionItWarnsAndListsNothing() throws Exception {
		// This test sets no last known location before opening the screen.
		final ListView list = (ListView) open().findViewById(R.id.mc_forum_lv);
		waitFor("the warning", () -> ShadowToast.showedToast(
				RuntimeEnvironment.getApplication().getString(R.string.mc_forum_un_obtain_location_info_warn)));
		// Both warnings are shown: the one that no location was obtained and the one that locating
		// failed.
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.mc_forum_location_fail_warn)));
		// With no position, no topics are listed.
		assertEquals(0, topics(list).getCount());
	}

	/** The nearby topics' screen, started from its intent. */
	private static SurroundTopicFragmentActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurroundTopicFragmentActivity.class);
		// visible attaches the window, so the list lays out the rows that the distance check
		// searches.
		return Robolectric.buildActivity(SurroundTopicFragmentActivity.class, intent).setup().visible().get();
	}

	private static ListAdapter topics(ListView list) {
		// The list carries header or footer views, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter counts topics without them.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
