/*
 * Lists the topics posted by userId, page by page, through postsService, reusing the topic-list
 * behavior of UserGenericTopicFragment.
 */
package com.brasanix.base.android.ui.activity.fragment;

import com.brasanix.base.android.ui.activity.adapter.TopicListAdapter;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.util.List;

/**
 * 用户发表的Fragment
 * 
 * @Package com.brasanix.base.android.ui.activity.fragment
 * 
 */
public class UserGenerateTopicFragment extends UserGenericTopicFragment {

	@Override
	protected List<TopicModel> getGenericTopicModelList(int page, int pageSize) {
		return postsService.getUserTopicList(userId, page, pageSize);
	}

	@Override
	protected void initSpecialViews() {
		UserService userService = new UserServiceImpl(activity);
		// Another user's page with a known nickname shows that nickname; the user's own page or a
		// missing nickname shows the fixed title.
		if (userId != userService.getLoginUserId() && nickName != null) {
			titleText.setText(nickName);
		} else {
			titleText.setText(mcResource.getStringId("mc_forum_user_topic"));
		}

		// The ad position comes from a string resource parsed as an integer, so a non-numeric
		// value throws NumberFormatException.
		topicListAdapter = new TopicListAdapter(activity, topicModelList, "", mHandler, inflater, mcAdHelper, pageSize,
				asyncTaskLoaderImage, new Integer(getResources().getString(mcResource.getStringId("mc_forum_user_generate_position"))),
				postsClickListener, this);
	}

}
