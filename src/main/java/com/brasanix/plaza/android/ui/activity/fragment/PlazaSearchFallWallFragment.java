package com.brasanix.plaza.android.ui.activity.fragment;

import android.os.Handler;

/**
 * The results of a picture search (baikeType 2): the same search, shown as a two-column wall.
 */
public class PlazaSearchFallWallFragment extends PlazaSearchListFragment {

	/** For the fragment manager, which recreates fragments with no arguments. */
	public PlazaSearchFallWallFragment() {
		super();
	}

	public PlazaSearchFallWallFragment(Handler handler) {
		super(handler);
	}

	@Override
	protected String getLayoutName() {
		return "mc_plaza_search_fallwall_fragment";
	}

	@Override
	protected String getListViewName() {
		return "fallwall_layout";
	}
}
