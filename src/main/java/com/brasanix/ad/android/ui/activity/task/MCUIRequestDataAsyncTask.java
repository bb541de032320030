/*
 * Fetches ads in the background the same way as the view-updating task, but stores the result
 * through MCUIRequestDataMemory instead of drawing it. Control runs from execute to
 * doInBackground, which calls MCAdHelper.getAdList and may clear the tag's exhibition status. It
 * then goes to onPostExecute, which saves only a non-empty list.
 */
package com.brasanix.ad.android.ui.activity.task;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.ui.activity.interfaces.MCUIRequestDataMemory;

import java.util.List;

@SuppressWarnings("unchecked")
public class MCUIRequestDataAsyncTask extends BaseAsyncTask {

	private MCAdHelper mcAdHelper;
	private MCUIRequestDataMemory requestDataMemory;
	private String keyWord;
	private String appKey;

	public MCUIRequestDataAsyncTask(String TAG, boolean isRefresh, MCAdHelper mcAdHelper, 
			MCUIRequestDataMemory requestDataMemory, String keyWord, String appKey) {
		super(TAG, isRefresh);
		this.mcAdHelper = mcAdHelper;
		this.requestDataMemory = requestDataMemory;
		this.keyWord = keyWord;
		this.appKey = appKey;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected List<AdModel> doInBackground(List<Integer>... params) {
		// Only the first list handed to execute drives the request.
		List<Integer> paramsList = params[0];
		List<AdModel> adList = mcAdHelper.getAdList(paramsList, keyWord, appKey);
		// This runs on the worker thread, so the shared exhibition-status record is changed off
		// the UI thread.
		if (adList != null && adList.size() > 0) {
			clearStatusOnRefresh(paramsList);
		}
		return adList;
	}

	@Override
	protected void onPostExecute(List<AdModel> adList) {
		// Null or empty results are not saved, so memory keeps whatever ads it already held.
		if (adList != null && adList.size() > 0) {
			requestDataMemory.saveAdToMemory(adList);
		}
	}

}
