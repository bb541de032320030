package com.brasanix.ad.android.ui.activity.delegate;

import com.brasanix.ad.android.model.AdModel;

import java.util.List;

/**
 * Told, on the UI thread, of the ads fetched for a screen; never with a null or empty list.
 */
public interface MCAdGetViewDelegate {

	void updateMCAdView(List<AdModel> adList);
}
