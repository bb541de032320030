/*
 * Adds a scroll listener for list fragments that frees bitmaps for rows far from the visible
 * window once scrolling stops. Subclasses supply the URLs for a position range through
 * getImageURL, and the shared loader recycles them. pageSize sets how many rows stay loaded on
 * each side of the visible rows.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewFragment extends BaseFragment{
	
	protected int pageSize = 20;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	protected abstract List<String> getImageURL(int minPosition, int maxPosition);
	
	protected PullToRefreshListView.OnScrollListener listOnScrollListener = new PullToRefreshListView.OnScrollListener() {

		private int firstVisibleItem;
		private int visibleItemCount;
		private int totalItemCount;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			// Stored two lower than the count the list reports; this reduced count is the upper
			// bound for recycling.
			this.totalItemCount = totalItemCount - 2;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Recycles only when the list comes to rest, not on every scroll event.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				List<String> recycleImgUrls = getRecycleImgUrls(pageSize);
				asyncTaskLoaderImage.recycleBitmaps(recycleImgUrls);
			}
		}
		
		private List<String> getRecycleImgUrls(int pageSize) {
			List<String> urls = new ArrayList<String>();
			
			// Example: first visible 30, visible count 10, pageSize 20, reported total 102 (stored
			// as 100) gives max 60 and min 10, so positions 0 to 10 and 61 to 100 are recycled.
			// min clamps to 0 near the top and max to the stored total near the end.
			int maxPosition = firstVisibleItem + visibleItemCount + pageSize;
			int minPosition =  firstVisibleItem - pageSize > 0 ? firstVisibleItem - pageSize : 0;
			
			if (maxPosition >= totalItemCount) {
				maxPosition = totalItemCount;
			}
			
			List<String> urlsAbove = getImageURL(0, minPosition);
			List<String> urlsBelow = getImageURL(maxPosition + 1, totalItemCount);
			
			urls.addAll(urlsAbove);
			urls.addAll(urlsBelow);
			
			return urls;
		}
	};
	
}
