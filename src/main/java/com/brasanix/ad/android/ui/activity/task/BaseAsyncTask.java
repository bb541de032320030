/*
 * Base for the ad-loading background tasks: it keeps a tag and a refresh flag, and subclasses call
 * clearStatusOnRefresh after a successful load.
 */
package com.brasanix.ad.android.ui.activity.task;

import android.os.AsyncTask;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;

import java.util.List;

@SuppressWarnings("unchecked")
public abstract class BaseAsyncTask extends
		AsyncTask<List<Integer>, Void, List<AdModel>> {

	private String TAG;
	private boolean isRefresh;

	public BaseAsyncTask(String TAG, boolean isRefresh) {
		this.TAG = TAG;
		this.isRefresh = isRefresh;
	}
	
	/**
	 * 刷新时清除该标记的展示状态记录
	 * 
	 * @param paramsList
	 */
	protected void clearStatusOnRefresh(List<Integer> paramsList) {
		if (paramsList != null && !paramsList.isEmpty()) {
			if(isRefresh){
				// Only a refresh request with a non-empty id list drops this tag from the shared
				// static record, so its ads are treated as not yet shown.
				MCAdExhibition.adExhibitionStatusList.remove(TAG);
			}
		}
		
	}

}
