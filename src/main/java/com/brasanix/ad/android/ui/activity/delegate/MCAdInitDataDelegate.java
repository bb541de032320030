package com.brasanix.ad.android.ui.activity.delegate;

import java.util.List;

/**
 * The steps of a screen's list load in which it clears, fetches and shows its ads.
 */
public interface MCAdInitDataDelegate {

	void initDataOnPreExecute();

	void getDataDoInBackground(List list, int page);

	void updateDataOnPostExecute(List list);
}
