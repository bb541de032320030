package com.brasanix.ad.android.ui.activity.delegate;

import java.util.List;

/**
 * Hands the ad helper the rows of the list page being shown, so it can place the bottom ad.
 */
public interface MCAdGetDataDelegate {

	List getCurrentPageContentList();
}
