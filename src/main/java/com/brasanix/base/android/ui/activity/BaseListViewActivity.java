/*
 * Base for paged list screens whose scroll listener recycles image bitmaps that have scrolled far
 * away. While scrolling it records the visible window. When scrolling stops it asks the subclass's
 * getImageURL for the URLs of items more than pageSize rows outside that window and hands them to
 * asyncTaskLoaderImage for recycling.
 */
package com.brasanix.base.android.ui.activity;

import android.widget.AbsListView;

import com.brasanix.base.android.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewActivity extends BaseActivity {
	
	protected int pageSize = 20;
	
	protected PullToRefreshListView.OnScrollListener listOnScrollListener=new PullToRefreshListView.OnScrollListener() {

		
		private int firstVisibleItem,visibleItemCount;
		private int totalItemCount;

		
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			this.firstVisibleItem=firstVisibleItem;
			this.visibleItemCount=visibleItemCount;
			// Two footer views are counted in the raw total, so they are taken off to index only
			// data rows.
			this.totalItemCount=totalItemCount-2;//两个footerView

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				List<String> recycleImgUrls=getRecycleImgUrls(pageSize);
				asyncTaskLoaderImage.recycleBitmaps(recycleImgUrls);
			}
		}
		
		private List<String> getRecycleImgUrls(int pageSize){
			List<String> recycleImgUrls=new ArrayList<String>();
			
			// For example, with firstVisibleItem 30, visibleItemCount 10, pageSize 20 and 100 data
			// rows, firstIndex is 10 and lastIndex is 60. Items 0 to 9 and 61 to 99 are recycled,
			// and 10 to 60 are kept.
			int lastIndex=firstVisibleItem+visibleItemCount+pageSize;
			int firstIndex=firstVisibleItem-pageSize>0?(firstVisibleItem-pageSize):0;
			if(lastIndex>=totalItemCount){
				lastIndex=totalItemCount;
			}
			recycleImgUrls.addAll(getImageURL(0, firstIndex));
			recycleImgUrls.addAll(getImageURL(lastIndex+1, totalItemCount));
			return recycleImgUrls;
		}
	};
	
	protected abstract List<String> getImageURL(int startPosition,int endPosition);

}
