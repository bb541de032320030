/*
 * Reply-notice list screen that plugs reply-specific service calls into the MessageFragment flow:
 * it fetches reply notices for userId page by page and marks the reply ids collected in replyIds
 * as reminded.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.forum.android.model.PostsNoticeModel;

import java.util.List;

public class ReplyMessageFragment extends MessageFragment {

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.initViews(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	protected List<PostsNoticeModel> getPostsNoticeList() {
		// Uses the inherited userId, page and pageSize, so the parent decides which page is
		// loaded.
		return postsService.getPostsNoticeList(userId, page, pageSize);
	}

	@Override
	protected boolean updateNoitce() {
		// Returns the service result, which tells the caller whether the reminder state for
		// replyIds was updated.
		return postsService.updateReplyRemindState(userId, replyIds);
	}
}
