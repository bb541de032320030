/*
 * Fills HomeTopicFragment's list from PostsServiceImpl.getPostTimeTopicList, building a new
 * service on each call and passing 0, the inherited currentPage, pageSize and isLocal.
 */
package com.brasanix.base.android.ui.activity.fragment;

import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;

import java.util.List;

public class NewTopicFragment extends HomeTopicFragment {

    @Override
    public List<TopicModel> getHomeTopicList() {
        PostsServiceImpl postsService = new PostsServiceImpl(getActivity());
        return postsService.getPostTimeTopicList(0,
                currentPage, pageSize, isLocal);
    }

}
