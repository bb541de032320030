package com.brasanix.base.android.ui.activity.delegate;

import com.brasanix.base.android.ui.activity.fragment.MsgUserListFragment;

/**
 * Lets the chat room reach the list of chat partners it was opened from, and have it redrawn
 * when the chat room is left.
 */
public interface ChatRetrunDelegate {

	MsgUserListFragment getMsgUserListFragment();

	void invalidateUserList();
}
