package com.brasanix.base.android.ui.activity.delegate;

/**
 * Told by a moderation task whether the server carried it out.
 */
public interface TaskExecuteDelegate {

	void executeSuccess();

	void executeFail();
}
