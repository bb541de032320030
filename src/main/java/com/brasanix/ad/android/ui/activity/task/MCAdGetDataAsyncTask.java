/*
 * Loads ads on a background thread for a list of integer parameters, then passes them to the view
 * delegate on the UI thread. doInBackground fetches through MCAdHelper with the stored keyword and
 * app key, clears the tag's exhibition status when ads came back on a refresh, and onPostExecute
 * hands the same list to updateMCAdView.
 */
package com.brasanix.ad.android.ui.activity.task;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;

import java.util.List;

public class MCAdGetDataAsyncTask extends BaseAsyncTask {


	private MCAdHelper mcAdHelper;
	private MCAdGetViewDelegate getDataDelegate;
	private String keyWord;
	private String appKey;

	public MCAdGetDataAsyncTask(String TAG, boolean isRefresh,
			MCAdHelper mcAdHelper, MCAdGetViewDelegate getDataDelegate, String keyWord, String appKey) {
		super(TAG, isRefresh);
		this.mcAdHelper = mcAdHelper;
		this.getDataDelegate = getDataDelegate;
		this.keyWord = keyWord;
		this.appKey = appKey;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected List<AdModel> doInBackground(List<Integer>... params) {
		// Only the first list passed to execute is used; any further lists are ignored.
		List<Integer> paramsList = params[0];
		List<AdModel> adList = mcAdHelper.getAdList(paramsList, keyWord, appKey);
		// Clearing runs only when ads were actually returned, so a failed or empty fetch keeps the
		// old exhibition status.
		if (adList != null && adList.size() > 0) {
			clearStatusOnRefresh(paramsList);
		}
		return adList;
	}

	@Override
	protected void onPostExecute(List<AdModel> adList) {
		// A null or empty result leaves the current view as it is and never reaches the delegate.
		if (adList != null && adList.size() > 0) {
			getDataDelegate.updateMCAdView(adList);
		}
	}

}
