package com.brasanix.base.android.ui.activity.fragment;

import com.brasanix.forum.android.model.PostsNoticeModel;

import java.util.List;

/**
 * The message screen's @ tab: the posts that mention the logged-in user, listed and marked read
 * like the reply notices.
 */
public class AtReplyMessageFragment extends MessageFragment {

	@Override
	protected List<PostsNoticeModel> getPostsNoticeList() {
		return postsService.getAtNoticeList(userId, page, pageSize);
	}

	@Override
	protected boolean updateNoitce() {
		// The @ notices are reminders of the same kind as the reply notices.
		return postsService.updateReplyRemindState(userId, replyIds);
	}
}
