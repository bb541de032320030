/*
 * Supplies hot topics to the paged topic list by asking PostsServiceImpl for the page in
 * currentPage.
 */
package com.brasanix.base.android.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;

import java.util.List;

public class HotTopicFragment extends HomeTopicFragment {
	
	/**
	 * Runs in the load tasks' background step and creates a new service for every page requested.
	 */
	@Override
	public List<TopicModel> getHomeTopicList() {
		PostsServiceImpl postsService = new PostsServiceImpl(getActivity());
		return postsService.getHotTopicList(0L,currentPage,pageSize,isLocal);
	}
	
	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initViews(inflater, container, savedInstanceState);
		pullToRefreshListView.setAdapter(topicListAdapter);
		return view;
	}

}
