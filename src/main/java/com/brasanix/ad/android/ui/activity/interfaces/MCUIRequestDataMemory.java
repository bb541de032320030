package com.brasanix.ad.android.ui.activity.interfaces;

import com.brasanix.ad.android.model.AdModel;

import java.util.List;

/**
 * Keeps ads fetched ahead of time until the screen shows them.
 */
public interface MCUIRequestDataMemory {

	void saveAdToMemory(List<AdModel> adList);
}
