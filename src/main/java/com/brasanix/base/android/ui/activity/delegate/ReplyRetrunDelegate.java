package com.brasanix.base.android.ui.activity.delegate;

/**
 * Told by the reply screen after a reply has been sent, so the topic it answers can reload.
 */
public interface ReplyRetrunDelegate {

	void replyReturn();
}
