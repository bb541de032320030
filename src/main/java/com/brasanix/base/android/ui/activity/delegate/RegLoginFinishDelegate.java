package com.brasanix.base.android.ui.activity.delegate;

/**
 * Lets the registration screen close the login screen that opened it once the account is made.
 */
public interface RegLoginFinishDelegate {

	void activityFinish();
}
