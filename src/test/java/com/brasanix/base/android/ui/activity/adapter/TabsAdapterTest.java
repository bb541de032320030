/*
 * Puts the forum home's layout on a bare FragmentActivity and wires its TabHost and ViewPager
 * through TabsAdapter with two tab fragments. It then checks that choosing a tab turns the pager
 * and that turning the pager selects the tab. The main looper is idled after each change so that
 * fragment transactions and page listeners run before the asserts.
 */
package com.brasanix.base.android.ui.activity.adapter;

import static com.brasanix.forum.android.ForumTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvomex.metalPrice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsAdapterTest {

	/**
	 * Reads the "forum" argument in onCreateView, so it is only added with an argument bundle.
	 */
	public static class BoardsTab extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = new TextView(getActivity());
			// The text built from the arguments lets the test find this page: "silver" gives
			// "boards of silver".
			text.setText("boards of " + getArguments().getString("forum"));
			return text;
		}
	}

	/**
	 * Has no view of its own; it only has to be a second page.
	 */
	public static class HotTab extends Fragment {
	}

	@Test
	public void aTabTurnsThePagerToItsFragmentAndTurningThePagerSelectsTheTab() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The forum home's own layout and setup.
		activity.setContentView(R.layout.mc_forum_home_topic_fragment_activity);
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		// A TabHost found with findViewById must have setup called before tabs are added.
		tabHost.setup();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.mc_forum_pager);
		TabsAdapter adapter = new TabsAdapter(activity, tabHost, pager);
		Bundle args = new Bundle();
		args.putString("forum", "silver");
		adapter.addTab(tabHost.newTabSpec("Boards").setIndicator("Boards"), BoardsTab.class, args);
		adapter.addTab(tabHost.newTabSpec("Hot").setIndicator("Hot"), HotTab.class, null);
		// Lets the pager create its first page before the count and content are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, adapter.getCount());
		assertEquals(0, pager.getCurrentItem());
		// The first page holds a new BoardsTab, made with the tab's arguments.
		assertTrue(find(pager, TextView.class, text -> "boards of silver".equals(text.getText().toString())) != null);

		tabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing the second tab moves the pager to item 1.
		assertEquals(1, pager.getCurrentItem());

		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Turning the pager back to item 0 selects the tab tagged "Boards".
		assertEquals("Boards", tabHost.getCurrentTabTag());
	}
}
