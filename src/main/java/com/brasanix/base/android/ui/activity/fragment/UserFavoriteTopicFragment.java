/*
 * Favorite-topics screen on UserGenericTopicFragment that fetches the user's favorites by page and
 * sets the title and adapter.
 */
package com.brasanix.base.android.ui.activity.fragment;

import com.brasanix.base.android.ui.activity.adapter.TopicListAdapter;
import com.brasanix.forum.android.model.TopicModel;

import java.util.List;

public class UserFavoriteTopicFragment extends UserGenericTopicFragment {
	
	@Override
	protected List<TopicModel> getGenericTopicModelList(int currentPage, int pageSize) {
		return favoriteService.getUserFavoriteList(currentPage, pageSize);
	}
	
	@Override
	protected void initSpecialViews() {
		titleText.setText(mcResource.getStringId("mc_forum_my_favorite"));

		// The adapter's position comes from a string resource parsed with Integer.valueOf, which
		// throws NumberFormatException if that string is not an integer.
		topicListAdapter = new TopicListAdapter(activity, topicModelList, "",
				mHandler, inflater, mcAdHelper, pageSize,
				asyncTaskLoaderImage,Integer.valueOf(getResources().getString(mcResource.getStringId("mc_forum_user_favorite_position"))),postsClickListener,this);
	}	
}
