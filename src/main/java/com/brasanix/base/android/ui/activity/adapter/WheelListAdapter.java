package com.brasanix.base.android.ui.activity.adapter;

import java.util.List;

/**
 * The labels a WheelView turns through, in order.
 */
public class WheelListAdapter {

	private List<String> items;

	public WheelListAdapter(List<String> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.size();
	}

	public String getItem(int index) {
		return items.get(index);
	}
}
