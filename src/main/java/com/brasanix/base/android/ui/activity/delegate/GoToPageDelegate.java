package com.brasanix.base.android.ui.activity.delegate;

/**
 * Loads the page the footer pager bar asks for (pages count from 1).
 */
public interface GoToPageDelegate {

	void goToPage(int page);
}
