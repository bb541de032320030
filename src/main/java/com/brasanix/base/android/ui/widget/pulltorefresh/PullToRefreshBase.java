package com.brasanix.base.android.ui.widget.pulltorefresh;

/**
 * What every pull-to-refresh widget offers: a refresh started by pulling down (or by code), and a
 * bottom refresh that loads the next page. An interface, so that a ListView can be one too.
 */
public interface PullToRefreshBase {

	/** Bottom state: more pages can be loaded. */
	int BOTTOM_MORE = 0;

	/** Bottom state: no more pages; the footer shows its label and asks for nothing. */
	int BOTTOM_NO_MORE = 3;

	void setOnRefreshListener(OnRefreshListener onRefreshListener);

	void setOnBottomRefreshListener(OnBottomRefreshListener onBottomRefreshListener);

	/** Shows the refreshing header and calls the refresh listener. */
	void onRefresh();

	/** Shows the refreshing header only. */
	void onRefreshWithOutListener();

	/** Hides the header again; may be called more than once. */
	void onRefreshComplete();

	/** Ends a bottom refresh with BOTTOM_MORE or BOTTOM_NO_MORE. */
	void onBottomRefreshComplete(int state);

	/** As onBottomRefreshComplete(int), with the footer showing the given label. */
	void onBottomRefreshComplete(int state, String label);

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnBottomRefreshListener {
		void onRefresh();
	}
}
